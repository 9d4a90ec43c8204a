package com.volcengine.mars.update;

/**
 * The update component's type, under which UpdateComponentRegistrar registers it with the
 * component framework.
 */
public class VEUpdate {
}
