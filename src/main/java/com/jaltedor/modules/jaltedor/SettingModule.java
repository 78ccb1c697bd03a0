/*
 * Exposes device settings and permissions to JavaScript. It checks and opens the overlay and
 * notification permission screens, stores feature flags and a rated flag in shared preferences,
 * reports device and country information, and starts the call service. Every context use goes
 * through MainApplication.getContext() instead of the React context, and each check reports its
 * boolean or values through a Callback. The two public keys are shared with other modules, which
 * also write the custom-theme flag.
 */
package com.jaltedor.modules.jaltedor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.jaltedor.MainApplication;
import com.jaltedor.screens.MainActivity;
import com.jaltedor.services.CallService;
import com.jaltedor.utils.AppUtils;
import com.jaltedor.utils.ServiceUtils;
import com.jaltedor.utils.SharedPrefsUtils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SettingModule extends ReactContextBaseJavaModule {

    /**
     * ThemeModule also sets this to true whenever a call theme is applied.
     */
    public static final String KEY_USING_CUSTOM_THEME = "settings_use_custom_theme";
    public static final String KEY_USING_LED_FLASH = "settings_use_led_flash";

    public SettingModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return SettingModule.class.getSimpleName();
    }

    @ReactMethod
    public void checkDrawOverlayPermission(Callback callback) {
        boolean success = true;

        // Before Android M, drawing overlays needs no runtime grant, so the result stays true;
        // from M on it is whatever Settings.canDrawOverlays reports.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            success = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            success = Settings.canDrawOverlays(MainApplication.getContext());
        }

        callback.invoke(success);
    }

    @ReactMethod
    public void openDrawOverlayPermissionSetting() {
        // The package: URI points the system overlay screen straight at this app's entry.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + MainApplication.getContext().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // setFlags overwrites the combined flags above, leaving only FLAG_ACTIVITY_NEW_TASK, which
        // is needed because the application context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getContext().startActivity(intent);
    }

    @ReactMethod
    public void useCustomTheme(boolean enabled) {
        SharedPrefsUtils.getInstance().putBoolean(KEY_USING_CUSTOM_THEME, enabled);
    }

    @ReactMethod
    public void useLedFlash(boolean enabled) {
        SharedPrefsUtils.getInstance().putBoolean(KEY_USING_LED_FLASH, enabled);
    }

    @ReactMethod
    public void getSettings(Callback callback) {

        boolean useCustomTheme = SharedPrefsUtils.getInstance().getBoolean(KEY_USING_CUSTOM_THEME);
        boolean useLedFlash = SharedPrefsUtils.getInstance().getBoolean(KEY_USING_LED_FLASH);

        // Two callback arguments in fixed order: custom theme first, LED flash second.
        callback.invoke(
                useCustomTheme,
                useLedFlash

        );
    }

    @ReactMethod
    public void getRated(Callback callback) {
        callback.invoke(
            SharedPrefsUtils.getInstance().getBoolean("rated")
        );
    }

    @ReactMethod
    public void getDeviceInfo(Callback callback) {
        String android_id = Settings.Secure.getString(
                MainApplication.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID
        );

        String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        String os = "android" + " " + Build.VERSION.RELEASE;
        String countryCode = AppUtils.getUserCountryCode(MainApplication.getContext());
        // The dialing code is looked up from the country code found just above, so the two must be
        // derived in this order.
        String countryDialingCode = AppUtils.getCountryZipCode(MainApplication.getContext(), countryCode);

        // Five positional callback arguments; JS reads them in exactly this order.
        callback.invoke(
            android_id,
            deviceName,
            os,
            countryCode,
            countryDialingCode
        );
    }

    @ReactMethod
    public void getSysAppsManagerAutoStartup(Callback callback) {
        // Only the count of entries AppUtils returns is sent, not the entries themselves.
        callback.invoke(
            AppUtils.getSysAppsManagerAutoStartup().size()
        );
    }

    @ReactMethod
    public void openSysAppsManagerAutoStartup() {
        MainApplication.getContext().startActivity(
            AppUtils.makeIntentSysAppsManagerAutoStartup()
        );
    }

    @ReactMethod
    public void getPermissionActionNotification(Callback callback) {
        NotificationManager notificationManager = (NotificationManager) MainApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        boolean isGranted = true;
        // From Android O on the result is always true; on M through N_MR1 it reflects
        // isNotificationPolicyAccessGranted; below M it stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isGranted = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isGranted = notificationManager.isNotificationPolicyAccessGranted();
        }

        callback.invoke(isGranted);
    }

    @ReactMethod
    public void openSysSettingNotification() {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getContext().startActivity(intent);
    }

    @ReactMethod
    public void startCallService() {
        // The service is started first, then a local broadcast asks MainActivity to request
        // permissions.
        ServiceUtils.startService(MainApplication.getContext(), CallService.class);
        ServiceUtils.sendLocalBroadcast(MainApplication.getContext(), MainActivity.ACTION_REQUEST_PERMISSION);
    }

    @ReactMethod
    public void rateApp() {
        // The rated flag is stored before the rating screen opens, so getRated reports true even
        // if the user backs out.
        SharedPrefsUtils.getInstance().putBoolean("rated", true);
        AppUtils.rateApp(MainApplication.getContext());
    }

    @ReactMethod
    public void setActiveRouteName(String routeName) {
        // The route name is kept in MainApplication, so getActiveRouteName returns the last value
        // set here.
        MainApplication.setActiveRouteName(routeName);
    }

    @ReactMethod
    public void getActiveRouteName(Callback callback) {
        callback.invoke(MainApplication.getActiveRouteName());
    }

}
