// Stand-in for React Native's ReactInstanceManager: one ReactApplicationContext over the Application
// and the native modules of every package, which the JavaScript side would call.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    private final ReactApplicationContext mReactContext;
    private final List<NativeModule> mNativeModules = new ArrayList<>();

    ReactInstanceManager(Context application, List<ReactPackage> packages) {
        mReactContext = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            mNativeModules.addAll(reactPackage.createNativeModules(mReactContext));
        }
    }

    /**
     * Never null here; React Native's manager returns null until its context has been created.
     */
    public ReactApplicationContext getCurrentReactContext() {
        return mReactContext;
    }

    public List<NativeModule> getNativeModules() {
        return mNativeModules;
    }
}
