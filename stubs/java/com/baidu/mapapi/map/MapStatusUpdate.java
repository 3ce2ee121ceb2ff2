/* Stand-in for the Baidu Map SDK's MapStatusUpdate: a change of centre and/or zoom, made by
 * MapStatusUpdateFactory and applied by BaiduMap.setMapStatus. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    private final LatLng mTarget;
    private final float mZoom;

    MapStatusUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    /** Keeps what this update leaves unchanged; zoom stays within the SDK's levels 3 to 21. */
    MapStatus applyTo(MapStatus old) {
        LatLng target = mTarget != null ? mTarget : old.target;
        float zoom = Float.isNaN(mZoom) ? old.zoom : Math.max(3f, Math.min(21f, mZoom));
        return new MapStatus(target, zoom, null);
    }
}
