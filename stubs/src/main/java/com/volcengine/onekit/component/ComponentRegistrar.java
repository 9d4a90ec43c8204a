package com.volcengine.onekit.component;

import java.util.List;

/**
 * Stand-in for the component framework's registrar: each SDK lists its components through one.
 */
public interface ComponentRegistrar {
    List<Component> getComponents();
}
