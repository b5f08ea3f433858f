// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre, zoom or whole status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

    /** A whole new status; otherwise the fields below change the current one. */
    final MapStatus status;
    final LatLng target;
    /** An absolute zoom level, or NaN to add zoomBy to the current one. */
    final float zoom;
    final float zoomBy;

    MapStatusUpdate(MapStatus status, LatLng target, float zoom, float zoomBy) {
        this.status = status;
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }
}
