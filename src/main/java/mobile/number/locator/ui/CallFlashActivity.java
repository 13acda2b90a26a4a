/*
 * Settings screen for flashing the camera light on incoming calls. Two switches save the
 * call-flash and shake-to-stop flags through a CountryCodeProvider settings object, and a seek bar
 * picks the blink interval. A card starts or stops a flash test. Turning the flash on and starting
 * a test both go through requestCameraPermission, which runs the action at once when the camera
 * permission is held and otherwise only after it is granted. The testing flag and flashTester are
 * shared by the card, the seek bar and onPause, and all three change them only through
 * setFlashTesting.
 */
package mobile.number.locator.ui;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.AdHelper;
import com.InterstitialCallback;
import com.AdFreeChecker;
import com.AdUnits;
import com.TouchFeedbackListener;
import com.BlockerUtils;
import com.FlashBlinker;
import com.CountryCodeProvider;
import com.ActivityStyler;
import com.afollestad.materialdialogs.DialogAction;
import com.MaterialDialog;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.kyleduo.switchbutton.SwitchButton;
import com.mobile.number.locator.phone.gps.map.R;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class CallFlashActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Package-private because the permission-denied callback reverts it.
     */
    SwitchButton flashSwitch;
    private SwitchButton shakeSwitch;
    private SeekBar frequencySeekBar;
    private TextView frequencyText;
    private CardView testCard;
    private TextView testText;
    CountryCodeProvider settings;

    /**
     * Interval in steps of 50 ms, kept between seek bar progress plus 4; 4 to 16 covers 200 to 800
     * ms.
     */
    private int frequency;
    private ImageView backButton;

    /**
     * At most one blinker is kept; setFlashTesting stops the old one before replacing or dropping
     * it.
     */
    private FlashBlinker flashTester;
    /**
     * Decides whether a click on the test card starts a test or stops one.
     */
    private boolean testing;

    InterstitialAd interstitialAd;

    /**
     * The activity itself, used inside the dialog callbacks where this is the anonymous class.
     */
    Context context;

    // mode 1 enables the call flash, mode 2 starts the flash test
    private void requestCameraPermission(final int mode) {
        // With the permission already held, the chosen action runs on this call; otherwise it
        // waits for the onGranted callback.
        if (!BlockerUtils.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            AndPermission.with(this).runtime().permission(Manifest.permission.CAMERA).onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    if (mode == 1) {
                        settings.setCallFlashEnabled(true);
                    } else if (mode == 2) {
                        setFlashTesting(true);
                    }
                }
            }).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    // Only mode 1 touched a switch, so only then is it turned back off to match
                    // the flag that was never set.
                    if (mode == 1) {
                        flashSwitch.setChecked(false);
                    }
                    // A permanent denial gets an explanatory dialog, because asking again would
                    // not show the system prompt; a one-time denial gets a toast.
                    if (AndPermission.hasAlwaysDeniedPermission(CallFlashActivity.this, Manifest.permission.CAMERA)) {
                        BlockerUtils.showPermissionDeniedDialog(CallFlashActivity.this, R.string.flash_perm_deny_ask);
                    } else {
                        Toast.makeText(CallFlashActivity.this, R.string.flash_perm_need_toast, Toast.LENGTH_SHORT).show();
                    }
                }
            }).start();
        } else {
            if (mode == 1) {
                settings.setCallFlashEnabled(true);
            } else if (mode == 2) {
                setFlashTesting(true);
            }
        }
    }

    /**
     * Sets the flag and the card label together. Starting stops any running blinker first, so
     * repeated starts never leave two running.
     */
    private void setFlashTesting(boolean test) {
        testing = test;
        if (test) {
            testText.setText(R.string.flash_test_stop);
            if (flashTester != null) {
                flashTester.stop();
                flashTester = null;
            }
            flashTester = new FlashBlinker(this);
            // Without the camera permission the label still reads stop, but nothing blinks.
            if (BlockerUtils.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
                flashTester.start(this);
            }
        } else {
            testText.setText(R.string.flash_test_start);
            if (flashTester != null) {
                flashTester.stop();
                flashTester = null;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both switches share this listener, so the view id tells them apart.
        switch (buttonView.getId()) {
            case R.id.iv_call_flash:
                // Enabling needs the camera permission; disabling is saved at once.
                if (isChecked) {
                    requestCameraPermission(1);
                } else {
                    settings.setCallFlashEnabled(false);
                }
                break;
            case R.id.iv_shake_to_stop:
                settings.setShakeToStopEnabled(isChecked);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_flash_setting);
        ButterKnife.bind(this);
        ActivityStyler.applyStatusBar(this);
        ActivityStyler.applyNavigationBar(this);
        context = this;
        // Must exist before the frequency and both switch states are read from it.
        settings = new CountryCodeProvider(this);

        frequency = settings.getFlashFrequency();


        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        flashSwitch = (SwitchButton) findViewById(R.id.iv_call_flash);
        // The state is set before the listener is attached, so restoring it does not trigger a
        // permission request.
        flashSwitch.setCheckedImmediately(settings.isCallFlashEnabled());
        flashSwitch.setOnCheckedChangeListener(this);

        shakeSwitch = (SwitchButton) findViewById(R.id.iv_shake_to_stop);
        shakeSwitch.setCheckedImmediately(settings.isShakeToStopEnabled());
        shakeSwitch.setOnCheckedChangeListener(this);

        frequencyText = (TextView) findViewById(R.id.tv_flash_frequency);
        // Example: a stored frequency of 10 shows "500ms".
        frequencyText.setText(frequency * 50 + "ms");

        frequencySeekBar = (SeekBar) findViewById(R.id.sb_frequency);
        frequencySeekBar.setMax(12); // 200ms-800ms
        // The seek bar listener is attached after this, so the initial progress neither stops a
        // test nor changes the label.
        frequencySeekBar.setProgress(frequency - 4);
        frequencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any move stops a running test, so a new test starts with the new interval.
                setFlashTesting(false);
                frequency = progress + 4;
                frequencyText.setText(frequency * 50 + "ms");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when the drag ends, not on every step; commit writes synchronously.
                SharedPreferences.Editor editor = settings.preferences.edit();
                editor.putInt("KEY_FLASH_FREQUENCY", frequency);
                editor.commit();
            }
        });

        TouchFeedbackListener touchListener = new TouchFeedbackListener();
        testCard = (CardView) findViewById(R.id.cv_test);
        testCard.setOnTouchListener(touchListener);
        testCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting needs the permission check; stopping may first show a loaded
                // interstitial.
                if (!testing) {
                    requestCameraPermission(2);
                } else {
                    // interstitialAd stays null until onAdLoaded fires, so it is checked for null
                    // after the ad-free check and before isLoaded.
                    if (!AdFreeChecker.isAdFree(CallFlashActivity.this)&&interstitialAd != null&&interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                    setFlashTesting(false);
                }
            }
        });
        // Must be found before setFlashTesting below, which sets this view's text.
        testText = (TextView) findViewById(R.id.tv_test);
        setFlashTesting(false);


        // Prompts whenever the permission is missing or the flash is off, so it can appear on
        // every visit until both hold.
        if (!BlockerUtils.hasPermissions(this, new String[]{Manifest.permission.CAMERA}) || !settings.isCallFlashEnabled()) {
            new MaterialDialog.Builder(this)
                    .content(R.string.flash_perm_ask)
                    .applyButtonStyle()
                    .negativeText(R.string.common_no)
                    .positiveText(R.string.flash_perm_yes)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            AndPermission.with(context).runtime().permission(Manifest.permission.CAMERA).onGranted(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    // On grant the flag is saved and the switch refreshed from it.
                                    settings.setCallFlashEnabled(true);
                                    flashSwitch.setCheckedImmediately(settings.isCallFlashEnabled());
                                }
                            }).onDenied(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    if (AndPermission.hasAlwaysDeniedPermission(context, Manifest.permission.CAMERA)) {
                                        BlockerUtils.showPermissionDeniedDialog(CallFlashActivity.this, R.string.flash_perm_deny_ask);
                                    } else {
                                        Toast.makeText(context, R.string.ask_camera_permission, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }).start();
                        }
                    })
                    .show();
        }

        // The ad is kept only once onAdLoaded delivers it, which is why the test card checks it
        // for null.
        AdHelper.loadInterstitial(this, AdUnits.callFlashInterstitial, new InterstitialCallback(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd){
                CallFlashActivity.this.interstitialAd = interstitialAd;
            }
        });
        AdHelper.loadBanner(this, AdUnits.callFlashBanner, AdSize.LARGE_BANNER);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops the test so the light does not keep blinking after leaving the screen.
        setFlashTesting(false);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

}
