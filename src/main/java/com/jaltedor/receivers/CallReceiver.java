package com.jaltedor.receivers;

import android.content.Context;

import com.jaltedor.screens.CallEndedActivity;
import com.jaltedor.services.CallTaskService;
import com.jaltedor.utils.ServiceUtils;
import com.facebook.react.HeadlessJsTaskService;

import java.util.Date;

/**
 * Turns each call state reported by PhoneCallReceiver into a CallTaskService start, tagged with an
 * action string and the number. Start and end times are never forwarded.
 */
public class CallReceiver extends PhoneCallReceiver {
    private static final String LOG_TAG = "TAG_" + CallReceiver.class.getSimpleName();

    @Override
    protected void onIncomingCallReceived(final Context ctx, final String number, final Date start) {
        // Only the ringing event also sends a local broadcast, after the service start and wake
        // lock.
        ServiceUtils.startService(ctx, CallTaskService.class, null,
                new String[]{"action", "callNumber"},
                new Object[]{"com.jaltedor.services.ACTION_INCOMING_CALL", number}
        );
        //Keep the CPU awake so the headless task can run
        HeadlessJsTaskService.acquireWakeLockNow(ctx);

        //Notify local listeners that the phone is ringing
        ServiceUtils.sendLocalBroadcast(ctx, CallEndedActivity.ACTION_RING_RING);
    }

    @Override
    protected void onIncomingCallAnswered(final Context ctx, final String number, final Date start) {
        ServiceUtils.startService(ctx, CallTaskService.class, null,
                new String[]{"action", "callNumber"},
                new Object[]{"com.jaltedor.services.ACTION_INCOMING_CALL_ANSWERED", number}
        );
        //Keep the CPU awake so the headless task can run
        HeadlessJsTaskService.acquireWakeLockNow(ctx);
    }

    @Override
    protected void onIncomingCallEnded(final Context ctx, final String number, final Date start, final Date end) {
        ServiceUtils.startService(ctx, CallTaskService.class, null,
                new String[]{"action", "callNumber"},
                new Object[]{"com.jaltedor.services.ACTION_INCOMING_CALL_ENDED", number}
        );
        //Keep the CPU awake so the headless task can run
        HeadlessJsTaskService.acquireWakeLockNow(ctx);
    }

    @Override
    protected void onOutgoingCallStarted(final Context ctx, final String number, final Date start) {
        ServiceUtils.startService(ctx, CallTaskService.class, null,
                new String[]{"action", "callNumber"},
                new Object[]{"com.jaltedor.services.ACTION_OUTGOING_CALL_STARTED", number}
        );
        //Keep the CPU awake so the headless task can run
        HeadlessJsTaskService.acquireWakeLockNow(ctx);
    }

    @Override
    protected void onOutgoingCallEnded(final Context ctx, final String number, final Date start, final Date end) {
        // Each action string is a value the receiving side compares against. Renaming one here
        // means renaming it there too, or that event is silently dropped.
        ServiceUtils.startService(ctx, CallTaskService.class, null,
                new String[]{"action", "callNumber"},
                new Object[]{"com.jaltedor.services.ACTION_OUTGOING_CALL_ENDED", number}
        );
        //Keep the CPU awake so the headless task can run
        HeadlessJsTaskService.acquireWakeLockNow(ctx);
    }

    /**
     * A missed call goes out as its own action, apart from the incoming-ended event.
     */
    @Override
    protected void onMissedCall(final Context ctx, final String number, final Date start) {
        ServiceUtils.startService(ctx, CallTaskService.class, null,
                new String[]{"action", "callNumber"},
                new Object[]{"com.jaltedor.services.ACTION_MISSED_CALL", number}
        );
        //Keep the CPU awake so the headless task can run
        HeadlessJsTaskService.acquireWakeLockNow(ctx);
    }
}
