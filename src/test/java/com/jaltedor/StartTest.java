/*
 * Checks the app's start-up wiring. Once the application is created, the database and React
 * context exist and the native modules register in a fixed order. The launcher opens MainActivity,
 * and the i18n module reports the configured locale. A boot broadcast starts CallService, and the
 * manifest declares the notification listener and the permission screen.
 */
package com.jaltedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.jaltedor.modules.i18n.RNI18nModule;
import com.jaltedor.screens.MainActivity;
import com.jaltedor.screens.PermissionActivity;
import com.jaltedor.services.CallService;
import com.jaltedor.services.NotificationReceiverService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class StartTest extends Jobs {

    @Test
    public void applicationCreatesDatabaseRegistersModulesAndOpensMainActivity() {
        assertNotNull(MainApplication.getDb());
        assertNotNull(MainApplication.getReactApplicationContext());
        List<String> names = new ArrayList<>();
        for (NativeModule module : ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getNativeModules()) {
            names.add(module.getName());
        }
        // Both the names and their order are checked exactly; module() in the base class looks
        // modules up by these same names.
        assertEquals(Arrays.asList("CallModule", "ContactModule", "DownloadModule", "ThemeModule", "SettingModule", "RNI18n"), names);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, and the activity must not
        // finish itself on launch.
        assertFalse(Robolectric.buildActivity(MainActivity.class, launch).setup().get().isFinishing());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void rni18nGivesTheDevicesLanguages() {
        RNI18nModule i18n = module("RNI18n");
        assertEquals(Collections.singletonList("fr-FR"), i18n.getConstants().get("languages"));
    }

    @Test
    public void bootCompletedStartsCallService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so settle() must run before the started
        // service can be read.
        settle();
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void notificationListenerAndPermissionActivityAreDeclaredAndOpen() {
        // Resolving by the listener action within this package shows the manifest declares the
        // service for that action.
        Intent listener = new Intent("android.service.notification.NotificationListenerService").setPackage(app.getPackageName());
        assertEquals(NotificationReceiverService.class.getName(),
                app.getPackageManager().resolveService(listener, 0).serviceInfo.name);
        // Creating the listener service must not throw.
        Robolectric.buildService(NotificationReceiverService.class).create();
        assertFalse(Robolectric.buildActivity(PermissionActivity.class).setup().get().isFinishing());
    }
}
