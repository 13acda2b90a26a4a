/*
 * Main menu: each tap records a destination and logs an analytics event, then either shows a
 * loaded interstitial ad or opens the destination at once. When an ad is shown, the interstitial
 * listener's onAdClosed callback, registered in onCreate, calls openPendingScreen later, so the
 * destination is remembered in a field between the tap and the ad closing. openPendingScreen bumps
 * actionCount, and that count decides which later taps get an ad. onCreate also starts
 * PhoneStateService when caller ID or the blocker is enabled, asks for the draw-over-apps
 * permission when caller ID is on, and sets up promotional dialog, card and banner ads.
 */
package mobile.number.locator.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.ActivityStyler;
import com.AdDialog;
import com.AdDialogActionListener;
import com.AdDialogCloseListener;
import com.AdInfo;
import com.AdLoadListener;
import com.AdLoader;
import com.AdManager;
import com.AdRequestConfig;
import com.AdUnitIds;
import com.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.BlockerUtils;
import com.CardPushClickListener;
import com.CountryCodeProvider;
import com.NotificationHelper;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.mobile.number.locator.phone.gps.map.R;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import mobile.lib.view.CardPushView;
import mobile.number.locator.service.PhoneStateService;
import mobile.number.locator.ui.activity.SettingActivity;

public class MainActivity extends AppCompatActivity {
    /**
     * The activity itself, set in onCreate; the anonymous dialog and permission callbacks use it
     * where this would refer to the callback object.
     */
    Context context;
    /**
     * Source of the caller-ID and call-blocker enabled flags, created once in onCreate.
     */
    private CountryCodeProvider stateHelper;
    /**
     * Destination code set by onClick and read by openPendingScreen: 0 settings, 1 locator, 2 call
     * flash, 3 contacts, 4 call logs, 5 area codes, 6 call blocker. It is a field because opening
     * can wait until an interstitial closes.
     */
    private int pendingAction;
    /**
     * Counts screens opened through openPendingScreen, not taps; a tap whose ad is still showing
     * has not been counted yet.
     */
    private int actionCount = 0;
    /**
     * Assigned only by the onAdLoaded callback set up in onCreate.
     */
    InterstitialAd interstitialAd;

