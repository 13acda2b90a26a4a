/*
 * Lets the user pick entries from the device call log and adds their numbers to the block list.
 * onCreate shows a progress dialog and starts LoadCallLogTask, which reads the call log on a
 * worker thread into callLogs and looks up each number's location through a cache. The task's
 * onPostExecute then binds callLogs to a CallLogAdapter and dismisses the dialog. isSelected reads
 * selectedCalls, and updateAddButton reduces it to one entry per number; the add button hands that
 * reduced list to BlockerUtils.blockCallLogs, signals BlockListManager and closes the screen.
 */
package mobile.number.locator.ui;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ActivityStyler;
import com.BlockListManager;
import com.BlockerUtils;
import com.CallLogAdapter;
import com.CallLogEntry;
import com.CountryCodeProvider;
import com.mobile.number.locator.phone.gps.map.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CallBlockerFromCallLogActivity extends AppCompatActivity {

    private ImageView backButton;
    private RecyclerView callLogList;
    private ProgressDialog loadingDialog;
    private TextView cancelButton;
    private TextView addButton;
    public ArrayList<CallLogEntry> callLogs;
    public ArrayList<CallLogEntry> selectedCalls;
    private CallLogAdapter adapter;
    private String countryCode;
    private ArrayList<CallLogEntry> uniqueSelectedCalls = new ArrayList<>();
    /**
     * Maps a number to its looked-up location, so repeated log rows from one number resolve it
     * only once. It is static but is recreated in every onCreate, so its entries last for one
     * load.
     */
    private static Map<String, String> locationCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_block_from_call_log);

        ActivityStyler.applyWindowStyle(this);
        ActivityStyler.applyStatusBar(this);

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        callLogList = (RecyclerView) findViewById(R.id.rv_call_log);
        callLogList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Shown before the load starts; it is dismissed by onPostExecute or by onDestroy,
        // whichever runs first.
        loadingDialog = ProgressDialog.show(this,
                getString(R.string.please_wait_for_a_moment),
                getString(R.string.loading));

        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addButton = (TextView) findViewById(R.id.tv_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks the deduplicated list rather than selectedCalls, so a number selected in
                // several log rows is added once.
                BlockerUtils.blockCallLogs(CallBlockerFromCallLogActivity.this, uniqueSelectedCalls);
                BlockListManager.getInstance().notifyBlockListChanged();
                finish();
            }
        });

        // These must exist before the task starts, because doInBackground clears and fills
        // callLogs and reads locationCache and countryCode.
        locationCache = new HashMap<>();
        callLogs = new ArrayList<>();
        selectedCalls = new ArrayList<>();
        countryCode = new CountryCodeProvider(CallBlockerFromCallLogActivity.this).getCountryCode();
        new LoadCallLogTask().execute();   // 异步加载当前已有通话记录

        // Runs with an empty selection here, so the button starts with a count of 0 and disabled.
        // It must come after addButton is looked up.
        updateAddButton();
    }

    @Override
    protected void onDestroy() {
        // Leaving while the log loads closes the dialog here. The later dismiss in onPostExecute
        // then does nothing.
        loadingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Reads the whole call log on a worker thread, in the provider's default sort order (newest
     * call first), and builds one CallLogEntry per row.
     */
    final class LoadCallLogTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Clearing first keeps a second run of the task from duplicating rows.
            callLogs.clear();
            String number;
            String name;
            String location;
            int type;
            long date;
            String imageUri;
            long photo_id;

            //Define content URI.
            Uri uri = CallLog.Calls.CONTENT_URI;
            // Query and loop the call log.
            Cursor cur = getContentResolver().query(uri, null, null, null,
                    CallLog.Calls.DEFAULT_SORT_ORDER);
            if (cur != null) {
                try {
                    while (cur.moveToNext()) {
                        name = cur.getString(cur.getColumnIndex(CallLog.Calls.CACHED_NAME));
                        number = cur.getString(cur.getColumnIndex(CallLog.Calls.NUMBER));
                        // A null number, as some phones store for a hidden caller, is read as empty.
                        if (number == null) {
                            number = "";
                        }
                        // Empty numbers get the undiscovered text and are neither looked up nor
                        // cached.
                        if (number.length() == 0) {
                            location = getString(R.string.undiscovered);
                        } else if (locationCache.containsKey(number)) {
                            location = locationCache.get(number);
                        } else {
                            location = BlockerUtils.getNumberLocation(CallBlockerFromCallLogActivity.this, number, countryCode);
                            locationCache.put(number, location);
                        }
                        type = cur.getInt(cur.getColumnIndex(CallLog.Calls.TYPE));
                        date = cur.getLong(cur.getColumnIndex(CallLog.Calls.DATE));
                        photo_id = cur.getLong(cur.getColumnIndex(CallLog.Calls.CACHED_PHOTO_ID));
                        // Only rows with a cached contact photo trigger the photo lookup by
                        // number; the others keep a null image.
                        if (photo_id > 0) {
                            imageUri = BlockerUtils.getPhotoUri(CallBlockerFromCallLogActivity.this, number);
                        } else {
                            imageUri = null;
                        }
                        CallLogEntry entry = new CallLogEntry(name, number, location, type, date, photo_id, imageUri);
                        callLogs.add(entry);
                    }
                } finally {
                    cur.close();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // The adapter is created only after the worker thread has finished filling callLogs,
            // so the list never reads it mid-fill.
            adapter = new CallLogAdapter(CallBlockerFromCallLogActivity.this, callLogs, 2);
            callLogList.setAdapter(adapter);
            loadingDialog.dismiss();
            super.onPostExecute(integer);
        }
    }

    /**
     * Membership test on selectedCalls, using CallLogEntry.equals through List.contains.
     */
    public final boolean isSelected(CallLogEntry c) {
        return selectedCalls.contains(c);
    }

    /**
     * Rebuilds uniqueSelectedCalls from selectedCalls, keeping the first entry for each number,
     * then shows that count on the add button. The button is enabled only when the count is above
     * zero. For selections with numbers A, B, A the list becomes A, B and the count is 2. The
     * nested scan grows with the square of the selection size.
     */
    public final void updateAddButton() {
        uniqueSelectedCalls.clear();
        for (int i = 0; i < selectedCalls.size(); i++) {
            boolean isAdd = true;
            for (int j = 0; j < uniqueSelectedCalls.size(); j++) {
                if (uniqueSelectedCalls.get(j).number
                        .equals(selectedCalls.get(i).number)) {
                    isAdd = false;
                    break;
                }
            }
            if (isAdd) {
                uniqueSelectedCalls.add(selectedCalls.get(i));
            }
        }

        int selectCount = uniqueSelectedCalls.size();
        // The count is inserted through the format placeholder in the blocker_create string.
        addButton.setText(String.format(getString(R.string.blocker_create), selectCount));
        if (selectCount > 0) {
            addButton.setEnabled(true);
        } else {
            addButton.setEnabled(false);
        }
    }
}
