/*
 * Keeps one process-wide manager that settles permission requests for PermissionsResultAction
 * objects. requestPermissions answers locally what the manifest lacks or the app already holds,
 * queues the action if it still waits, and asks the system for the rest. notifyPermissionsChange
 * then feeds each system answer to every queued action. The queue is shared by both calls, which
 * lock on the manager.
 */
package com.volcengine.mars.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Checks and requests runtime permissions. The Activity's onRequestPermissionsResult hands the
 * system's answer to {@link #notifyPermissionsChange(String[], int[])}.
 */
public class PermissionsManager {
    private static final int REQUEST_CODE = 1;

    private static PermissionsManager sInstance;

    private final List<PermissionsResultAction> mPendingActions = new ArrayList<>(1);

    public static synchronized PermissionsManager getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionsManager();
        }
        return sInstance;
    }

    public boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A permission that the app's manifest does not request is NOT_FOUND and one already held is
     * GRANTED; the rest are asked of the system.
     */
    public synchronized void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions,
                                                @NonNull PermissionsResultAction action) {
        // Registering first fills the action's set, which onResult relies on: a permission missing
        // from that set is ignored and returns false.
        action.registerPermissions(permissions);
        List<String> requested = requestedPermissions(activity);
        boolean done = false;
        List<String> toAsk = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            if (!requested.contains(permission)) {
                // Once done is true, the || skips onResult for later permissions. A GRANTED
                // returns true only when nothing is left; e.g. for {STORAGE, CAMERA} with STORAGE
                // held, STORAGE leaves CAMERA waiting and returns false, so CAMERA goes to toAsk.
                done = done || action.onResult(permission, Permissions.NOT_FOUND);
            } else if (hasPermission(activity, permission)) {
                done = done || action.onResult(permission, Permissions.GRANTED);
            } else {
                toAsk.add(permission);
            }
        }
        if (toAsk.isEmpty()) {
            return;
        }
        // A done action is not queued, so the system's answers for the asked permissions do not
        // reach it.
        if (!done) {
            mPendingActions.add(action);
        }
        String[] asked = toAsk.toArray(new String[0]);
        if (action instanceof CustomPermissionsResultAction) {
            ((CustomPermissionsResultAction) action).onCustomAction(asked);
        }
        activity.requestPermissions(asked, REQUEST_CODE);
    }

    /**
     * Passes each answer to the actions waiting for it, and drops those that are done.
     */
    public synchronized void notifyPermissionsChange(@NonNull String[] permissions, @NonNull int[] results) {
        for (int i = 0; i < permissions.length; i++) {
            // results is read at the same index, so it must be at least as long as permissions;
            // any code other than PERMISSION_GRANTED counts as DENIED.
            Permissions result = results[i] == PackageManager.PERMISSION_GRANTED
                    ? Permissions.GRANTED : Permissions.DENIED;
            Iterator<PermissionsResultAction> iterator = mPendingActions.iterator();
            while (iterator.hasNext()) {
                // Every queued action waiting for this permission receives it; removing through
                // the iterator lets finished actions leave the list while it is walked.
                if (iterator.next().onResult(permissions[i], result)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * @return the permissions that the app's manifest requests
     */
    private static List<String> requestedPermissions(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                return Arrays.asList(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package requests nothing.
        }
        // Reached when the manifest requests nothing or the package is unknown; with an empty list
        // every permission becomes NOT_FOUND.
        return Collections.emptyList();
    }
}
