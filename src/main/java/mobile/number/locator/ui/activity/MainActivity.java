/*
 * Runs the app's main screen with two tabs and an exit flow built around a native ad. setUp may
 * first show a promo dialog, then wires the radio group so that checking a tab swaps the fragment,
 * starts the phone-state service, starts loading a native ad, prepares the app folder and local
 * JSON data, and builds a bottom sheet that holds the ad. Back presses open that sheet instead of
 * leaving while an ad is visible, and dismissing the sheet requests a fresh ad. The ad callback
 * and onBackPressed share the nativeAdView and adLoading fields.
 */
package mobile.number.locator.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.AdHelper;
import com.AdUnit;
import com.AdUnits;
import com.CallsPermissionCancelListener;
import com.CallsPermissionOkListener;
import com.CommonUtils;
import com.InterstitialAdManager;
import com.InterstitialCallback;
import com.NativeAdCallback;
import com.PromoCloseClickListener;
import com.PromoDialog;
import com.PromoDismissAction;
import com.PromoInfo;
import com.PromoInstallClickListener;
import com.PromoManager;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mobile.number.locator.phone.gps.map.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import mobile.number.locator.LocatorApp;
import mobile.number.locator.callscreen.bean.DataBean;
import mobile.number.locator.service.PhoneStateService;
import mobile.number.locator.ui.fragment.CoolCallsFragment;
import mobile.number.locator.ui.fragment.LocatorFragment;
import mobile.number.locator.ui.view.NativeAdViewGroup;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    public static List<Class> callFlashActivities = Arrays.asList(CallFlashActivity.class);
    public static List<AdUnit> nativeAdListeners = Arrays.asList(AdUnits.mainInterstitial);
    @BindView(R.id.rg)
    public RadioGroup mRg;
    /**
     * Kept as a field so onDestroy can dismiss it if it is still on screen.
     */
    public AlertDialog permissionDialog;
    public BottomSheetDialog bottomSheet;
    public NativeAdViewGroup nativeAdView;
    public TextView noAdTextView;
    /**
     * Set true when a native ad load fails and false when one is shown; while true, onBackPressed
     * skips the bottom sheet and leaves normally.
     */
    public boolean adLoading;

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_main;
    }

    @Override
    public void setUp() {
        // A non-null result means a promo is available. Its views are filled only after show(),
        // and only while the activity isn't finishing, because showing a dialog on a finishing
        // activity can fail.
        PromoInfo adInfo = PromoManager.loadPromo(this, 0, () -> PromoDismissAction.run(this), "", true);
        if (adInfo != null) {
            PromoDialog rateFiveStartsDialog = new PromoDialog(this);
            if (!isFinishing()) {
                rateFiveStartsDialog.show();
                rateFiveStartsDialog.iconView.setImageBitmap(adInfo.icon);
                rateFiveStartsDialog.titleView.setText(adInfo.title);
                rateFiveStartsDialog.descriptionView.setText(adInfo.description);
                rateFiveStartsDialog.closeButton.setOnClickListener(new PromoCloseClickListener(rateFiveStartsDialog));
                rateFiveStartsDialog.installButton.setOnClickListener(new PromoInstallClickListener(rateFiveStartsDialog, adInfo));
            }
        }

        // The listener is attached before the first child is clicked, so that click checks the
        // first tab and loads its fragment through onCheckedChanged.
        mRg.setOnCheckedChangeListener(this);
        mRg.getChildAt(0).performClick();

        // ContextCompat picks startForegroundService on Android 8.0 and later and plain
        // startService below that.
        ContextCompat.startForegroundService(this, new Intent(this, PhoneStateService.class));

        // Called before nativeAdView is assigned further down, so the callback's null check covers
        // a result that arrives before the sheet exists.
        loadNativeAd();

        try {
            File appDir = new File(LocatorApp.storagePath);
            CommonUtils.prepare(this, null, null);
            // keeps the media scanner out of the app folder
            File noMediaFile = new File(appDir, ".nomedia");
            if (!noMediaFile.exists()) {
                noMediaFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Placed in finally so the local data is parsed even when creating the marker file
            // throws.
            DataBean.parseFromLocalJson();
        }

        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(R.layout.dialog_bottom_sheet);
        // The sheet's own container is made transparent so only the inflated layout's background
        // shows; the null check covers a delegate that lacks that view.
        if (bottomSheet.getDelegate().findViewById(R.id.design_bottom_sheet) != null)
            bottomSheet.getDelegate().findViewById(R.id.design_bottom_sheet).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        bottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Each dismissal requests a new ad, so the next back press can show fresh content.
                loadNativeAd();
            }
        });
        nativeAdView = bottomSheet.findViewById(R.id.native_ad_template_view);
        noAdTextView = bottomSheet.findViewById(R.id.tv_ad_no);
        // Tapping the text inside the sheet finishes the activity, which completes the exit that
        // onBackPressed started.
        noAdTextView.setOnClickListener(v -> {
            finish();
        });

        // the calls permission prompt is only shown once, on Android 6.0 to 7.1
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // The flag defaults to true, so the first run shows the dialog. It is cleared
                // before the dialog is shown, so the prompt won't come back even if the dialog is
                // dismissed without a choice.
                boolean isFirst = CommonUtils.getBoolean(this, "isFirstCallsPermission", true);
                if (isFirst) {
                    CommonUtils.putBoolean(this, "isFirstCallsPermission", false);
                    permissionDialog = new AlertDialog.Builder(MainActivity.this)
                            .setTitle(R.string.permissions_required)
                            .setMessage(R.string.please_turn_on_calls_permission)
                            .setPositiveButton(android.R.string.ok, new CallsPermissionOkListener(this))
                            .setNegativeButton(android.R.string.cancel, new CallsPermissionCancelListener(this)).create();
                    permissionDialog.show();
                }
            } else {
                // On 8.0 and later both first-run flags are cleared, so this prompt and the one
                // keyed for the permission dialog are treated as already handled.
                CommonUtils.putBoolean(this, "isFirstCallsPermission", false);
                CommonUtils.putBoolean(this, "isFirstCallsPermissionOnPermissionDialog", false);
            }
        } else {
            // Below 6.0 the flags are cleared the same way.
            CommonUtils.putBoolean(this, "isFirstCallsPermission", false);
            CommonUtils.putBoolean(this, "isFirstCallsPermissionOnPermissionDialog", false);
        }
    }

    /**
     * Requests one native ad for the exit sheet with video starting muted and the ad-choices badge
     * top right. The result arrives later through the callback, which fills nativeAdView and makes
     * it visible.
     */
    public final void loadNativeAd() {
        AdUnit adSource = AdUnits.exitNative;
        NativeAdCallback listener = new NativeAdCallback() {
            @Override
            public void onAdFailed() {
                adLoading = true;
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLoaded(UnifiedNativeAd ad) {
                if (nativeAdView != null) {
                    nativeAdView.setNativeAd(ad);
                    nativeAdView.setVisibility(View.VISIBLE);
                    adLoading = false;
                }
            }
        };
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build();
        AdHelper.loadNativeAd(LocatorApp.appContext, adSource, adOptions, 1, listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The sheet is shown only when it isn't already up, an ad view is visible and the last
        // load didn't fail; in every other case back behaves as usual.
        if (!bottomSheet.isShowing() && nativeAdView.getVisibility() == View.VISIBLE && !adLoading) {
            bottomSheet.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each check logs a tab event and replaces the container with a new fragment instance; ids
        // other than the two tabs are ignored.
        switch (checkedId) {
            case R.id.rb_cool_calls:
                MobclickAgent.onEvent(context, "cool_calls_tab_display");
                replaceFragment(R.id.fragment, new CoolCallsFragment());
                break;
            case R.id.rb_locator:
                MobclickAgent.onEvent(context, "locator_tab_display");
                replaceFragment(R.id.fragment, new LocatorFragment());
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing the dialogs before destruction keeps them from leaking the activity's window.
        if (permissionDialog != null && permissionDialog.isShowing()) permissionDialog.dismiss();
        if (bottomSheet != null && bottomSheet.isShowing()) bottomSheet.dismiss();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick({R.id.iv_setting})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_setting:
                MobclickAgent.onEvent(this, "main_click", "settings");
                // The settings screen opens from the interstitial's completion callback, so
                // navigation waits until the ad flow finishes.
                InterstitialAdManager.getInstance().show(MainActivity.this, AdUnits.mainInterstitial, new InterstitialCallback() {
                    @Override
                    public void onComplete() {
                        startActivity(new Intent(MainActivity.this, NewSettingActivity.class));
                    }
                });
                break;
        }
    }
}
