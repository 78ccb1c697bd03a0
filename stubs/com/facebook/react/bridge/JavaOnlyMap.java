// Stand-in for React Native's JavaOnlyMap: a map for the bridge, backed by a plain map.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

/**
 * Itself a map; React Native's wraps one.
 */
public class JavaOnlyMap extends LinkedHashMap<String, Object> implements WritableMap {

    @Override
    public void putInt(String key, int value) {
        put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        put(key, value);
    }
}
