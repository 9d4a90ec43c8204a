/*
 * Registers a single component for VEUpdate, whose factory is run by the component container. The
 * factory takes the Context and the optional SdkMonitor from the container, starts crash
 * monitoring when a monitor exists, and returns null.
 */
package com.volcengine.mars.update;

import android.content.Context;

import com.volcengine.onekit.component.Component;
import com.volcengine.onekit.component.ComponentRegistrar;
import com.volcengine.onekit.component.Dependency;
import com.volcengine.onekit.service.SdkMonitor;

import java.util.Arrays;
import java.util.List;

public class UpdateComponentRegistrar implements ComponentRegistrar {

    @Override
    public List<Component> getComponents() {
        return Arrays.asList(
                Component.builder(VEUpdate.class).addDependency(Dependency.optional(SdkMonitor.class))
                        .factory(container -> {
                            Context context = container.get(Context.class);
                            SdkMonitor monitor = container.get(SdkMonitor.class);
                            // Crash monitoring is only set up when the optional monitor is present
                            if (monitor != null) {
                                // Hands the crash monitor the context plus fixed identifiers: an
                                // app id string, a numeric id, a version string and this package
                                // name.
                                monitor.initMonitorCrash(context, "YOUR_MONITOR_APP_ID", 1000078L, "1.0.0-rc.28", "com.volcengine.mars.update");
                            }
                            // The container receives null rather than a VEUpdate object from this
                            // factory.
                            return null;
                        })
                        .build());
    }
}