    /**
     * A view id not listed below leaves pendingAction as it was, so the previous destination is
     * reused; the settings icon sets 0 and logs no event.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_locator:
                pendingAction = 1;
                MobclickAgent.onEvent(this, "main_click", "locator");
                break;

            case R.id.ll_flash:
                pendingAction = 2;
                MobclickAgent.onEvent(this, "main_click", "flash");
                break;

            case R.id.ll_contacts:
                pendingAction = 3;
                MobclickAgent.onEvent(this, "main_click", "contacts");
                break;

            case R.id.iv_setting:
                pendingAction = 0;
                break;

            case R.id.ll_call_logs:
                pendingAction = 4;
                MobclickAgent.onEvent(this, "main_click", "call_logs");
                break;

            case R.id.ll_area_codes:
                pendingAction = 5;
                MobclickAgent.onEvent(this, "main_click", "area_codes");
                break;

            case R.id.ll_call_blocker:
                pendingAction = 6;
                MobclickAgent.onEvent(this, "main_click", "call_blocker");
                break;
        }

        // A loaded interstitial is shown before some screens; the screen opens once the ad is closed
        // (interstitialAd stays null until onAdLoaded fires, hence the null check)
        boolean showInterstitialAd = false;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // Ads go only before the 1st, 2nd and 6th opened screen. For example, after two
            // screens actionCount is 2, so the third tap opens its screen directly even with an ad
            // loaded.
            switch (actionCount) {
                case 0:
                case 1:
                case 5:
                    showInterstitialAd = true;
                    break;
            }
        }

        // openPendingScreen is not called on this path; it runs from onAdClosed, and actionCount
        // grows only then.
        if (showInterstitialAd) {
            interstitialAd.show();
        } else {
            openPendingScreen();
        }
    }

    final void openPendingScreen() {
        // Counted before the destination is checked, so a contacts or call-log tap that ends in a
        // declined permission prompt still counts.
        actionCount++;
        switch (pendingAction) {
            case 1:
                startActivity(new Intent(MainActivity.this, CallerLocatorActivity.class));
                break;

            case 2:
                startActivity(new Intent(MainActivity.this, CallFlashActivity.class));
                break;

            case 3:
                // Without READ_CONTACTS a non-cancelable Yes/No dialog comes first. Yes starts the
                // runtime request; No does nothing, so the screen stays closed.
                if (!BlockerUtils.hasPermissions(this, new String[]{Manifest.permission.READ_CONTACTS})) {
                    new MaterialDialog.Builder(this)
                            .content(R.string.contact_perm_ask)
                            .disableCancel()
                            .negativeText(R.string.common_no)
                            .positiveText(R.string.common_yes)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public final void onClick(MaterialDialog dialog, DialogAction which) {
                                    AndPermission.with(context).runtime()
                                            .permission(Manifest.permission.READ_CONTACTS)
                                            .onGranted(new Action<List<String>>() {
                                                @Override
                                                public final void onAction(List<String> permissions) {
                                                    // Runs only after the system grant, so
                                                    // ContactActivity is never opened without the
                                                    // permission.
                                                    startActivity(new Intent(MainActivity.this, ContactActivity.class));
                                                }
                                            })
                                            .onDenied(new Action<List<String>>() {
                                                @Override
                                                public final void onAction(List<String> permissions) {
                                                    // True only while the user may still be asked again;
                                                    // after a final refusal no toast is shown and the
                                                    // tap does nothing.
                                                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_CONTACTS)) {
                                                        BlockerUtils.showToast(MainActivity.this, R.string.contact_perm_deny_ask);
                                                    }
                                                }
                                            }).start();
                                }
                            })
                            .show();
                } else {
                    startActivity(new Intent(MainActivity.this, ContactActivity.class));
                }
                break;

            case 4:
                // Same gate as the contacts case, here for READ_CALL_LOG before CallLogsActivity.
                if (!BlockerUtils.hasPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG})) {
                    new MaterialDialog.Builder(this)
                            .content(R.string.call_log_perm_ask)
                            .disableCancel()
                            .negativeText(R.string.common_no)
                            .positiveText(R.string.common_yes)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public final void onClick(MaterialDialog dialog, DialogAction which) {
                                    AndPermission.with(context).runtime()
                                            .permission(Manifest.permission.READ_CALL_LOG)
                                            .onGranted(new Action<List<String>>() {
                                                @Override
                                                public final void onAction(List<String> permissions) {
                                                    startActivity(new Intent(MainActivity.this, CallLogsActivity.class));
                                                }
                                            })
                                            .onDenied(new Action<List<String>>() {
                                                @Override
                                                public final void onAction(List<String> permissions) {
                                                    // Toast only while the system would still show the
                                                    // prompt again; a permanent refusal ends silently.
                                                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_CALL_LOG)) {
                                                        BlockerUtils.showToast(MainActivity.this, R.string.call_log_perm_deny_ask);
                                                    }
                                                }
                                            }).start();
                                }
                            })
                            .show();
                } else {
                    startActivity(new Intent(MainActivity.this, CallLogsActivity.class));
                }
                break;

            case 0:
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                break;

            case 5:
                startActivity(new Intent(MainActivity.this, AreaCodeActivity.class));
                break;

            case 6:
                startActivity(new Intent(MainActivity.this, CallBlockerActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStyler.applyStatusBar(this);
        ActivityStyler.applyNavigationBar(this);
        setContentView(R.layout.act_main);
        context = this;
        stateHelper = new CountryCodeProvider(this);

        // The service runs if either feature is on. From Android O a background start must use
        // startForegroundService, and the service then has to call startForeground promptly. Below
        // O the notification is posted here from the activity instead.
        if (stateHelper.isCallerIdEnabled() || stateHelper.isCallBlockerEnabled()) {
            Intent serviceIntent = new Intent(getApplicationContext(), PhoneStateService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
                NotificationHelper.show(context, getString(R.string.app_name), getString(R.string.foreground_msg));
            }
        }

        // Caller ID needs permission to draw over other apps. The dialog cannot be dismissed, so
        // the user must choose Ignore or OK.
        if (new CountryCodeProvider(this).isCallerIdEnabled() && !BlockerUtils.canDrawOverlays(this)) {
            new MaterialDialog.Builder(this)
                    .content(R.string.permission_grant_draw_content)
                    .disableCancel()
                    .negativeText(R.string.ignore)
                    .applyButtonStyle()
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog dialog, DialogAction which) {
                            // Choosing Ignore turns caller ID off rather than leaving it on
                            // without an overlay. It explains that to the user and tells listeners
                            // through the broadcast below.
                            new MaterialDialog.Builder(MainActivity.this)
                                    .content(R.string.permission_grant_draw_after_deny_dialog)
                                    .positiveText(R.string.fine)
                                    .show();
                            Intent intent = new Intent("called_id");
                            new CountryCodeProvider(context).setCallerIdEnabled(false);

                            // The service is stopped only when the blocker is off as well, because
                            // it also serves the blocker.
                            if (!stateHelper.isCallerIdEnabled() && !stateHelper.isCallBlockerEnabled()) {
                                stopService(new Intent(context, PhoneStateService.class));
                            }
                            // Receivers of the "called_id" action read call_id_flag; false
                            // announces caller ID is off.
                            intent.putExtra("call_id_flag", false);
                            sendBroadcast(intent);
                        }
                    })
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog dialog, DialogAction which) {
                            // The overlay settings screen exists from API 23, so on older versions
                            // OK only closes the dialog.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }
                        }
                    })
                    .show();
        }

        // The promotional dialog appears only when AdManager returns an ad and the activity is not
        // already finishing.
        final AdInfo adInfo = AdManager.fetch(this, new AdRequestConfig());
        if (adInfo != null) {
            AdDialog adDialog = new AdDialog(this);
            if (!isFinishing()) {
                adDialog.show();
                adDialog.iconView.setImageBitmap(adInfo.image);
                adDialog.titleView.setText(adInfo.title);
                adDialog.bodyView.setText(adInfo.text);
                adDialog.closeButton.setOnClickListener(new AdDialogCloseListener(adDialog));
                adDialog.actionButton.setOnClickListener(new AdDialogActionListener(adDialog, adInfo));
            }
        }

        // Loads the interstitial used by onClick. Closing it continues the deferred navigation
        // through openPendingScreen.
        AdLoader.load(this, AdUnitIds.INTERSTITIAL, new AdLoadListener() {

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                openPendingScreen();
            }
        });

        // The card container starts hidden and disabled, and is revealed only when a card ad is
        // available below.
        LinearLayout layout = (LinearLayout) findViewById(R.id.lyCp);
        layout.setVisibility(View.GONE);

        CardPushView myCp = (CardPushView) findViewById(R.id.cpView);
        myCp.setEnabled(false);
        myCp.setXmlLayout(1);

        AdInfo cpAdInfo = AdManager.fetch(this);
        if (cpAdInfo != null) {
            layout.setVisibility(View.VISIBLE);
            myCp.setEnabled(true);
            myCp.setIv(cpAdInfo.image);
            myCp.setTv(cpAdInfo.title);
            myCp.setClickListener(new CardPushClickListener(this, cpAdInfo));
        }
        AdLoader.load(this, AdUnitIds.BANNER, AdSize.MEDIUM_RECTANGLE);
    }

    @Override
    protected void onDestroy() {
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
        // Runs on every return to this screen, not just the first start.
        AdManager.refresh(this);
    }
}
