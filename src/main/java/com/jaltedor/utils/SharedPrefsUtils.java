/*
 * A thin wrapper around the app's default shared preferences. getInstance builds a new wrapper on
 * each call, but all wrappers read and write the same store, so a value put through one is seen by
 * every other.
 */
package com.jaltedor.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jaltedor.MainApplication;

/**
 * The app's settings, in its default shared preferences.
 */
public class SharedPrefsUtils {

    private final SharedPreferences preferences;

    private SharedPrefsUtils(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SharedPrefsUtils getInstance() {
        return new SharedPrefsUtils(PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext()));
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, but a later read sees the new value at once.
        preferences.edit().putBoolean(key, value).apply();
    }

    /** False when unset. */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** "" when unset. */
    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
