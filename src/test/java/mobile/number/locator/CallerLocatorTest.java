/*
 * Exercises the number locator screen as a user would. open starts the local geocoding server,
 * builds the main screen, follows its locator tile and captures the map once its camera has
 * bounds. search fires the editor's search action and waits for the loading view to leave.
 * Assertions read the name, carrier and place text views, the latest toast, and the first map
 * marker together with the camera bounds. Tests cover malformed input, contact, national and
 * international lookups, geocoder and network failures, the saved country and the country picker,
 * and the call, add or edit, and block buttons.
 */
package mobile.number.locator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BlockerUtils;
import com.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mobile.number.locator.phone.gps.map.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import mobile.number.locator.ui.CallBlockerActivity;
import mobile.number.locator.ui.CallerLocatorActivity;
import mobile.number.locator.ui.MainActivity;

import static mobile.number.locator.AppHost.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallerLocatorTest {
    /**
     * Set only inside open, so it stays null until open runs. Tests that seed contacts must call
     * open first.
     */
    PhoneData phone;
    CallerLocatorActivity screen;
    GoogleMap map;

    /** Opens the locator from the main screen's tile and waits for the map to centre on the saved country. */
    void open() throws Exception {
        // GeoHost.start sets geocode.url before BlockerUtils.init runs, and PhoneData is installed
        // before the main screen is built.
        GeoHost.start();
        BlockerUtils.init(null);
        phone = PhoneData.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_locator).performClick();
        screen = AppHost.follow(main);
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frg_map)).getMapAsync(m -> map = m);
        await(() -> map != null && map.getCameraBounds() != null);
    }

    /** Types the number and presses search; waits until the spinner stops. */
    void search(String number) throws Exception {
        // Cleared so that a toast from an earlier search cannot satisfy this search's assertion. A
        // search that shows no toast then reads as null.
        ShadowToast.reset();
        EditText input = screen.findViewById(R.id.et_number);
        input.setText(number);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> screen.findViewById(R.id.ll_loading).getVisibility() != View.VISIBLE);
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Whether the marker and the camera's box both hold the point. */
    boolean shows(double lat, double lng) {
        // Only the first marker is read. The marker may be up to one degree off on each axis, but
        // the camera box must strictly contain the point. For example, a marker at 40.2, -74.5
        // passes for shows(40.71, -74.0) as long as the box spans that point.
        LatLng at = map.getMarkers().get(0).getPosition();
        LatLngBounds box = map.getCameraBounds();
        return Math.abs(at.latitude - lat) < 1 && Math.abs(at.longitude - lng) < 1 && box.southwest.latitude < lat
                && lat < box.northeast.latitude && box.southwest.longitude < lng && lng < box.northeast.longitude;
    }

    String marker() {
        return map.getMarkers().get(0).getTitle();
    }

    @Test
    public void looksUpTypedNumbers() throws Exception {
        open();
        // The expected toast depends only on length. Inputs longer than four characters (12+3456,
        // +12+34, 2125+551234) must report Invalid number, while 12 and +123 must report the
        // format message. The result card must stay hidden after each one.
        for (String bad : new String[]{"12", "+123", "12+3456", "+12+34", "2125+551234"}) {
            search(bad);
            assertEquals(bad, bad.length() > 4 ? "Invalid number" : "The number is not in the correct format",
                    ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, screen.findViewById(R.id.rl_banner_clicked).getVisibility());
        }
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "alice.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The contact is stored with +1 but searched without it. The search must still match it
        // and show its name and photo.
        phone.addContact("Alice", "+12125551234");
        phone.db.execSQL("update phones set photo_uri = ?", new Object[]{"file://" + photo});
        search("2125551234");
        assertEquals("Alice", text(R.id.tv_name));
        assertTrue(((ImageView) screen.findViewById(R.id.iv_head)).getDrawable() instanceof BitmapDrawable);
        assertEquals("United States - Unknown", text(R.id.tv_mobile));
        assertEquals("Location found", ShadowToast.getTextOfLatestToast());
        // The map is polled rather than read once, so the check waits until the marker and camera
        // hold the point.
        await(() -> shows(40.71, -74.0));
        assertTrue(marker().startsWith("New York"));
        assertEquals(marker(), text(R.id.tv_loc));
        // An international number that is not a contact shows itself as the name and resolves only
        // to country level, so the marker title is the country.
        search("+447912345678");
        assertEquals("+447912345678", text(R.id.tv_name));
        assertEquals("United Kingdom - O2", text(R.id.tv_mobile));
        assertEquals("United Kingdom", marker());
        // +999 matches no country, so both parts of the carrier line, the place and the toast all
        // report that nothing was found.
        search("+999123456");
        assertEquals("Unknown - Unknown", text(R.id.tv_mobile));
        assertEquals("Unknown", text(R.id.tv_loc));
        assertEquals("Cannot find the location of this number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placeUnknownToGeocoderOrNoNetwork() throws Exception {
        open();
        // This number's place text is known, but the geocoding server cannot resolve it, so the
        // marker falls back to the country.
        search("+12025551234");
        assertEquals("Unable to locate the position", ShadowToast.getTextOfLatestToast());
        assertEquals("Washington D.C.", text(R.id.tv_loc));
        assertEquals("United States", marker());
        // With no active network the place text still comes from the number, but the marker stays
        // at country level and the toast names the missing connection.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search("+14155551234");
        assertEquals("No network connection: the location cannot be shown on the map", ShadowToast.getTextOfLatestToast());
        assertEquals("San Francisco, CA", text(R.id.tv_loc));
        assertEquals("United States", marker());
    }

    @Test
    public void searchStillLocatesAfterAnotherLocatorCloses() throws Exception {
        open();
        // A second locator is built and destroyed before the first one searches. The first search
        // must still find the location, so nothing it relies on may be torn down with the other
        // screen.
        Robolectric.buildActivity(CallerLocatorActivity.class).setup().destroy();
        search("2125551234");
        assertEquals("Location found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedCountryAndPickerSetThePrefix() throws Exception {
        // The saved country is written before any screen exists. shows(54, -2) then checks that
        // the camera and marker hold that point, and the prefix label reads the saved name and
        // code.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("KEY_COUNTRY_ISO", "GB")
                .putString("KEY_ISD_CODE", "44").putString("KEY_COUNTRY_NAME", "United Kingdom").commit();
        open();
        assertEquals("United Kingdom", marker());
        assertTrue(shows(54, -2));
        assertEquals("United Kingdom +44", text(R.id.tv_isd_code));
        // The unprefixed number is read with the saved +44, so the carrier resolves.
        search("7912345678");
        assertEquals("United Kingdom - O2", text(R.id.tv_mobile));
        // Opening the picker darkens the background. Filtering to Germany leaves it as item 0, and
        // choosing it closes the picker and sets +49. Under that prefix, 30123456 must place in
        // Berlin with the dark background gone.
        screen.findViewById(R.id.rl_pulldown).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_dark_bg).getVisibility());
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.et_country_search)).setText("Germany");
        ListView list = picker.findViewById(R.id.lv_country);
        shadowOf(list).performItemClick(0);
        assertFalse(picker.isShowing());
        assertEquals("Germany +49", text(R.id.tv_isd_code));
        search("30123456");
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.view_dark_bg).getVisibility());
        assertEquals("Berlin", text(R.id.tv_loc).split(",")[0]);
    }

    @Test
    public void callSaveAndBlock() throws Exception {
        open();
        search("2125551234");
        // The call intent carries the number exactly as typed.
        screen.findViewById(R.id.iv_call).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals("tel:2125551234", call.getDataString());
        screen.findViewById(R.id.ll_add_edit).performClick();
        assertEquals(Intent.ACTION_INSERT, shadowOf(screen).getNextStartedActivity().getAction());
        // Once the number is saved and searched again, add or edit switches from insert to edit.
        phone.addContact("Bob", "2125551234");
        search("2125551234");
        screen.findViewById(R.id.ll_add_edit).performClick();
        assertEquals(Intent.ACTION_EDIT, shadowOf(screen).getNextStartedActivity().getAction());
        block("Robert");
        // A second block on the same number is refused with a toast instead of a dialog.
        screen.findViewById(R.id.ll_block).performClick();
        assertEquals("This number is already in the blacklist", ShadowToast.getTextOfLatestToast());
        search("+447912345678");
        // Blocking with an empty name must still list the number on the blocker screen.
        block("");
        List<String> listed = AppHost.texts(Robolectric.buildActivity(CallBlockerActivity.class).setup().get());
        assertTrue(listed.toString(), listed.containsAll(java.util.Arrays.asList("Robert", "2125551234", "+447912345678")));
    }

    /**
     * Types the given name, which may be empty, into the block dialog's input and presses the
     * positive button.
     */
    void block(String name) {
        screen.findViewById(R.id.ll_block).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }
}
