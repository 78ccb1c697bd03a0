// Stand-in for React Native's JavaOnlyArray: an array for the bridge, backed by a plain list.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Is itself a list here; React Native's class wraps one.
 */
public class JavaOnlyArray extends ArrayList<Object> implements WritableArray {

    public JavaOnlyArray() {
    }

    public JavaOnlyArray(Collection<?> values) {
        super(values);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(this);
    }

    @Override
    public void pushMap(WritableMap map) {
        add(map);
    }
}
