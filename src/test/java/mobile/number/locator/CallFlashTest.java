/*
 * Robolectric tests for the call flash screen, opened from the main screen's flash tile. They
 * drive the enable switch through the camera permission prompt and check the toast or dialog each
 * answer leads to. Saved settings are read back through a CountryCodeProvider built on the test
 * application. The torch is sampled on the shadow camera while the test card blinks it. noFill
 * runs after every test, so interstitial test fill switched on by one test does not carry into the
 * next.
 */
package mobile.number.locator;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.AdUnits;
import com.CountryCodeProvider;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.InterstitialAd;
import com.kyleduo.switchbutton.SwitchButton;
import com.mobile.number.locator.phone.gps.map.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import mobile.number.locator.ui.CallFlashActivity;
import mobile.number.locator.ui.MainActivity;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The call flash screen from the main screen's flash tile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallFlashTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the stored values the screen writes, so assertions on it check what was saved rather
     * than what the views show.
     */
    final CountryCodeProvider settings = new CountryCodeProvider(app);

    @After
    public void noFill() {
        // Runs after each test, so test fill switched on in one test ends with it.
        InterstitialAd.setTestFill(false);
    }

    static CallFlashActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_flash).performClick();
        return AppHost.follow(main);
    }

    static SwitchButton flashSwitch(Activity flash) {
        return flash.findViewById(R.id.iv_call_flash);
    }

    @Test
    public void switchSavesCallFlashWithTheCamera() {
        // Granting the permission first means the switch clicks below need no prompt answered.
        AppHost.grant(CAMERA);
        CallFlashActivity flash = open();
        flashSwitch(flash).performClick();
        assertTrue(settings.isCallFlashEnabled());
        flashSwitch(flash).performClick();
        assertFalse(settings.isCallFlashEnabled());
        flash.findViewById(R.id.iv_shake_to_stop).performClick();
        // One tap leaves shake to stop off, so the screen starts with it on.
        assertFalse(settings.isShakeToStopEnabled());
    }

    static CallFlashActivity askAndAnswer(boolean grant) {
        CallFlashActivity flash = open();
        flashSwitch(flash).performClick();
        // The switch click starts the prompt screen; follow builds that screen and answerPrompt
        // answers the prompt on it.
        AppHost.answerPrompt(AppHost.follow(flash), grant);
        return flash;
    }

    @Test
    public void cameraPromptBranches() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        CallFlashActivity flash = askAndAnswer(false);
        // With the rationale flag set, a denial leaves the switch and the setting off and shows
        // only a toast.
        assertFalse(flashSwitch(flash).isChecked() || settings.isCallFlashEnabled());
        assertEquals("Call flash needs camera permission", ShadowToast.getTextOfLatestToast());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        flash = askAndAnswer(false);
        assertFalse(flashSwitch(flash).isChecked());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // With the rationale flag cleared, a denial shows a dialog holding flash_perm_deny_ask
        // instead.
        assertEquals(flash.getString(R.string.flash_perm_deny_ask), message.getText().toString());

        flash = askAndAnswer(true);
        // Granting turns on both the switch and the saved setting.
        assertTrue(flashSwitch(flash).isChecked() && settings.isCallFlashEnabled());
    }

    static String latestContent() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives an empty string when the newest dialog isn't a MaterialDialog, so a comparison
        // fails instead of throwing.
        return d instanceof MaterialDialog ? ((MaterialDialog) d).getContentView().getText().toString() : "";
    }

    @Test
    public void openingOffersToTurnCallFlashOn() {
        CallFlashActivity flash = open();
        String ask = flash.getString(R.string.flash_perm_ask);
        // The first open offers, in a dialog, to turn call flash on; its positive button leads to
        // the prompt.
        assertEquals(ask, latestContent());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.answerPrompt(AppHost.follow(flash), true);
        assertTrue(flashSwitch(flash).isChecked() && settings.isCallFlashEnabled());

        open();
        // With call flash already on, the newest dialog after reopening no longer carries the
        // offer.
        assertNotEquals(ask, latestContent());
    }

    static String period(Activity flash) {
        return ((TextView) flash.findViewById(R.id.tv_flash_frequency)).getText().toString();
    }

    @Test
    public void seekBarSetsThePeriodThatSurvivesReopening() {
        CallFlashActivity flash = open();
        assertEquals("500ms", period(flash));
        SeekBar bar = flash.findViewById(R.id.sb_frequency);
        bar.setProgress(0);
        assertEquals("200ms", period(flash));
        bar.setProgress(12);
        // The label is 200 ms plus 50 ms per step: step 0 gives 200ms and step 12 gives 800ms, so
        // the default 500ms is step 6.
        assertEquals("800ms", period(flash));
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Only the end of a drag saves the value; the stored 16 differs from progress 12, yet
        // reopening maps it back to step 12 and 800ms.
        assertEquals(16, settings.getFlashFrequency());
        flash = open();
        assertEquals("800ms", period(flash));
        assertEquals(12, ((SeekBar) flash.findViewById(R.id.sb_frequency)).getProgress());
    }

    /** The torch now and after each of the next two periods of 200 ms. */
    static String torch(CameraManager camera) {
        StringBuilder states = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // Idling first runs the toggles already posted, so each sample shows the current torch
            // state.
            idleMainLooper();
            states.append(shadowOf(camera).getTorchMode("0") ? '1' : '0');
            // With a 200 ms period each sample falls in the next phase, so a blinking torch reads
            // 101 and a stopped one 000.
            idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        return states.toString();
    }

    @Test
    public void testCardBlinksTheTorchUntilStoppedOrLeft() throws Exception {
        CameraCharacteristics ch = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(ch).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(camera).addCamera("0", ch);
        // Registers camera 0 with a flash unit and turns its torch off, so sampling starts from a
        // known state.
        camera.setTorchMode("0", false);
        // Writes the stored frequency straight to the preferences before opening, giving the 200
        // ms blink that torch() samples.
        settings.preferences.edit().putInt("KEY_FLASH_FREQUENCY", 4).commit();
        AppHost.grant(CAMERA);
        CallFlashActivity flash = open();
        TextView test = flash.findViewById(R.id.tv_test);
        flash.findViewById(R.id.cv_test).performClick();
        assertEquals("Stop test", test.getText().toString());
        assertEquals("101", torch(camera));
        flash.findViewById(R.id.cv_test).performClick();
        assertEquals("Test flash", test.getText().toString());
        assertEquals("000", torch(camera));

        InterstitialAd.setTestFill(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_flash).performClick();
        // With test fill on, the newest dialog after the tile click is dismissed before the screen
        // is followed.
        ShadowDialog.getLatestDialog().dismiss();
        flash = AppHost.follow(main);
        flash.findViewById(R.id.cv_test).performClick();
        assertEquals("101", torch(camera));
        flash.findViewById(R.id.cv_test).performClick();
        assertEquals("000", torch(camera));
        TextView ad = (TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // After the second stop, the newest dialog is the interstitial, whose content's first
        // child names the call flash unit.
        assertEquals("Ad: " + AdUnits.callFlashInterstitial, ad.getText().toString());
        flash.findViewById(R.id.cv_test).performClick();
        assertEquals("101", torch(camera));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(flash);
        // Pausing the screen turns the blinking torch off, just as the stop button does.
        assertEquals("000", torch(camera));
    }
}
