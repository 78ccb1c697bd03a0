/*
 * A React Native module, registered as RNI18n, whose constants give JavaScript one entry,
 * "languages": the device's locale tags. From API 24 it reads every locale of the current
 * configuration, in order of preference. Below that only the default locale is available, so the
 * list then has exactly one entry.
 */
package com.jaltedor.modules.i18n;

import android.os.Build;
import android.os.LocaleList;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Gives JavaScript the device's languages, as locale tags in the order of preference.
 */
public class RNI18nModule extends ReactContextBaseJavaModule {

    public RNI18nModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNI18n";
    }

    @Override
    public Map<String, Object> getConstants() {
        List<String> languages = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = getReactApplicationContext().getResources().getConfiguration().getLocales();
            for (int i = 0; i < locales.size(); i++) {
                // toLanguageTag gives BCP 47 tags, such as "en-US" for English in the United
                // States.
                languages.add(locales.get(i).toLanguageTag());
            }
        } else {
            languages.add(Locale.getDefault().toLanguageTag());
        }
        Map<String, Object> constants = new HashMap<>();
        constants.put("languages", languages);
        return constants;
    }
}
