package com.volcengine.onekit.component;

/**
 * Stand-in for the component framework's dependency declaration.
 */
public final class Dependency {
    final Class<?> mType;

    private Dependency(Class<?> type) {
        mType = type;
    }

    /**
     * A dependency that may be absent: the container then gives null for it.
     */
    public static Dependency optional(Class<?> type) {
        return new Dependency(type);
    }
}
