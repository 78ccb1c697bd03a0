// Stand-in for React Native's ReactApplication (the JavaScript runtime does not run on a JVM).
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
