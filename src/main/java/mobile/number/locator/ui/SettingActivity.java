/*
 * Settings screen that shows the phone feature toggles, the caller ID position and the chosen
 * country, and saves changes to them through a shared CountryCodeProvider. onCreate finds the
 * views and sets each switch from its stored value. It then attaches this activity as the one
 * listener for all five switches, and onCheckedChanged writes each change back, choosing the
 * setting by view id. The caller ID and call blocker toggles share PhoneStateService: turning
 * either on starts it, and it is stopped only once both are off. onResume re-reads the stored
 * values into the two info rows, so updateInfoText relies on onCreate having found those views
 * first.
 */
package mobile.number.locator.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AdConfig;
import com.AdHelper;
import com.BlockerUtils;
import com.CountryCodeProvider;
import com.ActivityStyler;
import com.DimDialog;
import com.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.NotificationHelper;
import com.google.android.gms.ads.AdSize;
import com.kyleduo.switchbutton.SwitchButton;
import com.mobile.number.locator.phone.gps.map.R;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import mobile.number.locator.service.PhoneStateService;

/**
 * Feature settings page
 */
public class SettingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private ImageView backView;
    private LinearLayout callerIdPosLayout;
    private TextView callerIdPosInfoView;
    /**
     * Each switch's view id selects its own branch in onCheckedChanged.
     */
    private SwitchButton callerIdSwitch, callBlockerSwitch, notificationSwitch, shakeToStopSwitch, callFlashSwitch;
    private LinearLayout countryLayout;
    private View darkBgView;
    /**
     * Holds the country dialog created by the most recent click on the country row.
     */
    private DimDialog dialog;

    public TextView countryInfoView;

    public CountryCodeProvider settings;
    /**
     * Index into the setting_position_content array, read from settings in onCreate and replaced
     * by the choice made in the position dialog.
     */
    int callerIdPosition;

    /**
     * Set to this in onCreate, and used for the service intents and the permission calls.
     */
    Context context;

    /**
     * Fills both info rows from current state. The position text is the array entry at
     * callerIdPosition, so the stored index must lie within that array. The country row joins name
     * and ISD code, so India and 91 give "India +91".
     */
    final void updateInfoText() {
        String[] content = getResources().getStringArray(R.array.setting_position_content);
        callerIdPosInfoView.setText(content[callerIdPosition]);
        countryInfoView.setText(this.settings.getCountryName() + " +" + this.settings.getIsdCode());
    }

    /**
     * Starts the service that both caller ID and call blocker rely on. From Android 8 (O) it uses
     * startForegroundService, which obliges the service itself to go foreground. On older versions
     * it uses a plain startService, and the activity posts the foreground message itself.
     */
    private void startStateService() {
        Intent serviceIntent = new Intent(getApplicationContext(), PhoneStateService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
            NotificationHelper.showNotification(context,getString(R.string.app_name),getString(R.string.foreground_msg));
        }
    }

    /**
     * INVISIBLE hides the overlay but keeps its place in the layout; the country row's click
     * handler turns it on.
     */
    public final void setDarkBgVisible(boolean visible) {
        darkBgView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        // The id of the switch that changed picks the setting; any other id falls through without
        // effect.
        switch (buttonView.getId()) {
            case R.id.iv_caller_id:
                if (isChecked) {
                    this.settings.setCallerIdEnabled(true);
                    startStateService();
                } else {
                    this.settings.setCallerIdEnabled(false);
                    // The service is shared with the call blocker, so it keeps running while that
                    // feature is still enabled.
                    if (!this.settings.isCallerIdEnabled() && !this.settings.isCallBlockerEnabled()) {
                        Intent intent = new Intent(context, PhoneStateService.class);
                        stopService(intent);
                    }
                }
                break;

            case R.id.iv_call_blocker:
                if (isChecked) {
                    this.settings.setCallBlockerEnabled(true);
                    startStateService();
                } else {
                    this.settings.setCallBlockerEnabled(false);
                    // Mirror of the caller ID branch: the service stops only when caller ID is off
                    // as well.
                    if (!this.settings.isCallerIdEnabled() && !this.settings.isCallBlockerEnabled()) {
                        Intent intent = new Intent(context, PhoneStateService.class);
                        stopService(intent);
                    }
                }
                break;

            case R.id.iv_notification:
                if (isChecked) {
                    this.settings.setNotificationEnabled(true);
                } else {
                    this.settings.setNotificationEnabled(false);
                    // Turning notifications off also asks BlockerUtils to cancel the current one,
                    // not just to stop future ones.
                    BlockerUtils.cancelNotification(SettingActivity.this);
                }
                break;

            case R.id.iv_shake_to_stop:
                if (isChecked) {
                    this.settings.setShakeToStopEnabled(true);
                } else {
                    this.settings.setShakeToStopEnabled(false);
                }
                break;

            case R.id.iv_call_flash:
                if (isChecked) {
                    // Call flash needs the CAMERA permission. When it is already held the setting
                    // is saved at once; otherwise it is saved only after the runtime request is
                    // granted.
                    if (AndPermission.hasPermissions(context, Manifest.permission.CAMERA)) {
                        this.settings.setCallFlashEnabled(true);
                    } else {
                        AndPermission.with(context)
                                .runtime()
                                .permission(Manifest.permission.CAMERA)
                                .onGranted(new Action<List<String>>() {
                                    @Override
                                    public final void onAction(List<String> permissions) {
                                            SettingActivity.this.settings.setCallFlashEnabled(true);
                                    }
                                })
                                .onDenied(new Action<List<String>>() {
                                    @Override
                                    public final void onAction(List<String> permissions) {
                                        // Unchecking the switch re-enters onCheckedChanged with
                                        // isChecked false, which stores call flash as disabled, so
                                        // the switch and the saved value stay in step after a
                                        // denial.
                                        buttonView.setChecked(false);
                                        // Once the user has chosen never to be asked again, a
                                        // runtime request shows no prompt. So a non-cancelable
                                        // dialog offers to open the app's permission settings
                                        // instead. For an ordinary denial, a toast says why the
                                        // camera is needed.
                                        if (AndPermission.hasAlwaysDeniedPermission(SettingActivity.this.context, Manifest.permission.CAMERA)) {
                                            new MaterialDialog.Builder(SettingActivity.this)
                                                    .content(R.string.flash_perm_deny_ask)
                                                    .disableCancel()
                                                    .negativeText(android.R.string.cancel)
                                                    .positiveText(R.string.flash_perm_enable)
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public final void onClick(MaterialDialog dialog, DialogAction which) {
                                                            AndPermission.with(SettingActivity.this.context).runtime().setting().start();
                                                        }
                                                    })
                                                    .show();
                                        } else {
                                            Toast.makeText(SettingActivity.this.context, R.string.ask_camera_permission, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .start();
                    }
                } else {
                    this.settings.setCallFlashEnabled(false);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        context = this;
        ActivityStyler.applyStatusBar(this);
        ActivityStyler.applyWindowStyle(this);
        this.settings = new CountryCodeProvider(this);
        // Read once here; after that only the position dialog changes it.
        this.callerIdPosition = this.settings.getCallerIdPosition();

        backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });

        callerIdPosLayout = (LinearLayout) findViewById(R.id.ll_caller_id_pos);
        callerIdPosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                new MaterialDialog.Builder(SettingActivity.this)
                        .title(R.string.setting_position_title)
                        .items(R.array.setting_position_content)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public final void onSelection(int which) {
                                SettingActivity.this.callerIdPosition = which;
                                // The chosen index goes straight into the provider's preferences.
                                // commit saves synchronously, so the value is stored before
                                // updateInfoText redraws the row.
                                SharedPreferences.Editor editor = SettingActivity.this.settings.preferences.edit();
                                editor.putInt("KEY_CALLER_ID_POSITION", SettingActivity.this.callerIdPosition);
                                editor.commit();
                                SettingActivity.this.updateInfoText();
                            }
                        })
                        .show();
            }
        });
        callerIdPosInfoView = (TextView) findViewById(R.id.tv_caller_id_pos_info);

        callerIdSwitch = (SwitchButton) findViewById(R.id.iv_caller_id);
        // The stored state is applied before the listener is attached. That way, restoring it on
        // every launch doesn't run onCheckedChanged and start or stop the service.
        callerIdSwitch.setCheckedImmediately(this.settings.isCallerIdEnabled());
        callerIdSwitch.setOnCheckedChangeListener(this);

        callBlockerSwitch = (SwitchButton) findViewById(R.id.iv_call_blocker);
        callBlockerSwitch.setCheckedImmediately(this.settings.isCallBlockerEnabled());
        callBlockerSwitch.setOnCheckedChangeListener(this);

        notificationSwitch = (SwitchButton) findViewById(R.id.iv_notification);
        notificationSwitch.setCheckedImmediately(this.settings.isNotificationEnabled());
        notificationSwitch.setOnCheckedChangeListener(this);

        shakeToStopSwitch = (SwitchButton) findViewById(R.id.iv_shake_to_stop);
        shakeToStopSwitch.setCheckedImmediately(this.settings.isShakeToStopEnabled());
        shakeToStopSwitch.setOnCheckedChangeListener(this);

        callFlashSwitch = (SwitchButton) findViewById(R.id.iv_call_flash);
        callFlashSwitch.setCheckedImmediately(this.settings.isCallFlashEnabled());
        callFlashSwitch.setOnCheckedChangeListener(this);

        countryLayout = (LinearLayout) findViewById(R.id.ll_country);
        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A new dialog is created on each click. Dimming at half strength is added after
                // show, and the page's own dark overlay is made visible as well.
                SettingActivity.this.dialog = new DimDialog(SettingActivity.this, 2);
                SettingActivity.this.dialog.show();
                SettingActivity.this.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                SettingActivity.this.dialog.getWindow().setDimAmount(0.5f);
                SettingActivity.this.setDarkBgVisible(true);
            }
        });
        countryInfoView = (TextView) findViewById(R.id.tv_country_info);
        darkBgView = findViewById(R.id.view_dark_bg);
        // The overlay starts hidden until the country row is clicked.
        darkBgView.setVisibility(View.INVISIBLE);

        // Loads a medium-rectangle banner using the shared unit id from AdConfig.
        AdHelper.loadBannerAd(this, AdConfig.bannerUnitId, AdSize.MEDIUM_RECTANGLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Umeng analytics calls are paired across onPause and onResume so time on this page is
        // tracked.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so values saved while the page was paused appear when it
        // returns.
        updateInfoText();
        MobclickAgent.onResume(this);
    }
}
