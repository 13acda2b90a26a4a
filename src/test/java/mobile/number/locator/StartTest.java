/*
 * Tests the start-up path through the permission gate, the splash and the welcome screen.
 * PermissionActivity asks for the four permissions in PERMS and moves to SplashActivity once they
 * are held, while a final denial leads to the app settings dialog. The splash opens
 * WelcomeActivity on the first run and MainActivity afterwards. The welcome screen picks and saves
 * a country. tapGrant taps grant, answers the prompt and returns the next activity through
 * AppHost.follow.
 */
package mobile.number.locator;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.CountryCodeProvider;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mobile.number.locator.phone.gps.map.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import mobile.number.locator.ui.MainActivity;
import mobile.number.locator.ui.PermissionActivity;
import mobile.number.locator.ui.SplashActivity;
import mobile.number.locator.ui.WelcomeActivity;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The permission gate, the splash and the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * The gate is expected to request exactly these four permissions, in this order.
     */
    static final String[] PERMS = {READ_CONTACTS, READ_CALL_LOG, READ_PHONE_STATE, ANSWER_PHONE_CALLS};

    static PermissionActivity gate() {
        return Robolectric.buildActivity(PermissionActivity.class).setup().get();
    }

    static Activity tapGrant(Activity gate, boolean grant) {
        gate.findViewById(R.id.iv_grant).performClick();
        AppHost.answerPrompt(gate, grant);
        return AppHost.follow(gate);
    }

    @Test
    public void gateWithPermissionsHeldGoesToSplash() {
        AppHost.grant(PERMS);
        // With all four held, the gate moves on without asking.
        assertTrue(AppHost.follow(gate()) instanceof SplashActivity);
    }

    @Test
    public void grantAsksForAllAndGoesOnOnceGranted() {
        PermissionActivity gate = gate();
        gate.findViewById(R.id.iv_grant).performClick();
        assertEquals(Arrays.asList(PERMS), Arrays.asList(shadowOf(gate).getLastRequestedPermission().requestedPermissions));
        // A denial the system would still explain stays on the gate; the next tap explains first.
        for (String p : PERMS) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        AppHost.answerPrompt(gate, false);
        assertFalse(gate.isFinishing());
        gate.findViewById(R.id.iv_grant).performClick();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(gate.getString(R.string.permission_grant_basic_after_deny),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // Accepting the rationale asks again, and granting this time opens the splash.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        AppHost.answerPrompt(gate, true);
        assertTrue(AppHost.follow(gate) instanceof SplashActivity);
    }

    @Test
    public void deniedForGoodOpensTheSettingsDialog() {
        // No rationale is set here, so a denial counts as final and leads to the settings dialog
        // holder instead of staying on the gate.
        Activity holder = tapGrant(gate(), false);
        assertTrue(holder instanceof AppSettingsDialogHolderActivity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        // The positive button opens the app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(holder).getNextStartedActivity().getAction());
    }

    static Activity splash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The next screen is awaited in real time. This polls every 50 ms for at most 100 tries, 5
        // seconds in all, and stops at the first recorded start.
        for (int i = 0; i < 100 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
        }
        return AppHost.follow(splash);
    }

    @Test
    public void splashOpensWelcomeFirstThenMain() throws Exception {
        assertTrue(splash() instanceof WelcomeActivity);
        // Clearing the first-enter flag skips the welcome screen.
        new CountryCodeProvider(app).preferences.edit().putBoolean("KEY_FIRST_ENTER_PRE", false).commit();
        assertTrue(splash() instanceof MainActivity);
    }

    @Test
    public void recreatedSplashOpensOneScreen() throws Exception {
        // After a recreate and 3.5 s, the application has recorded exactly one started activity,
        // not one per splash instance.
        Robolectric.buildActivity(SplashActivity.class).setup().recreate();
        Thread.sleep(3500);
        assertNotNull(shadowOf((Application) app).getNextStartedActivity());
        assertNull(shadowOf((Application) app).getNextStartedActivity());
    }

    @Test
    public void welcomeShowsCountryPicksItAndStarts() {
        // The SIM country gb sets the initial choice to the United Kingdom.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TextView country = welcome.findViewById(R.id.tv_isd_code);
        assertEquals("United Kingdom(+44)", country.getText().toString());

        welcome.findViewById(R.id.ll_select_country).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.et_country_search)).setText("France");
        ListView list = picker.findViewById(R.id.lv_country);
        // Searching France leaves it in row 0. Picking it closes the picker and updates the label.
        list.performItemClick(null, 0, 0);
        assertFalse(picker.isShowing());
        assertEquals("France(+33)", country.getText().toString());

        TextView policy = welcome.findViewById(R.id.policy2);
        ((Spanned) policy.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(policy);
        // The clickable span in policy2 opens the privacy dialog, and its positive button closes
        // it.
        MaterialDialog privacy = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(privacy.isShowing());

        // Start saves the picked country's ISO code, dialing code and name, clears the first-enter
        // flag and finishes into MainActivity, whose tiles are checked by label.
        welcome.findViewById(R.id.ll_start).performClick();
        CountryCodeProvider settings = new CountryCodeProvider(app);
        assertEquals("FR 33 France", settings.getCountryIso() + " " + settings.getIsdCode() + " " + settings.getCountryName());
        assertFalse(settings.isFirstEnter());
        assertTrue(welcome.isFinishing());
        MainActivity main = AppHost.follow(welcome);
        assertTrue(AppHost.texts(main).containsAll(Arrays.asList("Locator", "Call flash", "Contacts", "Call logs", "Area codes", "Call blocker")));
    }
}
