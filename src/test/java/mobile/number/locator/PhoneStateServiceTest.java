/*
 * Drives PhoneStateService through telephony call states and checks how it reacts: it ends and
 * logs blacklisted calls, shows the caller ID overlay, blinks the torch and speaks the
 * announcement. Each test first sets preferences, permissions and fake hardware. Then start()
 * opens MainActivity and runs the service it asked for. call() changes the call state and drains
 * the main looper, so the service's reaction is complete before the asserts. Tests return to idle
 * before each new ringing state, and flip settings between calls to show that each switch turns
 * its feature off.
 */
package mobile.number.locator;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.AnnouncerPreferences;
import com.BlockerDatabase;
import com.BlockerPagerAdapter;
import com.CountryCodeProvider;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mobile.number.locator.phone.gps.map.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

import mobile.number.locator.service.PhoneStateService;
import mobile.number.locator.ui.CallBlockerActivity;
import mobile.number.locator.ui.MainActivity;

import static android.Manifest.permission.ANSWER_PHONE_CALLS;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Incoming calls, played by the phone's telephony, to the service that ui.MainActivity starts. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStateServiceTest {
    static final String NUMBER = "2125551234";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests flip the app's switches through this object before start() or between calls. The later
     * calls show that the service honours a change on the next ringing state.
     */
    final CountryCodeProvider settings = new CountryCodeProvider(app);

    /** Opens the main screen, which asks for the service, and runs the service it asked for. */
    MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric only records a started service. So the intent is taken from the queue,
        // checked, and the service is built and run by hand with flags 0 and start id 1.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(PhoneStateService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(PhoneStateService.class, intent).create().startCommand(0, 1);
        return main;
    }

    void call(int state, String number) {
        // Setting the state notifies the registered call-state listeners. Idling the main looper
        // then runs whatever they posted, so window, log and torch changes are visible to the next
        // assert.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        idleMainLooper();
    }

    /** The caller ID window on screen, or null. */
    View window() {
        // The caller ID view is found by the view that holds tv_caller_id_name, not by its
        // position among the window manager's views.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            if (view.findViewById(R.id.tv_caller_id_name) != null) {
                return view;
            }
        }
        return null;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    Notification blockedNotification() {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // The blocked-call notification is picked out by its title, the call_blocked string. A
            // null result means none was posted.
            if (app.getString(R.string.call_blocked).equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void blacklistedCallIsEndedLoggedAndShownInTheLogsTab() {
        // ANSWER_PHONE_CALLS and the overlay right are granted, so the call can be ended and the
        // second caller's window drawn.
        AppHost.grant(ANSWER_PHONE_CALLS);
        ShadowSettings.setCanDrawOverlays(true);
        BlockerDatabase db = BlockerDatabase.getInstance(app);
        db.addBlacklist(NUMBER, "Spam");
        start();
        call(CALL_STATE_RINGING, NUMBER);
        // A blocked call shows no caller ID window.
        assertNull(window());
        assertEquals(NUMBER, db.getBlockLogs().get(0).number);
        // A caller who is no contact is logged under the number.
        assertEquals(NUMBER, db.getBlockLogs().get(0).name);

        // The notification's pending intent is opened as the activity it would launch. Page 1 of
        // its pager is the logs tab, and its list holds the new entry.
        Intent open = shadowOf(blockedNotification().contentIntent).getSavedIntent();
        CallBlockerActivity blocker = Robolectric.buildActivity(CallBlockerActivity.class, open).setup().get();
        assertEquals(1, ((ViewPager) blocker.findViewById(R.id.view_pager)).getCurrentItem());
        ListView logs = blocker.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BlockerPagerAdapter.BlockLogFragment).findFirst().get()
                .getView().findViewById(R.id.lv_entries);
        assertEquals(NUMBER, ((BlockerDatabase.Entry) logs.getItemAtPosition(0)).number);

        // A number not on the list rings on, with its number in the caller ID window.
        call(CALL_STATE_IDLE, null);
        call(CALL_STATE_RINGING, "2125550000");
        // The count stays at one, because only listed numbers are logged.
        assertEquals(1, db.getBlockLogs().size());
        assertEquals("2125550000", text(window(), R.id.tv_caller_id_name));
    }

    @Test
    public void blockerOffBranches() {
        // Here there is no overlay or ANSWER_PHONE_CALLS grant. The call is still logged, and with
        // notifications off nothing is posted.
        BlockerDatabase db = BlockerDatabase.getInstance(app);
        db.addBlacklist(NUMBER, "Spam");
        settings.setNotificationEnabled(false);
        start();
        call(CALL_STATE_RINGING, NUMBER);
        assertEquals(1, db.getBlockLogs().size());
        assertNull(blockedNotification());

        // With the blocker off, the same number rings through and the log keeps its single entry.
        settings.setCallBlockerEnabled(false);
        call(CALL_STATE_IDLE, null);
        call(CALL_STATE_RINGING, NUMBER);
        assertEquals(1, db.getBlockLogs().size());
    }

    @Test
    public void callerIdWindowShowsTheCallerAtThePositionUntilAnsweredOrEnded() {
        ShadowSettings.setCanDrawOverlays(true);
        // The contact is added before READ_CONTACTS is granted and the service started, so the
        // lookup during ringing finds Ann Lee by number.
        PhoneData.install().addContact("Ann Lee", NUMBER);
        AppHost.grant(READ_CONTACTS);
        // Position 2 is the third choice in the position picker, which SettingsTest shows as
        // Bottom. So the window's gravity is expected to be Gravity.BOTTOM.
        settings.preferences.edit().putInt("KEY_CALLER_ID_POSITION", 2).commit();
        start();
        call(CALL_STATE_RINGING, NUMBER);
        View window = window();
        assertEquals("Ann Lee", text(window, R.id.tv_caller_id_name));
        assertEquals(NUMBER, text(window, R.id.tv_caller_id_number));
        // With the default country, the United States, the info line is the country name, a dash
        // and the undiscovered string.
        assertEquals("United States - " + app.getString(R.string.undiscovered), text(window, R.id.tv_caller_id_info));
        assertEquals("New York, NY", text(window, R.id.tv_caller_id_location));
        assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) window.getLayoutParams()).gravity);

        // Answering removes the window. So does a ringing call that goes back to idle.
        call(CALL_STATE_OFFHOOK, null);
        assertNull(window());
        call(CALL_STATE_RINGING, NUMBER);
        call(CALL_STATE_IDLE, null);
        assertNull(window());
    }

    @Test
    public void callerIdOffBranches() {
        // Without the overlay permission the service draws nothing.
        MainActivity main = start();
        call(CALL_STATE_RINGING, NUMBER);
        assertNull(window());

        // The overlay permission comes later; "Ignore" on the main screen's prompt sends called_id.
        ShadowSettings.setCanDrawOverlays(true);
        call(CALL_STATE_IDLE, null);
        call(CALL_STATE_RINGING, NUMBER);
        assertNotNull(window());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        idleMainLooper();
        // Ignore removes the open window at once, and later ringing states draw none.
        assertNull(window());
        call(CALL_STATE_IDLE, null);
        call(CALL_STATE_RINGING, NUMBER);
        assertNull(window());
    }

    /** A phone with a torch and an accelerometer; call flash on at 4 x 50 ms with the camera permission. */
    CameraManager flashPhone() throws Exception {
        // Camera 0 reports a flash unit and starts with the torch off, so every torch sample
        // reflects only what the service did.
        CameraCharacteristics ch = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(ch).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(camera).addCamera("0", ch);
        camera.setTorchMode("0", false);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        settings.setCallFlashEnabled(true);
        // Frequency 4 gives phases of 4 × 50 = 200 ms, the same step at which torch() samples.
        settings.preferences.edit().putInt("KEY_FLASH_FREQUENCY", 4).commit();
        start();
        return camera;
    }

    /**
     * Sends one accelerometer reading with the given x value and 9.8 on z. The tests show that 5
     * leaves the flash on and 30 stops it.
     */
    void shake(float acceleration) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{acceleration, 0, 9.8f}).build());
    }

    /** The torch state now and after each of the next phases of 200 ms. */
    String torch(CameraManager camera) {
        // Takes three samples 200 ms apart. At the saved period the blink reads on, off, on as
        // 101, while a dark torch reads 000.
        StringBuilder states = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            states.append(shadowOf(camera).getTorchMode("0") ? '1' : '0');
            idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        return states.toString();
    }

    @Test
    public void callFlashBlinksAtTheSavedPeriodUntilAnsweredOrShaken() throws Exception {
        AppHost.grant(CAMERA);
        CameraManager camera = flashPhone();
        call(CALL_STATE_RINGING, NUMBER);
        assertEquals("101", torch(camera));
        call(CALL_STATE_OFFHOOK, null);
        assertEquals("000", torch(camera));

        call(CALL_STATE_RINGING, NUMBER);
        // A weak shake leaves the blinking alone; a strong one stops it while the call still
        // rings.
        shake(5);
        assertEquals("101", torch(camera));
        shake(30);
        assertEquals("000", torch(camera));
    }

    @Test
    public void callFlashOffBranches() throws Exception {
        // Without CAMERA the torch never turns on, even with call flash enabled.
        CameraManager camera = flashPhone();
        call(CALL_STATE_RINGING, NUMBER);
        assertEquals("000", torch(camera));

        AppHost.grant(CAMERA);
        // With shake-to-stop off, a strong shake no longer stops the blinking.
        settings.setShakeToStopEnabled(false);
        call(CALL_STATE_IDLE, null);
        call(CALL_STATE_RINGING, NUMBER);
        shake(30);
        assertEquals("101", torch(camera));

        // With call flash off, the torch stays dark on the next call.
        settings.setCallFlashEnabled(false);
        call(CALL_STATE_IDLE, null);
        call(CALL_STATE_RINGING, NUMBER);
        assertEquals("000", torch(camera));
    }

    @Test
    public void announcerSpeaksTheCaller() {
        new AnnouncerPreferences(app).setAnnouncerEnabled(true);
        start();
        call(CALL_STATE_RINGING, NUMBER);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine does not call its init listener, so success is reported by hand before
        // anything is spoken. With no contact installed, the spoken text is the bare number.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(NUMBER, shadowOf(tts).getLastSpokenText());

        new AnnouncerPreferences(app).setAnnouncerEnabled(false);
        call(CALL_STATE_IDLE, null);
        call(CALL_STATE_RINGING, NUMBER);
        // No new TextToSpeech instance is made while the announcer is off, so the last one is
        // still the first.
        assertSame(tts, ShadowTextToSpeech.getLastTextToSpeechInstance());
    }
}
