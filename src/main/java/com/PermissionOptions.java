package com;

import android.content.Context;

import com.yanzhenjie.permission.source.ContextSource;
import com.yanzhenjie.permission.source.Source;

/**
 * AndPermission's options for one context (only runtime permissions are asked for).
 */
public class PermissionOptions {
    private final Source source;

    PermissionOptions(Context context) {
        source = new ContextSource(context);
    }

    public RuntimePermissionRequest runtime() {
        return new RuntimePermissionRequest(source);
    }

    public RuntimePermissionRequest request() {
        return runtime();
    }
}
