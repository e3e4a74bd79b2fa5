package com.autonavi.minimap.ajx3.widget.property;

import android.view.View;

import com.autonavi.minimap.ajx3.context.IAjxContext;

/**
 * Stand-in for the JS runtime's view property: JS attributes reach the view through
 * updateAttribute; the base ignores attributes it does not know.
 */
public class BaseProperty<V extends View> {
    protected final V mView;
    protected final IAjxContext mAjxContext;

    public BaseProperty(V view, IAjxContext context) {
        mView = view;
        mAjxContext = context;
    }

    public void updateAttribute(String propertyName, Object value) {
    }
}
