/*
 * Shows the device's phone contacts, plus entries read from the SIM's ADN table, as an
 * alphabetical list with letter headers that a search box can filter. onCreate wires the back
 * button and starts an AsyncTask. onPreExecute binds the search field and the list and builds the
 * adapter. doInBackground reads both content providers into four parallel lists and turns them
 * into ContactInfo objects, each with a sort letter taken from the pinyin of the name.
 * onPostExecute sorts them, builds header and row items and attaches the adapter, and only after
 * that does the text watcher rebuild the list on each keystroke. Tapping a contact row opens
 * ContactDetailActivity with that row's number.
 */
package mobile.number.locator.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.AdConfig;
import com.AdHelper;
import com.ActivityStyler;
import com.BlockerUtils;
import com.ContactAdapter;
import com.ContactComparator;
import com.ContactInfo;
import com.ContactListItem;
import com.ItemClickListener;
import com.PinyinConverter;
import com.google.android.gms.ads.AdSize;
import com.mobile.number.locator.phone.gps.map.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactActivity extends AppCompatActivity{
    private ImageView backView;
    private EditText searchField;
    private RecyclerView contentList;
    private ContactAdapter adapter;
    /**
     * Latest search text, written by the watcher even before the adapter is attached.
     */
    private String query = "";

    /**
     * Parallel lists filled in doInBackground, one entry per provider row with a non-empty number;
     * index i in all four refers to the same row, and they are joined into ContactInfo objects by
     * that index.
     */
    private ArrayList<String> names = new ArrayList<String>();
    private ArrayList<String> numbers = new ArrayList<String>();
    private ArrayList<Long> contactIds = new ArrayList<Long>();
    private ArrayList<Long> photoIds = new ArrayList<Long>();

    /**
     * Header order for both header passes: the index k only walks forward through this array, so
     * headers appear in this order. Sort letters outside A to Z are turned into '#' in
     * doInBackground.
     */
    private Character[] letters = new Character[]{'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};

    /**
     * allContacts holds every loaded contact, sorted in onPostExecute; filteredContacts is rebuilt
     * from it on each keystroke and feeds the list while a search is active.
     */
    private ArrayList<ContactInfo> allContacts = new ArrayList<ContactInfo>();
    private ArrayList<ContactInfo> filteredContacts = new ArrayList<ContactInfo>();

    private PinyinConverter pinyinHelper;
    private ContactComparator comparator;

    /**
     * Column order matters: both cursors read index 0 as the name, 1 as the number, 2 as the photo
     * id and 3 as the contact id.
     */
    private static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Photo.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
    };

    /**
     * Rebuilds the visible list on every keystroke from allContacts; it does nothing until
     * onPostExecute has attached the adapter, as the background load fills allContacts until then.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            query = s.toString();
            if (contentList.getAdapter() != null) {
                filteredContacts.clear();
                // Names match case-insensitively as substrings, while numbers match only as raw
                // substrings, so the query "jo" finds "John", but the query "5550100" does not
                // find "555 0100" because of the space.
                if (!"".equals(query)) {
                    int total = allContacts.size();
                    for (int i = 0; i < total; i++) {
                        ContactInfo c =  allContacts.get(i);
                        if ((c.name != null && c.name.toLowerCase().contains(query.toLowerCase())) || (c.number != null && c.number.contains(query))) {
                            filteredContacts.add(c);
                        }
                    }
                } else {
                    // An empty query shows every contact again.
                    filteredContacts.addAll(allContacts);
                }
                // The header pass below emits a header only when a contact's letter is found at or
                // after index j, so it relies on this sort keeping equal letters together, in the
                // order of letters.
                Collections.sort(filteredContacts, comparator);
                List<ContactListItem> items = new ArrayList<ContactListItem>();
                ContactInfo contact;
                int j = 0;
                // Reset on every rebuild so the new list can carry its own "#" header.
                hasHashHeader = false;
                for (int i = 0; i < filteredContacts.size(); i++) {
                    contact = filteredContacts.get(i);
                    // sortLetter was built in doInBackground as a one-character string, either an
                    // uppercase A to Z letter or "#".
                    Character letter = contact.sortLetter.charAt(0);
                    String headerLetter = null;
                    // j only moves forward, so each letter header appears at most once and a
                    // letter earlier than j gets no header. A "#" contact emits a single "#"
                    // header, guarded by hasHashHeader. Example: letters A, A, C, # give headers
                    // A, C, #.
                    for (int k = j; k <=letters.length; k++) {
                        // The loop runs one step past the array (k == letters.length) so a '#'
                        // contact still reaches the '#' check after a Z header has set j to 26.
                        if (k != letters.length && letter == letters[k]) {
                            headerLetter = letters[k].toString();
                            j = k + 1;
                            break;
                        }
                        // A letter that does not equal letters[k] moves on to the next k; a letter
                        // with no match from j onward gets no header.
                        if (letter != '#' || i >= filteredContacts.size() || hasHashHeader) {
                            continue;
                        }
                        headerLetter = "#";
                        hasHashHeader = true;
                        break;
                    }
                    if (headerLetter != null) {
                        // type 1: letter header, type 2: contact row
                        ContactListItem header = new ContactListItem();
                        header.type = 1;
                        header.title = headerLetter;
                        items.add(header);
                    }
                    ContactListItem item = new ContactListItem();
                    item.type = 2;
                    item.contact = contact;
                    items.add(item);
                }
                // setItems swaps in the new rows, and notifyDataSetChanged redraws the list that
                // onPostExecute has already attached.
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private boolean hasHashHeader;

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contact);

        ActivityStyler.applyStatusBar(this);
        ActivityStyler.applyNavigationBar(this);

        backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        // onPreExecute runs on the main thread before the background work, so the views and the
        // adapter exist before any keystroke or click can reach them.
        new AsyncTask() {

            @Override
            protected void onPreExecute() {
                searchField = (EditText) findViewById(R.id.et_search);
                searchField.addTextChangedListener(searchWatcher);
                searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The search key only hides the keyboard, since filtering already runs on
                        // every keystroke; returning true consumes the action, and other actions
                        // return false so their default handling still happens.
                        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                            BlockerUtils.hideKeyboard(v);
                            return true;
                        }
                        return false;
                    }
                });

                contentList = (RecyclerView) findViewById(R.id.rv_content);
                LinearLayoutManager layoutManager = new LinearLayoutManager(ContactActivity.this, LinearLayoutManager.VERTICAL, false);
                contentList.setLayoutManager(layoutManager);
                adapter = new ContactAdapter(ContactActivity.this);
                // Row clicks go to itemClickListener, declared at the end of the class.
                adapter.itemClickListener = itemClickListener;
            }

            @Override
            protected Object doInBackground(Object[] params) {

                // comparator is created on the background thread but used later in onPostExecute
                // and in the watcher.
                pinyinHelper = PinyinConverter.getInstance();
                comparator = new ContactComparator();

                // Get Contacts
                Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, "sort_key COLLATE LOCALIZED ASC");
                // The provider sorts by sort_key, but the displayed order comes from comparator in
                // onPostExecute. Phone.CONTENT_URI returns one row per phone number, so a contact
                // with several numbers is added once per number, and rows with an empty or null
                // number are skipped.
                try {
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String number = cursor.getString(1);
                            if (!TextUtils.isEmpty(number)) {
                                String name = cursor.getString(0);
                                Long contactId = cursor.getLong(3);
                                Long photoId = cursor.getLong(2);

                                names.add(name);
                                numbers.add(number);
                                contactIds.add(contactId);
                                photoIds.add(photoId);
                            }
                        }
                    }
                } finally {
                    // Closing in finally releases the cursor even if reading a row throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Get ICC Contacts
                cursor = getContentResolver().query(Uri.parse("content://icc/adn"), PROJECTION, null, null, "sort_key COLLATE LOCALIZED ASC");
                // The SIM's ADN table is read with the same projection and sort; a null cursor
                // adds nothing, so the list still shows the phone's contacts.
                try {
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String number = cursor.getString(1);
                            if (!TextUtils.isEmpty(number)) {
                                String name = cursor.getString(0);
                                Long contactId = cursor.getLong(3);
                                Long photoId = cursor.getLong(2);

                                names.add(name);
                                numbers.add(number);
                                contactIds.add(contactId);
                                photoIds.add(photoId);
                            }
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Both lists are emptied before they are rebuilt from the parallel lists.
                allContacts.clear();
                filteredContacts.clear();
                for (int i = 0; i < names.size(); i++) {
                    String name = names.get(i);
                    String letter;
                    // A null or empty name gets "#". Otherwise the first character of the pinyin
                    // is uppercased and kept only if it is A to Z: a pinyin of "zhang" gives "Z",
                    // while one starting with "1" gives "#".
                    if (name == null || "".equals(name) || name.length() <= 0) {
                        letter = "#";
                    } else {
                        String pinyin = pinyinHelper.toPinyin(name);
                        if (pinyin == null || "".equals(pinyin) || pinyin.length() <= 0) {
                            letter = "#";
                        } else {
                            letter = pinyin.substring(0, 1).toUpperCase();
                            if (!letter.matches("[A-Z]")) {
                                letter = "#";
                            } else {
                                letter = letter.toUpperCase();
                            }
                        }
                    }
                    String number = numbers.get(i);
                    Long contactId = contactIds.get(i);
                    Long photoId = photoIds.get(i);
                    ContactInfo contact = new ContactInfo(name, number, contactId, photoId, letter);
                    allContacts.add(contact);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Sort names
                Collections.sort(allContacts, comparator);
                // Same header pass as in searchWatcher but over allContacts, so every contact is
                // listed until the user types.
                List<ContactListItem> items = new ArrayList<ContactListItem>();
                ContactInfo contact;
                int j = 0;
                hasHashHeader = false;
                for (int i = 0; i< allContacts.size();i++) {
                    contact = allContacts.get(i);
                    Character letter = contact.sortLetter.charAt(0);
                    String headerLetter = null;

                    for (int k = j; k <=letters.length; k++) {
                        if (k != letters.length && letter == letters[k]) {
                            headerLetter = letters[k].toString();
                            j = k + 1;
                            break;
                        }
                        if (letter != '#' || i >= allContacts.size() || hasHashHeader) {
                            continue;
                        }
                        headerLetter = "#";
                        hasHashHeader = true;
                        break;
                    }
                    if (headerLetter != null) {
                        ContactListItem header = new ContactListItem();
                        header.type = 1;
                        header.title = headerLetter;
                        items.add(header);
                    }
                    ContactListItem item = new ContactListItem();
                    item.type = 2;
                    item.contact = contact;
                    items.add(item);
                }
                adapter.setItems(items);
                // Attaching the adapter here opens the watcher's guard; text typed before this
                // point is stored in query but is not applied until the next change.
                contentList.setAdapter(adapter);
            }
        }.execute();

        // The banner is requested at once and does not wait for the contact load.
        AdHelper.showBanner(this, AdConfig.bannerId, AdSize.BANNER);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The analytics pause and resume calls are paired in onPause and onResume.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        MobclickAgent.onResume(this);
    }

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object data) {
            // Header rows carry no contact, so a tap on a header does nothing; a null number is
            // sent as an empty string.
            if (data != null) {
                ContactListItem item = (ContactListItem) data;
                if (item.contact != null) {
                    String number = item.contact.number;
                    if (number == null) {
                        number = "";
                    }
                    Intent intent = new Intent();
                    intent.setClass(ContactActivity.this, ContactDetailActivity.class);
                    // The key must match the one ContactDetailActivity reads in onCreate.
                    intent.putExtra("EXTRA_NUMBER", number);
                    startActivity(intent);
                }
            }
        }
    };
}
