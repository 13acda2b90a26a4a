/*
 * Hosts a dialog described by a SettingsDialog that travels in the launching intent, and passes
 * the outcome back to whatever started this activity. createShowDialogIntent packs the dialog
 * under EXTRA_DIALOG and onCreate unpacks it into a non-cancelable alert. The positive button
 * opens the system's details page for this package; onActivityResult then copies that page's
 * result code and data onto this activity's result and finishes. The negative button finishes at
 * once with RESULT_CANCELED.
 */
package pub.devrel.easypermissions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.SettingsDialog;

/**
 * Shows a {@link SettingsDialog}: OK opens the app's page in the system settings, Cancel closes.
 * It finishes with the settings page's result, or RESULT_CANCELED.
 */
public class AppSettingsDialogHolderActivity extends AppCompatActivity implements DialogInterface.OnClickListener {
    private static final String EXTRA_DIALOG = "extra_app_settings";
    /**
     * onActivityResult does not compare against this code, so any result that arrives ends the
     * activity.
     */
    private static final int SETTINGS_REQUEST_CODE = 7534;

    public static Intent createShowDialogIntent(Context context, SettingsDialog dialog) {
        return new Intent(context, AppSettingsDialogHolderActivity.class).putExtra(EXTRA_DIALOG, dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsDialog dialog = getIntent().getParcelableExtra(EXTRA_DIALOG);
        // Because the dialog can't be cancelled, back presses and outside taps don't dismiss it;
        // the activity ends only through a button or the settings result.
        new AlertDialog.Builder(this, dialog.themeResId)
                .setCancelable(false)
                .setTitle(dialog.title)
                .setMessage(dialog.rationale)
                .setPositiveButton(dialog.positiveButtonText, this)
                .setNegativeButton(dialog.negativeButtonText, this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null)), SETTINGS_REQUEST_CODE);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }
}
