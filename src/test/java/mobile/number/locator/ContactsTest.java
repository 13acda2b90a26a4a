/*
 * Covers the contacts list and the contact detail screen. open grants READ_CONTACTS, seeds five
 * contacts, follows the main screen's tile and waits for the last entry. shown types into the
 * search box and idles the main looper so the filter is applied before the text is read. tap
 * clicks the row with a matching name and follows the started screen, and detail also waits for
 * the map to get a marker. Tests check grouping and search, the detail buttons and the stored
 * blacklist, and a detail whose geocode request fails while another detail closes.
 */
package mobile.number.locator;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.BlockerDatabase;
import com.BlockerUtils;
import com.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.mobile.number.locator.phone.gps.map.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import mobile.number.locator.ui.ContactActivity;
import mobile.number.locator.ui.ContactDetailActivity;
import mobile.number.locator.ui.MainActivity;

import static mobile.number.locator.AppHost.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class ContactsTest {
    PhoneData phone = PhoneData.install();
    ContactActivity list;
    GoogleMap map;

    void open() throws Exception {
        AppHost.grant(Manifest.permission.READ_CONTACTS);
        // The names include a lower-case Latin name, a Han name, a name that is only digits and a
        // +44 number, so grouping and search meet each case.
        phone.addContact("Bob", "2125550300");
        phone.addContact("alice", "212 555 0400");
        phone.addContact("李四", "2125550500");
        phone.addContact("911", "911");
        phone.addContact("Ann", "+447912345678");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_contacts).performClick();
        list = AppHost.follow(main);
        // 911 sorts last under #, so its appearance means the whole list has loaded.
        await(() -> AppHost.texts(list).contains("911"));
    }

    String shown(String search) {
        ((EditText) list.findViewById(R.id.et_search)).setText(search);
        shadowOf(Looper.getMainLooper()).idle();
        return AppHost.texts(list).toString();
    }

    ContactDetailActivity tap(String name) {
        RecyclerView rows = list.findViewById(R.id.rv_content);
        // Only laid-out rows are checked. A name with no such row leads to no click.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.tv_name);
            if (text != null && name.equals(text.getText().toString())) {
                rows.getChildAt(i).performClick();
            }
        }
        return AppHost.follow(list);
    }

    ContactDetailActivity detail(String name) throws Exception {
        ContactDetailActivity d = tap(name);
        // Cleared first so the await cannot pass on the map of an earlier detail.
        map = null;
        ((SupportMapFragment) d.getSupportFragmentManager().findFragmentById(R.id.frg_map)).getMapAsync(m -> map = m);
        await(() -> map != null && !map.getMarkers().isEmpty());
        return d;
    }

    @Test
    public void detailKeepsOfflinePlaceWhileAnotherDetailCloses() throws Exception {
        GeoHost.start();
        // The URL set by GeoHost is kept so that the finally block can restore it and re-run init,
        // even if the body throws.
        String served = System.getProperty("geocode.url");
        phone.addContact("Dee", "2025550100");
        open();
        // A second detail, for 911, is already open. It is destroyed while the tested detail's
        // request is still pending.
        ActivityController<ContactDetailActivity> other = Robolectric.buildActivity(ContactDetailActivity.class,
                new Intent().putExtra("EXTRA_NUMBER", "911")).setup();
        ContactDetailActivity d;
        // A geocoder that holds the request until the other screen has closed, then drops the line.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("geocode.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            BlockerUtils.init(null);
            d = tap("Dee");
            other.destroy();
        } finally {
            System.setProperty("geocode.url", served);
            BlockerUtils.init(null);
        }
        // Once the request fails, the screen must stop loading, report that it cannot locate, and
        // keep the place derived from the number.
        await(() -> d.findViewById(R.id.ll_loading).getVisibility() != View.VISIBLE);
        assertEquals("Unable to locate the position", ShadowToast.getTextOfLatestToast());
        assertEquals("Washington D.C.", ((TextView) d.findViewById(R.id.tv_loc)).getText().toString());
    }

    void block(Activity d, String name) {
        d.findViewById(R.id.ll_block).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void listIsGroupedByLetterAndSearched() throws Exception {
        open();
        // Names group by first letter regardless of case. The Han name is filed under L and the
        // digit-only name under #.
        String all = "[Back, Contacts, A, alice, 212 555 0400, Ann, +447912345678, B, Bob, 2125550300,"
                + " L, 李四, 2125550500, #, 911, 911]";
        assertEquals(all, AppHost.texts(list).toString());
        // Search matches names regardless of case and matches substrings of the stored number. 91
        // hits both +447912345678 and 911, while 5550400 hits nothing because the number is stored
        // as 212 555 0400.
        assertEquals("[Back, Contacts, AL, A, alice, 212 555 0400]", shown("AL"));
        assertEquals("[Back, Contacts, 0500, L, 李四, 2125550500]", shown("0500"));
        assertEquals("[Back, Contacts, +44, A, Ann, +447912345678]", shown("+44"));
        assertEquals("[Back, Contacts, 91, A, Ann, +447912345678, #, 911, 911]", shown("91"));
        assertEquals("[Back, Contacts, 5550400]", shown("5550400"));
        assertEquals(all, shown(""));
    }

    @Test
    public void detailButtonsDoTheirJobs() throws Exception {
        GeoHost.start();
        BlockerUtils.init(null);
        open();
        ContactDetailActivity d = detail("Bob");
        assertEquals("[Back, 2125550300, Copy, Bob, United States - Unknown, New York, United States, Call, Edit, Block]",
                AppHost.texts(d).toString());
        assertEquals("Location found", ShadowToast.getTextOfLatestToast());
        assertTrue(map.getMarkers().get(0).getTitle().startsWith("New York"));
        d.findViewById(R.id.iv_copy).performClick();
        ClipboardManager clip = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("2125550300", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Number copied", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.iv_call).performClick();
        assertEquals("tel:2125550300", shadowOf(d).getNextStartedActivity().getDataString());
        d.findViewById(R.id.ll_add_edit).performClick();
        assertEquals(Intent.ACTION_EDIT, shadowOf(d).getNextStartedActivity().getAction());
        // The empty-name block is stored with its number as the name and without spaces
        // (2125550400). The blacklist lists this newer entry first.
        block(d, "Robert");
        block(detail("alice"), "");
        StringBuilder saved = new StringBuilder();
        for (BlockerDatabase.Entry e : BlockerDatabase.getInstance(d).getBlacklist()) {
            saved.append(e.name).append(' ').append(e.number).append(';');
        }
        assertEquals("2125550400 2125550400;Robert 2125550300;", saved.toString());
    }
}
