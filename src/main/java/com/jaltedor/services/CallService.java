/*
 * Runs as a foreground service that reacts to call events sent to it as intent actions. A new-call
 * command stores the caller's details in fields, logs an analytics event and draws overlay
 * windows: a draggable caller popup and, for callType 1 with the custom-theme setting on, a
 * full-screen video theme. The answered, ended, missed and disconnect commands stop the LED flash,
 * remove the overlays and save call logs through DatabaseProvider. The ended and missed branches
 * read the caller fields set by the last new-call command, so they depend on one having come
 * first. onCreate registers CallReceiver and builds the timer and flash Handler/Runnable pairs;
 * onDestroy removes the overlays and unregisters the receiver.
 */
package com.jaltedor.services;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.jaltedor.R;

import com.bumptech.glide.Glide;
import com.jaltedor.FlashlightProvider;
import com.jaltedor.MainApplication;
import com.jaltedor.db.DatabaseProvider;
import com.jaltedor.modules.jaltedor.SettingModule;
import com.jaltedor.modules.jaltedor.ThemeModule;
import com.jaltedor.receivers.CallReceiver;
import com.jaltedor.screens.CallEndedActivity;
import com.jaltedor.utils.AppUtils;
import com.jaltedor.utils.CallUtils;
import com.jaltedor.utils.ServiceUtils;
import com.jaltedor.utils.SharedPrefsUtils;
import com.jaltedor.utils.TextUtils;
import com.jaltedor.vo.CallLog;
import com.jaltedor.vo.CallTheme;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.react.modules.storage.AsyncLocalStorageUtil;
import com.facebook.react.modules.storage.ReactDatabaseSupplier;
import com.universalvideoview.UniversalVideoView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallService extends Service {
    /**
     * Used as the tag when the theme background URL is logged at verbose level.
     */
    public static final String LOG_TAG = CallService.class.getSimpleName();

    /**
     * Set whenever either overlay is created. Until then removeThemesAndCallPopup skips view
     * removal and only sets the flash flag.
     */
    private WindowManager windowManager;
    /**
     * Holds the "info" object of the stored user data, loaded lazily by getUserInfo. Its city and
     * country are added to the call analytics event.
     */
    private JSONObject userObject;

    private CallReceiver callReceiver;
    private DatabaseProvider databaseProvider;
    private FlashlightProvider flashlightProvider;

    /**
     * Ends the accept-button bounce loop in animAcceptCaller. It is set false when a themed caller
     * view is built, and true once the call is accepted or when callType is 0.
     */
    private boolean isCalled;

    //count time answer call
    private int countTimeDelay = 1000;
    /**
     * Holds the seconds added by runnableCountTime after an answer command.
     */
    private int callTotalSecs = 0;
    private Handler handlerCountTime;
    private Runnable runnableCountTime;

    // flash light - led light
    private boolean stopLedFlash = false;
    /**
     * Both handlers are created in onCreate, which runs on the main thread for a Service, so their
     * posted runnables also run on the main thread.
     */
    private Handler handlerLedFlash;
    private Runnable runnableLedFlash;

    // Declaring view to be shown in popup(call start)
    private View popupView;

    // Declaring view to be shown in newCallerView (call ring)
    private View newCallerView;

    // Popup view size
    static final private int POPUP_HEIGHT = 600;

    /**
     * The system creates services itself, so a public no-argument constructor is needed.
     */
    public CallService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Above API level O the helper starts the service in the foreground with id 888. On O
        // itself a bare Notification is passed to startForeground with the same id. Below O
        // neither call runs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) ServiceUtils.startMyOwnForeground(this, CallService.class.getSimpleName(), 888);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) startForeground(888, new Notification());

        // The receiver is registered here and unregistered in onDestroy, so it only gets
        // phone-state and outgoing-call broadcasts while this service exists.
        callReceiver = new CallReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(callReceiver, intentFilter);

        // Wraps the application database. It saves call logs and looks up per-number call themes.
        databaseProvider = new DatabaseProvider(MainApplication.getDb());

        flashlightProvider = new FlashlightProvider(this);

        handlerCountTime = new Handler();
        handlerLedFlash = new Handler();

        // counts the seconds of an answered call
        runnableCountTime = new Runnable() {
            @Override
            public void run() {
                callTotalSecs += 1;
                AppUtils.timeFormat(callTotalSecs);
            }
        };

        // Each run switches the flashlight on and then off, and reposts itself after 500 ms while
        // stopLedFlash is false. Every branch except new-call sets that flag, and onDestroy also
        // drops any pending post.
        runnableLedFlash = new Runnable() {
            @Override
            public void run() {
                flashlightProvider.turnFlashlightOn();
                flashlightProvider.turnFlashlightOff();
                if(!stopLedFlash) handlerLedFlash.postDelayed(runnableLedFlash, 500);
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //=========================== Call back ================================
    String callNumber = "";
    /**
     * The current call's fields are filled by ACTION_NEW_CALL (and partly by
     * ACTION_DISCONNECT_CALL). They persist between commands and are read by both overlays and by
     * the end and missed branches.
     */
    String callName = "";
    String callImage = "";
    String carrier = "";
    /**
     * Time of the previous call in the same seconds as AppUtils.unixTime, or 0 when there is none.
     * createNewCallPopup turns it into the last-call text.
     */
    int lastCalled = 0;
    /**
     * Defaults to 1 when the extra is missing. Only callType 1 gets the theme view and the LED
     * flash.
     */
    int callType = 1;
    /**
     * A value of 3 marks the analytics server as "Jaltedor" and shows the call_net icon. A value
     * of 2 is set by the disconnect branch and makes the missed branch return early.
     */
    int callDetail = 0;
    /**
     * A score of 10 or more turns the popup header to the spam colour and shows the report count.
     */
    int spamScore = 0;
    int callStart = 0;
    int callEnd = 0;
    /**
     * The accept button's bounce first moves it to -80 px and then to +16 px (0.2 of this value),
     * each move taking translationDuration ms.
     */
    private float translationY = 80F;
    private int translationDuration = 400;

    /**
     * Reads "userData" from the React Native AsyncStorage database once and keeps its "info"
     * object. Where none is stored, or on a JSON error, userObject stays null, so the next command
     * tries again.
     */
    void getUserInfo() {
        if (this.userObject == null) {
            SQLiteDatabase db = ReactDatabaseSupplier.getInstance(getApplicationContext()).getReadableDatabase();
            if (db != null) {
                // AsyncLocalStorageUtil reads one key from the database behind React Native's
                // AsyncStorage, so data saved from JavaScript under "userData" can be read here.
                String userDataStr = AsyncLocalStorageUtil.getItemImpl(db, "userData");
                try {
                    if (userDataStr != null) this.userObject = new JSONObject(userDataStr).getJSONObject("info");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without an action are ignored and the service stays sticky. This includes the
        // null intent the system passes when it restarts a START_STICKY service.
        if (intent != null && intent.getAction() != null) {
            String serviceAction = intent.getAction();

            // Runs before any branch, so the analytics event below can include city and country
            // once the user data exists.
            getUserInfo();

            // The action checks are separate ifs, but the strings are distinct, so only one branch
            // runs per command.
            if (serviceAction.equals("com.jaltedor.services.ACTION_NEW_CALL")) {
                // Clears any overlays left from a previous call. That call also sets stopLedFlash,
                // so the flag is reset to false right after to let this call's flash run.
                removeThemesAndCallPopup();
                stopLedFlash = false;

                callNumber  = intent.getStringExtra("callNumber");
                callName    = intent.getStringExtra("callName");
                callImage   = intent.getStringExtra("callImage");
                carrier     = intent.getStringExtra("carrier");
                // The carrier value "unknown" is shown in the popup as "Mobile".
                if (carrier != null && carrier.equals("unknown")) {
                    carrier = "Mobile";
                }
                callType    = intent.getIntExtra("callType", 1);
                callDetail  = intent.getIntExtra("callDetail", 0);
                spamScore   = intent.getIntExtra("spamScore", 0);
                lastCalled  = intent.getIntExtra("lastCalled", 0);

                // Set at ringing. The answer branch resets it so that a logged call measures from
                // the answer.
                callStart = AppUtils.unixTime();

                // ======= Log call to Crashlytics ========
                CustomEvent event = new CustomEvent("Call");
                String server = "Local";
                // The search is counted as "Success" only when the resolved name differs from the
                // number, ignoring case. If the name just repeats the number, it is counted as
                // "Error".
                if (callDetail == 3) {
                    server = "Jaltedor";
                    boolean isFound = !callName.equalsIgnoreCase(callNumber);
                    event.putCustomAttribute("Search Result", isFound ? "Success" : "Error");
                }
                try {
                    // Both values are read before either is added. If either key is missing,
                    // getString throws and neither attribute is set.
                    String city = this.userObject != null ? this.userObject.getString("city") : "";
                    String country = this.userObject != null ? this.userObject.getString("country") : "";
                    if (!TextUtils.isEmpty(city)) {
                        event.putCustomAttribute("City", city);
                    }
                    if (!TextUtils.isEmpty(country)) {
                        event.putCustomAttribute("Country", country);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                event.putCustomAttribute("Server", server);
                Answers.getInstance().logCustom(event);
                // ======= Log call to Crashlytics ========

                if (SharedPrefsUtils.getInstance().getBoolean(SettingModule.KEY_USING_CUSTOM_THEME) && callType == 1) {
                    createNewCallerView();
                }

                if (SharedPrefsUtils.getInstance().getBoolean(SettingModule.KEY_USING_LED_FLASH) && callType == 1) {
                    // Calling run directly makes the first flash happen now. The runnable then
                    // reposts itself every 500 ms.
                    runnableLedFlash.run();
                }

                createNewCallPopup();
            }

            if (serviceAction.equals("com.jaltedor.services.ACTION_ANSWERED")) {
                //activate time count
                callStart = AppUtils.unixTime();
                // Starts the seconds counter and stops the flash loop the next time it checks the
                // flag.
                handlerCountTime.postDelayed(runnableCountTime, countTimeDelay);
                stopLedFlash = true;
            }

            if (serviceAction.equals("com.jaltedor.services.ACTION_END_CALL")) {
                removeThemesAndCallPopup();
                stopLedFlash = true;
                callEnd = AppUtils.unixTime();
                // The call is logged with the callType from the new-call command. saveCallLog
                // skips the entry if the name or number is empty.
                saveCallLog(callNumber, callName, callImage, callType, callDetail, spamScore, callStart, callEnd);
                handlerCountTime.removeCallbacks(runnableCountTime);

                // CallEndedActivity opens only when both name and number are known. The fields
                // start as empty strings when no new-call command has run.
                if (!callName.isEmpty() && !callNumber.isEmpty()) {
                    ServiceUtils.startActivity(
                            CallEndedActivity.class.getName(),
                            new String[]{"callNumber", "callName", "callImage", "callType", "callDetail", "callStart", "callEnd"},
                            new Object[]{callNumber, callName, callImage, callType, callDetail, callStart, callEnd});
                }
            }

            if (serviceAction.equals("com.jaltedor.services.ACTION_MISSED_CALL")) {
                removeThemesAndCallPopup();
                stopLedFlash = true;

                // A call already disconnected by the app is neither logged again nor shown in CallEndedActivity
                if (callDetail == 2) {
                    return Service.START_STICKY;
                }

                // The missed call is logged with callType 2 instead of the stored type. The
                // activity still gets the stored callType, and callEnd is sent as both its
                // callStart and callEnd.
                if (!callNumber.isEmpty() && !callName.isEmpty()) {
                    callEnd = AppUtils.unixTime();
                    saveCallLog(callNumber, callName, callImage, 2, callDetail, spamScore, callStart, callEnd);
                    ServiceUtils.startActivity(
                            CallEndedActivity.class.getName(),
                            new String[]{"callNumber", "callName", "callImage", "callType", "callDetail", "callStart", "callEnd"},
                            new Object[]{callNumber, callName, callImage, callType, callDetail, callEnd, callEnd});
                }
            }

            if (serviceAction.equals("com.jaltedor.services.ACTION_DISCONNECT_CALL")) {
                removeThemesAndCallPopup();
                stopLedFlash = true;

                // Replaces the call fields from this intent and sets callDetail to 2. A later
                // missed-call command therefore returns early without logging again. spamScore
                // keeps the value from the last new call.
                callNumber  = intent.getStringExtra("callNumber");
                callName    = intent.getStringExtra("callName");
                callImage   = intent.getStringExtra("callImage");
                callType    = intent.getIntExtra("callType", 1);
                callDetail  = 2;

                // Start and end are both the current time, so the entry has zero length. It is
                // saved before the CallUtils calls run.
                saveCallLog(callNumber, callName, callImage, callType, callDetail, spamScore, AppUtils.unixTime(), AppUtils.unixTime());

                CallUtils.disconnectCall();
                CallUtils.deleteCallLogByNumber(this, callNumber);
            }
        }
        // START_STICKY lets the system recreate the service after it is killed; that restart
        // delivers a null intent, which is ignored above.
        return Service.START_STICKY;
    }

    ////=========================== Save Call Log ================================
    public void saveCallLog(
            final String callNumber, final String callName, final String callImage, final int callType, final int callDetail, final int spamScore, final int callStart, final int callEnd
    ) {
        // An entry is dropped when either the name or the number is empty, so calls without both
        // details are never stored.
        if (!callNumber.isEmpty() && !callName.isEmpty()) {
            CallLog callLog = new CallLog(callNumber, callName, callImage, callType, callDetail, spamScore, callStart, callEnd);
            databaseProvider.addCallLog(callLog);
        }
    }

    //=========================== OutGoing/IncomingCall ================================
    private void createNewCallPopup() {
        // Inflate the inner popup layout to variable popupView
        popupView = LayoutInflater.from(this).inflate(R.layout.popup_startcall, null);

        // Overlay window parameters for the popup
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                AppUtils.getScreenWidth() - 20,
                POPUP_HEIGHT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT
        );
        // With top-left gravity, x and y are absolute offsets, which the drag listener updates.
        // For example, on a screen 2000 px high, y = 2000/2 - 600 = 400, so the popup's bottom
        // edge sits at mid-screen.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = AppUtils.getScreenHeight() / 2 - POPUP_HEIGHT;

        // Getting the widow manager service
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Adding the view to the window manager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without overlay permission on M and later, the view is never attached, but its text
            // and listeners are still set below.
            if (Settings.canDrawOverlays(this)) {
                windowManager.addView(popupView, params);
            }
        } else {
            windowManager.addView(popupView, params);
        }

        // The close button removes both overlays and stops the flash, not just this popup.
        Button btnClose = popupView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeThemesAndCallPopup();
            }
        });

        // Attaching data to the view elements
        CircleImageView imgAvatar = popupView.findViewById(R.id.imv_avatar);
        // The avatar is loaded only when an image URI was passed; otherwise the layout's own image
        // stays.
        if (!callImage.isEmpty()) {
            Glide.with(popupView).load(Uri.parse(callImage)).into(imgAvatar);
        }

        ImageView imgJaltedor = popupView.findViewById(R.id.call_net);
        // INVISIBLE hides the icon but keeps its space, so the header layout does not shift
        // between calls.
        if (callDetail == 3) {
            imgJaltedor.setVisibility(View.VISIBLE);
        } else {
            imgJaltedor.setVisibility(View.INVISIBLE);
        }

        TextView callNote = popupView.findViewById(R.id.txt_note);
        RelativeLayout rlHeader = popupView.findViewById(R.id.header_layout);
        // The spam text replaces the user's country code, which is shown in the note otherwise.
        if (spamScore >= 10) {
            rlHeader.setBackgroundColor(getResources().getColor(R.color.colorHeaderSpam));
            callNote.setText(spamScore+" reports as a Spam Call");
        } else {
            callNote.setText(AppUtils.getUserCountryCode(this));
        }
        ((TextView) popupView.findViewById(R.id.txt_name)).setText(callName);
        ((TextView) popupView.findViewById(R.id.txt_phone)).setText(callNumber);
        ((TextView) popupView.findViewById(R.id.txt_carrier)).setText(carrier);

        // The minutes since the last call choose the unit. Up to 60 shows minutes, under 1440
        // shows hours plus leftover minutes, and anything longer shows whole days. For example,
        // 135 gives "2 hours 15 minutes ago" and 3000 gives "2 days ago".
        int minSinceLastCall = (AppUtils.unixTime() - lastCalled)/60;
        String msgLastCall = "";
        if (minSinceLastCall <= 60) {
            msgLastCall = minSinceLastCall + " minute";
            if (minSinceLastCall > 1) msgLastCall += "s";
        } else if (minSinceLastCall < 1440) {
            int hour = minSinceLastCall/60;
            msgLastCall = hour+" hour";
            if (hour>1) msgLastCall += "s";

            int minute = minSinceLastCall % 60;
            msgLastCall += " " + minute+" minute";
            if (minute>1) msgLastCall += "s";
        } else {
            int day = minSinceLastCall/1440;
            msgLastCall = day+" day";
            if (day>1) msgLastCall += "s";
        }
        msgLastCall += " ago";
        // When lastCalled is 0, this replaces whatever text the branches above built.
        msgLastCall = lastCalled == 0 ? "No recent calls" : "Last call "+msgLastCall;
        ((TextView) popupView.findViewById(R.id.txt_last_call)).setText(msgLastCall);


        // Dragging adds the finger's offset from the DOWN point to the window position saved at
        // DOWN. For example, DOWN at raw (100,500) with params (0,400), then a move to (130,450),
        // gives params (30,350).
        popupView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Returning true for DOWN is what makes the later MOVE events reach this
                    // listener.
                    case MotionEvent.ACTION_DOWN:
                        //remember the initial position.
                        initialX = params.x;
                        initialY = params.y;

                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;

                    case MotionEvent.ACTION_UP:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the view.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        //Update the layout with new X & Y coordinates
                        if (windowManager != null && popupView != null) {
                            windowManager.updateViewLayout(popupView, params);
                        }
                        return true;
                }
                // Other actions, such as CANCEL, are not consumed.
                return false;
            }
        });
    }

    /**
     * Fields are nulled after removal, so calling this again removes nothing; a view that was never
     * added (no overlay permission) has no parent and is not removed. It always sets
     * stopLedFlash, so a caller that wants the flash must reset the flag afterwards.
     */
    private void removeThemesAndCallPopup() {
        // Remove the inflated views
        if (windowManager != null) {
            if (newCallerView != null && newCallerView.getParent() != null) {
                windowManager.removeView(newCallerView);
            }
            if (popupView != null && popupView.getParent() != null) {
                windowManager.removeView(popupView);
            }
            // Nulling the fields also makes the delayed runnables in createNewCallerView skip
            // their null-checked work.
            popupView = null;
            newCallerView = null;
        }
        stopLedFlash = true;
    }

    //========================== Animation ======================
    void animStopCaller(ImageView stopCaller) {
        // Spins the refuse button once and slides it right by half the screen width, minus its
        // layout width and 30 px. For example, on a 1080 px screen with a 200 px button it moves
        // 1080/2 - 200 - 30 = 310 px.
        final int width = AppUtils.getScreenWidth();
        stopCaller.animate().rotation(360).translationX(width/2-stopCaller.getLayoutParams().width - 30).setDuration(1000).start();
    }
    void animAcceptCaller(final ImageView acceptCaller) {
        // Runs one bounce cycle: move up, shake, move down to +16, then call this method again
        // from the end callback. isCalled is checked before each stage, so setting it true ends
        // the loop after the current stage.
        if(!isCalled) {
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(acceptCaller, "translationY", -(translationY));
            anim1.setDuration(translationDuration);
            anim1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The shake is a view animation from resources. It runs between the two
                    // property animations.
                    Animation anim = AnimationUtils.loadAnimation(MainApplication.getContext(), R.anim.shake);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ObjectAnimator anim2 = ObjectAnimator.ofFloat(acceptCaller, "translationY", (0.2F)*translationY);
                            anim2.setDuration(translationDuration);
                            anim2.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Restarting from the end callback loops the bounce without a
                                    // repeat count. Each new cycle animates from +16 back up to
                                    // -80.
                                    animAcceptCaller(acceptCaller);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            if(!isCalled) anim2.start();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    if(!isCalled) acceptCaller.startAnimation(anim);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim1.start();
        }
    }
    //========================== Video on call ======================
    private void createNewCallerView() {
        // These stay empty when no theme is stored, so the icons and video get empty sources.
        String themeUrl = "";
        String themeAccept = "";
        String themeRefuse = "";

        //Query data from SharedPref
        String sharedPrefString = SharedPrefsUtils.getInstance().getString(ThemeModule.KEY_CALL_THEME_FOR_ALL_NUMBER);
        // The theme saved for all numbers is read first. If getString throws partway, the fields
        // read before the missing key keep their values.
        if (!sharedPrefString.isEmpty()) {
            try {
                JSONObject themeObj = new JSONObject(sharedPrefString);
                themeUrl = themeObj.getString("background");
                Log.v(LOG_TAG, themeUrl);
                themeAccept = themeObj.getString("callAnswer");
                themeRefuse = themeObj.getString("callRefuse");
            } catch(JSONException ex) {
            }
        }

        //Query data from SQLite
        List<CallTheme> matchedThemes = databaseProvider.searchCallThemesForNumber(callNumber);
        // A theme matched to this caller's number overrides the all-numbers theme. Only the first
        // match is used.
        if (matchedThemes != null && matchedThemes.size() > 0) {
            CallTheme theme = matchedThemes.get(0);
            themeUrl = theme.background;
            themeAccept = theme.callAnswer;
            themeRefuse = theme.callRefuse;
        }

        // create and inflate new layout views
        newCallerView = LayoutInflater.from(this).inflate(R.layout.activity_callscreen, null);

        // The view is full screen-width and full height, placed at the top-left corner.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                AppUtils.getScreenWidth(),
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT
        );
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // When the screen is not locked, this assignment replaces all flags, dropping
        // FLAG_NOT_FOCUSABLE and FLAG_SHOW_WHEN_LOCKED set above.
        if (!AppUtils.isDeviceScreenLocked(this)) {
            params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }
        params.x = 0;
        params.y = 0;

        // Getting the widow manager service
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Adding the view to the window manager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                windowManager.addView(newCallerView, params);
            }
        } else {
            windowManager.addView(newCallerView, params);
        }

        final ImageView acceptCaller = newCallerView.findViewById(R.id.accept_caller);
        final ImageView stopCaller = newCallerView.findViewById(R.id.stop_caller);
        CircleImageView imgAvatar = newCallerView.findViewById(R.id.imv_avatar);
        ((TextView) newCallerView.findViewById(R.id.txt_phone_name)).setText(callName);
        // The number line is set only when the name differs from it, so a caller without a
        // resolved name shows the number once.
        if (!callName.equals(callNumber)) {
            ((TextView) newCallerView.findViewById(R.id.txt_phone_number)).setText(callNumber);
        }
        // The accept and refuse icons come from the theme strings, which are URLs or paths given
        // to Glide.
        Glide.with(newCallerView).load(themeAccept).into(acceptCaller);
        Glide.with(newCallerView).load(themeRefuse).into(stopCaller);
        if (!callImage.isEmpty()) {
            Glide.with(newCallerView).load(Uri.parse(callImage)).into(imgAvatar);
        }

        // isCalled is reset for each new theme view. callType 1 starts the bounce; callType 0
        // hides accept and slides refuse, as after an answer.
        isCalled = false;
        if (callType == 1) {
            animAcceptCaller(acceptCaller);
        } else if (callType == 0) {
            isCalled = true;
            acceptCaller.setVisibility(View.GONE);
            animStopCaller(stopCaller);
        }

        // Accepting stops the bounce through isCalled, hides the accept button, slides the refuse
        // button and asks CallUtils to accept the call. After 500 ms it reapplies the immersive
        // system-UI flags.
        acceptCaller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCalled = true;
                acceptCaller.setVisibility(View.GONE);
                animStopCaller(stopCaller);
                 CallUtils.acceptCall(MainApplication.getContext());
                 new Handler().postDelayed(new Runnable() {
                     public void run() {
                         if (newCallerView != null) {
                             newCallerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                         }
                     }
                 }, 500);

            }
        });

        // The immersive flags are applied 500 ms after the view is built. The null check covers
        // the view having been removed in the meantime.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (newCallerView != null) {
                    newCallerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        }, 500);

        stopCaller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener only asks CallUtils to disconnect; it does not remove the overlay
                // itself.
                CallUtils.disconnectCall();
            }
        });

        UniversalVideoView videoView = newCallerView.findViewById(R.id.videoView);
        // The background video plays the theme path, which is an empty string when no theme was
        // found.
        videoView.setVideoPath(themeUrl);
        videoView.start();
        // The video loops by restarting the player each time playback completes.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
    }


    //========================== Stop service and clear viewBar ======================
    @Override
    public void onDestroy() {
        // Removes the overlays and any pending flash posts before the receiver registered in
        // onCreate is unregistered.
        super.onDestroy();
        removeThemesAndCallPopup();
        handlerLedFlash.removeCallbacks(runnableLedFlash);
        unregisterReceiver(callReceiver);
    }
}
