// Stand-in for React Native's WritableMap: a map handed to JavaScript.
package com.facebook.react.bridge;

public interface WritableMap {

    /**
     * Only ints and strings here; React Native's map takes more types.
     */
    void putInt(String key, int value);

    void putString(String key, String value);
}
