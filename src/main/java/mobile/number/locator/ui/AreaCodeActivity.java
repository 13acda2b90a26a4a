/*
 * Shows the area codes for one international dial code in a searchable list, and loads them off
 * the main thread. onCreate reads the device's dial code and country, sets up the views and starts
 * a loader thread that runs loadRunnable; setDialingCode does the same for a code picked later.
 * For dial code 1 the loader looks up each number from 200 to 999; for any other code it makes one
 * country lookup. It fills allItems and posts refreshes through handler, and each refresh copies
 * the items matching searchText into filteredItems, the list the adapter shows. Typing in the
 * search box reruns the same filter on every change, and a spinner runs while a load is in
 * progress.
 */
package mobile.number.locator.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ActivityStyler;
import com.AdManager;
import com.AdUnitIds;
import com.AreaCodeAdapter;
import com.AreaCodeItem;
import com.BlockerUtils;
import com.CountryCodeProvider;
import com.DimDialog;
import com.PhoneRegionInfo;
import com.RegionCodeList;
import com.google.android.gms.ads.AdSize;
import com.mobile.number.locator.phone.gps.map.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AreaCodeActivity extends AppCompatActivity {

    // 返回按钮
    private ImageView backButton;
    /**
     * Spinner image, made visible and rotated by showLoading(true) and hidden again by
     * showLoading(false).
     */
    private ImageView loadingView;
    /**
     * Created once in onCreate, so the start and cancel calls in showLoading act on the same
     * animator.
     */
    private ObjectAnimator loadingAnimator;
    // 查询国家电话区号
    private LinearLayout codeLayout;
    /**
     * Header text in the form "<country> +<dial code>", for example "GB +44", rewritten by
     * onCreate and setDialingCode.
     */
    private TextView isdCodeText;
    // 关键字搜索
    private EditText searchEdit;

    // 区码列表
    private RecyclerView areaCodeList;
    /**
     * Shows filteredItems; its items field is set back to that same list before each notify.
     */
    AreaCodeAdapter adapter;
    /**
     * Every entry of the current load, appended on the loader thread; it is null before the first
     * load creates it and at the start of each load, and every main-thread filter checks it for
     * null before reading it.
     */
    List<AreaCodeItem> allItems;
    /**
     * What the list shows: allItems filtered by searchText. Only the watcher and the posted
     * refreshes change it, all on the main thread, and they mutate it in place because the adapter
     * was given this list.
     */
    ArrayList<AreaCodeItem> filteredItems;

    // 获取到的当前电话的区码
    private String dialCode;
    /**
     * Dial code digits without the "+", for example "44"; the loader parses it as an int and
     * removes its first occurrence from each prefix.
     */
    private String countryCode;

    /**
     * Current search text, where "" means no filter; each refresh reads it, so a load still in
     * progress keeps applying the search.
     */
    String searchText;

    /**
     * Country picker opened from the code row; each click builds a new one.
     */
    private DimDialog countryDialog;
    // 背景变黑
    private View darkOverlay;
    /**
     * Created in the constructor, which runs on the main thread, so runnables posted here from the
     * loader run on the main thread and may touch views.
     */
    private Handler handler;
    /**
     * Last loader started; onDestroy interrupts only this thread.
     */
    private Thread loadThread;
    private CountryCodeProvider telephonyHelper;
    private Runnable loadRunnable;

    /**
     * Size of the prefix list being walked, used as the bound of the inner loop.
     */
    private int entryCount;
    /**
     * Items added during the current load; it sets when the loader posts a partial refresh.
     */
    private int loadedCount;

    public AreaCodeActivity() {
        this.searchText = "";
        this.handler = new Handler();
        this.loadedCount = 0;
        // Filters again on every keystroke: a non-empty text keeps items whose code or name
        // contains it, case-sensitively, so "21" keeps the codes "212" and "121"; an empty text
        // shows all of allItems again. Keystrokes before the first load has created allItems
        // change nothing.
        this.searchWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchText = s.toString();
                if(allItems != null) {
                    if(!"".equals(searchText)) {
                        filteredItems.clear();
                        int size = allItems.size();
                        for (int i = 0; i < size; ++i) {
                            AreaCodeItem item = allItems.get(i);
                            if (item.code.contains(searchText) || item.name.contains(searchText)) {
                                filteredItems.add(item);
                            }
                        }
                        adapter.items = filteredItems;
                    } else {
                        int oldSize = filteredItems.size();
                        filteredItems.clear();
                        filteredItems.addAll(allItems);
                        adapter.items = filteredItems;
                        int newSize = filteredItems.size();
                        adapter.notifyItemRangeInserted(oldSize, newSize);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * Touches views, so it is only called on the main thread, from onCreate and from posted
     * runnables. While the spinner shows, the code row is disabled, so its click listener can't
     * open the picker in the middle of a load.
     */
    final void showLoading(boolean show) {
        int visibility;
        if(show) {
            codeLayout.setEnabled(false);
            loadingAnimator.start();
            visibility = View.VISIBLE;
        } else {
            codeLayout.setEnabled(true);
            loadingAnimator.cancel();
            visibility = View.INVISIBLE;
        }
        loadingView.setVisibility(visibility);
    }


    /**
     * Assigned in the constructor; it has no initializer here, so that assignment stands, and
     * onCreate registers it on the search box.
     */
    private TextWatcher searchWatcher;

    /**
     * The code must carry one leading character, which is dropped: "+44" becomes "44". An empty
     * string throws. Each call starts a fresh loader thread that reloads the list for the new
     * code, and keeps it in loadThread for onDestroy.
     */
    public final void setDialingCode(String code, String country) {
        dialCode = code.substring(1);
        this.countryCode = country;
        isdCodeText.setText(this.countryCode + " +" + dialCode);
        loadThread = new Thread(this.loadRunnable);
        loadThread.start();
    }

    /**
     * Set to true when the country picker opens; INVISIBLE, not GONE, keeps the overlay's layout
     * space.
     */
    public final void setDarkOverlayVisible(boolean visible) {

        int visibility = View.INVISIBLE;

        if (visible) {
            visibility = View.VISIBLE;
        }

        darkOverlay.setVisibility(visibility);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_area_code);
        ActivityStyler.applyStatusBar(this);
        ActivityStyler.applyWindowStyle(this);

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingView = findViewById(R.id.iv_loading);
        // Rotates 0 to 360 degrees every 2 s at constant speed, seamless until cancel().
        loadingAnimator = ObjectAnimator.ofFloat(loadingView, "rotation", 0.0f, 360.0f);
        loadingAnimator.setDuration(2000L);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimator.setRepeatMode(ValueAnimator.RESTART);

        codeLayout = findViewById(R.id.ll_code);
        codeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker for each click; the activity's own overlay is darkened along with
                // the window dim.
                countryDialog = new DimDialog(AreaCodeActivity.this, 4);
                // FLAG_DIM_BEHIND makes the 0.5 dim amount take effect.
                countryDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                countryDialog.getWindow().setDimAmount(0.5f);
                countryDialog.show();
                setDarkOverlayVisible(true);
            }
        });
        isdCodeText = findViewById(R.id.tv_isd_code);
        searchEdit = findViewById(R.id.et_search);
        // Attached before any load starts; until allItems exists the watcher only records the
        // text.
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Filtering already runs on each keystroke, so the search key only hides the
                // keyboard; returning false lets the default IME action handling go on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    BlockerUtils.hideKeyboard(v);
                }
                return false;
            }
        });
        // Created before the adapter, which receives this same list, so later in-place changes
        // reach the screen after a notify.
        filteredItems = new ArrayList<>();
        areaCodeList = findViewById(R.id.rv_area_code);
        areaCodeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new AreaCodeAdapter(this, filteredItems);
        areaCodeList.setAdapter(adapter);
        darkOverlay = findViewById(R.id.view_dark_bg);
        darkOverlay.setVisibility(View.INVISIBLE);

        telephonyHelper = new CountryCodeProvider(this);
        // Initial code from the device; the first loader parses it, and it stays shown until a
        // country is picked.
        dialCode = telephonyHelper.getDialCode(); // 获取电话区域号
        countryCode = telephonyHelper.getCountryIso(); // 获取国家代码
        isdCodeText.setText(countryCode + " +" + dialCode);
        // Hides the spinner and enables the code row before the first load posts
        // showLoading(true).
        showLoading(false);
        // Body of every loader thread: it rebuilds allItems from scratch for dialCode as it stands
        // when the thread runs, posts partial refreshes as it goes and ends with a refresh that
        // also hides the spinner.
        loadRunnable = new Runnable() {
            @Override
            public void run() {

                // clear
                allItems = null;

                // 判断区码列表是否已经加载分配
                if(allItems == null) {
                    //初始化加载信息
                    loadedCount = 0;
                    // The spinner is a view, so it is started through a posted runnable on the
                    // main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(true);
                        }
                    });
                    // Synchronized, as the refresh posts read it on the main thread while this
                    // thread appends.
                    allItems = Collections.synchronizedList(new ArrayList<AreaCodeItem>());
                    // Text that isn't a number makes this throw NumberFormatException, which ends
                    // the loader thread.
                    int dialCodeInt = Integer.parseInt(dialCode); // 区域电话号码
                    // 电话区号是1，觉得是美国、加拿大
                    if(dialCodeInt == 1) {
                        // 北美
                        for (int areaPrefix = 200; areaPrefix <= 999; ++areaPrefix) {
                            // onDestroy interrupts the loader, which then stops.
                            if (Thread.currentThread().isInterrupted()) {
                                return;
                            }
                            // Looks up one three-digit area prefix; a null result or a null list
                            // adds nothing and the loop moves on, for 800 lookups from 200 to 999.
                            PhoneRegionInfo regionInfo = BlockerUtils.getAreaCodeInfo(areaPrefix);
                            if (regionInfo != null) {
                                RegionCodeList regionCodeList = regionInfo.codeList;
                                if (regionCodeList != null) {
                                    entryCount = regionCodeList.size;
                                    for (int index = 0; index < entryCount; ++index) {
                                        String number = String.valueOf(regionCodeList.getPrefix(index));
                                        // Removes the first occurrence of the dial code's digits,
                                        // so prefix 1212 with dialCode "1" gives code "212". When
                                        // dialCode is plain digits, replaceFirst's regex matches
                                        // them literally.
                                        String code = number.replaceFirst(dialCode, "");
                                        String areaName = regionCodeList.getDescription(index);
                                        AreaCodeItem item = new AreaCodeItem(areaName, code);
                                        allItems.add(item);
                                        ++loadedCount;
                                        // Posts a partial refresh at item 350 and then at every
                                        // 1000th, so the list shows rows early and keeps growing;
                                        // 2500 items post at 350, 1000 and 2000, and the final
                                        // refresh shows all 2500.
                                        if(loadedCount == 350 || loadedCount % 1000 == 0) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Runs later on the main thread and copies allItems
                                                    // as it is then, which may hold more items than when
                                                    // it was posted.
                                                    if(allItems != null) {
                                                        if(!"".equals(searchText)) {
                                                            filteredItems.clear();
                                                            int size = allItems.size();
                                                            for (int i = 0; i < size; ++i) {
                                                                AreaCodeItem item = allItems.get(i);
                                                                if (item.code.contains(searchText) || item.name.contains(searchText)) {
                                                                    filteredItems.add(item);
                                                                }
                                                            }
                                                            adapter.items = filteredItems;
                                                        } else {
                                                            int oldSize = filteredItems.size();
                                                            filteredItems.clear();
                                                            filteredItems.addAll(allItems);
                                                            adapter.items = filteredItems;
                                                            int newSize = filteredItems.size();
                                                            adapter.notifyItemRangeInserted(oldSize, newSize);
                                                        }
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                        // Posted after every partial refresh, and the handler runs posts in order,
                        // so this one shows the full list and then stops the spinner.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(allItems != null) {
                                    if(!"".equals(searchText)) {
                                        filteredItems.clear();
                                        int size = allItems.size();
                                        for (int i = 0; i < size; ++i) {
                                            AreaCodeItem item = allItems.get(i);
                                            if (item.code.contains(searchText) || item.name.contains(searchText)) {
                                                filteredItems.add(item);
                                            }
                                        }
                                        adapter.items = filteredItems;
                                    } else {
                                        int oldSize = filteredItems.size();
                                        filteredItems.clear();
                                        filteredItems.addAll(allItems);
                                        adapter.items = filteredItems;
                                        int newSize = filteredItems.size();
                                        adapter.notifyItemRangeInserted(oldSize, newSize);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                                showLoading(false);
                            }
                        });
                    } else {
                        // 非北美
                        PhoneRegionInfo regionInfo = BlockerUtils.getCountryInfo(AreaCodeActivity.this, dialCodeInt);
                        if(regionInfo != null) {
                            RegionCodeList regionCodeList = regionInfo.codeList;
                            if(regionCodeList != null) {
                                entryCount = regionCodeList.size;
                                for (int index = 0; index < entryCount; ++index) {
                                    // Here the check runs once per entry, where the branch for
                                    // code 1 checks once per three-digit prefix.
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }
                                    String number = String.valueOf(regionCodeList.getPrefix(index));
                                    String code = number.replaceFirst(dialCode, "");
                                    String areaName = regionCodeList.getDescription(index);
                                    AreaCodeItem item = new AreaCodeItem(areaName, code);
                                    allItems.add(item);
                                    ++loadedCount;
                                    // Same refresh schedule as the branch for code 1: at 350 and
                                    // at every multiple of 1000.
                                    if(loadedCount == 350 || loadedCount % 1000 == 0) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(allItems != null) {
                                                    if(!"".equals(searchText)) {
                                                        filteredItems.clear();
                                                        int size = allItems.size();
                                                        for (int i = 0; i < size; ++i) {
                                                            AreaCodeItem item = allItems.get(i);
                                                            if (item.code.contains(searchText) || item.name.contains(searchText)) {
                                                                filteredItems.add(item);
                                                            }
                                                        }
                                                        adapter.items = filteredItems;
                                                    } else {
                                                        int oldSize = filteredItems.size();
                                                        filteredItems.clear();
                                                        filteredItems.addAll(allItems);
                                                        adapter.items = filteredItems;
                                                        int newSize = filteredItems.size();
                                                        adapter.notifyItemRangeInserted(oldSize, newSize);
                                                    }
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                            // Also reached when the country has no prefix list, which ends the
                            // load with an empty list and stops the spinner.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(allItems != null) {
                                        if(!"".equals(searchText)) {
                                            filteredItems.clear();
                                            int size = allItems.size();
                                            for (int i = 0; i < size; ++i) {
                                                AreaCodeItem item = allItems.get(i);
                                                if (item.code.contains(searchText) || item.name.contains(searchText)) {
                                                    filteredItems.add(item);
                                                }
                                            }
                                            adapter.items = filteredItems;
                                        } else {
                                            int oldSize = filteredItems.size();
                                            filteredItems.clear();
                                            filteredItems.addAll(allItems);
                                            adapter.items = filteredItems;
                                            int newSize = filteredItems.size();
                                            adapter.notifyItemRangeInserted(oldSize, newSize);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                    showLoading(false);
                                }
                            });
                        } else {
                            // --> 出现问题，默认为美国
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // An unknown dial code clears the list and stops the spinner,
                                    // then loads again with "+1"; setDialingCode turns that into
                                    // dial code 1, so the list for code 1 loads in its place.
                                    allItems = null;
                                    filteredItems.clear();
                                    adapter.items = filteredItems;
                                    adapter.notifyDataSetChanged();
                                    showLoading(false);
                                    setDialingCode("+1", "US");
                                }
                            });
                        }
                    }
                } else {
                    entryCount = allItems.size();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(allItems != null) {
                                if(!"".equals(searchText)) {
                                    filteredItems.clear();
                                    int size = allItems.size();
                                    for (int i = 0; i < size; ++i) {
                                        AreaCodeItem item = allItems.get(i);
                                        if (item.code.contains(searchText) || item.name.contains(searchText)) {
                                            filteredItems.add(item);
                                        }
                                    }
                                    adapter.items = filteredItems;
                                } else {
                                    int oldSize = filteredItems.size();
                                    filteredItems.clear();
                                    filteredItems.addAll(allItems);
                                    adapter.items = filteredItems;
                                    int newSize = filteredItems.size();
                                    adapter.notifyItemRangeInserted(oldSize, newSize);
                                }
                                adapter.notifyDataSetChanged();
                            }
                            showLoading(false);
                        }
                    });
                }
            }
        };
        // First loader, for the device's code; setDialingCode replaces loadThread with each later
        // loader.
        loadThread = new Thread( loadRunnable);
        loadThread.start();

        // Banner ad for this screen, requested once the loader is running.
        AdManager.showBanner(this, AdUnitIds.areaCodeBanner, AdSize.BANNER);
    }

    @Override
    protected void onDestroy() {
        // The loader started last, by onCreate or setDialingCode, is held here. It stops at its next
        // entry.
        this.loadThread.interrupt();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Umeng analytics pause, paired with MobclickAgent.onResume in onResume to track time on
        // this screen.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
