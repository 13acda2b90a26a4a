/*
 * Robolectric tests for the area code screen opened from the main screen's tile. They check which
 * country's list loads from saved preferences, that the search box narrows the rows and clearing
 * it restores them, and that picking a country in the dialog reloads the list. open() must run
 * first, because every helper reads the screen field it sets. awaitList polls until the header
 * label, an enabled picker row and an expected row are all present.
 */
package mobile.number.locator;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.AreaCodeAdapter;
import com.AreaCodeItem;
import com.mobile.number.locator.phone.gps.map.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import mobile.number.locator.ui.AreaCodeActivity;
import mobile.number.locator.ui.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AreaCodeTest {
    AreaCodeActivity screen;

    void open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_area_codes).performClick();
        screen = AppHost.follow(main);
    }

    List<AreaCodeItem> rows() {
        // Reads the adapter's items directly, so sizes count the filtered data rather than the
        // rows laid out on screen.
        return ((AreaCodeAdapter) ((RecyclerView) screen.findViewById(R.id.rv_area_code)).getAdapter()).items;
    }

    /** Waits until the list for the label is loaded and holds the code with its place. */
    void awaitList(String label, String code, String place) throws Exception {
        // The wait also requires ll_code to be enabled, so no check runs while the picker row is
        // disabled.
        AppHost.await(() -> label.equals(((TextView) screen.findViewById(R.id.tv_isd_code)).getText().toString())
                && screen.findViewById(R.id.ll_code).isEnabled() && has(code, place));
    }

    boolean has(String code, String place) {
        for (AreaCodeItem item : rows()) {
            if (item.code.equals(code) && item.name.equals(place)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listsUsCodesAndFilters() throws Exception {
        open();
        awaitList("US +1", "212", "New York, NY");
        // all is the unfiltered size: typing 21 must drop rows, and clearing the search must bring
        // back exactly all of them.
        int all = rows().size();
        EditText search = screen.findViewById(R.id.et_search);
        search.setText("21");
        assertTrue(rows().size() < all);
        for (AreaCodeItem item : rows()) {
            // The "|" separator stops a match from spanning the end of the code and the start of
            // the name, so 212 with New York, NY passes on its code alone.
            assertTrue(item.code + item.name, (item.code + "|" + item.name).contains("21"));
        }
        search.setText("");
        assertEquals(all, rows().size());
    }

    @Test
    public void listsSavedCountryCodes() throws Exception {
        // commit writes synchronously, so the country the screen reads on open is already stored.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("KEY_COUNTRY_ISO", "GB")
                .putString("KEY_ISD_CODE", "44").commit();
        open();
        awaitList("GB +44", "20", "London");
        // The US row is gone, so the saved country replaces the default list rather than adding to
        // it.
        assertFalse(has("212", "New York, NY"));
    }

    @Test
    public void pickerReloadsListAndFallsBackToUs() throws Exception {
        open();
        awaitList("US +1", "212", "New York, NY");
        pick("Germany");
        awaitList("DE +49", "30", "Berlin");
        assertFalse(has("212", "New York, NY"));
        pick("Singapore");
        // After Singapore is picked, the expected header is US +1 with the US rows again: this is
        // the fallback the test's name checks.
        awaitList("US +1", "212", "New York, NY");
    }

    void pick(String country) {
        screen.findViewById(R.id.ll_code).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.et_country_search)).setText(country);
        // Item 0 is the first row left after the search filter, so the typed name must put the
        // wanted country first.
        shadowOf((ListView) picker.findViewById(R.id.lv_country)).performItemClick(0);
        // Picking a row must also close the dialog.
        assertFalse(picker.isShowing());
    }
}
