/*
 * The launcher activity, hosting the JavaScript component Jaltedor. Between onCreate and onDestroy
 * it listens for local ACTION_REQUEST_PERMISSION broadcasts, and on each one it asks the user for
 * the phone, call-log and call-answering permissions with request code 1. The user's answer comes
 * back through the activity's usual permission-result callback under that code.
 */
package com.jaltedor.screens;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.react.ReactActivity;

/**
 * The launcher screen, running the app's main JavaScript component. While it is open, the
 * ACTION_REQUEST_PERMISSION local broadcast makes it ask for the runtime permissions that calls need.
 */
public class MainActivity extends ReactActivity {

    public static final String ACTION_REQUEST_PERMISSION = "com.jaltedor.screens.ACTION_REQUEST_PERMISSION";

    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runtime permission requests only exist from API 23; below that, permissions are
            // granted at install and nothing is asked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_CALL_LOG,
                        Manifest.permission.WRITE_CALL_LOG,
                        Manifest.permission.ANSWER_PHONE_CALLS}, 1);
            }
        }
    };

    @Override
    protected String getMainComponentName() {
        return "Jaltedor";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered only after super.onCreate, so no request arrives before the activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(permissionReceiver, new IntentFilter(ACTION_REQUEST_PERMISSION));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(permissionReceiver);
        super.onDestroy();
    }
}
