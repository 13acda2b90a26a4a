/*
 * A PhoneStateListener drives everything. Each state change first runs stopAll, then a ringing
 * call goes to onRinging, which either blocks the call or starts the caller window, the flash and
 * the speech. The window, flash blinker, shake listener and speech engine are kept in fields so
 * that stopAll and onDestroy can tear them down. A broadcast can remove the window during a call,
 * and a shake ends only the flash. onCreate goes foreground first, then registers the listener and
 * receiver that onDestroy undoes.
 */
package mobile.number.locator.service;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.AnnouncerPreferences;
import com.AnnouncerState;
import com.BlockLogManager;
import com.BlockerDatabase;
import com.BlockerUtils;
import com.CountryCodeProvider;
import com.FlashBlinker;
import com.NotificationHelper;
import com.mobile.number.locator.phone.gps.map.R;

/**
 * Foreground service that follows the phone's call state. A ringing call from a blacklisted
 * number is ended and logged; any other ringing call gets the caller ID window, the call flash
 * and the call announcer, as each is switched on. Idle or off-hook undoes all of it.
 */
public class PhoneStateService extends Service {
    /** Gravity of the caller ID window for each entry of setting_position_content. */
    private static final int[] POSITION_GRAVITY = {Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};
    /** Acceleration, in multiples of gravity, that counts as a shake. */
    private static final float SHAKE_G = 2.5f;

    /**
     * Gives the stored switches and country code, and its raw preferences supply the window
     * position.
     */
    private CountryCodeProvider settings;
    private TelephonyManager telephonyManager;
    private WindowManager windowManager;
    private SensorManager sensorManager;
    /**
     * Non-null only while the caller window is attached, so removeCallerWindow can tell whether
     * there is anything to detach.
     */
    private View callerView;
    /**
     * Set only when the flash started for the current ring, and null otherwise.
     */
    private FlashBlinker flashBlinker;
    /**
     * Replaced on each announced ring; stopAll shuts it down and clears it, and the init callback
     * checks for that before speaking.
     */
    private TextToSpeech textToSpeech;
    // Switched by the "called_id" broadcast; the stored caller ID setting is read as well.
    private boolean callerIdOn = true;

