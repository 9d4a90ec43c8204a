package com.volcengine.onekit.service;

import android.content.Context;

/**
 * Stand-in for the component framework's crash-monitoring service type.
 */
public interface SdkMonitor {
    void initMonitorCrash(Context context, String appId, long sdkId, String version, String packageName);
}
