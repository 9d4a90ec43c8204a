/*
 * Checks that the update component starts crash monitoring when OneKitApp.init also registers a
 * monitor, and starts without one otherwise.
 */
package com.volcengine.mars.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.volcengine.onekit.OneKitApp;
import com.volcengine.onekit.monitor.SdkMonitorRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateComponentRegistrarTest {

    @Test
    public void startInitialisesTheCrashMonitor() {
        OneKitApp.init(RuntimeEnvironment.getApplication(), new UpdateComponentRegistrar(), new SdkMonitorRegistrar());

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SdkMonitor");
        // init builds and caches each component once, so exactly one initMonitorCrash message is
        // logged.
        assertEquals(1, logs.size());
        assertEquals("initMonitorCrash appId=YOUR_MONITOR_APP_ID sdkId=1000078 version=1.0.0-rc.28 "
                + "package=com.volcengine.mars.update", logs.get(0).msg);
    }

    @Test
    public void startsWithoutAMonitor() {
        OneKitApp app = OneKitApp.init(RuntimeEnvironment.getApplication(), new UpdateComponentRegistrar());

        assertTrue(ShadowLog.getLogsForTag("SdkMonitor").isEmpty());
        // OneKitApp returns null both for an unregistered type and for a factory that returned
        // null.
        assertNull(app.get(VEUpdate.class));
    }
}
