/*
 * Static helpers that start the app's services and activities with extras, send local broadcasts,
 * and put a service in the foreground with a notification. Every startService overload ends in the
 * five-argument form, which builds the intent through putExtras. From API 26 that form uses
 * startForegroundService, so the started service must then reach startForeground, which
 * startMyOwnForeground provides.
 */
package com.jaltedor.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.jaltedor.MainApplication;

/**
 * Starts the app's services and activities, with extras paired by position with their keys.
 */
public class ServiceUtils {

    public static void startService(Context context, Class<?> cls) {
        startService(context, cls, null);
    }

    public static void startService(Context context, Class<?> cls, String action) {
        // Empty arrays, so putExtras adds no extras.
        startService(context, cls, action, new String[0], new Object[0]);
    }

    /**
     * From API 26 on the service is started in the foreground; it calls startForeground in onCreate.
     */
    public static void startService(Context context, Class<?> cls, String action, String[] keys, Object[] values) {
        Intent intent = putExtras(new Intent(context, cls), keys, values);
        // With a null action the intent names only the class.
        if (action != null) {
            intent.setAction(action);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void sendLocalBroadcast(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    public static void startMyOwnForeground(Service service, String channelName, int id) {
        // The channel id is the package plus the name, e.g. "com.jaltedor.calls" for "calls".
        // NotificationChannel needs API 26, and creating a channel with an existing id again
        // doesn't duplicate it.
        String channelId = service.getPackageName() + "." + channelName;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        Notification notification = new Notification.Builder(service, channelId)
                .setOngoing(true)
                .setSmallIcon(android.R.drawable.sym_action_call)
                .build();
        // The id must not be 0, or startForeground throws.
        service.startForeground(id, notification);
    }

    public static void startActivity(String className, String[] keys, Object[] values) {
        Context context = MainApplication.getContext();
        // setClassName with this context fixes the app's own package, so className must be a fully
        // qualified class of this app.
        Intent intent = putExtras(new Intent().setClassName(context, className), keys, values);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // An int stays an int, so that readers can take it with getIntExtra.
    private static Intent putExtras(Intent intent, String[] keys, Object[] values) {
        // Keys and values are paired by index, so values must be at least as long as keys. A value
        // that isn't an Integer is cast to String, so any other type throws ClassCastException,
        // and null is stored as a null string.
        for (int i = 0; i < keys.length; i++) {
            if (values[i] instanceof Integer) {
                intent.putExtra(keys[i], (int) values[i]);
            } else {
                intent.putExtra(keys[i], (String) values[i]);
            }
        }
        return intent;
    }
}
