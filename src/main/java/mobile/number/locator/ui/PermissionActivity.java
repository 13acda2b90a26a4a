/*
 * A permission gate screen. Tapping the grant button moves on at once if everything is held;
 * otherwise it shows a rationale or requests every permission together under request code 8888.
 * System answers arrive in onRequestPermissionsResult and go to PermissionChecker.notifyResult,
 * with this activity as the Callbacks receiver whose onGranted and onDenied handle the outcome. A
 * denial with no rationale available leads to a dialog that sends the user to app settings.
 * onResume checks again, so coming back from settings with everything granted continues without
 * another tap.
 */
package mobile.number.locator.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ActivityStyler;
import com.PermissionChecker;
import com.PermissionRequester;
import com.SettingsDialog;
import com.mobile.number.locator.phone.gps.map.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

/**
 * Entry gate: the app moves on to the splash screen only once all its permissions are held.
 */
public class PermissionActivity extends AppCompatActivity implements PermissionChecker.Callbacks {
    /**
     * Static and shared by every instance; the static block below may lengthen it before any
     * instance exists.
     */
    static String[] requiredPermissions = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE};
    static {
        // From Android P the blocker ends calls with ANSWER_PHONE_CALLS, of the same phone group (one prompt).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Length goes from 3 to 4; copyOf fills the new slot with null, and the next line sets
            // it.
            requiredPermissions = Arrays.copyOf(requiredPermissions, 4);
            requiredPermissions[3] = Manifest.permission.ANSWER_PHONE_CALLS;
        }
    }
    private ImageView grantButton;
    private boolean waitingForSettings;

    private void checkPermissions() {
        for (int i = 0; i < requiredPermissions.length; i++) {
            ActivityCompat.checkSelfPermission(this, requiredPermissions[i]);
        }
    }

    /**
     * finish removes the gate from the back stack, so Back from the splash screen cannot return
     * here.
     */
    private void goToSplash() {
        startActivity(new Intent(PermissionActivity.this, SplashActivity.class));
        finish();
    }

    /**
     * A grant callback may cover only some permissions, so the full list is checked again before
     * leaving.
     */
    @Override
    public final void onGranted() {
        checkPermissions();
        if (PermissionChecker.hasPermissions(this, requiredPermissions)) {
            goToSplash();
        }
    }

    /**
     * Stops at the first denied permission for which the requester reports no rationale. If there
     * is none, nothing happens and the screen stays for another tap.
     */
    @Override
    public final void onDenied(List<String> deniedList) {
        checkPermissions();
        boolean isPermissionBanned = false;
        PermissionRequester requester = PermissionRequester.from(this);
        Iterator<String> it = deniedList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (!requester.shouldShowRationale(it.next())) {
                isPermissionBanned = true;
                break;
            }
        }
        if (isPermissionBanned) {
            // A permission was denied for good: open the dialog that leads to the app settings
            SettingsDialog.Builder builder = new SettingsDialog.Builder(this);
            // Each unset builder field takes a default string. requestCode keeps its value only if
            // positive and otherwise becomes 16061; a fresh builder holding 0 gets 16061.
            builder.rationale = TextUtils.isEmpty(builder.rationale) ? builder.context.getString(R.string.rationale_ask_again) : builder.rationale;
            builder.title = TextUtils.isEmpty(builder.title) ? builder.context.getString(R.string.title_settings_dialog) : builder.title;
            builder.positiveButtonText = TextUtils.isEmpty(builder.positiveButtonText) ? builder.context.getString(android.R.string.ok) : builder.positiveButtonText;
            builder.negativeButtonText = TextUtils.isEmpty(builder.negativeButtonText) ? builder.context.getString(android.R.string.cancel) : builder.negativeButtonText;
            builder.requestCode = builder.requestCode > 0 ? builder.requestCode : 16061;
            SettingsDialog dialog = new SettingsDialog(builder.host, builder.themeResId, builder.rationale, builder.title,
                    builder.positiveButtonText, builder.negativeButtonText, builder.requestCode);
            // Host types are tried in order: platform Activity, support Fragment, framework
            // Fragment. Any other host launches nothing, and the result returns under
            // dialog.requestCode.
            Intent intent = AppSettingsDialogHolderActivity.createShowDialogIntent(dialog.context, dialog);
            if (dialog.host instanceof Activity) {
                ((Activity) dialog.host).startActivityForResult(intent, dialog.requestCode);
                return;
            }
            if (dialog.host instanceof Fragment) {
                ((Fragment) dialog.host).startActivityForResult(intent, dialog.requestCode);
                return;
            }
            if (dialog.host instanceof android.app.Fragment) {
                ((android.app.Fragment) dialog.host).startActivityForResult(intent, dialog.requestCode);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_perm);
        ButterKnife.bind(this);
        ActivityStyler.applyStatusBar(this);
        ActivityStyler.applyNavigationBar(this);
        this.grantButton = (ImageView) findViewById(R.id.iv_grant);
        this.grantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Moves on with no prompt when everything is already held, for example when the
                // button is tapped after granting from settings.
                if (PermissionChecker.hasPermissions(PermissionActivity.this, PermissionActivity.requiredPermissions)) {
                    PermissionActivity.this.goToSplash();
                    return;
                }
                String rationale = PermissionActivity.this.getString(R.string.permission_grant_basic_after_deny);
                String[] perms = PermissionActivity.requiredPermissions;
                PermissionRequester requester = PermissionRequester.from(PermissionActivity.this);
                if (PermissionChecker.hasPermissions(requester.getContext(), perms)) {
                    // All held: the result is reported with a zero-filled array, since 0 is
                    // PERMISSION_GRANTED. For example, four permissions give {0, 0, 0, 0}.
                    PermissionChecker.notifyResult(8888, perms, new int[perms.length], requester.host);
                    return;
                }
                boolean shouldShowRationale = false;
                int length = perms.length;
                int i = 0;
                // A rationale is shown if the system wants one for any of the permissions;
                // otherwise all of them are requested at once with code 8888.
                while (true) {
                    if (i >= length) {
                        break;
                    } else if (requester.shouldShowRationale(perms[i])) {
                        shouldShowRationale = true;
                        break;
                    } else {
                        i++;
                    }
                }
                if (shouldShowRationale) {
                    requester.showRationale(rationale, perms);
                } else {
                    requester.requestPermissions(8888, perms);
                }
            }
        });
        this.waitingForSettings = true;
        String contant_part1 = getResources().getString(R.string.perm_basic_content1);
        String contant_part2 = getResources().getString(R.string.perm_basic_content2);
        String contant_part3 = getResources().getString(R.string.perm_basic_content3);
        String contant_part4 = getResources().getString(R.string.perm_basic_content4);
        String contant_part5 = getResources().getString(R.string.perm_basic_content5);
        this.mTvReminder = (TextView) findViewById(R.id.tv_reminder);
        // A transparent highlight keeps LinkMovementMethod from drawing a colored box on touched
        // text.
        this.mTvReminder.setHighlightColor(getResources().getColor(android.R.color.transparent));
        try {
            int colorSpecial = Color.parseColor("#ffba00");
            SpannableString spanString = new SpannableString(contant_part1 + contant_part2 + contant_part3 + contant_part4 + contant_part5);
            // Offsets are cumulative lengths, so parts 2 and 4 are colored. With part lengths 10,
            // 5, 8, 6, part 2 covers [10, 15) and part 4 covers [23, 29), with exclusive ends.
            spanString.setSpan(new ForegroundColorSpan(colorSpecial), contant_part1.length(), (contant_part1 + contant_part2).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(colorSpecial), (contant_part1 + contant_part2 + contant_part3).length(), (contant_part1 + contant_part2 + contant_part3 + contant_part4).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.mTvReminder.setText(spanString);
            this.mTvReminder.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
            // If building the spans fails, the same text is shown without colors.
            this.mTvReminder.setText(contant_part1 + contant_part2 + contant_part3 + contant_part4 + contant_part5);
        }
    }

    @BindView(R.id.tv_reminder)
    TextView mTvReminder;

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        checkPermissions();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to PermissionChecker together with this activity as the
        // receiver of the onGranted or onDenied callback.
        PermissionChecker.notifyResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs after returning from the settings screen opened by onDenied. goToSplash
        // finishes this activity, so the gate closes without another tap.
        if (PermissionChecker.hasPermissions(this, requiredPermissions)) {
            goToSplash();
        }
        this.waitingForSettings = false;
        MobclickAgent.onResume(this);
    }
}
