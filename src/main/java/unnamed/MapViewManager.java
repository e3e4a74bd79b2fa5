/*
 * Process-wide owner of a single TextureMapView and its AMap, shared by several AjxSMapView
 * containers. createMapView must run before initMap, because initMap reads the view's map.
 * Containers register in order. When one unregisters, the shared view moves to the most recently
 * registered remaining container and is rebound there. When none remain, the map view and AMap are
 * destroyed.
 */
package unnamed;

import android.util.ArrayMap;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.valdevia.ajx3.views.AjxSMapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapViewManager {

    /**
     * Null until initMap and again after destroy.
     */
    public AMap aMap;
    public TextureMapView textureMapView;
    public static MapViewManager instance;
    /**
     * Registration order matters: the last element is the container that receives the map after an
     * unregister.
     */
    public final List<AjxSMapView> mapViews = new ArrayList<>();
    /**
     * Alpha per container. This class only stores and removes these values, never reads them.
     */
    public final Map<AjxSMapView, Float> viewAlphas = new ArrayMap<>();

    public static MapViewManager getInstance() {
        if (instance == null) {
            // The class lock plus the second null check ensure only one instance is created when
            // threads race on the first call.
            synchronized (MapViewManager.class) {
                if (instance == null) {
                    instance = new MapViewManager();
                }
            }
        }
        return instance;
    }

    public void setViewAlpha(AjxSMapView smapView, float alpha) {
        viewAlphas.put(smapView, alpha);
    }

    /**
     * mapViews is left untouched. After this, both createMapView and initMap are needed again
     * before the map can be used.
     */
    public void destroy() {
        if (textureMapView != null) {
            textureMapView.onDestroy();
            textureMapView = null;
        }
        if (aMap != null) {
            aMap.clear();
            aMap.removecache();
            aMap = null;
        }
    }

    public AMap getAMap() {
        return aMap;
    }

    public TextureMapView getTextureMapView() {
        return textureMapView;
    }

    public void initMap() {
        // Runs only once per map lifetime. textureMapView must already exist, which createMapView
        // ensures.
        if (aMap == null) {
            textureMapView.onCreate(null);
            aMap = textureMapView.getMap();

            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.getUiSettings().setGestureScaleByMapCenter(true); // 多点触控以地图中心缩放
            aMap.getUiSettings().setZoomInByScreenCenter(true); // 点击加号按钮以屏幕中心缩放
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setTiltGesturesEnabled(false);
            aMap.setMapType(4);

            aMap.setTrafficEnabled(true);// 显示实时交通状况
            aMap.setMyLocationEnabled(false);

            // Map load completion is forwarded to MapLoadTracker.
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    MapLoadTracker.getInstance().onMapLoaded();
                }
            });

        }
    }

    public void createMapView() {
        if (textureMapView == null) {
            // Built on the holder's context and sized to fill whichever container it is added to.
            textureMapView = new TextureMapView(AppContextHolder.getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            textureMapView.setLayoutParams(layoutParams);
        }
    }

    public void registerView(AjxSMapView smapView) {
        mapViews.add(smapView);
    }

    public void unregisterView(AjxSMapView smapView) {
        // With exactly one registered container the map is always destroyed. The list and alphas
        // are cleared only when that container is smapView.
        if (mapViews.size() == 0) return;
        if (mapViews.size() == 1) {
            if (mapViews.get(0) == smapView) {
                mapViews.clear();
                viewAlphas.clear(); // 清空 alpha 值
            }
            destroy();
            return;
        }
        if (!mapViews.contains(smapView)) return;
        // Iterates backwards so that removing by index does not skip elements. clearViewChildren
        // detaches the shared view from every container first, so it can be re-added below without
        // already having a parent.
        for (int i = mapViews.size() - 1; i >= 0; i--) {
            if (mapViews.get(i) == smapView) {
                clearViewChildren();
                mapViews.remove(i);
                viewAlphas.remove(smapView); // 移除对应的 alpha 值
            }
        }
        if (mapViews.size() == 0) {
            destroy();
            return;
        }
        // The map goes to the newest remaining container and is rebound with that container's map
        // id and ajx context.
        AjxSMapView mapView = mapViews.get(mapViews.size() - 1);
        mapView.addView(textureMapView);
        AjxMapBridge.getInstance().getMapHandler().bindMap(mapView.getmProperty().getMapId(), mapView.getmIAjxContext(), aMap, new MapBindCallback() {
        });
    }

    /**
     * For each container that has children, clears the AMap overlays and removes all its child
     * views. With two non-empty containers, aMap.clear runs twice.
     */
    public void clearViewChildren() {
        if (mapViews.size() == 0) return;
        for (int i = 0; i < mapViews.size(); i++) {
            if (mapViews.get(i).getChildCount() > 0) {
                aMap.clear();
                mapViews.get(i).removeAllViews();
            }
        }
    }
}
