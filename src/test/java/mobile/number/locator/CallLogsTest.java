/*
 * Drives the call log screen through the main screen's tile. Each test seeds contacts and calls
 * through PhoneData, then open grants the two read permissions and follows the tile. It checks
 * that a progress dialog appeared and waits until the list has an adapter. Tests then read row
 * views and screen text, tap avatars, the more button and rows, and check the detail screens or
 * intents that result. The last test tears screens down mid-load to check that the dialog goes
 * away.
 */
package mobile.number.locator;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.BlockerUtils;
import com.mobile.number.locator.phone.gps.map.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.TimeZone;

import mobile.number.locator.ui.CallBlockerFromCallLogActivity;
import mobile.number.locator.ui.CallLogsActivity;
import mobile.number.locator.ui.ContactDetailActivity;
import mobile.number.locator.ui.MainActivity;

import static mobile.number.locator.AppHost.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class CallLogsTest {
    /**
     * JUnit builds a new instance for every test method, so install runs once before each test
     * body, ahead of any seeding.
     */
    PhoneData phone = PhoneData.install();
    CallLogsActivity logs;
    RecyclerView rows;

    /**
     * Both permissions are granted before the main screen is built, so the tile leads straight to
     * the call log screen and no permission dialog appears. The progress dialog must already be
     * the latest dialog right after following, and it must be gone once the adapter is set.
     */
    void open() throws Exception {
        AppHost.grant(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_call_logs).performClick();
        logs = AppHost.follow(main);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        rows = logs.findViewById(R.id.rv_call_log);
        await(() -> rows.getAdapter() != null);
        assertFalse(progress.isShowing());
    }

    /**
     * Seeds two calls for the saved contact number and two for unsaved numbers. The last call gets
     * the smallest time, so it must sort to the bottom even though it is inserted last.
     */
    void calls() {
        phone.addContact("Ann", "2125550100");
        phone.addCall("2125550100", "Ann", CallLog.Calls.INCOMING_TYPE, 1700000000000L);
        phone.addCall("+447912345678", null, CallLog.Calls.OUTGOING_TYPE, 1700003600000L);
        phone.addCall("2125550100", "Ann", CallLog.Calls.MISSED_TYPE, 1700007200000L);
        phone.addCall("4155550199", null, CallLog.Calls.INCOMING_TYPE, 1690000000000L);
    }

    @Test
    public void listsCallsNewestFirst() throws Exception {
        // The expected times in the text assertion below come out in the default zone, so the zone
        // is pinned to UTC to keep them stable.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        calls();
        // Writes an 8x8 PNG and points every phone row's photo at it. Only the contact's calls
        // then get a photo id, so rows for the other numbers must not show that bitmap.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ann.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        phone.db.execSQL("update phones set photo_uri = ?", new Object[]{"file://" + photo});
        phone.db.execSQL("update calls set photo_id = 1 where name = 'Ann'");
        open();
        // Newest first puts 1700007200000 at row 0, 1700003600000 at row 1, 1700000000000 at row 2
        // and 1690000000000 at row 3. Only the even rows belong to the contact and should show the
        // 8-pixel-wide bitmap.
        for (int i = 0; i < 4; i++) {
            Drawable head = ((ImageView) rows.getChildAt(i).findViewById(R.id.iv_head)).getDrawable();
            assertEquals(i % 2 == 0, head instanceof BitmapDrawable && ((BitmapDrawable) head).getBitmap().getWidth() == 8);
        }
        // Each row adds name or number, place, call type and time. The replace turns narrow
        // no-break spaces, which some locale data puts before AM or PM, into plain spaces so the
        // string compares equal.
        assertEquals("[Back, Call logs, Ann, New York, NY, Missed, November 15, 2023 at 12:13 AM,"
                + " +447912345678, United Kingdom, Outgoing, November 14, 2023 at 11:13 PM,"
                + " Ann, New York, NY, Incoming, November 14, 2023 at 10:13 PM,"
                + " 4155550199, San Francisco, CA, Incoming, July 22, 2023 at 4:26 AM]",
                AppHost.texts(logs).toString().replace('\u202f', ' '));
        AppHost.screenshot(logs, "call_logs");
    }

    @Test
    public void avatarAndMoreOpenDetailRowCallsBack() throws Exception {
        // GeoHost.start sets the geocode.url property before BlockerUtils.init runs. ContactsTest
        // re-runs init each time it changes that property.
        GeoHost.start();
        BlockerUtils.init(null);
        calls();
        open();
        // Row 0 is the saved contact, so its detail shows the name and offers Edit. Row 1 is
        // unsaved, so its detail repeats the number in place of a name and offers Create.
        rows.getChildAt(0).findViewById(R.id.iv_head).performClick();
        ContactDetailActivity d = AppHost.follow(logs);
        assertEquals("[Back, 2125550100, Copy, Ann]", AppHost.texts(d).subList(0, 4).toString());
        assertEquals("Edit", ((TextView) d.findViewById(R.id.tv_add_edit)).getText().toString());
        rows.getChildAt(1).findViewById(R.id.iv_more).performClick();
        d = AppHost.follow(logs);
        assertEquals("[Back, +447912345678, Copy, +447912345678]", AppHost.texts(d).subList(0, 4).toString());
        assertEquals("Create", ((TextView) d.findViewById(R.id.tv_add_edit)).getText().toString());
        d.findViewById(R.id.ll_add_edit).performClick();
        Intent create = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, create.getAction());
        assertEquals("+447912345678", create.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // Without CALL_PHONE a row tap only opens the dialer with the number. After the grant, a
        // tap places the call directly.
        rows.getChildAt(1).performClick();
        Intent call = shadowOf(logs).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:+447912345678", call.getAction() + " " + call.getDataString());
        AppHost.grant(Manifest.permission.CALL_PHONE);
        rows.getChildAt(3).performClick();
        call = shadowOf(logs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:4155550199", call.getAction() + " " + call.getDataString());
    }

    @Test
    public void emptyLogShowsEmptyList() throws Exception {
        // With nothing seeded the loader must still set an adapter, otherwise open's wait would
        // never end.
        open();
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void callWithoutNumberIsListed() throws Exception {
        // A call with neither number nor name still gets a row, labelled Unknown and followed by
        // its call type.
        phone.addCall(null, null, CallLog.Calls.MISSED_TYPE, 1700000000000L);
        open();
        assertEquals("[Back, Call logs, Unknown, Missed]", AppHost.texts(logs).subList(0, 4).toString());
    }

    @Test
    public void leavingWhileLoadingClosesTheDialog() {
        // The paused executor keeps the background load from running, so each screen is destroyed
        // while its progress dialog is still up. Both the call log screen and the blocker's call
        // log screen must dismiss the dialog on the way out.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        for (Class<? extends Activity> type : Arrays.asList(CallLogsActivity.class, CallBlockerFromCallLogActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            Dialog progress = ShadowDialog.getLatestDialog();
            screen.pause().stop().destroy();
            assertFalse(type.getSimpleName(), progress.isShowing());
        }
    }
}
