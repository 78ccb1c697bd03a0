// Stand-in for React Native's Arguments: makes the bridge's arrays and maps.
package com.facebook.react.bridge;

import android.os.Bundle;

public class Arguments {

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableMap fromBundle(Bundle bundle) {
        WritableMap map = createMap();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else {
                // Non-integers become strings; React Native keeps booleans, doubles and nested
                // bundles typed.
                map.putString(key, value == null ? null : value.toString());
            }
        }
        return map;
    }
}
