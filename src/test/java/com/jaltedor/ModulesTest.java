/*
 * Calls each native module the way JavaScript would and checks the outcome through what Android
 * saw. The evidence is started activity intents and their data, values passed to an Answer
 * callback, the app database's theme DAO, and shared preferences. Tests reuse one Answer across
 * calls, so each assertion reads the result of the call just before it.
 */
package com.jaltedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.JavaOnlyArray;
import com.jaltedor.modules.jaltedor.CallModule;
import com.jaltedor.modules.jaltedor.ContactModule;
import com.jaltedor.modules.jaltedor.SettingModule;
import com.jaltedor.modules.jaltedor.ThemeModule;
import com.jaltedor.screens.MainActivity;
import com.jaltedor.services.CallService;
import com.jaltedor.utils.SharedPrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ModulesTest extends Jobs {

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Answer answer) {
        // Unchecked cast: methods that list rows pass them as the first callback argument.
        return (List<Map<String, Object>>) answer.args[0];
    }

    @Test
    public void callModulePlacesCallsWritesMessagesAndKeepsSettings() {
        CallModule calls = module("CallModule");
        // The number is URI-encoded, so + arrives as %2B in the tel: data; the sms: data is built
        // the same way.
        calls.callTo("+15550100");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:%2B15550100", call.getDataString());
        calls.smsTo("+15550100");
        assertEquals("sms:%2B15550100", shadowOf(app).getNextStartedActivity().getDataString());

        Answer answer = new Answer();
        // putSetting answers true once the value is stored; a key never written, here ringtone,
        // reads back as false.
        calls.putSetting("vibrate", true, answer);
        assertEquals(true, answer.args[0]);
        calls.getSetting("ringtone", answer);
        assertEquals(false, answer.args[0]);
    }

    @Test
    public void contactModuleStoresListsAndDeletesContacts() {
        ContactModule contacts = module("ContactModule");
        Answer answer = new Answer();
        // The callback gets true when the row is stored; the contacts list then returns it with
        // its name and an integer _id.
        contacts.insert("+15550100", "Ada", "", 1, answer);
        assertEquals(true, answer.args[0]);
        contacts.contacts(answer);
        assertEquals("Ada", list(answer).get(0).get("name"));

        // Deleting by that _id leaves the list empty.
        contacts.delete((Integer) list(answer).get(0).get("_id"), answer);
        contacts.contacts(answer);
        assertTrue(list(answer).isEmpty());

        // Opens the system insert-contact screen with the number as the PHONE extra instead of
        // writing the contact itself.
        contacts.addPhoneContact("+15550100", "Ada");
        Intent insert = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("+15550100", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // The address is encoded in the mailto: data, and the subject gets " - v" plus the app
        // version appended.
        contacts.sendEmail("help@example.com", "Hello");
        Intent email = shadowOf(app).getNextStartedActivity();
        assertEquals("mailto:help%40example.com", email.getDataString());
        assertEquals("Hello - v1.1.1", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void blockListHoldsOnlyBlockedContacts() {
        ContactModule contacts = module("ContactModule");
        Answer answer = new Answer();
        // Of the three flag values inserted, 0, 1 and 2, only 1 puts a contact on the block list.
        contacts.insert("+15550100", "Ada", "", 0, answer);
        contacts.insert("+15550101", "Bob", "", 1, answer);
        contacts.insert("+15550102", "Eve", "", 2, answer);
        contacts.blockList(answer);
        assertEquals(1, list(answer).size());
        assertEquals("Bob", list(answer).get(0).get("name"));
    }

    @Test
    public void themeModuleKeepsPurchasedAndCallThemes() {
        ThemeModule themes = module("ThemeModule");
        themes.purchaseTheme("t1", 1);
        // Buying the same theme id twice leaves one entry, so purchases are kept once per id.
        themes.purchaseTheme("t1", 2);
        Answer answer = new Answer();
        themes.purchasedThemes(answer);
        assertEquals(1, list(answer).size());
        assertEquals("t1", list(answer).get(0).get("_id"));

        // Applying a theme to numbers also turns the custom-theme setting on and stores a theme
        // row for each number.
        themes.useCallTheme(new JavaOnlyArray(Arrays.asList("+15550100", "+15550101")), 1, "own.mp4", "", "");
        assertTrue(SharedPrefsUtils.getInstance().getBoolean(SettingModule.KEY_USING_CUSTOM_THEME));
        assertEquals(1, MainApplication.getDb().themeDao().callThemesForNumber("+15550101").size());
        // deleteCallThemes clears the per-number rows.
        themes.deleteCallThemes();
        assertTrue(MainApplication.getDb().themeDao().callThemesForNumber("+15550101").isEmpty());
    }

    @Test
    public void themeForAllNumbersReplacesTheNumbersOwnThemesOnlyWhenAsked() {
        ThemeModule themes = module("ThemeModule");
        themes.useCallTheme(new JavaOnlyArray(Arrays.asList("+15550100")), 1, "own.mp4", "", "");
        // With the replace flag false the number keeps its own theme; passing true below removes
        // it. Either way, the all-numbers theme is saved as a preference string holding its path.
        themes.setCallThemeForAllNumber(1, "all.mp4", "", "", false);
        assertEquals(1, MainApplication.getDb().themeDao().callThemesForNumber("+15550100").size());
        themes.setCallThemeForAllNumber(1, "all.mp4", "", "", true);
        assertTrue(MainApplication.getDb().themeDao().callThemesForNumber("+15550100").isEmpty());
        assertTrue(SharedPrefsUtils.getInstance().getString(ThemeModule.KEY_CALL_THEME_FOR_ALL_NUMBER).contains("all.mp4"));
    }

    @Test
    public void settingModuleOverlayThemeLedRatingAndRoute() {
        SettingModule settings = module("SettingModule");
        Answer answer = new Answer();
        // With overlays refused, the check answers false, and opening the setting targets this
        // package's URI.
        ShadowSettings.setCanDrawOverlays(false);
        settings.checkDrawOverlayPermission(answer);
        assertEquals(false, answer.args[0]);
        settings.openDrawOverlayPermissionSetting();
        Intent overlay = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:co.jaltedor", overlay.getDataString());

        settings.useCustomTheme(false);
        settings.useLedFlash(true);
        settings.getSettings(answer);
        // getSettings answers with two arguments, custom theme then LED flash, matching the values
        // just set.
        assertEquals(Arrays.asList(false, true), Arrays.asList(answer.args));

        settings.getRated(answer);
        assertEquals(false, answer.args[0]);
        // rateApp marks the app as rated and opens its store listing page.
        settings.rateApp();
        settings.getRated(answer);
        assertEquals(true, answer.args[0]);
        assertEquals("https://play.google.com/store/apps/details?id=co.jaltedor", shadowOf(app).getNextStartedActivity().getDataString());

        // The active route name comes back unchanged.
        settings.setActiveRouteName("Home");
        settings.getActiveRouteName(answer);
        assertEquals("Home", answer.args[0]);
    }

    @Test
    public void settingModuleDeviceInfoAndAutoStartManagers() {
        SettingModule settings = module("SettingModule");
        Answer answer = new Answer();
        // With the SIM country set to fr, device-info arguments 3 and 4 are the upper-cased
        // country and its calling code, 33.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        settings.getDeviceInfo(answer);
        assertEquals(Arrays.asList("FR", "33"), Arrays.asList(answer.args).subList(3, 5));

        // 0 means no auto-start manager activity can be resolved. Once the package manager knows
        // one, the check answers 1, and opening it starts exactly that component.
        settings.getSysAppsManagerAutoStartup(answer);
        assertEquals(0, answer.args[0]);
        ComponentName manager = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(manager);
        settings.getSysAppsManagerAutoStartup(answer);
        assertEquals(1, answer.args[0]);
        settings.openSysAppsManagerAutoStartup();
        assertEquals(manager, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void settingModuleNotificationAccessAndStartingTheCallService() {
        SettingModule settings = module("SettingModule");
        Answer answer = new Answer();
        // Notification access is reported as granted here, and opening its settings uses the
        // notification-listener settings action.
        settings.getPermissionActionNotification(answer);
        assertEquals(true, answer.args[0]);
        settings.openSysSettingNotification();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        // A running MainActivity receives the READ_PHONE_STATE request made while starting the
        // service. The start is posted, so settle() must run before the service intent appears.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings.startCallService();
        settle();
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
        // Requesting the permission does not finish the activity.
        assertFalse(main.isFinishing());
    }
}
