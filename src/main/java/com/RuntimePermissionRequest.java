package com;

import com.yanzhenjie.permission.runtime.Runtime;
import com.yanzhenjie.permission.source.Source;

/**
 * AndPermission's runtime permission request: permission(...).onGranted(...).onDenied(...).start(),
 * and setting() for the app's system settings page.
 */
public class RuntimePermissionRequest extends Runtime {
    RuntimePermissionRequest(Source source) {
        super(source);
    }
}
