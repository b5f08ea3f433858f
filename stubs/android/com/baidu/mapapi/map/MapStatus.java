// Stand-in for the Baidu map SDK's MapStatus: centre, zoom, overlook and the visible bounds.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {

    public final LatLng target;
    public final float zoom;
    public final float overlook;
    public final LatLngBounds bound;

    MapStatus(LatLng target, float zoom, float overlook, LatLngBounds bound) {
        this.target = target;
        this.zoom = zoom;
        this.overlook = overlook;
        this.bound = bound;
    }

    /**
     * This Builder sets only overlook, while the SDK's Builder also sets target, zoom and rotate.
     */
    public static final class Builder {

        private final MapStatus from;
        private float overlook;

        public Builder(MapStatus from) {
            this.from = from;
            this.overlook = from.overlook;
        }

        public Builder overlook(float overlook) {
            this.overlook = overlook;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(from.target, from.zoom, overlook, from.bound);
        }
    }
}
