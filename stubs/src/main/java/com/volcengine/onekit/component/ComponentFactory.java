package com.volcengine.onekit.component;

/**
 * Stand-in for the component framework's factory, which builds one component.
 */
public interface ComponentFactory {
    Object create(ComponentContainer container);
}
