/*
 * Drives the settings screen for the caller features: six switches, a caller ID position picker
 * and a country picker. onCreate loads the stored values into the switches before attaching
 * listeners, so restoring state does not fire onCheckedChanged. Tapping a row flips its switch.
 * onCheckedChanged then saves the value, asks for runtime permissions where a feature needs them,
 * and starts or stops PhoneStateService as caller ID and call blocker change. onResume refreshes
 * the summary texts and sets up a text-to-speech engine to record the announcer language.
 */
package mobile.number.locator.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.AdHelper;
import com.AdUnits;
import com.AnnouncerPreferences;
import com.AnnouncerState;
import com.CommonUtils;
import com.DimDialog;
import com.NotificationHelper;
import com.CountryCodeProvider;
import com.MaterialDialog;
import com.google.android.gms.ads.AdSize;
import com.kyleduo.switchbutton.SwitchButton;
import com.mobile.number.locator.phone.gps.map.R;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobile.number.locator.service.PhoneStateService;

public class SettingActivity extends BaseAnnounceActivity implements CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.iv_back)
    public ImageView mIvBack;
    /**
     * Both permissions are requested together before the announcer can be turned on.
     */
    public static String[] callPermissions = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG
    };
    @BindView(R.id.sw_call_announcer)
    public SwitchButton mSwCallerAnnouncer;
    @BindView(R.id.ll_call_announcer)
    public LinearLayout mLlCallerAnnouncer;
    @BindView(R.id.sw_caller_id)
    public SwitchButton mSwCallerId;
    @BindView(R.id.tv_caller_id_pos_info)
    public TextView mTvCallerIdPosInfo;
    @BindView(R.id.ll_caller_id_pos)
    public LinearLayout mLlCallerIdPos;
    @BindView(R.id.sw_call_flash)
    public SwitchButton mSwCallFlash;
    @BindView(R.id.sw_shake_to_stop)
    public SwitchButton mSwShakeToStop;
    @BindView(R.id.sw_call_blocker)
    public SwitchButton mSwCallBlocker;
    @BindView(R.id.sw_notification)
    public SwitchButton mSwNotification;
    @BindView(R.id.tv_country_info)
    public TextView mTvCountryInfo;
    @BindView(R.id.ll_country)
    public LinearLayout mLlCountry;
    @BindView(R.id.adView)
    public LinearLayout mAdView;
    @BindView(R.id.view_dark_bg)
    public View mViewDarkBg;
    @BindView(R.id.ll_caller_id)
    public LinearLayout mLlCallerId;
    @BindView(R.id.ll_call_flashes)
    public LinearLayout mLlCallFlashes;
    @BindView(R.id.ll_shake_to_stop)
    public LinearLayout mLlShakeToStop;
    @BindView(R.id.ll_caller_blocker)
    public LinearLayout mLlCallerBlocker;
    @BindView(R.id.ll_show_notification)
    public LinearLayout mLlShowNotification;
    public CountryCodeProvider settings;
    /**
     * Index into the setting_position_content array. It is read from KEY_CALLER_ID_POSITION with 0
     * as the default and shown by updateInfoTexts.
     */
    public int callerIdPosition;
    public AnnouncerPreferences announcer;
    public DimDialog countryDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        ButterKnife.bind(this);

        settings = new CountryCodeProvider(this);
        callerIdPosition = settings.preferences.getInt("KEY_CALLER_ID_POSITION", 0);

        mIvBack.setOnClickListener(v -> {
            finish();
        });

        View[] backViews = new View[]{
                mLlCallerAnnouncer, mLlCallerBlocker, mLlCallerId, mLlCallerIdPos, mLlCallFlashes, mLlCountry, mLlShakeToStop, mLlShowNotification
        };
        // Every listed row gets the same translucent black ripple over a white base, so all rows
        // share one press effect.
        ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor("#32000000"));
        for (int i = 0; i < backViews.length; i++) {
            View backView = backViews[i];
            CommonUtils.setRippleBackground(backView, colorStateList, this, new ColorDrawable(Color.WHITE));
        }

        // Each switch is set before its listener is attached, so loading saved state doesn't save
        // values again or request permissions.
        mSwCallerId.setCheckedImmediately(settings.isCallerIdEnabled());
        mSwCallerId.setOnCheckedChangeListener(this);

        mSwCallBlocker.setCheckedImmediately(settings.isCallBlockerEnabled());
        mSwCallBlocker.setOnCheckedChangeListener(this);

        mSwNotification.setCheckedImmediately(settings.isNotificationEnabled());
        mSwNotification.setOnCheckedChangeListener(this);

        mSwShakeToStop.setCheckedImmediately(settings.isShakeToStopEnabled());
        mSwShakeToStop.setOnCheckedChangeListener(this);

        mSwCallFlash.setCheckedImmediately(settings.isCallFlashEnabled());
        mSwCallFlash.setOnCheckedChangeListener(this);

        announcer = new AnnouncerPreferences(this);
        mSwCallerAnnouncer.setCheckedImmediately(announcer.isAnnouncerEnabled());
        mSwCallerAnnouncer.setOnCheckedChangeListener(this);

        // Hidden at start; the country row shows it behind the country dialog.
        mViewDarkBg.setVisibility(View.INVISIBLE);
        AdHelper.loadBanner(this, R.id.adView, AdUnits.settingBanner, AdSize.MEDIUM_RECTANGLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateInfoTexts();
        // engineTts is used only to list the installed engines. It is created once and reused on
        // later resumes.
        if (engineTts == null) {
            engineTts = new TextToSpeech(SettingActivity.this, null);
        }
        List<TextToSpeech.EngineInfo> engineInfoList = engineTts.getEngines();
        // With no engines installed, no further setup happens. Otherwise the stored engine index
        // selects the engine, and a second TextToSpeech is bound to that engine's package.
        if (engineInfoList != null && engineInfoList.size() > 0) {
            final TextToSpeech.EngineInfo engineInfo = engineTts.getEngines().get(announcer.getEngineIndex());
            ArrayList<Locale> locales = new ArrayList<>();
            ArrayList<String> languageNames = new ArrayList<>();
            initListener = new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // Runs once the engine is ready. It loads the engine's languages into the two
                    // lists, then records the current language in the activity, in AnnouncerState
                    // and in the map_engine_language map keyed by engine index.
                    tts.setEngineByPackageName(engineInfo.name);
                    loadLanguages(locales, languageNames);
                    language = getLanguage();
                    AnnouncerState.language = getLanguage();
                    announcer.getMap("map_engine_language").put(announcer.getEngineIndex(), language);
                }
            };
            tts = new TextToSpeech(context, initListener, engineInfo.name);
        }
    }

    @OnClick({R.id.ll_caller_id_pos, R.id.ll_country,
            R.id.ll_call_announcer, R.id.ll_caller_id,
            R.id.ll_call_flashes, R.id.ll_shake_to_stop,
            R.id.ll_caller_blocker, R.id.ll_show_notification})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.ll_caller_id_pos:
                new MaterialDialog.Builder(this)
                        .title(R.string.setting_position_title)
                        .items(getResources().getTextArray(R.array.setting_position_content))
                        .itemsCallback((dialog, itemView, position, text) -> {
                            // The chosen index is saved with commit(), which writes synchronously.
                            // The label is then read back from the same array, so the stored
                            // position and the shown text stay in step.
                            callerIdPosition = position;
                            SharedPreferences.Editor editor = settings.preferences.edit();
                            editor.putInt("KEY_CALLER_ID_POSITION", position);
                            editor.commit();
                            updateInfoTexts();
                        }).show();
                break;
            case R.id.ll_country:
                // The dialog dims the window behind it, and mViewDarkBg is shown as well.
                countryDialog = new DimDialog(this, 2);
                countryDialog.show();
                countryDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                countryDialog.getWindow().setDimAmount(0.5f);
                mViewDarkBg.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_call_announcer:
                // Each remaining row toggles its switch, which goes through onCheckedChanged just
                // as tapping the switch itself would.
                mSwCallerAnnouncer.setChecked(!mSwCallerAnnouncer.isChecked());
                break;
            case R.id.ll_caller_id:
                mSwCallerId.setChecked(!mSwCallerId.isChecked());
                break;
            case R.id.ll_call_flashes:
                mSwCallFlash.setChecked(!mSwCallFlash.isChecked());
                break;
            case R.id.ll_shake_to_stop:
                mSwShakeToStop.setChecked(!mSwShakeToStop.isChecked());
                break;
            case R.id.ll_caller_blocker:
                mSwCallBlocker.setChecked(!mSwCallBlocker.isChecked());
                break;
            case R.id.ll_show_notification:
                mSwNotification.setChecked(!mSwNotification.isChecked());
                break;
        }
    }

    public final void updateInfoTexts() {
        String[] positions = getResources().getStringArray(R.array.setting_position_content);
        // Shows the label at callerIdPosition; for example, 0 gives the array's first entry.
        mTvCallerIdPosInfo.setText(positions[callerIdPosition]);

        // Shows the country as its name, a space, a plus sign and its code.
        mTvCountryInfo.setText(settings.getCountryName() + " +" + settings.getCountryCode());
    }

    public final void startPhoneService() {
        Intent phoneService = new Intent(getApplicationContext(), PhoneStateService.class);
        // From Android 8.0 the service must be started in the foreground. Below that, the app
        // posts the foreground notification itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(phoneService);
        } else {
            startService(phoneService);
            CommonUtils.showForegroundNotification(context, NotificationHelper.FOREGROUND_ID, getString(R.string.app_name), getString(R.string.foreground_content));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sw_call_announcer:
                if (isChecked) {
                    // The announcer stays on only once both contact and call log permissions are
                    // granted. On denial the preference is cleared and the switch is set back off.
                    AndPermission.with(context).runtime()
                            .permission(callPermissions)
                            .onGranted(listPerms -> {
                                announcer.setAnnouncerEnabled(true);
                                mSwCallerAnnouncer.setChecked(true);
                            })
                            .onDenied(listNoPerms -> {
                                announcer.setAnnouncerEnabled(false);
                                mSwCallerAnnouncer.setChecked(false);
                            })
                            .start();
                } else {
                    announcer.setAnnouncerEnabled(false);
                    mSwCallerAnnouncer.setChecked(false);
                }
                break;
            case R.id.sw_caller_id:
                if (isChecked) {
                    // Caller ID is saved under KEY_CALLER_ID, and the phone service is started to
                    // serve it.
                    SharedPreferences.Editor editor = settings.preferences.edit();
                    editor.putBoolean("KEY_CALLER_ID", true);
                    editor.commit();
                    startPhoneService();
                } else {
                    SharedPreferences.Editor editor = settings.preferences.edit();
                    editor.putBoolean("KEY_CALLER_ID", false);
                    editor.commit();
                    // PhoneStateService stops only when neither caller ID nor call blocker is
                    // enabled, so turning one off leaves it running for the other.
                    if (!settings.isCallerIdEnabled() && !settings.isCallBlockerEnabled()) {
                        stopService(new Intent(context, PhoneStateService.class));
                    }
                }
                break;
            case R.id.sw_call_flash:
                if (isChecked) {
                    // With the camera permission already held, flash is enabled at once; otherwise
                    // the permission is requested and flash is enabled only if it is granted.
                    if (AndPermission.hasPermissions(context, Manifest.permission.CAMERA)) {
                        settings.setCallFlashEnabled(true);
                    } else {
                        AndPermission.with(context).runtime()
                                .permission(new String[]{Manifest.permission.CAMERA})
                                .onGranted(listPerms -> settings.setCallFlashEnabled(true))
                                .onDenied(listNoPerms -> {
                                    // On denial the switch is turned back off. If the permission
                                    // has been denied permanently, a dialog offers the app's
                                    // system settings page; otherwise a toast says the permission
                                    // is needed.
                                    buttonView.setChecked(false);
                                    if (AndPermission.hasAlwaysDeniedPermission(context, Manifest.permission.CAMERA)) {
                                        MaterialDialog.Builder dialog = new MaterialDialog.Builder(SettingActivity.this);
                                        dialog.content(R.string.flash_perm_deny_ask);
                                        dialog.cancelable(false);
                                        dialog.negativeText(android.R.string.cancel);
                                        dialog.positiveText(R.string.flash_perm_enable);
                                        dialog.onPositive((shownDialog, which) ->
                                                AndPermission.with(context).runtime()
                                                        .setting().execute(546));
                                        dialog.show();
                                    } else {
                                        Toast.makeText(context, R.string.ask_camera_permission, Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .start();
                    }
                } else {
                    settings.setCallFlashEnabled(false);
                }
                break;
            case R.id.sw_shake_to_stop:
                if (isChecked) {
                    settings.setShakeToStopEnabled(true);
                } else {
                    settings.setShakeToStopEnabled(false);
                }
                break;
            case R.id.sw_call_blocker:
                if (isChecked) {
                    // Enabling the call blocker starts the phone service too, just as caller ID
                    // does.
                    settings.setCallBlockerEnabled(true);
                    startPhoneService();
                } else {
                    settings.setCallBlockerEnabled(false);
                    if (!settings.isCallerIdEnabled() && !settings.isCallBlockerEnabled()) {
                        stopService(new Intent(context, PhoneStateService.class));
                    }
                }
                break;
            case R.id.sw_notification:
                if (isChecked) {
                    settings.setNotificationEnabled(true);
                } else {
                    settings.setNotificationEnabled(false);
                    // Turning notifications off also asks NotificationHelper to cancel what this
                    // feature has posted.
                    NotificationHelper.cancel(SettingActivity.this);
                }
                break;
        }
    }
}
