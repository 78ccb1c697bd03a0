/*
 * A React Native activity that shows the JavaScript component CallEnded, passing the launching
 * intent's extras as its initial props through a custom delegate. Between onCreate and onDestroy
 * it listens on the app's local broadcast channel and finishes itself when ACTION_RING_RING
 * arrives.
 */
package com.jaltedor.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

/**
 * The call-ended screen. The call's extras reach its JavaScript component as launch options; a new
 * call ringing (ACTION_RING_RING) closes it.
 */
public class CallEndedActivity extends ReactActivity {

    public static final String ACTION_RING_RING = "com.jaltedor.screens.ACTION_RING_RING";

    private final BroadcastReceiver ringReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected String getMainComponentName() {
        return "CallEnded";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected Bundle getLaunchOptions() {
                // getExtras is null when the intent has no extras, and the component then starts
                // without launch options.
                return getIntent().getExtras();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Local broadcasts reach only receivers in this process, so only the app's own
        // LocalBroadcastManager senders can close this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(ringReceiver, new IntentFilter(ACTION_RING_RING));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the manager would keep a reference
        // to the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ringReceiver);
        super.onDestroy();
    }
}
