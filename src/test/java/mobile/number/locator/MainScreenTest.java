/*
 * Checks the main screen through its tiles, its startup dialogs and its ads. Tests build
 * MainActivity through main, which idles the main looper so dialogs posted during setup are
 * showing. They press tiles and dialog buttons, then read started activities, started and stopped
 * services, and broadcasts from Robolectric shadows. The noAds method runs after every test and
 * turns off test ad fill and the test promo, so neither carries into the next test.
 */
package mobile.number.locator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.AdDialog;
import com.AdInfo;
import com.AdManager;
import com.CountryCodeProvider;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.InterstitialAd;
import com.mobile.number.locator.phone.gps.map.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import mobile.number.locator.service.PhoneStateService;
import mobile.number.locator.ui.*;
import mobile.number.locator.ui.activity.SettingActivity;

import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.READ_CONTACTS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The main screen's tiles, their permission prompts, the phone state service and the ads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /**
     * Parallel to SCREENS: the view at each index must open the activity at the same index.
     */
    static final int[] TILES = {R.id.ll_locator, R.id.ll_flash, R.id.ll_contacts, R.id.ll_call_logs,
            R.id.ll_area_codes, R.id.ll_call_blocker, R.id.iv_setting};
    static final Class<?>[] SCREENS = {CallerLocatorActivity.class, CallFlashActivity.class, ContactActivity.class,
            CallLogsActivity.class, AreaCodeActivity.class, CallBlockerActivity.class, SettingActivity.class};
    /**
     * Lets tests set the caller ID and blocker flags before a main screen is built, and read the
     * caller ID flag back afterwards.
     */
    final CountryCodeProvider settings = new CountryCodeProvider(RuntimeEnvironment.getApplication());

    @After
    public void noAds() {
        InterstitialAd.setTestFill(false);
        AdManager.setTestPromo(null);
    }

    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleMainLooper();
        return main;
    }

    /** The screen started last, passing over the system's permission prompts. */
    static String opened(Activity from) {
        Intent next;
        // An intent without a component counts as a prompt and is skipped. The loop ends at the
        // first explicit intent, or returns null once the queue is empty.
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void everyTileOpensItsScreenWithoutAnAd() throws Exception {
        // With overlay drawing allowed, no overlay dialog appears at startup, which the
        // null-dialog checks below depend on.
        ShadowSettings.setCanDrawOverlays(true);
        PhoneData.install();
        AppHost.grant(READ_CONTACTS, READ_CALL_LOG);
        MainActivity main = main();
        for (int i = 0; i < TILES.length; i++) {
            main.findViewById(TILES[i]).performClick();
            // Both permissions are granted and ad fill is off, so no dialog may appear. The reset
            // keeps one tile's dialog record from affecting the next.
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(SCREENS[i], AppHost.follow(main).getClass());
            ShadowDialog.reset();
        }
        // With no ad fill and no promo, the ad container stays empty and the promo card stays
        // hidden.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.adView)).getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.lyCp).getVisibility());
        AppHost.screenshot(main, "main");
    }

    @Test
    public void contactsAndCallLogsAskForTheirPermissionFirst() {
        ShadowSettings.setCanDrawOverlays(true);
        PhoneData.install();
        MainActivity main = main();
        // Negative on the explanation dialog starts nothing. Positive leads to the system prompt,
        // and granting there opens the contacts list.
        main.findViewById(R.id.ll_contacts).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertNull(opened(main));

        main.findViewById(R.id.ll_contacts).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.answerPrompt(AppHost.follow(main), true);
        assertEquals(ContactActivity.class.getName(), opened(main));

        String toast = main.getString(R.string.call_log_perm_deny_ask);
        // A denied call log prompt opens nothing. The deny toast appears only when the platform
        // says a rationale should be shown, so the false case expects no toast at all.
        for (boolean rationale : new boolean[]{true, false}) {
            ShadowToast.reset();
            shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CALL_LOG, rationale);
            main.findViewById(R.id.ll_call_logs).performClick();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            AppHost.answerPrompt(AppHost.follow(main), false);
            assertNull(opened(main));
            assertEquals(rationale ? toast : null, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void callerIdStartsTheServiceAndIgnoreTurnsItOff() {
        // Overlay permission is not granted here, so startup starts the phone state service and
        // shows a dialog whose positive button opens the overlay permission settings.
        MainActivity main = main();
        Intent service = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(PhoneStateService.class.getName(), service.getComponent().getClassName());
        // The service is created with the started intent and given a start command, after which it
        // must have posted a foreground notification.
        PhoneStateService running = Robolectric.buildService(PhoneStateService.class, service).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(running).getLastForegroundNotification());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());

        // With caller ID on, declining the dialog turns it off and broadcasts called_id with the
        // flag set to false. The service is stopped only when the blocker is off as well.
        for (boolean blocker : new boolean[]{true, false}) {
            settings.setCallerIdEnabled(true);
            settings.setCallBlockerEnabled(blocker);
            main = main();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
            assertFalse(settings.isCallerIdEnabled());
            assertEquals(blocker, shadowOf(main.getApplication()).getNextStoppedService() == null);
            List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
            Intent last = sent.get(sent.size() - 1);
            assertEquals("called_id false", last.getAction() + " " + last.getBooleanExtra("call_id_flag", true));
        }
        // With caller ID now off, a fresh main screen must not start the service.
        shadowOf(main.getApplication()).clearStartedServices();
        main();
        assertNull(shadowOf(main.getApplication()).getNextStartedService());
    }

    @Test
    public void interstitialComesBeforeTheFirstSecondAndSixthOpening() {
        ShadowSettings.setCanDrawOverlays(true);
        InterstitialAd.setTestFill(true);
        MainActivity main = main();
        // Across these seven taps, ads come at n = 0, 1 and 5. Tiles 0 and 1 open again at n = 5
        // and 6, so the ad depends on how many openings have happened, not on which tile is
        // tapped. On an ad tap nothing opens until the ad is dismissed, and then the tile's screen
        // opens.
        int[] tiles = {0, 1, 4, 5, 6, 0, 1};
        for (int n = 0; n < tiles.length; n++) {
            main.findViewById(TILES[tiles[n]]).performClick();
            boolean ad = n == 0 || n == 1 || n == 5;
            Dialog shown = ShadowDialog.getLatestDialog();
            assertEquals(ad, shown != null && shown.isShowing());
            if (ad) {
                assertNull(opened(main));
                shown.dismiss();
                idleMainLooper();
                ShadowDialog.reset();
            }
            assertEquals(SCREENS[tiles[n]].getName(), opened(main));
        }
    }

    @Test
    public void promoFillsTheDialogAndTheCard() {
        ShadowSettings.setCanDrawOverlays(true);
        // The test promo fills the startup dialog. Its action button closes the dialog and opens
        // the promo link, and the card on the main screen opens the same link.
        AdManager.setTestPromo(new AdInfo(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "Promo", "Try it", "https://example.com/app"));
        MainActivity main = main();
        AdDialog dialog = (AdDialog) ShadowDialog.getLatestDialog();
        assertEquals("Promo Try it", dialog.titleView.getText() + " " + dialog.bodyView.getText());
        dialog.actionButton.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("https://example.com/app", shadowOf(main).getNextStartedActivity().getDataString());

        assertEquals(View.VISIBLE, main.findViewById(R.id.lyCp).getVisibility());
        assertTrue(AppHost.texts(main).contains("Promo"));
        main.findViewById(R.id.cpView).performClick();
        assertEquals("https://example.com/app", shadowOf(main).getNextStartedActivity().getDataString());

        // A second main screen shows the promo dialog again, and its close button dismisses it.
        main();
        dialog = (AdDialog) ShadowDialog.getLatestDialog();
        dialog.closeButton.performClick();
        assertFalse(dialog.isShowing());
    }
}
