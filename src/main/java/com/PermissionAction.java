package com;

import com.yanzhenjie.permission.Action;

/**
 * An AndPermission action whose body does not need the list of permissions.
 */
public abstract class PermissionAction<T> implements Action<T> {
    public abstract void onAction();

    @Override
    public void onAction(T permissions) {
        onAction();
    }
}
