package com;

import android.content.Context;
import android.content.pm.PackageManager;

import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks permissions and hands the result of a request to the host's {@link Callbacks}.
 */
public class PermissionChecker {
    public interface Callbacks {
        void onGranted();

        /**
         * Gets only the denied names; onGranted is told nothing about which were granted.
         */
        void onDenied(List<String> deniedList);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        return AndPermission.hasPermissions(context, perms);
    }

    /**
     * Sorts the results into granted and denied, then calls onGranted if any was granted and
     * onDenied with the denied ones if any was denied.
     */
    public static void notifyResult(int requestCode, String[] perms, int[] grantResults, Object host) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // The results pair with perms by index, so grantResults must be at least as long as perms.
        for (int i = 0; i < perms.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(perms[i]);
        }
        // Empty arrays, as from a cancelled request, call neither. Mixed results call both,
        // onGranted first.
        if (host instanceof Callbacks) {
            if (!granted.isEmpty()) {
                ((Callbacks) host).onGranted();
            }
            if (!denied.isEmpty()) {
                ((Callbacks) host).onDenied(denied);
            }
        }
    }
}
