package com.volcengine.onekit.monitor;

import android.content.Context;
import android.util.Log;

import com.volcengine.onekit.component.Component;
import com.volcengine.onekit.component.ComponentRegistrar;
import com.volcengine.onekit.service.SdkMonitor;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the crash-monitoring service and the registrar that provides it. No crash is
 * reported anywhere: the monitor only logs which SDK it was asked to watch.
 */
public class SdkMonitorRegistrar implements ComponentRegistrar {
    @Override
    public List<Component> getComponents() {
        return Collections.singletonList(
                Component.builder(SdkMonitor.class).factory(container -> new LogSdkMonitor()).build());
    }

    static class LogSdkMonitor implements SdkMonitor {
        private static final String TAG = "SdkMonitor";

        @Override
        public void initMonitorCrash(Context context, String appId, long sdkId, String version, String packageName) {
            Log.i(TAG, "initMonitorCrash appId=" + appId + " sdkId=" + sdkId + " version=" + version
                    + " package=" + packageName);
        }
    }
}
