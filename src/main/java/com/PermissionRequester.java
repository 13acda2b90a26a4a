package com;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

/**
 * Asks the system for permissions on behalf of an activity, with a rationale dialog first when wanted.
 */
public class PermissionRequester {
    public final Activity host;

    /**
     * Private; get one through from().
     */
    private PermissionRequester(Activity host) {
        this.host = host;
    }

    public static PermissionRequester from(Activity host) {
        return new PermissionRequester(host);
    }

    public Context getContext() {
        return host;
    }

    /**
     * True after a plain denial, and false before the first ask and after "don't ask again".
     */
    public boolean shouldShowRationale(String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(host, perm);
    }

    /**
     * Shows the rationale; its OK button asks for the permissions with the gate's request code 8888.
     */
    public void showRationale(String rationale, final String[] perms) {
        // The dialog can't be cancelled, so the user must pick OK or Cancel. Cancel asks nothing
        // and reports nothing.
        new AlertDialog.Builder(host)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> requestPermissions(8888, perms))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void requestPermissions(int requestCode, String[] perms) {
        // The result comes to the host activity's onRequestPermissionsResult with this code.
        ActivityCompat.requestPermissions(host, perms, requestCode);
    }
}
