package com.volcengine.mars.permissions;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Waits for the permissions of one request: onGranted() runs once all of them are granted, and
 * onDenied() at the first one denied or not found. Both run on the Looper given to the constructor,
 * or on the main Looper.
 */
public abstract class PermissionsResultAction {
    private final Set<String> mPermissions = new HashSet<>(1);
    private final Handler mHandler;

    public PermissionsResultAction() {
        this(Looper.getMainLooper());
    }

    public PermissionsResultAction(@NonNull Looper looper) {
        mHandler = new Handler(looper);
    }

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    /* package */ final synchronized void registerPermissions(@NonNull String[] permissions) {
        Collections.addAll(mPermissions, permissions);
    }

    /**
     * @return true once this action is done and no longer waits for any permission
     */
    /* package */ final synchronized boolean onResult(@NonNull final String permission, Permissions result) {
        // A permission that this action does not wait for leaves it as it is.
        if (!mPermissions.remove(permission)) {
            return false;
        }
        if (result == Permissions.GRANTED) {
            if (!mPermissions.isEmpty()) {
                return false;
            }
            mHandler.post(this::onGranted);
        } else {
            mPermissions.clear();
            mHandler.post(() -> onDenied(permission));
        }
        return true;
    }
}
