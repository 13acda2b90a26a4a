/*
 * Lets the user pick phone and SIM contacts, search them and add their numbers to the block list,
 * shown under alphabetical section headers. onCreate runs a single AsyncTask whose steps run in
 * order. onPreExecute wires the views on the UI thread. doInBackground reads both contact sources
 * into four index-aligned lists and turns them into ContactInfo records with a sort letter.
 * onPostExecute sorts the records and builds a header-and-row item list for ContactAdapter. Once
 * the adapter is attached, searchWatcher rebuilds the same kind of item list from a filtered copy
 * on each text change. updateAddButton reduces selectedContacts to one entry per number, and the
 * add button passes that list to BlockerUtils.blockContacts.
 */
package mobile.number.locator.ui;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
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

import com.ActivityStyler;
import com.BlockListManager;
import com.BlockerUtils;
import com.ContactAdapter;
import com.ContactComparator;
import com.ContactInfo;
import com.ContactListItem;
import com.PinyinConverter;
import com.mobile.number.locator.phone.gps.map.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobile.number.locator.ui.view.ContactTitleView;

public class CallBlockerFromContactActivity extends AppCompatActivity {

    private ImageView backButton;
    private EditText searchBox;
    /**
     * Latest text typed in the search box; an empty value means no filter.
     */
    private String searchText = "";
    private ContactComparator comparator;
    /**
     * Every loaded contact, in comparator order after onPostExecute; filtering never changes this
     * list.
     */
    public ArrayList<ContactInfo> contacts = new ArrayList<>();
    /**
     * Contacts matching searchText, rebuilt on every text change.
     */
    private ArrayList<ContactInfo> filteredContacts = new ArrayList<>();
    public ArrayList<ContactInfo> selectedContacts = new ArrayList<>();
    /**
     * Section letters in order. The header loops walk this array forward only, so each letter gets
     * at most one header per build.
     */
    private Character[] letters = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
            'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    ArrayList<ContactInfo> uniqueSelectedContacts = new ArrayList<>();

    private ContactTitleView titleView;
    private RecyclerView contentList;
    private TextView cancelButton;
    private TextView addButton;

    private ContactAdapter adapter;
    private PinyinConverter pinyinConverter;

    /**
     * Parallel lists: index i in each one refers to the same cursor row, so values must always be
     * appended to all four together.
     */
    private ArrayList<String> contactNames = new ArrayList<>();
    private ArrayList<String> contactNumbers = new ArrayList<>();
    private ArrayList<Long> contactIds = new ArrayList<>();
    private ArrayList<Long> photoIds = new ArrayList<>();
    /**
     * This order fixes the column indexes read below: 0 is the name, 1 the number, 2 the photo id
     * and 3 the contact id.
     */
    private static final String[] contactProjection = new String[]{
            Phone.DISPLAY_NAME,
            Phone.NUMBER,
            Phone.PHOTO_ID,
            Phone.CONTACT_ID,
    };

    /**
     * Set once a "#" header has been added in the current build, so all "#" contacts share a
     * single header.
     */
    private boolean hasHashHeader;

