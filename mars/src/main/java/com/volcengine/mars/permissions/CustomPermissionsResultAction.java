package com.volcengine.mars.permissions;

import android.os.Looper;
import android.support.annotation.NonNull;

/**
 * Adds an extra custom-action callback on top of PermissionsResultAction; both constructors just
 * delegate.
 */
public abstract class CustomPermissionsResultAction extends PermissionsResultAction {
    public CustomPermissionsResultAction() {
        super();
    }

    public CustomPermissionsResultAction(@NonNull Looper looper) {
        super(looper);
    }

    /**
     * Custom action to run for the given permissions.
     *
     * @param permissions The names of the permissions.
     */
    public abstract void onCustomAction(String[] permissions);
}
