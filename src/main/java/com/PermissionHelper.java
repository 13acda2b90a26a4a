package com;

import android.content.Context;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.source.ContextSource;

/**
 * Entry to AndPermission: requests made from a context, and the state of one permission.
 */
public class PermissionHelper {
    public static PermissionOptions with(Context context) {
        return new PermissionOptions(context);
    }

    /**
     * True while the system would still explain the permission before asking for it again.
     */
    public static boolean shouldShowRationale(Context context, String permission) {
        return new ContextSource(context).isShowRationalePermission(permission);
    }

    public static boolean hasPermission(Context context, String permission) {
        return AndPermission.hasPermissions(context, permission);
    }

    /**
     * True once the user has chosen not to be asked again, so only the system settings can grant it.
     */
    public static boolean hasAlwaysDeniedPermission(Context context, String permission) {
        return AndPermission.hasAlwaysDeniedPermission(context, permission);
    }

    public static boolean isAlwaysDenied(Context context, String permission) {
        return hasAlwaysDeniedPermission(context, permission);
    }
}
