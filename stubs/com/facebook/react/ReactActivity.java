// Stand-in for React Native's ReactActivity: a plain Activity whose delegate asks the host to run
// its main JavaScript component.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {

    protected String getMainComponentName() {
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the delegate in onCreate, not in the constructor as React Native does.
        createReactActivityDelegate().onCreate();
    }
}
