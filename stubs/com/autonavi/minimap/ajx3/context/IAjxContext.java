package com.autonavi.minimap.ajx3.context;

import android.content.Context;

import com.autonavi.minimap.ajx3.core.JsContext;

/**
 * Stand-in for the JS runtime's page context: the native (Android) context and the JS side.
 */
public interface IAjxContext {
    Context getNativeContext();

    JsContext getJsContext();
}
