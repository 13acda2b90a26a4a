/*
 * Hosts two pages in a ViewPager with matching tabs, and a bottom-right function button whose
 * action follows the selected page: on page 0 it adds a number to the block list, and on page 1 it
 * clears the blocking log. Adding first asks for a source: the first two choices open the call-log
 * and contacts pickers, and the third opens an input dialog that saves through
 * BlockerUtils.addBlockedNumber and then refreshes BlockListManager. Clearing deletes every
 * BlockLog row after a confirmation and then refreshes BlockLogManager. EXTRA_TAB_ITEM in the
 * starting intent picks the page shown first.
 */
package mobile.number.locator.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ActivityStyler;
import com.AdManager;
import com.AdUnitIds;
import com.MaterialDialog;
import com.BlockListManager;
import com.BlockLogManager;
import com.BlockerDatabase;
import com.BlockerPagerAdapter;
import com.BlockerUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.ads.AdSize;
import com.mobile.number.locator.phone.gps.map.R;
import com.umeng.analytics.MobclickAgent;

public class CallBlockerActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Fields of the manual-entry dialog; they are looked up again each time that dialog opens, and
     * its Add button reads them.
     */
    EditText numberEdit;
    EditText nameEdit;

    private MaterialDialog sourceDialog;
    /**
     * Manual-entry dialog, closed by its Cancel and Add buttons.
     */
    MaterialDialog addDialog;

    TextView cancelText;
    TextView addText;

    private BlockerPagerAdapter pagerAdapter;
    private ImageView backButton;
    private ImageView functionButton;
    /**
     * Int extra naming the page to open, 0 when absent; it also decides which tab label starts
     * marked.
     */
    public static String EXTRA_TAB_ITEM = "TO_TAB_ITEM";

    /**
     * Swaps the icon and the click action to match the page; any position other than 0 or 1 leaves
     * the button as it was. It runs for page 0 in onCreate and on every page change.
     */
    private void updateFunctionButton(int position) {
        if (position == 0) {
            functionButton.setImageResource(R.drawable.selector_view_block_bttom_right_add);
            functionButton.setOnClickListener(addClickListener);
        } else if (position == 1) {
            functionButton.setImageResource(R.drawable.selector_view_block_bttom_right_delete);
            functionButton.setOnClickListener(clearLogsClickListener);
        }
    }

    /**
     * Handles the choices from R.array.blocker_from by position: 0 opens the call-log picker, 1
     * the contacts picker and 2 the manual-entry dialog, and any other index does nothing.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sourceDialog = new MaterialDialog.Builder(CallBlockerActivity.this)
                    .items(R.array.blocker_from)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(int position) {
                            switch (position) {
                                case 0:
                                    startActivity(new Intent(CallBlockerActivity.this, CallBlockerFromCallLogActivity.class));
                                    return;
                                case 1:
                                    startActivity(new Intent(CallBlockerActivity.this, CallBlockerFromContactActivity.class));
                                    return;
                                case 2:
                                    addDialog = new MaterialDialog.Builder(CallBlockerActivity.this)
                                            .inputLayout()
                                            .show();
                                    numberEdit = (EditText) addDialog.findViewById(R.id.et_number);
                                    numberEdit.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                                        }

                                        @Override
                                        public void afterTextChanged(Editable editable) {
                                            // Add is enabled only when the number has 3 or more
                                            // characters, so "12" keeps it greyed and "123"
                                            // enables it; the colours are opaque ARGB values for
                                            // the two states.
                                            if(editable.toString().length() < 3) {
                                                addText.setEnabled(false);
                                                addText.setTextColor(0xffe3e3e3);
                                            } else {
                                                addText.setEnabled(true);
                                                addText.setTextColor(0xff77de3f);
                                            }
                                        }
                                    });
                                    nameEdit = (EditText) addDialog.findViewById(R.id.et_name);
                                    cancelText = (TextView) addDialog.findViewById(R.id.tv_cancel);
                                    cancelText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            BlockerUtils.hideKeyboard(view);
                                            addDialog.dismiss();
                                        }
                                    });
                                    addText = (TextView) addDialog.findViewById(R.id.tv_add);
                                    addText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            BlockerUtils.hideKeyboard(view);
                                            String number = numberEdit.getText().toString();
                                            String name = nameEdit.getText().toString();
                                            // An empty name falls back to the number, so "5550100"
                                            // with no name is stored under the name "5550100"; the
                                            // number is passed exactly as typed.
                                            BlockerUtils.addBlockedNumber(CallBlockerActivity.this, number, name.length() == 0 ? number : name);
                                            // Refreshes the block list so that the new entry
                                            // appears.
                                            BlockListManager.getInstance().refresh();
                                            addDialog.dismiss();
                                        }
                                    });
                                    // Add starts disabled because the watcher only reacts to
                                    // edits, and none has reached it yet.
                                    addText.setEnabled(false);
                                    addText.setTextColor(0xffe3e3e3);
                                    return;
                                default:
                                    return;
                            }
                        }
                    })
                    .show();
        }
    };

    /**
     * Asks for confirmation first; only the positive button deletes anything.
     */
    private View.OnClickListener clearLogsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new MaterialDialog.Builder(CallBlockerActivity.this)
                    .title(R.string.remove_all)
                    .content(R.string.clear_all_blocking_logs)
                    .negativeText(R.string.undo)
                    .applyButtonStyle()
                    .positiveText(R.string.remove)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Removes every row of the BlockLog table, then refreshes the log
                            // manager so the log page stops showing those entries.
                            BlockerDatabase.getInstance(CallBlockerActivity.this).getReadableDatabase().execSQL("delete from BlockLog;");
                            BlockLogManager.getInstance().refresh();
                        }
                    })
                    .show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_block);
        ActivityStyler.applyStatusBar(this);
        ActivityStyler.applyWindowStyle(this);

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallBlockerActivity.this.finish();
            }
        });
        functionButton = (ImageView) findViewById(R.id.iv_function);
        // The button is set up for page 0 first; when another page opens, setCurrentItem below
        // updates it through the page listener.
        updateFunctionButton(0);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new BlockerPagerAdapter(CallBlockerActivity.this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                updateFunctionButton(position);
            }
        });

        // One background per tab, in page order; the loop below needs the adapter to have at least
        // these two pages, since getTabAt returns null past the last tab.
        final int[] tabIcons = new int[]{
                R.drawable.selector_view_block_tablayout_item_blacklist,
                R.drawable.selector_view_block_tablayout_item_logs
        };
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // setCurrentItem runs after the page listener is added, so the function button follows it,
        // and before setupWithViewPager, so the tabs are built with this page selected.
        int toTabItem = getIntent().getIntExtra(EXTRA_TAB_ITEM, 0);
        viewPager.setCurrentItem(toTabItem);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabIcons.length; i++) {

            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = LayoutInflater.from(CallBlockerActivity.this)
                    .inflate(R.layout.view_block_tablayout_item, null);
            TextView tabLabel = (TextView) tabView.findViewById(R.id.tv);
            tabLabel.setBackgroundResource(tabIcons[i]);
            tab.setCustomView(tabView);
            if (i == toTabItem) {
                // Focusable acts as the selected-state marker for the selector backgrounds. The
                // tab opened at start is marked.
                tabLabel.setFocusable(true);
            }
        }
        // Keeps the focusable marker on the selected tab's label only; selecting the same tab
        // again changes nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getCustomView() != null) {
                    tab.getCustomView().findViewById(R.id.tv).setFocusable(true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if(tab.getCustomView() != null) {
                    tab.getCustomView().findViewById(R.id.tv).setFocusable(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Banner ad for this screen, requested once the pages and tabs are set up.
        AdManager.showBanner(this, AdUnitIds.callBlockerBanner, AdSize.BANNER);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng analytics pause, paired with MobclickAgent.onResume to track time on this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
