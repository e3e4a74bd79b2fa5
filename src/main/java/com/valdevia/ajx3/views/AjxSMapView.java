package com.valdevia.ajx3.views;

import android.widget.FrameLayout;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;

import unnamed.AjxMapBridge;
import unnamed.MapBindCallback;
import unnamed.MapViewManager;

/**
 * A JS page's map view. The pages share one map: the view attached last hosts it and has it bound
 * under its map id; a detached view gives it back to MapViewManager.
 */
public class AjxSMapView extends FrameLayout {
    private final IAjxContext mIAjxContext;
    private final Property mProperty;

    public AjxSMapView(IAjxContext context, String mapId) {
        super(context.getNativeContext());
        mIAjxContext = context;
        mProperty = new Property(this, context, mapId);
    }

    public IAjxContext getmIAjxContext() {
        return mIAjxContext;
    }

    public Property getmProperty() {
        return mProperty;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MapViewManager manager = MapViewManager.getInstance();
        manager.createMapView();
        manager.initMap();
        // Takes the map from the view that hosted it.
        manager.clearViewChildren();
        manager.registerView(this);
        addView(manager.getTextureMapView());
        AjxMapBridge.getInstance().getMapHandler().bindMap(mProperty.getMapId(), mIAjxContext, manager.getAMap(), new MapBindCallback() {
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        MapViewManager.getInstance().unregisterView(this);
        super.onDetachedFromWindow();
    }

    /** The view's JS attributes: the id of the map it shows. */
    public static class Property extends BaseProperty<AjxSMapView> {
        private final String mapId;

        public Property(AjxSMapView view, IAjxContext context, String mapId) {
            super(view, context);
            this.mapId = mapId;
        }

        public String getMapId() {
            return mapId;
        }
    }
}
