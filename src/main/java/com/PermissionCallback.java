package com;

/**
 * The same action as {@link PermissionAction}, with its body named onResult.
 */
public abstract class PermissionCallback<T> extends PermissionAction<T> {
    public abstract void onResult();

    @Override
    public void onAction() {
        onResult();
    }
}