    /**
     * The lint suppression covers the anonymous AsyncTask below, which keeps a reference to this
     * activity while it runs.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_block_from_contact);

        ActivityStyler.applyWindowStyle(this);
        ActivityStyler.applyStatusBar(this);

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // View setup runs on the UI thread before the background query starts, so the
                // views exist before any result arrives.
                searchBox = (EditText) findViewById(R.id.et_search);
                // searchWatcher is set by a field initializer, so it is already non-null when this
                // runs.
                searchBox.addTextChangedListener(searchWatcher);
                searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            BlockerUtils.hideKeyboard(v);
                            return true;
                        }
                        return false;
                    }
                });

                titleView = (ContactTitleView) findViewById(R.id.contact_title_view);
                titleView.setDataCallback(new ContactTitleView.DataCallback() {

                });

                contentList = (RecyclerView) findViewById(R.id.rv_content);
                contentList.setLayoutManager(new LinearLayoutManager(CallBlockerFromContactActivity.this,
                        LinearLayoutManager.VERTICAL, false));
                adapter = new ContactAdapter(CallBlockerFromContactActivity.this);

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
                        // Passes the list deduplicated by number, then tells BlockListManager the
                        // block list changed before closing.
                        BlockerUtils.blockContacts(CallBlockerFromContactActivity.this, uniqueSelectedContacts);
                        BlockListManager.getInstance().notifyBlockListChanged();
                        finish();
                    }
                });

                // Must come after the addButton lookup; with nothing selected yet it shows 0 and
                // disables the button.
                updateAddButton();
            }

            @Override
            protected Void doInBackground(Void... params) {
                pinyinConverter = PinyinConverter.getInstance();
                comparator = new ContactComparator();

                // Phone contacts
                Cursor c = getContentResolver().query(Phone.CONTENT_URI, contactProjection, null, null,
                        Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
                if (c != null) {
                    try {
                        while (c.moveToNext()) {
                            final String phone = c.getString(1);
                            // Rows without a number are skipped, so every kept contact has a
                            // non-empty number.
                            if (!TextUtils.isEmpty(phone)) {
                                contactNames.add(c.getString(0));
                                contactNumbers.add(phone);
                                contactIds.add(c.getLong(3));
                                photoIds.add(c.getLong(2));
                            }
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }

                // SIM contacts
                c = getContentResolver().query(Uri.parse("content://icc/adn"), contactProjection, null, null,
                        "sort_key" + " COLLATE LOCALIZED ASC");
                if (c != null) {
                    try {
                        while (c.moveToNext()) {
                            final String phone = c.getString(1);
                            if (!TextUtils.isEmpty(phone)) {
                                contactNames.add(c.getString(0));
                                contactNumbers.add(phone);
                                contactIds.add(c.getLong(3));
                                photoIds.add(c.getLong(2));
                            }
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }

                // The selection is reset along with the lists, so selectedContacts never holds
                // entries from an earlier load.
                contacts.clear();
                filteredContacts.clear();
                selectedContacts.clear();
                for (int i = 0; i < contactNames.size(); i++) {
                    String name = contactNames.get(i);
                    // The section key is the first letter of the name's pinyin, upper-cased. For
                    // example, a name whose pinyin starts with "z" gets key "Z". A contact with no
                    // name, as on some SIMs, gets "#".
                    String key = TextUtils.isEmpty(name) ? "#" : pinyinConverter.toPinyin(name)
                            .substring(0, 1).toUpperCase();
                    String number = contactNumbers.get(i);
                    long id = contactIds.get(i);
                    long photoId = photoIds.get(i);
                    String sortLetter;
                    // Keys that are not a plain A to Z letter fall into "#". For example, a pinyin
                    // starting with "7" gives key "7", which fails this match.
                    if (key.matches("[A-Z]")) {
                        sortLetter = key.toUpperCase();
                    } else {
                        sortLetter = "#";
                    }

                    ContactInfo contactInfo = new ContactInfo(name, number, id,
                            photoId, sortLetter);
                    contacts.add(contactInfo);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Sorting runs on the UI thread after the worker has finished filling contacts.
                Collections.sort(contacts, comparator);

                List<ContactListItem> items = new ArrayList<>();
                int lastLetterIndex = 0;
                hasHashHeader = false;
                // Builds a type 1 header before the first contact of each letter and a type 3 row
                // for every contact. Each scan starts at lastLetterIndex, so headers appear only
                // when letters come in ascending order. With sort letters A, A, C: the first A
                // matches at j=0 and the next start becomes 1; the second A matches nothing; C
                // matches at j=2. The result is headers A and C.
                for (int i = 0; i < contacts.size(); i++) {
                    ContactInfo contactInfo = contacts.get(i);
                    Character letter = contactInfo.sortLetter.charAt(0);
                    for (int j = lastLetterIndex; j <= letters.length; j++) {
                        if (j != letters.length && letter == letters[j]) {
                            ContactListItem header = new ContactListItem();
                            header.type = 1; // section header
                            header.title = letters[j].toString();
                            items.add(header);
                            lastLetterIndex = j + 1;
                            break;
                        }
                        // A "#" contact adds its header on the first pass of the scan, whatever
                        // lastLetterIndex is, and only once per build.
                        if (letter == '#' &&
                                i < contacts.size() && !hasHashHeader) {
                            ContactListItem header = new ContactListItem();
                            header.type = 1; // section header
                            header.title = "#";
                            items.add(header);
                            hasHashHeader = true;
                            break;
                        }
                    }
                    ContactListItem item = new ContactListItem();
                    item.type = 3; // contact row
                    item.contact = contactInfo;
                    items.add(item);
                }

                adapter.setItems(items);
                // Attaching the adapter also switches on filtering in searchWatcher, which checks
                // for an adapter first.
                contentList.setAdapter(adapter);
            }
        }.execute();
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            searchText = s.toString();
            // The lists are filled on the worker thread until onPostExecute attaches the adapter.
            if (contentList.getAdapter() != null) {
                filteredContacts.clear();
                // An empty search shows every contact.
                if ("".equals(searchText)) {
                    filteredContacts.addAll(contacts);
                } else {
                    int c = contacts.size();
                    for (int i = 0; i < c; i++) {
                        ContactInfo contact = contacts.get(i);
                        // Names match case-insensitively and numbers by plain substring; for
                        // example, a search for "13" keeps any contact whose number contains 13.
                        if ((contact.name != null &&
                                contact.name.toLowerCase()
                                        .contains(searchText.toLowerCase())) ||
                                (contact.number != null &&
                                        contact.number.contains(searchText))) {
                            filteredContacts.add(contact);
                        }
                    }
                }

                // The filtered list is sorted again so the header scan below sees the letters in
                // ascending order.
                Collections.sort(filteredContacts, comparator);

                // Uses the same header-building rule as onPostExecute, applied to the filtered
                // list.
                List<ContactListItem> items = new ArrayList<>();
                int lastLetterIndex = 0;
                hasHashHeader = false;
                for (int i = 0; i < filteredContacts.size(); i++) {
                    ContactInfo contactInfo = filteredContacts.get(i);
                    Character letter = contactInfo.sortLetter.charAt(0);
                    for (int j = lastLetterIndex; j <= letters.length; j++) {
                        if (j != letters.length && letter == letters[j]) {
                            ContactListItem header = new ContactListItem();
                            header.type = 1; // section header
                            header.title = letters[j].toString();
                            items.add(header);
                            lastLetterIndex = j + 1;
                            break;
                        }
                        if (letter == '#' &&
                                i < filteredContacts.size() && !hasHashHeader) {
                            ContactListItem header = new ContactListItem();
                            header.type = 1; // section header
                            header.title = "#";
                            items.add(header);
                            hasHashHeader = true;
                            break;
                        }
                    }
                    ContactListItem item = new ContactListItem();
                    item.type = 3; // contact row
                    item.contact = contactInfo;
                    items.add(item);
                }

                adapter.setItems(items);

                // Refreshes the already attached list after its items are replaced.
                adapter.notifyDataSetChanged();

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Membership test on selectedContacts, using ContactInfo.equals through List.contains.
     */
    public final boolean isSelected(ContactInfo c) {
        return selectedContacts.contains(c);
    }

    /**
     * Keeps the first selected contact for each number, so two contacts sharing a number count
     * once. The button shows that count and is enabled only when it is above zero; with numbers X,
     * Y, X selected it shows 2.
     */
    public final void updateAddButton() {
        uniqueSelectedContacts.clear();
        for (int i = 0; i < selectedContacts.size(); i++) {
            boolean isAdd = true;
            for (int j = 0; j < uniqueSelectedContacts.size(); j++) {
                if (uniqueSelectedContacts.get(j).number
                        .equals(selectedContacts.get(i).number)) {
                    isAdd = false;
                    break;
                }
            }
            if (isAdd) {
                uniqueSelectedContacts.add(selectedContacts.get(i));
            }
        }

        int selectCount = uniqueSelectedContacts.size();
        addButton.setText(String.format(getString(R.string.blocker_create), selectCount));
        if (selectCount > 0) {
            addButton.setEnabled(true);
        } else {
            addButton.setEnabled(false);
        }
    }
}
