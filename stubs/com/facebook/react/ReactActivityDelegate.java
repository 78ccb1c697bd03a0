// Stand-in for React Native's ReactActivityDelegate. No JavaScript runs here, so running the main
// component prints its name and launch options.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;

public class ReactActivityDelegate {

    private final Activity mActivity;
    private final String mMainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    void onCreate() {
        if (mMainComponentName != null) {
            ((ReactApplication) mActivity.getApplication()).getReactNativeHost().getReactInstanceManager();
            Bundle launchOptions = getLaunchOptions();
            System.out.println("React runs " + mMainComponentName + " with launch options "
                    + (launchOptions == null ? null : Arguments.fromBundle(launchOptions)));
        }
    }
}
