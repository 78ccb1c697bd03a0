/*
 * Robolectric tests that send the call receiver boot, phone-state and outgoing-call broadcasts,
 * then check which headless tasks CallTaskService was started for, in order. Every test runs after
 * the boot broadcast in startCallService. Phone states go through phoneState, which calls settle()
 * after each broadcast. tasks() turns each queued service intent into its task data through
 * CallTaskService.getTaskConfig, so the assertions compare action and number pairs. Because
 * tasks() empties the queue, a test that calls it twice sees each task in only one of the two
 * lists.
 */
package com.jaltedor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.jaltedor.Jobs;
import com.jaltedor.screens.CallEndedActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CallReceiverTest extends Jobs {

    /**
     * Every test begins with a boot-completed broadcast, followed by settle() and callService()
     * from Jobs.
     */
    @Before
    public void startCallService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        callService();
    }

    /**
     * Pass null as the number when the state has none, as the OFFHOOK and IDLE calls below do.
     */
    private void phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        settle();
    }

    /** The actions and numbers of the headless tasks that CallTaskService was started for. */
    private List<String> tasks() {
        List<String> tasks = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so the loop drains the queue and a
        // later call sees only services started since.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            CallTaskService service = Robolectric.buildService(CallTaskService.class, intent).create().get();
            // The data is the map-backed WritableMap, so its toString has the form {action=...,
            // callNumber=...} that the assertions spell out.
            tasks.add(service.getTaskConfig(intent).getData().toString());
        }
        return tasks;
    }

    @Test
    public void ringingStartsTheHeadlessTaskAndClosesTheCallEndedScreen() {
        CallEndedActivity ended = Robolectric.buildActivity(CallEndedActivity.class).setup().get();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550100");

        assertEquals(Arrays.asList("{action=com.jaltedor.services.ACTION_INCOMING_CALL, callNumber=+15550100}"), tasks());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(ended.isFinishing());

        // This IDLE carries no number, yet the missed call still reports +15550100, the number
        // kept from the ringing broadcast.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(Arrays.asList("{action=com.jaltedor.services.ACTION_MISSED_CALL, callNumber=+15550100}"), tasks());
    }

    @Test
    public void answeredIncomingCallEnds() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550100");
        // OFFHOOK after RINGING counts as answering the incoming call, not as an outgoing call,
        // and the number again comes from the ringing broadcast.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(Arrays.asList(
                "{action=com.jaltedor.services.ACTION_INCOMING_CALL, callNumber=+15550100}",
                "{action=com.jaltedor.services.ACTION_INCOMING_CALL_ANSWERED, callNumber=+15550100}",
                "{action=com.jaltedor.services.ACTION_INCOMING_CALL_ENDED, callNumber=+15550100}"), tasks());
    }

    @Test
    public void outgoingCallStartsOnceAndEnds() {
        // The outgoing number comes from this broadcast alone; unlike the phone-state broadcasts,
        // it is not followed by settle().
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "+15550199"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // A second OFFHOOK during the same call must not start a second task: only one
        // OUTGOING_CALL_STARTED is expected.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(Arrays.asList(
                "{action=com.jaltedor.services.ACTION_OUTGOING_CALL_STARTED, callNumber=+15550199}",
                "{action=com.jaltedor.services.ACTION_OUTGOING_CALL_ENDED, callNumber=+15550199}"), tasks());
    }
}
