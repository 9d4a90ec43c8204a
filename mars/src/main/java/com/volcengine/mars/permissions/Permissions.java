package com.volcengine.mars.permissions;

/**
 * Used internally to convey permissions states.
 */
/* package */ enum Permissions {
    /**
     * The permission has been granted.
     */
    GRANTED,

    /**
     * The permission has been denied.
     */
    DENIED,

    /**
     * The requested permission was not found.
     */
    NOT_FOUND
}
