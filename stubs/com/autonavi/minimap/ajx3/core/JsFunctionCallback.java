package com.autonavi.minimap.ajx3.core;

/**
 * Stand-in for a JS function handed to native code; calling it answers JS.
 */
public interface JsFunctionCallback {
    void callback(Object... args);
}
