/*
 * Receives the phone-state and outgoing-call broadcasts and turns each change of call state into
 * one of six callbacks that subclasses implement. The state, number, direction and start time are
 * static, so they survive between broadcasts that may reach different receiver instances. An
 * outgoing-call broadcast only records the number. The state broadcast that follows then chooses
 * the callback by comparing the new state with the last one.
 */
package com.jaltedor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Turns the phone state broadcasts into call events. The last state, number, direction and start
 * time are kept between broadcasts; a repeated state gives no event.
 */
public abstract class PhoneCallReceiver extends BroadcastReceiver {

    /**
     * Starts as idle, so a first broadcast of idle gives no event.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String savedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            // Kept for the off-hook broadcast that follows; this broadcast gives no event of its
            // own.
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // Anything other than ringing or off-hook, including a missing state extra, counts as
        // idle.
        int state = TelephonyManager.CALL_STATE_IDLE;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        }
        onCallStateChanged(context, state, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
    }

    protected abstract void onIncomingCallReceived(Context ctx, String number, Date start);

    protected abstract void onIncomingCallAnswered(Context ctx, String number, Date start);

    protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start);

    protected abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onMissedCall(Context ctx, String number, Date start);

    /**
     * Worked sequences: idle, ringing, off-hook, idle gives received, answered, then incoming
     * ended; idle, ringing, idle gives received, then missed; idle, off-hook, idle gives outgoing
     * started, then outgoing ended.
     */
    private void onCallStateChanged(Context context, int state, String number) {
        // A repeated state gives no event and leaves the saved number and times untouched.
        if (lastState == state) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                // The ringing broadcast's number replaces any number saved by an earlier outgoing
                // call.
                savedNumber = number;
                onIncomingCallReceived(context, number, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Off-hook after ringing answers the incoming call; otherwise a call goes out.
                callStartTime = new Date();
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onIncomingCallAnswered(context, savedNumber, callStartTime);
                } else {
                    isIncoming = false;
                    onOutgoingCallStarted(context, savedNumber, callStartTime);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Ringing straight to idle means the call was never answered; the start time
                // passed is when the ringing began.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onMissedCall(context, savedNumber, callStartTime);
                } else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                } else {
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                break;
        }
        // Updated only after the callbacks, so the comparisons above see the previous state.
        lastState = state;
    }
}
