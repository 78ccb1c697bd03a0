/*
 * Static wrappers over the platform's telephony entry points: placing a call with ACTION_CALL,
 * answering and ending through TelecomManager where the API level provides it, and deleting
 * call-log rows through the call-log content provider. Each of these needs its runtime permission
 * to be granted first, and MainActivity asks for those permissions.
 */
package com.jaltedor.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.telecom.TelecomManager;

import com.jaltedor.MainApplication;

/**
 * Places, answers and ends phone calls, and edits the phone's call log.
 */
public class CallUtils {

    public static void callTo(Context context, String number) {
        // Uri.fromParts encodes the number, so characters such as '#' stay part of it. ACTION_CALL
        // dials at once, without the dialer's confirmation, and needs CALL_PHONE.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Answers the ringing call from API 26 on; below it nothing happens. */
    public static void acceptCall(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
        }
    }

    /** Ends the current call from API 28 on; below it nothing happens. */
    public static void disconnectCall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ((TelecomManager) MainApplication.getContext().getSystemService(Context.TELECOM_SERVICE)).endCall();
        }
    }

    public static void deleteCallLogByNumber(Context context, String number) {
        // The placeholder matches the stored number exactly, so a form with other spacing or a
        // prefix isn't deleted. Every row with that number goes.
        context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + " = ?", new String[]{number});
    }
}
