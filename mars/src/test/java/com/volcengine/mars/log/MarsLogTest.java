/*
 * Checks that MarsLog joins its arguments into one Android log message, appends a throwable's
 * stack trace, and drops calls below the set level.
 */
package com.volcengine.mars.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarsLogTest {
    private static final String TAG = "MarsLogTest";

    @After
    public void resetLevel() {
        // The level is static and shared across tests, so it is put back to DEBUG after each one.
        MarsLog.setLogLevel(MarsLog.DEBUG);
    }

    @Test
    public void joinsArgumentsIntoAndroidLog() {
        MarsLog.i(TAG, "a", 5);
        MarsLog.e(TAG, "failed", new IllegalStateException("boom"));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(TAG);
        assertEquals(Log.INFO, logs.get(0).type);
        // Each argument is followed by a space, so "a" and 5 give "a 5 " with a trailing space.
        assertEquals("a 5 ", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertTrue(logs.get(1).msg.startsWith("failed \njava.lang.IllegalStateException: boom"));
    }

    @Test
    public void dropsWhatIsBelowTheLevel() {
        MarsLog.setLogLevel(MarsLog.WARNING);
        MarsLog.d(TAG, "d");
        MarsLog.i(TAG, "i");
        MarsLog.w(TAG, "w");
        MarsLog.e(TAG, "e");
        MarsLog.setLogLevel(MarsLog.NO_LOG);
        MarsLog.e(TAG, "silenced");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(TAG);
        // At WARNING, d and i are dropped; at NO_LOG even e is dropped.
        assertEquals(2, logs.size());
        assertEquals("w ", logs.get(0).msg);
        assertEquals("e ", logs.get(1).msg);
    }
}
