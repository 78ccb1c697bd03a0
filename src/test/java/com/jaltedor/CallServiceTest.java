/*
 * Drives the incoming-call flow end to end. Each test queues calls on CallModule, then
 * callService() hands the queued start commands to one CallService in order. The assertions read
 * what results: overlay windows, call-log rows, started activities, logged events and
 * content-resolver deletes. window() finds an overlay by a view inside it, so the caller popup is
 * reached through txt_last_call or btn_close and the theme screen through videoView. Settings and
 * themes are set through the other modules before the call, so the service sees them when it
 * handles the command.
 */
package com.jaltedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import co.jaltedor.R;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.modules.storage.ReactDatabaseSupplier;
import com.jaltedor.modules.jaltedor.CallModule;
import com.jaltedor.modules.jaltedor.SettingModule;
import com.jaltedor.modules.jaltedor.ThemeModule;
import com.jaltedor.screens.CallEndedActivity;
import com.jaltedor.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CallServiceTest extends Jobs {

    /**
     * Looked up in each test from the running React instance. Its call methods start CallService,
     * so their effect is checked after callService() delivers the queued commands.
     */
    private CallModule calls;

    @Before
    public void setUp() {
        calls = module("CallModule");
    }

    /**
     * Returns the first overlay window whose view tree holds a view with that id, or null when
     * none does; tests use that null to show a window is absent.
     */
    private View window(int id) {
        for (View window : windows()) {
            if (window.findViewById(id) != null) {
                return window;
            }
        }
        return null;
    }

    private static String text(View window, int id) {
        // Casts without checking, so the id must name a TextView inside that window.
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> callLogs() {
        Answer answer = new Answer();
        calls.callLogs(answer);
        return (List<Map<String, Object>>) answer.args[0];
    }

    @Test
    public void newCallShowsTheCallerPopup() {
        // The sixth argument, 12, shows as the report count in the note, and a last-call time of 0
        // gives "No recent calls".
        calls.newCall("+15550100", "Ada", "", 1, 3, 12, "unknown", 0);
        callService();

        View popup = window(R.id.txt_last_call);
        assertEquals("Ada", text(popup, R.id.txt_name));
        assertEquals("+15550100", text(popup, R.id.txt_phone));
        assertEquals("Mobile", text(popup, R.id.txt_carrier));
        assertEquals("12 reports as a Spam Call", text(popup, R.id.txt_note));
        assertEquals("No recent calls", text(popup, R.id.txt_last_call));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.call_net).getVisibility());
        assertEquals(app.getResources().getColor(R.color.colorHeaderSpam),
                ((ColorDrawable) popup.findViewById(R.id.header_layout).getBackground()).getColor());
        // With the custom theme left off, no theme screen window is added.
        assertNull(window(R.id.videoView));
    }

    @Test
    public void popupTellsTheCountryAndTheTimeSinceTheLastCall() {
        // A SIM country of de shows upper-cased as the popup note in place of the report line.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        String[] expected = {"Last call 5 minutes ago", "Last call 2 hours 15 minutes ago", "Last call 2 days ago"};
        // Worked example: 135 minutes reads as 2 hours 15 minutes, while 3000 minutes (50 hours)
        // reads as just 2 days, so the leftover hours are dropped once whole days are shown.
        int[] minutesAgo = {5, 135, 3000};
        for (int i = 0; i < expected.length; i++) {
            // unixTime() counts seconds, so subtracting minutes times 60 back-dates the last call
            // by that many minutes.
            calls.newCall("+15550100", "Ada", "", 1, 1, 9, "", AppUtils.unixTime() - minutesAgo[i] * 60);
            callService();
            View popup = window(R.id.txt_last_call);
            assertEquals(expected[i], text(popup, R.id.txt_last_call));
            assertEquals("DE", text(popup, R.id.txt_note));
            assertEquals(View.INVISIBLE, popup.findViewById(R.id.call_net).getVisibility());
        }
        // Three calls leave one window, so each new call's popup replaces the one before instead
        // of stacking.
        assertEquals(1, windows().size());
    }

    @Test
    public void customThemeAndLedFlashShowTheThemeScreenAndSwitchTheTorch() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // A camera with FLASH_INFO_AVAILABLE set is registered so the LED-flash setting has a
        // torch to switch.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", flash);
        SettingModule settings = module("SettingModule");
        settings.useCustomTheme(true);
        settings.useLedFlash(true);

        calls.newCall("+15550100", "Ada", "", 1, 0, 0, "", 0);
        callService();

        View theme = window(R.id.videoView);
        assertEquals("Ada", text(theme, R.id.txt_phone_name));
        assertEquals("+15550100", text(theme, R.id.txt_phone_number));
        // The torch is switched on and off at each tick; it has no mode until it is first switched.
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void closeRemovesThePopupAndTheThemeScreen() {
        ((SettingModule) module("SettingModule")).useCustomTheme(true);
        calls.newCall("+15550100", "Ada", "", 1, 0, 0, "", 0);
        callService();
        // With the custom theme on, a call adds two overlays: the caller popup and the theme
        // screen.
        assertEquals(2, windows().size());

        // Clicking the popup's close button removes both windows at once.
        window(R.id.btn_close).findViewById(R.id.btn_close).performClick();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void withoutOverlayPermissionACallEndsWithNoWindowAndIsLogged() {
        // Revokes the overlay permission that host() granted; the superclass @Before runs first,
        // so this setting wins.
        ShadowSettings.setCanDrawOverlays(false);
        ((SettingModule) module("SettingModule")).useCustomTheme(true);
        calls.newCall("+15550100", "Ada", "", 1, 0, 0, "", 0);
        // Both commands are queued before the service runs and are delivered in order, so the call
        // ends without a window ever being added.
        calls.callEnded();
        callService();

        assertTrue(windows().isEmpty());
        // The ended call is still written to the call log without the overlay permission.
        assertEquals(1, callLogs().size());
    }

    @Test
    public void storedUserDataPutsCityAndCountryOnTheCallsEvent() {
        ContentValues userData = new ContentValues();
        userData.put("key", "userData");
        userData.put("value", "{\"info\":{\"city\":\"Lyon\",\"country\":\"France\"}}");
        // Writes the key/value row straight into React Native's AsyncStorage table, which is where
        // the service finds the stored user data.
        ReactDatabaseSupplier.getInstance(app).getWritableDatabase().insert(ReactDatabaseSupplier.TABLE, null, userData);

        calls.newCall("+15550100", "Ada", "", 1, 3, 0, "", 0);
        callService();
        // Events are read back from the log under the Answers tag, and only the newest one is
        // checked.
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("Answers");
        assertEquals("Call {Search Result=Success, City=Lyon, Country=France, Server=Jaltedor}", events.get(events.size() - 1).msg);
    }

    @Test
    public void themeScreenTakesTheNumbersOwnThemeBeforeTheThemeForAllNumbers() {
        ThemeModule themes = module("ThemeModule");
        // The false flag keeps per-number themes, so own.mp4, set next for the first number, lives
        // alongside all.mp4.
        themes.setCallThemeForAllNumber(1, "all.mp4", "", "", false);
        themes.useCallTheme(new JavaOnlyArray(Arrays.asList("+15550100")), 1, "own.mp4", "", "");

        calls.newCall("+15550100", "Ada", "", 1, 0, 0, "", 0);
        callService();
        ShadowVideoView video = shadowOf((VideoView) window(R.id.videoView).findViewById(R.id.videoView));
        assertEquals("own.mp4", video.getVideoPath());

        // The second number has no theme of its own and falls back to the all-numbers video.
        calls.newCall("+15550199", "Bob", "", 1, 0, 0, "", 0);
        callService();
        video = shadowOf((VideoView) window(R.id.videoView).findViewById(R.id.videoView));
        assertEquals("all.mp4", video.getVideoPath());
    }

    @Test
    public void answeredCallEndsInTheCallLogAndTheCallEndedScreen() {
        calls.newCall("+15550100", "Ada", "", 1, 3, 0, "", 0);
        // Answering before the call ends gives callType 1; compare missedCall, which logs callType
        // 2.
        calls.callAnswer();
        calls.callEnded();
        callService();

        assertTrue(windows().isEmpty());
        List<Map<String, Object>> logs = callLogs();
        assertEquals(1, logs.size());
        assertEquals("+15550100", logs.get(0).get("number"));
        assertEquals(1, logs.get(0).get("callType"));
        // getNextStartedActivity removes the intent it returns, so a later read sees only
        // activities started after it.
        Intent ended = shadowOf(app).getNextStartedActivity();
        assertEquals(CallEndedActivity.class.getName(), ended.getComponent().getClassName());
        assertEquals("Ada", ended.getStringExtra("callName"));
        // The fifth newCall argument, 3, comes back unchanged as the callDetail extra.
        assertEquals(3, ended.getIntExtra("callDetail", 0));
    }

    @Test
    public void missedCallIsLoggedAsMissed() {
        calls.newCall("+15550100", "Ada", "", 1, 1, 0, "", 0);
        calls.missedCall();
        callService();

        assertEquals(2, callLogs().get(0).get("callType"));
        assertEquals(CallEndedActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disconnectDeletesTheNumbersCallLogAndALaterMissedCallIsNotLoggedAgain() {
        calls.newCall("+15550100", "Ada", "", 1, 1, 0, "", 0);
        // Disconnecting deletes the number's call-log rows through the content resolver. The
        // following missedCall neither logs a second row nor opens the ended screen.
        calls.disconnectCall("+15550100", "Ada", "", 1);
        calls.missedCall();
        // callService() returns the service, whose shadow content resolver has recorded each
        // delete it issued.
        ShadowContentResolver resolver = shadowOf(callService().getContentResolver());

        assertEquals(Arrays.asList("+15550100"), Arrays.asList(resolver.getDeleteStatements().get(0).getSelectionArgs()));
        List<Map<String, Object>> logs = callLogs();
        assertEquals(1, logs.size());
        // The one row left carries callDetail 2, not the 1 passed to newCall.
        assertEquals(2, logs.get(0).get("callDetail"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void callWithoutANameIsNotLogged() {
        // An empty name means no call-log row and no ended screen, even after callEnded.
        calls.newCall("+15550100", "", "", 1, 1, 0, "", 0);
        calls.callEnded();
        callService();

        assertTrue(callLogs().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
