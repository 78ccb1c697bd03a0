/*
 * Runs the React Native headless JS task named "CallTaskService", passing each intent's extras as
 * the task data, and runs as a foreground service with id 999 on API level O and above.
 * getTaskConfig returns null for an intent without extras, so no task starts for it. Otherwise the
 * task gets a 5000 ms timeout and may run while the app is in the foreground.
 */
package com.jaltedor.services;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.jaltedor.utils.ServiceUtils;
import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public class CallTaskService extends HeadlessJsTaskService {
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) ServiceUtils.startMyOwnForeground(this, CallTaskService.class.getSimpleName(), 999);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) startForeground(999, new Notification());
    }

    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            return new HeadlessJsTaskConfig(
                    CallTaskService.class.getSimpleName(),
                    Arguments.fromBundle(extras),
                    5000,
                    true);
        }
        return null;
    }
}
