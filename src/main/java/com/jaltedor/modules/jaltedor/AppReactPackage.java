/*
 * Registers the app's native modules with React Native: createNativeModules builds a new instance
 * of each of the five modules for the given context, and the package supplies no view managers.
 */
package com.jaltedor.modules.jaltedor;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        // A fresh list is built per call, and each module gets the same application context.
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new CallModule(reactApplicationContext));
        modules.add(new ContactModule(reactApplicationContext));
        modules.add(new DownloadModule(reactApplicationContext));
        modules.add(new ThemeModule(reactApplicationContext));
        modules.add(new SettingModule(reactApplicationContext));

        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        // No custom views are exported, so an empty immutable list is enough.
        return Collections.emptyList();
    }
}
