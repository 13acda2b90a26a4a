/*
 * Shows the phone's call log, newest first. A background AsyncTask reads the log and builds a
 * CallLogEntry per call while a progress dialog is shown, then fills a RecyclerView through
 * CallLogAdapter. For each call it reads name, number, type, date and photo id, and looks up
 * location, country and area type with the country code from CountryCodeProvider. Locations are
 * cached per number. Tapping the head or more icon opens ContactDetailActivity with the number.
 * Tapping elsewhere in a row passes the number to BlockerUtils.handleNumberClick.
 */
package mobile.number.locator.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.AdHelper;
import com.AdUnits;
import com.CallLogAdapter;
import com.CallLogEntry;
import com.CallLogClickListener;
import com.BlockerUtils;
import com.CountryCodeProvider;
import com.ActivityStyler;
import com.google.android.gms.ads.AdSize;
import com.mobile.number.locator.phone.gps.map.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CallLogsActivity extends AppCompatActivity {
    private ImageView backButton;

    private RecyclerView callLogList;
    private CallLogAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Filled on the background thread and handed to the adapter only in onPostExecute.
     */
    private ArrayList<CallLogEntry> callLogs;
    private String countryCode;

    /**
     * Static, but replaced with an empty map on each onCreate, so cached locations last for one
     * load.
     */
    private static Map<String, String> locationCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_call_log);
        ActivityStyler.applyStatusBar(this);
        ActivityStyler.applyNavigationBar(this);
        backButton=(ImageView)findViewById(R.id.iv_back);

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        callLogList = (RecyclerView) findViewById(R.id.rv_call_log);
        callLogList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Shown before the task starts and dismissed when the task posts its result.
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait_for_a_moment), getString(R.string.loading));

        this.locationCache = new HashMap<>();
        this.callLogs = new ArrayList<>();
        // Read once on the main thread so the task reuses it for every row.
        this.countryCode = new CountryCodeProvider(this).getCountryCode();
        new LoadCallLogsTask().execute();

        AdHelper.loadBanner(this, AdUnits.callLogsBanner, AdSize.BANNER);
    }
    private CallLogClickListener itemClickListener = new CallLogClickListener() {
        @Override
        public void onItemClick(View view, CallLogEntry call) {
            // For taps elsewhere in the row, the number comes from the CallLogEntry stored as the
            // tag of that row's iv_more view, not from the call argument.
            if (view.getId() != R.id.iv_head && view.getId() != R.id.iv_more) {
                String number = ((CallLogEntry) view.findViewById(R.id.iv_more).getTag()).number;
                BlockerUtils.handleNumberClick(CallLogsActivity.this, number);
            } else {
                String number = call.number;
                Intent intent=new Intent();
                intent.setClass(CallLogsActivity.this, ContactDetailActivity.class);
                intent.putExtra("EXTRA_NUMBER", number);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Leaving while the log loads closes the dialog here. The later dismiss in onPostExecute
        // then does nothing.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Takes no input and always returns null; the result is the filled callLogs list.
     */
    final class LoadCallLogsTask extends AsyncTask<Integer, Integer, Integer> {


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Emptying the list first keeps a second run from adding duplicates.
            CallLogsActivity.this.callLogs.clear();
            // A null projection reads all columns; the sort order puts the newest call first.
            Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "date desc");
            // A null cursor leaves the list empty, so the screen shows no rows.
            if (cursor != null) {
                try {
                    while (true) {
                        if (!cursor.moveToNext()) {
                            break;
                        }
                        String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                        String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                        String location;
                        // A null number, as some phones store for a hidden caller, is read as empty.
                        if (number == null) {
                            number = "";
                        }
                        // An empty number skips the location lookup.
                        if (number.length() == 0) {
                            location = getString(R.string.undiscovered);
                        } else {
                            // A number called five times is looked up once; country and area type
                            // are not cached and are looked up per row.
                            if (locationCache.containsKey(number)) {
                                location = locationCache.get(number);
                            } else {
                                location = BlockerUtils.getLocation(CallLogsActivity.this, number, countryCode);
                                locationCache.put(number, location);
                            }
                        }
                        int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                        String country = BlockerUtils.getCountry(CallLogsActivity.this, number, countryCode);
                        String callAreaBigType = BlockerUtils.getAreaType(CallLogsActivity.this, number, countryCode);
                        long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                        // Read by its literal column name rather than a constant.
                        long photoID = cursor.getLong(cursor.getColumnIndex("photo_id"));

                        String photoUrl = null;
                        // The photo lookup is skipped when the id is zero or negative.
                        if (photoID > 0) {
                            photoUrl = BlockerUtils.getContactPhoto((Context) CallLogsActivity.this, number);
                        }

                        CallLogEntry call = new CallLogEntry(name, number, location, type, country, callAreaBigType, date, photoID, photoUrl);
                        CallLogsActivity.this.callLogs.add(call);

                    }
                } finally {
                    // Runs even if a lookup throws, so the cursor is always released.
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            adapter = new CallLogAdapter(CallLogsActivity.this, CallLogsActivity.this.callLogs, 1);
            callLogList.setAdapter(adapter);
            // Set after setAdapter; the adapter reads it when a row is clicked.
            adapter.clickListener = itemClickListener;
            progressDialog.dismiss();

            super.onPostExecute(result);
        }
    }
}
