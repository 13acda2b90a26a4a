/*
 * Shows a titleless dialog listing countries from CountryDbHelper through a cursor adapter, and
 * refilters the list as the search text changes. On a pick, it passes the country to the opening
 * activity according to type and then dismisses. The activity must be of the class that matches
 * type, since each branch casts it. Dismissing always releases the adapter's cursor and, for types
 * 2 to 4, hides the activity's dark overlay.
 */
package com;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.mobile.number.locator.phone.gps.map.R;

import mobile.number.locator.ui.AreaCodeActivity;
import mobile.number.locator.ui.CallerLocatorActivity;
import mobile.number.locator.ui.WelcomeActivity;
import mobile.number.locator.ui.activity.SettingActivity;

/**
 * The country picker: a searchable list of the countries of CountryDbHelper. The type says which
 * screen opened it and so what a pick does: 1 welcome, 2 settings, 3 caller locator, 4 area
 * codes. Screens 2 to 4 darken themselves while it shows; closing it brightens them again.
 */
public class DimDialog extends Dialog {
    private final Activity activity;
    private final int type;

    public DimDialog(Activity activity, int type) {
        super(activity);
        this.activity = activity;
        this.type = type;
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_country_dialog);
        CountryDbHelper countryDb = CountryDbHelper.getInstance(activity);
        // Empty search text becomes "%" patterns that match every row, so the list opens with all
        // countries ordered by name.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(activity, R.layout.item_country, countryDb.searchCountries(""),
                new String[]{"country_full", "isd_code"}, new int[]{R.id.tv_country_name, R.id.tv_country_code}, 0);
        ListView list = (ListView) findViewById(R.id.lv_country);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Cursor cursor = adapter.getCursor();
            // The adapter maps list rows one to one onto cursor rows, so moving the shared cursor
            // to the tapped position reads that country.
            cursor.moveToPosition(position);
            // "iso" is not displayed, but the query selects every column, so it is available here.
            pick(cursor.getString(cursor.getColumnIndexOrThrow("iso")), cursor.getString(cursor.getColumnIndexOrThrow("isd_code")),
                    cursor.getString(cursor.getColumnIndexOrThrow("country_full")));
        });
        ((EditText) findViewById(R.id.et_country_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // changeCursor closes the previous cursor; the text is trimmed, so " 44" matches
                // names containing "44" and dialling codes starting with "44".
                adapter.changeCursor(countryDb.searchCountries(s.toString().trim()));
            }
        });
        setOnDismissListener(dialog -> {
            // Closes the last search cursor once the dialog is gone.
            adapter.changeCursor(null);
            // The welcome screen (type 1) has no overlay to hide.
            if (type == 2) {
                ((SettingActivity) activity).mViewDarkBg.setVisibility(View.INVISIBLE);
            } else if (type == 3) {
                ((CallerLocatorActivity) activity).setDarkBackgroundVisible(false);
            } else if (type == 4) {
                ((AreaCodeActivity) activity).setDarkOverlayVisible(false);
            }
        });
    }

    /** Hands the picked country (e.g. "GB", "44", "United Kingdom") to the screen, then closes. */
    private void pick(String iso, String isd, String name) {
        // The welcome screen only keeps the ISO code and refreshes its display; nothing is saved
        // to the settings here.
        if (type == 1) {
            WelcomeActivity welcome = (WelcomeActivity) activity;
            welcome.countryIso = iso;
            welcome.showCountryInfo();
        } else if (type == 2) {
            SettingActivity setting = (SettingActivity) activity;
            // Storing all three values stops the settings getters from falling back to the SIM,
            // network or locale.
            setting.settings.setCountryIso(iso);
            setting.settings.setIsdCode(isd);
            setting.settings.setCountryName(name);
            setting.updateInfoTexts();
        } else if (type == 3) {
            CallerLocatorActivity locator = (CallerLocatorActivity) activity;
            // For example, "44" becomes "+44" and the label reads "United Kingdom +44".
            locator.countryCodePrefix = "+" + isd;
            locator.isdCodeView.setText(name + " " + locator.countryCodePrefix);
        } else if (type == 4) {
            ((AreaCodeActivity) activity).setDialingCode("+" + isd, iso);
        }
        // Dismissing runs the dismiss listener, which closes the cursor and brightens the screen
        // again.
        dismiss();
    }
}
