/*
 * Registers one RNI18nModule, built on the given React context, with the React Native bridge and
 * supplies no view managers.
 */
package com.jaltedor.modules.i18n;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNI18nPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The explicit type argument makes asList return List<NativeModule>, as the method
        // signature requires.
        return Arrays.<NativeModule>asList(new RNI18nModule(reactContext)); // Module List
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList(); // View List
    }
}
