package com.autonavi.minimap.ajx3.modules;

import com.autonavi.minimap.ajx3.context.IAjxContext;

/**
 * Stand-in for the JS runtime's native module base: a module lives in one page context.
 */
public abstract class AbstractModule {
    protected final IAjxContext mContext;

    public AbstractModule(IAjxContext context) {
        mContext = context;
    }
}
