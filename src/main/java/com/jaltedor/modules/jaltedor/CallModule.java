/*
 * Bridges call events from JavaScript to the native call service and exposes call logs, dialing,
 * texting and boolean settings. Each call-state method starts CallService with its own action
 * string, and newCall and disconnectCall also pass the call details as extras. Call logs come from
 * the shared database through a DatabaseProvider created in the constructor. Settings go through
 * the shared preferences singleton, and results reach JavaScript only through the Callback
 * argument.
 */
package com.jaltedor.modules.jaltedor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.jaltedor.MainApplication;
import com.jaltedor.db.DatabaseProvider;
import com.jaltedor.services.CallService;
import com.jaltedor.utils.CallUtils;
import com.jaltedor.utils.ServiceUtils;
import com.jaltedor.utils.SharedPrefsUtils;
import com.jaltedor.vo.CallLog;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;

public class CallModule extends ReactContextBaseJavaModule {

    /**
     * Simple class name, used as the log tag.
     */
    private static final String LOG_TAG = CallModule.class.getSimpleName();
    private Context context;
    private DatabaseProvider db;

    public CallModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
        // Wraps the application-wide database from MainApplication, so this module reads the same
        // data as the rest of the app.
        this.db = new DatabaseProvider(MainApplication.getDb());
    }

    @Override
    public String getName() {
        // React Native exposes the module to JavaScript under this name, so renaming the class
        // changes the JS-side module name.
        return CallModule.class.getSimpleName();
    }

    @ReactMethod
    public void newCall(String callNumber,
                        String callName,
                        String callImage,
                        int callType,
                        int callDetail,
                        int spamScore,
                        String carrier,
                        int lastCalled) {
        Log.v(LOG_TAG, "NEW CALL ("+callNumber+", "+callName+", "+callImage+", "+callType+", "+callDetail+", "+spamScore+", "+carrier+", "+lastCalled+")") ;
        // Keys and values are parallel arrays matched by index, so adding or reordering an extra
        // means editing both; int arguments are boxed into the Object array.
        ServiceUtils.startService(
                this.context,
                CallService.class,
                "com.jaltedor.services.ACTION_NEW_CALL",
                new String[] {
                        "callNumber",
                        "callName",
                        "callImage",
                        "callType",
                        "callDetail",
                        "spamScore",
                        "carrier",
                        "lastCalled"},
                new Object[] {
                        callNumber,
                        callName,
                        callImage,
                        callType,
                        callDetail,
                        spamScore,
                        carrier,
                        lastCalled} );
    }

    @ReactMethod
    public void callEnded() {
        ServiceUtils.startService(
                this.context,
                CallService.class,
                "com.jaltedor.services.ACTION_END_CALL");
    }

    @ReactMethod
    public void callAnswer() {
        ServiceUtils.startService(
                this.context,
                CallService.class,
                "com.jaltedor.services.ACTION_ANSWERED");
    }

    @ReactMethod
    public void missedCall() {
        ServiceUtils.startService(
                this.context,
                CallService.class,
                "com.jaltedor.services.ACTION_MISSED_CALL");
    }

    @ReactMethod
    public void disconnectCall(String callNumber,
                               String callName,
                               String callImage,
                               int callType) {
        // Same key/value pairing as newCall, but with only the first four call fields.
        ServiceUtils.startService(
                this.context,
                CallService.class,
                "com.jaltedor.services.ACTION_DISCONNECT_CALL",
                new String[] {
                        "callNumber",
                        "callName",
                        "callImage",
                        "callType"},
                new Object[] {
                        callNumber,
                        callName,
                        callImage,
                        callType} );
    }

    @ReactMethod
    public void callTo(String number) {
        CallUtils.callTo(this.context, number);
    }

    @ReactMethod
    public void callLogs(Callback callback) {
        // Each log becomes a map in a JS array; with no logs the callback still fires with an
        // empty array.
        WritableArray callLogs = Arguments.createArray();

        for (CallLog callLog : db.allCallLogs()) {
            callLogs.pushMap(callLog.toMap());
        }

        callback.invoke(callLogs);
    }

    @ReactMethod
    public void smsTo(String number) {
        // Uri.fromParts builds an sms: URI with the number as the scheme-specific part, and
        // ACTION_VIEW hands it to a messaging app.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.fromParts("sms", number, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // setFlags overwrites all flags, leaving only FLAG_ACTIVITY_NEW_TASK, which starting an
        // activity from this non-activity context requires.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @ReactMethod
    public void putSetting(String key, boolean selected, Callback callback) {
        // The callback gets the value read back from preferences after the write, not the argument
        // itself.
        SharedPrefsUtils.getInstance().putBoolean(key, selected);
        callback.invoke(
                SharedPrefsUtils.getInstance().getBoolean(key)
        );
    }

    @ReactMethod
    public void getSetting(String key, Callback callback) {
        callback.invoke(
                SharedPrefsUtils.getInstance().getBoolean(key)
        );
    }

}
