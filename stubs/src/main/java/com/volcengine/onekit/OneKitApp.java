package com.volcengine.onekit;

import android.content.Context;

import com.volcengine.onekit.component.Component;
import com.volcengine.onekit.component.ComponentContainer;
import com.volcengine.onekit.component.ComponentRegistrar;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the component framework's app object, which the host app brings. init() takes the
 * app's Context and the registrars, and builds every registered component once; get() then serves
 * the Context, what each component's factory returned, and null for anything that nothing provides.
 */
public final class OneKitApp implements ComponentContainer {
    private static volatile OneKitApp sInstance;

    private final Context mContext;
    private final Map<Class<?>, Component> mComponents = new HashMap<>();
    private final Map<Class<?>, Object> mInstances = new HashMap<>();

    private OneKitApp(Context context) {
        mContext = context;
    }

    public static OneKitApp init(Context context, ComponentRegistrar... registrars) {
        OneKitApp app = new OneKitApp(context);
        for (ComponentRegistrar registrar : registrars) {
            for (Component component : registrar.getComponents()) {
                app.mComponents.put(component.getType(), component);
            }
        }
        for (Class<?> type : app.mComponents.keySet()) {
            app.get(type);
        }
        sInstance = app;
        return app;
    }

    /**
     * @return the instance that init() made, or null before init()
     */
    public static OneKitApp getInstance() {
        return sInstance;
    }

    /**
     * A component is built on its first request, so a factory that asks for another component gets
     * it built first.
     */
    @Override
    public synchronized <T> T get(Class<T> type) {
        if (type == Context.class) {
            return type.cast(mContext);
        }
        Component component = mComponents.get(type);
        if (component == null) {
            return null;
        }
        if (!mInstances.containsKey(type)) {
            mInstances.put(type, component.create(this));
        }
        return type.cast(mInstances.get(type));
    }
}