    private final PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String number) {
            // Clearing first means a repeated RINGING, or a switch to idle or off-hook, never
            // leaves a window, flash or voice from an earlier ring.
            stopAll();
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // A null number becomes an empty string, so the contact lookup, the blacklist
                // check and the text fields never receive null.
                onRinging(number == null ? "" : number);
            }
        }
    };

    private final BroadcastReceiver callerIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as on. Turning it off removes a window that is already
            // showing, while turning it on only affects the next ring.
            callerIdOn = intent.getBooleanExtra("call_id_flag", true);
            if (!callerIdOn) {
                removeCallerWindow();
            }
        }
    };

    private final SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0], y = event.values[1], z = event.values[2];
            // This is the length of the acceleration vector in multiples of gravity, about 1 at
            // rest. For example, (20, 10, 5) gives sqrt(525) ≈ 22.9, and 22.9 / 9.81 ≈ 2.3, which
            // stays below 2.5.
            if (Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH > SHAKE_G) {
                // Only the flash stops; the caller window and the speech go on.
                stopFlash();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // A service started through startForegroundService must go foreground at once.
        startForeground(NotificationHelper.FOREGROUND_ID, NotificationHelper.build(this,
                getString(R.string.app_name), getString(R.string.foreground_msg), null));
        // These are created after startForeground, so a slow setup cannot delay the foreground
        // call.
        settings = new CountryCodeProvider(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Call state events start arriving from here; onDestroy stops them with LISTEN_NONE.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        IntentFilter filter = new IntentFilter("called_id");
        // From Android 13, runtime receivers must state whether they are exported;
        // RECEIVER_NOT_EXPORTED limits called_id to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(callerIdReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(callerIdReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then registers everything again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Events stop before teardown, so a ring arriving during onDestroy cannot start a window
        // or flash after stopAll has run.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(callerIdReceiver);
        stopAll();
        super.onDestroy();
    }

    private void onRinging(String number) {
        // When a contact name is found, the log, the window and the announcer use it; otherwise
        // they use the number.
        String name = BlockerUtils.getContactName(this, number);
        String caller = TextUtils.isEmpty(name) ? number : name;
        // Blocking takes precedence: a blacklisted number returns early and gets no window, flash
        // or speech.
        if (settings.isCallBlockerEnabled() && BlockerDatabase.getInstance(this).isBlacklisted(number)) {
            endCall();
            // The log entry is written whether or not endCall could actually end the call.
            BlockerDatabase.getInstance(this).addBlockLog(number, caller, System.currentTimeMillis());
            BlockLogManager.getInstance().refresh();
            if (settings.isNotificationEnabled()) {
                NotificationHelper.showBlocked(this, number);
            }
            return;
        }
        // The broadcast switch, the stored setting and the overlay permission must all allow it,
        // because addView would fail without the permission.
        if (callerIdOn && settings.isCallerIdEnabled() && BlockerUtils.canDrawOverlays(this)) {
            showCallerWindow(number, caller);
        }
        // The torch needs camera permission. The shake listener is registered only when the flash
        // starts, since a shake only stops the flash.
        if (settings.isCallFlashEnabled() && BlockerUtils.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            flashBlinker = new FlashBlinker(this);
            flashBlinker.start(this);
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (settings.isShakeToStopEnabled() && accelerometer != null) {
                sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
            }
        }
        // The announcer reads its own preferences, separate from the settings object.
        if (new AnnouncerPreferences(this).isAnnouncerEnabled()) {
            speak(caller);
        }
    }

    /** Ends the ringing call; TelecomManager can do so from Android P with ANSWER_PHONE_CALLS. */
    private void endCall() {
        // Below Android P, or without ANSWER_PHONE_CALLS, nothing is done and the call keeps
        // ringing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && BlockerUtils.hasPermissions(this, new String[]{Manifest.permission.ANSWER_PHONE_CALLS})) {
            ((TelecomManager) getSystemService(TELECOM_SERVICE)).endCall();
        }
    }

    /** Shows name, number, "area - carrier" and place over the call screen at the stored position. */
    private void showCallerWindow(String number, String caller) {
        String country = settings.getCountryCode();
        callerView = LayoutInflater.from(this).inflate(R.layout.view_caller_id, null);
        ((TextView) callerView.findViewById(R.id.tv_caller_id_name)).setText(caller);
        ((TextView) callerView.findViewById(R.id.tv_caller_id_number)).setText(number);
        ((TextView) callerView.findViewById(R.id.tv_caller_id_info)).setText(orUndiscovered(BlockerUtils.getAreaName(this, number, country))
                + " - " + orUndiscovered(BlockerUtils.getCarrierName(this, number, country)));
        ((TextView) callerView.findViewById(R.id.tv_caller_id_location)).setText(BlockerUtils.getLocation(this, number, country));

        // From Android O, app overlays must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE is used on
        // older versions.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // The window is full width and as tall as its content. NOT_FOCUSABLE leaves key input with
        // the call screen, and SHOW_WHEN_LOCKED shows it over the lock screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);
        // The stored index 0, 1 or 2 maps to top, centre or bottom; the default 0 places the
        // window at the top.
        params.gravity = POSITION_GRAVITY[settings.preferences.getInt("KEY_CALLER_ID_POSITION", 0)];
        windowManager.addView(callerView, params);
    }

    private String orUndiscovered(String text) {
        return TextUtils.isEmpty(text) ? getString(R.string.undiscovered) : text;
    }

    /** Speaks the caller once the engine is ready, in the announcer's language when one is set. */
    private void speak(final String caller) {
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // A null field means stopAll ran before the engine finished starting, so nothing
                // is spoken for a call that has already ended.
                if (status == TextToSpeech.SUCCESS && textToSpeech != null) {
                    if (AnnouncerState.language != null) {
                        textToSpeech.setLanguage(AnnouncerState.language);
                    }
                    // QUEUE_FLUSH drops anything already queued; "caller" is the utterance id.
                    textToSpeech.speak(caller, TextToSpeech.QUEUE_FLUSH, null, "caller");
                }
            }
        });
    }

    private void removeCallerWindow() {
        if (callerView != null) {
            // The field is cleared after removal, so a second call to this method, such as from
            // stopAll after the broadcast, does nothing.
            windowManager.removeView(callerView);
            callerView = null;
        }
    }

    private void stopFlash() {
        // This runs whether or not the shake listener was registered for this ring.
        sensorManager.unregisterListener(shakeListener);
        if (flashBlinker != null) {
            flashBlinker.stop();
            flashBlinker = null;
        }
    }

    /** Undoes all that a ringing call started. */
    private void stopAll() {
        removeCallerWindow();
        stopFlash();
        if (textToSpeech != null) {
            textToSpeech.stop();
            // shutdown releases the engine; the field is then cleared so the pending onInit skips
            // speaking.
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }
}
