package com.volcengine.onekit.component;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the component framework's component: the type that it provides, the dependencies
 * that it declares and the factory that builds it.
 */
public final class Component {
    private final Class<?> mType;
    private final List<Dependency> mDependencies;
    private final ComponentFactory mFactory;

    private Component(Class<?> type, List<Dependency> dependencies, ComponentFactory factory) {
        mType = type;
        mDependencies = dependencies;
        mFactory = factory;
    }

    public static Builder builder(Class<?> type) {
        return new Builder(type);
    }

    public Class<?> getType() {
        return mType;
    }

    /**
     * Builds the declared dependencies through the container first, then runs the factory.
     */
    public Object create(ComponentContainer container) {
        for (Dependency dependency : mDependencies) {
            container.get(dependency.mType);
        }
        return mFactory.create(container);
    }

    public static final class Builder {
        private final Class<?> mType;
        private final List<Dependency> mDependencies = new ArrayList<>();
        private ComponentFactory mFactory;

        private Builder(Class<?> type) {
            mType = type;
        }

        public Builder addDependency(Dependency dependency) {
            mDependencies.add(dependency);
            return this;
        }

        public Builder factory(ComponentFactory factory) {
            mFactory = factory;
            return this;
        }

        public Component build() {
            return new Component(mType, mDependencies, mFactory);
        }
    }
}
