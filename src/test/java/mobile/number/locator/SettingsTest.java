/*
 * Exercises SettingActivity, reached from the main screen's settings tile. Each row tap flips a
 * switch and writes its preference at once. The service starts or stops as caller ID and the
 * blocker change, and flash and the announcer ask for permissions first. The position and country
 * pickers update their labels, and resume resolves the speech engine's language. open() builds a
 * new MainActivity each time and follows its settings click, so reopening shows what was saved.
 */
package mobile.number.locator;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.AnnouncerPreferences;
import com.AnnouncerState;
import com.CountryCodeProvider;
import com.NotificationHelper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.mobile.number.locator.phone.gps.map.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import mobile.number.locator.service.PhoneStateService;
import mobile.number.locator.ui.MainActivity;
import mobile.number.locator.ui.activity.SettingActivity;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** ui.activity.SettingActivity from the main screen's settings tile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    final Application app = RuntimeEnvironment.getApplication();
    final CountryCodeProvider settings = new CountryCodeProvider(app);
    final AnnouncerPreferences announcer = new AnnouncerPreferences(app);

    SettingActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_setting).performClick();
        // Services started while the main screen opened are dropped, so nextService sees only
        // those that settings taps cause.
        shadowOf(app).clearStartedServices();
        return AppHost.follow(main);
    }

    static void tap(SettingActivity screen, int row) {
        screen.findViewById(row).performClick();
        idleMainLooper();
    }

    static boolean on(SettingActivity screen, int id) {
        return ((SwitchButton) screen.findViewById(id)).isChecked();
    }

    @Test
    public void rowTapsToggleSwitchesThatWriteAtOnceAndSurviveReopening() {
        PhoneData.install();
        AppHost.grant(CAMERA, READ_CONTACTS, READ_CALL_LOG);
        SettingActivity screen = open();
        // Each row is tapped once from its default. The expected string shows that the first four
        // start on and flash and the announcer start off. Their permissions are granted beforehand
        // so those two switch on without a prompt.
        int[] rows = {R.id.ll_caller_id, R.id.ll_caller_blocker, R.id.ll_show_notification, R.id.ll_shake_to_stop,
                R.id.ll_call_flashes, R.id.ll_call_announcer};
        for (int row : rows) {
            tap(screen, row);
        }
        assertEquals("false false false false true true", settings.isCallerIdEnabled() + " " + settings.isCallBlockerEnabled()
                + " " + settings.isNotificationEnabled() + " " + settings.isShakeToStopEnabled() + " "
                + settings.isCallFlashEnabled() + " " + announcer.isAnnouncerEnabled());
        // A new screen reads the saved values back into its switches.
        screen = open();
        assertEquals("false false false false true true", on(screen, R.id.sw_caller_id) + " " + on(screen, R.id.sw_call_blocker)
                + " " + on(screen, R.id.sw_notification) + " " + on(screen, R.id.sw_shake_to_stop) + " "
                + on(screen, R.id.sw_call_flash) + " " + on(screen, R.id.sw_call_announcer));
    }

    /**
     * Takes the next recorded start or stop of a service, or null when none is queued. Each call
     * consumes one intent.
     */
    String nextService(boolean started) {
        Intent intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void serviceRunsWhileCallerIdOrBlockerIsOnAndNotificationOffClears() {
        SettingActivity screen = open();
        String service = PhoneStateService.class.getName();
        // Traced from both on: caller ID off leaves the blocker on, so nothing stops. Blocker off
        // then stops the service, and either switch on again starts it. Blocker off while caller
        // ID is on stops nothing.
        tap(screen, R.id.ll_caller_id);
        assertNull(nextService(false));
        tap(screen, R.id.ll_caller_blocker);
        assertEquals(service, nextService(false));
        tap(screen, R.id.ll_caller_blocker);
        assertEquals(service, nextService(true));
        tap(screen, R.id.ll_caller_id);
        assertEquals(service, nextService(true));
        tap(screen, R.id.ll_caller_blocker);
        assertNull(nextService(false));

        // A posted blocked-call notification is cleared when notifications are switched off.
        NotificationHelper.showBlocked(app, "2125551234");
        tap(screen, R.id.ll_show_notification);
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void flashAndAnnouncerAskPermissionsFirst() {
        PhoneData.install();
        // With a rationale pending, a denial leaves flash off and shows the ask_camera_permission
        // toast. Without one, a denial brings the flash_perm_deny_ask dialog. A grant turns both
        // the switch and the preference on.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        SettingActivity screen = open();
        tap(screen, R.id.ll_call_flashes);
        AppHost.answerPrompt(AppHost.follow(screen), false);
        assertFalse(on(screen, R.id.sw_call_flash) || settings.isCallFlashEnabled());
        assertEquals(app.getString(R.string.ask_camera_permission), ShadowToast.getTextOfLatestToast());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        tap(screen, R.id.ll_call_flashes);
        AppHost.answerPrompt(AppHost.follow(screen), false);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.flash_perm_deny_ask), dialog.getContentView().getText().toString());
        tap(screen, R.id.ll_call_flashes);
        AppHost.answerPrompt(AppHost.follow(screen), true);
        assertTrue(on(screen, R.id.sw_call_flash) && settings.isCallFlashEnabled());

        // The announcer follows the same prompt: a denial leaves it off and a grant turns it on.
        tap(screen, R.id.ll_call_announcer);
        AppHost.answerPrompt(AppHost.follow(screen), false);
        assertFalse(on(screen, R.id.sw_call_announcer) || announcer.isAnnouncerEnabled());
        tap(screen, R.id.ll_call_announcer);
        AppHost.answerPrompt(AppHost.follow(screen), true);
        assertTrue(on(screen, R.id.sw_call_announcer) && announcer.isAnnouncerEnabled());
    }

    static String texts(SettingActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_caller_id_pos_info)).getText() + ", "
                + ((TextView) screen.findViewById(R.id.tv_country_info)).getText();
    }

    @Test
    public void positionAndCountryPickersChangeTheirTexts() throws Exception {
        SettingActivity screen = open();
        // The defaults are the Top position and the United States.
        assertEquals("Top, United States +1", texts(screen));
        tap(screen, R.id.ll_caller_id_pos);
        MaterialDialog positions = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Child 2 of the position list is Bottom.
        positions.getRecyclerView().getChildAt(2).performClick();
        assertEquals("Bottom, United States +1", texts(screen));

        tap(screen, R.id.ll_country);
        View dark = screen.findViewById(R.id.view_dark_bg);
        // A dark backdrop shows while the country picker is open and hides again after a pick.
        assertEquals(View.VISIBLE, dark.getVisibility());
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.et_country_search)).setText("Germany");
        // Typing Germany filters the list, so Germany is row 0.
        shadowOf((ListView) picker.findViewById(R.id.lv_country)).performItemClick(0);
        idleMainLooper();
        assertEquals(View.INVISIBLE, dark.getVisibility());
        assertEquals("Bottom, Germany +49", texts(screen));
        // A reopened screen shows the same labels, so both picks were saved.
        assertEquals("Bottom, Germany +49", texts(open()));
        AppHost.screenshot(screen, "settings");
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void resumeResolvesTheAnnouncerLanguageOfTheEngine() {
        // A resolvable TTS engine and French availability let resume find the locale set by the
        // fr-rFR qualifier.
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = engine.serviceInfo.name = "com.example.tts";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        open();
        // The shadow does not call onInit itself, so success is reported by hand before the
        // language is checked.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.FRANCE, AnnouncerState.language);
        assertEquals(Locale.FRANCE, announcer.getMap("map_engine_language").get(0));
    }
}
