/*
 * Runs the app on Robolectric and replays a script in place of the JavaScript side. It fakes a
 * phone with granted permissions, overlays allowed and one camera with a flash, launches the app,
 * and collects its native modules by name. Each script line is then a broadcast, tap, overlay
 * switch, storage write or Module.method(args) call. After every line, settle pumps the main
 * looper and prints what the app asked of Android until all is quiet. Callback results stay in
 * lastAnswer, so later lines can refer to them.
 */
package com.jaltedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.react.ReactApplication;

import dalvik.system.CloseGuard;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.modules.storage.ReactDatabaseSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app on Robolectric, its Android host here, and plays a script in the JavaScript side's
 * place: each line calls a native module's method or sends a broadcast, as the phone would. After
 * each line it carries out and prints what the app asked of Android. Usage: Start script.txt
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * For example, Foo.bar(1, "a") gives module Foo, method bar and the argument text 1, "a".
     */
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)");
    private static final Pattern REFERENCE = Pattern.compile("@(\\d+)\\.(\\w+)");

    private Application app;
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    /**
     * One controller per service class, created on its first start and reused, so later starts
     * reach the same instance, as on a phone.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Each window's texts as first seen, printed again when the window goes.
     */
    private final Map<View, List<String>> windows = new LinkedHashMap<>();
    /**
     * Threads that were alive when the instance was built; settle ignores them when looking for
     * running work.
     */
    private final Set<Thread> startThreads = Thread.getAllStackTraces().keySet();
    private Object[] lastAnswer;
    /**
     * Increases with each startCommand, as the platform's start ids do.
     */
    private int startId;
    /**
     * How many delete statements have been printed already, so each is printed once.
     */
    private int deletes;
    /**
     * How many log entries have been looked at already, so each is checked once.
     */
    private int logs;

    public static void main(String[] args) {
        // Passed as a system property because JUnitCore builds the test class itself and takes no
        // arguments for it.
        System.setProperty("start.script", args[0]);
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 when the run succeeded and 1 when any failure was printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.out.println(app.getClass().getName() + " created");
        // The user has granted what the app asks for: overlay windows and runtime permissions.
        ShadowSettings.setCanDrawOverlays(true);
        // Frames are drawn as time passes: a running animation takes no time of its own.
        ShadowChoreographer.setPaused(true);
        // Leaks that Robolectric's file descriptors report are not the app's.
        CloseGuard.setEnabled(false);
        // Grants every permission the manifest requests.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The phone has one camera with a flash; each switch of its torch is printed as it happens.
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera "0" reports a flash, so FlashlightProvider chooses it.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", flash);
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                System.out.println("torch " + (enabled ? "on" : "off"));
            }
        }, null);
        // NEW_TASK because the start comes from the application, not from an activity.
        app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Settles first, so the launch's work has run before the modules are read.
        settle();
        for (NativeModule module : ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getNativeModules()) {
            modules.put(module.getName(), module);
        }
        // Line forms: "broadcast ACTION key=value ...", "tap viewId", "overlay on|off", "storage
        // key value", or a module call. Blank lines and lines starting with # are skipped.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("start.script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println();
            System.out.println("> " + line);
            if (line.startsWith("broadcast ")) {
                String[] words = line.split("\\s+");
                Intent intent = new Intent(words[1]);
                for (int i = 2; i < words.length; i++) {
                    // Split at the first '=' only, so a value may contain '='. A word without '='
                    // throws ArrayIndexOutOfBoundsException, and every extra is a string.
                    String[] pair = words[i].split("=", 2);
                    intent.putExtra(pair[0], pair[1]);
                }
                app.sendBroadcast(intent);
            } else if (line.startsWith("tap ")) {
                tap(line.substring(4).trim());
            } else if (line.startsWith("overlay ")) {
                // The user grants (on) or withdraws (off) the overlay permission in the phone's settings.
                ShadowSettings.setCanDrawOverlays(line.endsWith(" on"));
            } else if (line.startsWith("storage ")) {
                // Stored where the JavaScript side's AsyncStorage keeps it.
                String[] words = line.split("\\s+", 3);
                ContentValues values = new ContentValues();
                values.put("key", words[1]);
                values.put("value", words[2]);
                // CONFLICT_REPLACE overwrites a key that is already stored.
                ReactDatabaseSupplier.getInstance(app).getWritableDatabase()
                        .insertWithOnConflict(ReactDatabaseSupplier.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } else {
                call(line);
            }
            // Settling after every line prints each effect under the line that caused it.
            settle();
        }
    }

    @SuppressWarnings("unchecked")
    private void call(String line) throws Exception {
        Matcher matcher = CALL.matcher(line);
        // The module name must be one collected at start.
        if (!matcher.matches() || !modules.containsKey(matcher.group(1))) {
            throw new IllegalArgumentException("not a module call: " + line);
        }
        NativeModule module = modules.get(matcher.group(1));
        String name = matcher.group(1) + "." + matcher.group(2);
        // @N.key stands for a field of entry N of the list that the last callback gave, as the
        // JavaScript side would pass it back.
        Matcher reference = REFERENCE.matcher(matcher.group(3));
        // A StringBuffer because Matcher.appendReplacement accepts it.
        StringBuffer arguments = new StringBuffer();
        while (reference.find()) {
            // For example, @1.name takes the "name" value of entry 1 of lastAnswer[0]. A missing
            // key yields the text "null".
            Object value = ((List<Map<String, Object>>) lastAnswer[0]).get(Integer.parseInt(reference.group(1))).get(reference.group(2));
            // The value always becomes a JSON string, even a number; quoteReplacement stops '$'
            // and '\' in it from being read as group references.
            reference.appendReplacement(arguments, Matcher.quoteReplacement(JSONObject.quote(String.valueOf(value))));
        }
        // The brackets make the comma-separated text one JSON array, e.g. [1, true, "a"].
        JSONArray json = new JSONArray("[" + reference.appendTail(arguments) + "]");
        // The first public method with that name is used, and overloads are not told apart.
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(matcher.group(2))) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            // i walks the Java parameters and j the JSON values. A Callback parameter uses no JSON
            // value, so the script lists only the other arguments.
            for (int i = 0, j = 0; i < types.length; i++) {
                if (types[i] == Callback.class) {
                    args[i] = (Callback) values -> {
                        lastAnswer = values;
                        System.out.println(name + " -> " + text(values));
                    };
                } else if (types[i] == int.class) {
                    args[i] = json.getInt(j++);
                } else if (types[i] == boolean.class) {
                    args[i] = json.getBoolean(j++);
                } else if (types[i] == ReadableArray.class) {
                    JSONArray array = json.getJSONArray(j++);
                    JavaOnlyArray list = new JavaOnlyArray();
                    for (int k = 0; k < array.length(); k++) {
                        list.add(array.get(k));
                    }
                    args[i] = list;
                } else {
                    // Any other parameter type is read as a string, and JSON null becomes null.
                    args[i] = json.isNull(j) ? null : json.getString(j);
                    j++;
                }
            }
            // Invoked on the test thread; a non-null return value is printed, and a void method
            // prints nothing here.
            Object result = method.invoke(module, args);
            if (result != null) {
                System.out.println(name + " -> " + result);
            }
            return;
        }
        throw new IllegalArgumentException("no method " + name);
    }

    /** Clicks the view with that id in the topmost open overlay window that holds one, as the user would. */
    private void tap(String name) {
        // getIdentifier returns 0 for an unknown name, which skips the loop and throws.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> open = windowManager.getViews();
        // Walks from the last added window, which is the topmost, down to the first.
        for (int i = open.size() - 1; i >= 0 && id != 0; i--) {
            View view = open.get(i).findViewById(id);
            if (view != null) {
                view.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("no open window holds a view " + name);
    }

    /** Does what the app asked of Android, and runs its work, until all is quiet. */
    private void settle() throws Exception {
        // The 30-second cap keeps a busy step from hanging the script; when it is reached, settle
        // returns without an error.
        long deadline = System.currentTimeMillis() + 30_000;
        boolean busy = true;
        while (busy && System.currentTimeMillis() < deadline) {
            // Advances the looper clock by 20 ms per pass, running the tasks and frames that fall
            // due in that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The non-short-circuit | runs every helper on every pass, so all of their output is
            // printed even after one has found work.
            busy = services() | activities() | windows() | deletes() | logs();
            if (!busy) {
                // Quiet needs every thread started since construction, other than this one, to be
                // not runnable; while any is runnable it gets 20 ms before the next pass.
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    busy |= !startThreads.contains(thread) && thread != Thread.currentThread()
                            && thread.getState() == Thread.State.RUNNABLE;
                }
                Thread.sleep(busy ? 20 : 0);
            }
        }
    }

    private boolean services() {
        boolean found = false;
        // Drains the queue of started services; found turns true after any iteration.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; found = true) {
            System.out.println("service " + intent.getComponent().getClassName() + " " + intent.getAction() + " " + extras(intent));
            Class<? extends Service> type = load(intent.getComponent().getClassName());
            services.computeIfAbsent(type, t -> Robolectric.buildService(type).create())
                    .withIntent(intent).startCommand(0, ++startId);
        }
        return found;
    }

    private boolean activities() {
        boolean found = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; found = true) {
            // Implicit intents, such as a call or an e-mail, have no component and are printed by
            // their action.
            String target = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
            System.out.println("activity " + target + (intent.getData() == null ? "" : " " + intent.getData()) + " " + extras(intent));
            // Only the app's own activities are built; others are only printed.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                // setup takes the activity through create, start and resume.
                activities.add(Robolectric.buildActivity(load(target), intent).setup());
            }
        }
        for (ActivityController<? extends Activity> activity : new ArrayList<>(activities)) {
            // Activities that called finish are taken down and printed as closed.
            if (activity.get().isFinishing()) {
                System.out.println("activity " + activity.get().getClass().getName() + " closed");
                activities.remove(activity);
                activity.pause().stop().destroy();
                found = true;
            }
        }
        return found;
    }

    private boolean windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> now = windowManager.getViews();
        boolean found = false;
        for (View view : new ArrayList<>(windows.keySet())) {
            if (!now.contains(view)) {
                System.out.println("window removed " + windows.remove(view));
                found = true;
            }
        }
        for (View view : now) {
            if (!windows.containsKey(view)) {
                List<String> texts = new ArrayList<>();
                texts(view, texts);
                windows.put(view, texts);
                System.out.println("window " + texts);
                found = true;
            }
        }
        return found;
    }

    private boolean deletes() {
        boolean found = false;
        for (ServiceController<? extends Service> service : services.values()) {
            ShadowContentResolver resolver = shadowOf(service.get().getContentResolver());
            // deletes counts the statements already printed, so only the new ones mark a pass as
            // busy.
            found |= resolver.getDeleteStatements().size() > deletes;
            for (; deletes < resolver.getDeleteStatements().size(); deletes++) {
                ShadowContentResolver.DeleteStatement delete = resolver.getDeleteStatements().get(deletes);
                System.out.println("delete " + delete.getUri() + " where " + delete.getWhere() + " " + String.join(", ", delete.getSelectionArgs()));
            }
        }
        return found;
    }

    private boolean logs() {
        boolean found = false;
        for (; logs < ShadowLog.getLogs().size(); logs++) {
            ShadowLog.LogItem log = ShadowLog.getLogs().get(logs);
            // Only the "Answers" tag is printed, but every entry moves the cursor on.
            if (log.tag.equals("Answers")) {
                System.out.println("log " + log.tag + ": " + log.msg);
                found = true;
            }
        }
        return found;
    }

    /**
     * Collects, depth first, the text of every TextView; buttons are TextViews, so their labels
     * appear too.
     */
    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static String extras(Intent intent) {
        Bundle extras = intent.getExtras();
        // Converted to a React map, which prints its keys and values readably.
        return extras == null ? "{}" : Arguments.fromBundle(extras).toString();
    }

    private static String text(Object[] values) {
        List<String> texts = new ArrayList<>();
        for (Object value : values) {
            texts.add(String.valueOf(value));
        }
        return String.join(", ", texts);
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> load(String className) {
        try {
            // A missing class becomes an unchecked IllegalStateException, so callers need no
            // throws clause.
            return (Class<T>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
