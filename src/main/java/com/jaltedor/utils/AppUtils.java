/*
 * Static helpers for time formatting, the app's files folder, e-mail and store intents, country
 * codes for phone numbers, auto-start settings screens, screen size and lock state. Helpers
 * without a Context parameter take the application context from MainApplication.getContext, so
 * they can only run after it has been set. The ones that start activities add
 * FLAG_ACTIVITY_NEW_TASK because they start from a context that isn't an activity.
 */
package com.jaltedor.utils;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.jaltedor.MainApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    /** The phone makers' auto-start manager screens, as package and activity. */
    private static final String[][] AUTO_START_MANAGERS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"},
    };

    /** The seconds since the epoch. */
    public static int unixTime() {
        // The division truncates, so 1999 ms gives 1 second.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /** A duration as m:ss, or h:mm:ss from an hour on. */
    public static String timeFormat(int seconds) {
        // Worked example: 3725 gives hours 1, minutes 2, seconds 5, so "1:02:05"; 125 gives hours
        // 0, so "2:05". Locale.US keeps the digits ASCII whatever the device's locale.
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    /** The folder that downloaded files go to. */
    public static String getRootFolder() {
        return MainApplication.getContext().getFilesDir().getAbsolutePath();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static void composeEmail(String email, String subject) {
        // Only mail apps handle ACTION_SENDTO with a mailto URI; when none is installed,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getContext().startActivity(intent);
    }

    /** The ISO code of the SIM's country, else of the network's, else of the locale's, in upper case. */
    public static String getUserCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();
        // Both null and "" fall through to the next source.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry();
        }
        // Telephony reports lower-case codes, so "us" becomes "US". A locale with no country gives
        // "".
        return countryCode.toUpperCase(Locale.US);
    }

    /** The country's dialing code ("US" gives "1"), or "" when unknown. */
    public static String getCountryZipCode(Context context, String countryCode) {
        // getCountryCodeForRegion returns 0 for an unknown or empty region, which becomes "".
        int dialingCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode);
        return dialingCode == 0 ? "" : String.valueOf(dialingCode);
    }

    /** The auto-start manager screens that this device has. */
    public static List<Intent> getSysAppsManagerAutoStartup() {
        PackageManager pm = MainApplication.getContext().getPackageManager();
        List<Intent> intents = new ArrayList<>();
        for (String[] manager : AUTO_START_MANAGERS) {
            Intent intent = new Intent().setComponent(new ComponentName(manager[0], manager[1]));
            // resolveActivity returns null when the package or activity isn't on the device, so
            // only existing screens are kept, in the array's order.
            if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                intents.add(intent);
            }
        }
        return intents;
    }

    /** The first auto-start manager screen of this device, or null where there is none. */
    public static Intent makeIntentSysAppsManagerAutoStartup() {
        List<Intent> intents = getSysAppsManagerAutoStartup();
        // The flag is needed because the intent is meant to be started from the application
        // context.
        return intents.isEmpty() ? null : intents.get(0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Opens the app's page in the store, or the store's web page where no store app handles it. */
    public static void rateApp(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Falls back to the store's web page when no installed app handles the market scheme.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static int getScreenWidth() {
        // The system resources give the whole display's metrics in pixels, independent of any
        // activity's window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static boolean isDeviceScreenLocked(Context context) {
        // True while the keyguard is showing, whether or not a PIN is set.
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }
}
