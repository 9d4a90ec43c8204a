package com.volcengine.onekit.component;

/**
 * Stand-in for the component framework's container, which a factory asks for what it needs.
 */
public interface ComponentContainer {
    <T> T get(Class<T> type);
}
