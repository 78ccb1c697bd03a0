/*
 * Manages call themes from JavaScript: it records purchased themes, assigns a theme to a list of
 * phone numbers, and stores one default theme for all numbers as JSON in shared preferences.
 * Applying either kind of theme also switches on the custom-theme flag defined in SettingModule.
 * Per-number themes live in the database through DatabaseProvider, while the default lives only in
 * preferences.
 */
package com.jaltedor.modules.jaltedor;

import android.content.Context;

import com.jaltedor.MainApplication;
import com.jaltedor.db.DatabaseProvider;
import com.jaltedor.utils.SharedPrefsUtils;
import com.jaltedor.vo.CallTheme;
import com.jaltedor.vo.PurchasedTheme;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeModule extends ReactContextBaseJavaModule {

    public static final String KEY_CALL_THEME_FOR_ALL_NUMBER = "CallThemeForAllNumber";

    private Context context;
    private DatabaseProvider db;

    public ThemeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
        this.db = new DatabaseProvider(MainApplication.getDb());
    }

    @Override
    public String getName() {
        return ThemeModule.class.getSimpleName();
    }

    @ReactMethod
    public void purchaseTheme(String _id, int type) {
        PurchasedTheme purchasedTheme = new PurchasedTheme(_id, type);

        db.purchaseTheme(purchasedTheme);
    }

    @ReactMethod
    public void useCallTheme(ReadableArray raPhones, int type, String background, String callAnswer, String callRefuse) {

        // Each element is cast to String, so a non-string entry throws ClassCastException; an
        // empty array produces zero themes.
        List<Object> numbers = raPhones.toArrayList();
        CallTheme[] callThemes = new CallTheme[numbers.size()];

        for (int i = 0; i < numbers.size(); i++) {
            // Every number gets the same type and the same three strings.
            callThemes[i] = new CallTheme((String)numbers.get(i), type, background, callAnswer, callRefuse);
        }

        db.useCallThemes(callThemes);

        // Set only after the database write returns, so a failing write leaves the flag unchanged.
        SharedPrefsUtils.getInstance().putBoolean(SettingModule.KEY_USING_CUSTOM_THEME, true);
    }

    @ReactMethod
    public void purchasedThemes(Callback callback) {
        List<PurchasedTheme> purchasedThemes = db.purchasedThemes();

        WritableArray themes = Arguments.createArray();

        for (PurchasedTheme theme : purchasedThemes) {
            themes.pushMap(theme.toMap());
        }

        callback.invoke(themes);
    }

    @ReactMethod
    public void deleteCallThemes() {
        db.deleteCallThemes();
    }

    @ReactMethod
    public void setCallThemeForAllNumber(int type, String background, String callAnswer, String callRefuse, boolean forAll) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("background", background);
            jsonObject.put("callAnswer", callAnswer);
            jsonObject.put("callRefuse", callRefuse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // JSONObject.put drops a key whose value is null, so a null background leaves that key out
        // of the stored JSON.
        SharedPrefsUtils.getInstance().putString(KEY_CALL_THEME_FOR_ALL_NUMBER, jsonObject.toString());
        SharedPrefsUtils.getInstance().putBoolean(SettingModule.KEY_USING_CUSTOM_THEME, true);

        // With forAll, every per-number theme row is deleted as well; otherwise existing rows
        // stay.
        if (forAll) {
            deleteCallThemes();
        }
    }
}
