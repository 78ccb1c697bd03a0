/*
 * Starts CallService through ServiceUtils whenever this receiver gets a broadcast; onReceive does
 * not check which intent action arrived.
 */
package com.jaltedor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltedor.services.CallService;
import com.jaltedor.utils.ServiceUtils;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceUtils.startService(context, CallService.class);
    }
}
