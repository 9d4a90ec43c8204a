/*
 * Checks PermissionsManager against the Robolectric shadows. Tests grant permissions through the
 * application shadow, read the last system request from the activity shadow, and run posted
 * callbacks by idling the main looper. Together these show which permissions reach the system,
 * which are answered locally, and that the first denial ends a request.
 */
package com.volcengine.mars.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PermissionsManager manager = PermissionsManager.getInstance();
    /**
     * Records the callbacks in the order they run. onGranted and onDenied land here only after the
     * main looper is idled.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Extends the custom action so the array handed to the system is recorded as an "asking"
     * event.
     */
    private class Recorder extends CustomPermissionsResultAction {
        @Override
        public void onGranted() {
            events.add("granted");
        }

        @Override
        public void onDenied(String permission) {
            events.add("denied " + permission);
        }

        @Override
        public void onCustomAction(String[] permissions) {
            events.add("asking " + String.join(",", permissions));
        }
    }

    /**
     * READ_CONTACTS is left out, so a request for it is answered as not found.
     */
    @Before
    public void declarePermissions() {
        // The host app's manifest requests these three.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .requestedPermissions = new String[]{CAMERA, STORAGE, AUDIO};
    }

    /**
     * Gives null when no request reached the system.
     */
    private String[] lastAsked() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        return request == null ? null : request.requestedPermissions;
    }

    @Test
    public void asksTheSystemForWhatIsNotHeld() {
        assertFalse(manager.hasPermission(activity, STORAGE));
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        assertTrue(manager.hasPermission(activity, STORAGE));

        manager.requestPermissions(activity, new String[]{STORAGE, CAMERA}, new Recorder());
        // STORAGE is already held and is answered locally, which leaves CAMERA as the only
        // permission asked.
        assertArrayEquals(new String[]{CAMERA}, lastAsked());

        manager.notifyPermissionsChange(new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // onGranted has only been posted so far; the "asking" event was recorded synchronously.
        assertEquals(List.of("asking " + CAMERA), events);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("asking " + CAMERA, "granted"), events);
    }

    @Test
    public void answersHeldAndUndeclaredPermissionsWithoutAsking() {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        manager.requestPermissions(activity, new String[]{STORAGE}, new Recorder());
        // READ_CONTACTS is not declared, so the action gets NOT_FOUND and onDenied without any
        // system request.
        manager.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, new Recorder());
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(lastAsked());
        assertEquals(List.of("granted", "denied " + Manifest.permission.READ_CONTACTS), events);
    }

    @Test
    public void stopsAtTheFirstDenial() {
        manager.requestPermissions(activity, new String[]{CAMERA, AUDIO}, new Recorder());
        assertArrayEquals(new String[]{CAMERA, AUDIO}, lastAsked());

        // The denial clears the action's set and returns true, so it leaves the queue. The AUDIO
        // grant that follows reaches no action, and no "granted" event appears.
        manager.notifyPermissionsChange(new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        manager.notifyPermissionsChange(new String[]{AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("asking " + CAMERA + "," + AUDIO, "denied " + CAMERA), events);
    }
}
