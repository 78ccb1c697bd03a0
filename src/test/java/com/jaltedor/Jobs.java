/*
 * Base class for every test here: it runs the real application under Robolectric, grants the
 * overlay permission and pauses frame callbacks. Its helpers look up native modules by name, run
 * queued main-thread work, feed started-service intents to one CallService, and list the windows
 * added to the window manager. JUnit runs host() before any subclass @Before, so a test can still
 * revoke the permission.
 */
package com.jaltedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.jaltedor.services.CallService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** The app as it starts, its native modules as JavaScript finds them, and its CallService at work. */
@RunWith(RobolectricTestRunner.class)
public abstract class Jobs {

    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on first use by callService() and kept for the rest of the test, so later commands
     * reach the same service instance.
     */
    private ServiceController<CallService> callService;

    @Before
    public void host() {
        ShadowSettings.setCanDrawOverlays(true);
        // The theme screen's animation never ends: frames are drawn only as settle lets time pass.
        ShadowChoreographer.setPaused(true);
    }

    @SuppressWarnings("unchecked")
    protected <T extends NativeModule> T module(String name) {
        // Linear search by getName(); an unknown name fails the test with an AssertionError that
        // names it.
        for (NativeModule module : ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getNativeModules()) {
            if (module.getName().equals(name)) {
                return (T) module;
            }
        }
        throw new AssertionError("no module " + name);
    }

    /** Runs the work posted to the main thread, and a frame. */
    protected static void settle() {
        // Moving the clock forward 20 ms lets tasks due within that time run, as well as those
        // already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Gives CallService each command that the app started it with, creating it once. */
    protected CallService callService() {
        // Drains the queue of started services; each intent is removed as it is read, so no
        // command is delivered twice.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (callService == null) {
                callService = Robolectric.buildService(CallService.class).create();
            }
            // Every command gets flags 0 and start id 1.
            callService.withIntent(intent).startCommand(0, 1);
        }
        // The first call in a test needs at least one queued start; otherwise the controller is
        // still null here.
        return callService.get();
    }

    protected List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // These views are the overlays the app added, such as the caller popup and the theme
        // screen.
        return windowManager.getViews();
    }

    /** A JavaScript callback: keeps what it was invoked with. */
    protected static class Answer implements Callback {
        /**
         * Null until the first invoke and replaced by each later one, so a reused Answer holds
         * only the latest result.
         */
        public Object[] args;

        @Override
        public void invoke(Object... args) {
            this.args = args;
        }
    }
}
