// Stand-in for React Native's NativeModule: JavaScript reaches a module under its name.
package com.facebook.react.bridge;

public interface NativeModule {

    /**
     * Only getName here; React Native's interface declares more methods.
     */
    String getName();
}
