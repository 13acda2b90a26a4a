/*
 * Robolectric tests for the call blocker screen, its add sources and the BlockerDatabase behind
 * it. Each test opens CallBlockerActivity, either from the main screen or directly with an intent.
 * It then drives dialogs taken from ShadowDialog.getLatestDialog and picker activities built by
 * AppHost.follow, and reads each pager tab back as "name number" strings through the fragment the
 * pager tagged. Some tests seed the phone's call log and contacts with PhoneData.install; others
 * write to the database directly. Tab 0 lists the blacklist and tab 1 the block logs.
 */
package mobile.number.locator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.BlockerDatabase;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mobile.number.locator.phone.gps.map.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import mobile.number.locator.ui.CallBlockerActivity;
import mobile.number.locator.ui.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The call blocker's blacklist and block logs, adding numbers and clearing logs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallBlockerTest {

    private static CallBlockerActivity openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Going through the main screen's tile also covers that tile's wiring; follow returns null
        // if the click starts nothing.
        main.findViewById(R.id.ll_call_blocker).performClick();
        return AppHost.follow(main);
    }

    /** Taps the corner button, then the row of R.array.blocker_from. */
    private static void chooseSource(Activity blocker, int row) throws Exception {
        blocker.findViewById(R.id.iv_function).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.getRecyclerView();
        // Waiting for three laid-out children means the rows exist before one is tapped by index.
        AppHost.await(() -> rows.getChildCount() == 3);
        // In the tests below, row 0 leads to the call-log picker, row 1 to the contacts picker and
        // row 2 to the typed-number dialog.
        rows.getChildAt(row).performClick();
        // Idling runs what the click posted, so the next dialog or activity exists when the caller
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView rows(FragmentActivity blocker, int tab) {
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by the pager's tag android:switcher:<pager id>:<position>, which
        // exists only once the pager has created that page.
        return (ListView) blocker.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + tab).getView().findViewById(R.id.lv_entries);
    }

    /** "name number" of each row the tab lists. */
    private static List<String> tab(FragmentActivity blocker, int tab) {
        ListView list = rows(blocker, tab);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // A row whose name equals its number prints twice, for example 555 555.
            BlockerDatabase.Entry e = (BlockerDatabase.Entry) list.getItemAtPosition(i);
            out.add(e.name + " " + e.number);
        }
        return out;
    }

    /** Taps the picker row whose name reads so. */
    private static void tap(Activity picker, int list, String name) {
        RecyclerView rows = (RecyclerView) picker.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView text = (TextView) row.findViewById(R.id.tv_name);
            if (text != null && name.equals(text.getText().toString())) {
                row.performClick();
                return;
            }
        }
        fail(name);
    }

    @Test
    public void typedNumberIsAddedAtOnce() throws Exception {
        CallBlockerActivity blocker = openFromMain();
        chooseSource(blocker, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText number = (EditText) dialog.findViewById(R.id.et_number);
        View add = dialog.findViewById(R.id.tv_add);
        assertFalse(add.isEnabled());
        // Two digits leave the add button disabled, but three enable it.
        number.setText("55");
        assertFalse(add.isEnabled());
        number.setText("555");
        assertTrue(add.isEnabled());
        add.performClick();
        assertFalse(dialog.isShowing());
        // No name was typed, so the entry carries the number as its name as well.
        assertEquals("[555 555]", tab(blocker, 0).toString());

        chooseSource(blocker, 2);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_number)).setText("+1 212 555 0100");
        ((EditText) dialog.findViewById(R.id.et_name)).setText("Bob");
        dialog.findViewById(R.id.tv_add).performClick();
        // The newer entry is listed first, so Bob comes above 555.
        assertEquals("[Bob +1 212 555 0100, 555 555]", tab(blocker, 0).toString());
        AppHost.screenshot(blocker, "blocker");
    }

    @Test
    public void callLogRowsOfOneNumberMakeOneEntry() throws Exception {
        PhoneData phone = PhoneData.install();
        // Ann has two calls on one number, at times 3000 and 2000; the third call, at 1000, has no
        // name.
        phone.addCall("2125550100", "Ann", CallLog.Calls.INCOMING_TYPE, 3000);
        phone.addCall("2125550100", "Ann", CallLog.Calls.MISSED_TYPE, 2000);
        phone.addCall("2125550200", null, CallLog.Calls.INCOMING_TYPE, 1000);
        CallBlockerActivity blocker = openFromMain();
        chooseSource(blocker, 0);
        Activity picker = AppHost.follow(blocker);
        TextView add = (TextView) picker.findViewById(R.id.tv_add);
        assertFalse(add.isEnabled());
        RecyclerView rows = (RecyclerView) picker.findViewById(R.id.rv_call_log);
        // All three calls get rows, including both of Ann's.
        AppHost.await(() -> rows.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            rows.getChildAt(i).performClick();
        }
        // Three tapped rows count as 2, because Ann's two rows share one number.
        assertEquals("Block (2)", add.getText().toString());
        rows.getChildAt(0).performClick();
        // A second tap on row 0 leaves the count at 2, so the count follows distinct numbers
        // rather than taps.
        assertEquals("Block (2)", add.getText().toString());
        add.performClick();
        // Adding finishes the picker.
        assertTrue(picker.isFinishing());
        // The nameless caller is stored with its number as name and is listed above Ann.
        assertEquals("[2125550200 2125550200, Ann 2125550100]", tab(blocker, 0).toString());
    }

    @Test
    public void contactsAreGroupedSearchedAndPicked() throws Exception {
        PhoneData phone = PhoneData.install();
        phone.addContact("Bob", "2125550300");
        phone.addContact("Alice", "2125550400");
        // 911 starts with no letter and goes under the # header, while Al Dup shares Alice's
        // number.
        phone.addContact("911", "911");
        phone.addContact("Al Dup", "2125550400");
        CallBlockerActivity blocker = openFromMain();
        chooseSource(blocker, 1);
        Activity picker = AppHost.follow(blocker);
        AppHost.await(() -> AppHost.texts(picker).contains("911"));
        // Names are sorted under letter headers A, B and #, and each row shows the name followed
        // by the number.
        assertEquals("[Back, Block from contacts, A, Al Dup, 2125550400, Alice, 2125550400, B, Bob, 2125550300,"
                + " #, 911, 911, Cancel, Block (0)]", AppHost.texts(picker).toString());
        EditText search = (EditText) picker.findViewById(R.id.et_search);
        search.setText("AL");
        shadowOf(Looper.getMainLooper()).idle();
        // The search box now holds AL and counts as a text, so the slice starts at index 3, past
        // Back, the title and that text; the lowercase l in both names still matches.
        assertEquals("[A, Al Dup, 2125550400, Alice, 2125550400, Cancel, Block (0)]",
                AppHost.texts(picker).subList(3, 10).toString());
        tap(picker, R.id.rv_content, "Al Dup");
        tap(picker, R.id.rv_content, "Alice");
        TextView add = (TextView) picker.findViewById(R.id.tv_add);
        // Picking both Al Dup and Alice counts once, since they share 2125550400.
        assertEquals("Block (1)", add.getText().toString());
        search.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        // Picks made before the search was cleared stay selected, so Bob raises the count to 2.
        tap(picker, R.id.rv_content, "Bob");
        assertEquals("Block (2)", add.getText().toString());
        add.performClick();
        // The shared number is stored only once, under Al Dup, and the newer Bob is listed above
        // it.
        assertEquals("[Bob 2125550300, Al Dup 2125550400]", tab(blocker, 0).toString());
        AppHost.screenshot(blocker, "blocker_contacts");
    }

    @Test
    public void hiddenCallerAndNamelessContactAreListed() throws Exception {
        PhoneData phone = PhoneData.install();
        // The call has no number and the contact has an empty name.
        phone.addCall(null, null, CallLog.Calls.MISSED_TYPE, 1000);
        phone.addContact("", "0612345678");
        CallBlockerActivity blocker = openFromMain();
        chooseSource(blocker, 0);
        RecyclerView calls = (RecyclerView) AppHost.follow(blocker).findViewById(R.id.rv_call_log);
        // The call without a number still gets a row.
        AppHost.await(() -> calls.getChildCount() == 1);
        chooseSource(blocker, 1);
        Activity picker = AppHost.follow(blocker);
        AppHost.await(() -> AppHost.texts(picker).contains("#"));
        // The nameless contact falls under # and shows its number in place of a name; index 2 is
        // the first text after Back and the title.
        assertEquals("[#, 0612345678, 0612345678]", AppHost.texts(picker).subList(2, 5).toString());
    }

    @Test
    public void entriesAreRemovedAndLogsClearedAfterConfirming() throws Exception {
        BlockerDatabase db = BlockerDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.addBlacklist("2125550100", "Ann");
        db.addBlacklist("2125550200", "Bob");
        db.addBlockLog("2125550200", "Bob", 1000);
        // This log stores the number as its name, so the row prints the number twice.
        db.addBlockLog("2125550300", "2125550300", 2000);
        CallBlockerActivity blocker = openFromMain();
        assertEquals("[Bob 2125550200, Ann 2125550100]", tab(blocker, 0).toString());
        // Row 0 is Bob, the newer entry; its remove button deletes him from the list and from the
        // database.
        rows(blocker, 0).getChildAt(0).findViewById(R.id.tv_remove).performClick();
        assertEquals("[Ann 2125550100]", tab(blocker, 0).toString());
        assertFalse(db.isBlacklisted("2125550200"));

        ((TabLayout) blocker.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[2125550300 2125550300, Bob 2125550200]", tab(blocker, 1).toString());
        // Log rows hide the per-row remove button, so logs are cleared only through the corner
        // button.
        assertEquals(View.GONE, rows(blocker, 1).getChildAt(0).findViewById(R.id.tv_remove).getVisibility());
        blocker.findViewById(R.id.iv_function).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove all", confirm.getTitleView().getText().toString());
        // Confirming on the logs tab empties only the logs, and Ann stays on the blacklist.
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("[]", tab(blocker, 1).toString());
        assertEquals("[Ann 2125550100]", tab(blocker, 0).toString());
    }

    @Test
    public void tabItemOneOpensTheLogsWithTheirButton() throws Exception {
        BlockerDatabase.getInstance(RuntimeEnvironment.getApplication()).addBlockLog("2125550300", "Eve", 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallBlockerActivity.class)
                .putExtra(CallBlockerActivity.EXTRA_TAB_ITEM, 1);
        CallBlockerActivity blocker = Robolectric.buildActivity(CallBlockerActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) blocker.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(1, ((TabLayout) blocker.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        blocker.findViewById(R.id.iv_function).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove all", confirm.getTitleView().getText().toString());
        // Cancelling keeps the log, so the corner button on this page clears nothing without
        // confirmation.
        confirm.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("[Eve 2125550300]", tab(blocker, 1).toString());
        AppHost.screenshot(blocker, "blocker_logs");
    }

    @Test
    public void databaseKeepsOneEntryPerNumberAndListsNewestFirst() {
        BlockerDatabase db = BlockerDatabase.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(db.addBlacklist("2125550100", "Ann"));
        // Adding a number already on the list returns false and keeps the first name.
        assertFalse(db.addBlacklist("2125550100", "Other"));
        assertTrue(db.addBlacklist("2125550200", "Bob"));
        assertEquals("Bob", db.getBlacklist().get(0).name);
        assertEquals("Ann", db.getBlacklist().get(1).name);
        // The formatted (212) 555-0100 matches the stored 2125550100.
        assertTrue(db.isBlacklisted("(212) 555-0100"));
        assertFalse(db.isBlacklisted("2125550300"));
        db.removeBlacklist("2125550100");
        assertFalse(db.isBlacklisted("2125550100"));
        db.addBlockLog("1", "a", 1000);
        db.addBlockLog("2", "b", 3000);
        db.addBlockLog("3", "c", 2000);
        // Logs are listed newest time first; of the two at 3000, d, added later, comes before b,
        // which gives dbca.
        db.addBlockLog("4", "d", 3000);
        StringBuilder order = new StringBuilder();
        for (BlockerDatabase.Entry e : db.getBlockLogs()) {
            order.append(e.name);
        }
        assertEquals("dbca", order.toString());
    }
}
