// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status and the overlays, and calls the listeners the app registers.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private static final double EARTH_RADIUS_M = 6378137;
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 21;

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    final List<Overlay> overlays = new ArrayList<Overlay>();

    // The SDK's start-up status: Beijing at zoom 12.
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12;
    private float overlook;

    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapTouchListener touchListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /** The bounds follow from the centre, the zoom and the MapView's size (the screen's before layout). */
    public MapStatus getMapStatus() {
        int w = view.getWidth();
        int h = view.getHeight();
        if (w == 0 || h == 0) {
            DisplayMetrics dm = view.getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        // At zoom 18 a pixel is about a metre; each level down doubles it.
        double metresPerPixel = Math.pow(2, 18 - zoom);
        double dLat = Math.toDegrees(h / 2.0 * metresPerPixel / EARTH_RADIUS_M);
        double dLng = Math.toDegrees(w / 2.0 * metresPerPixel
                / (EARTH_RADIUS_M * Math.cos(Math.toRadians(target.latitude))));
        LatLngBounds bound = new LatLngBounds(
                new LatLng(target.latitude + dLat, target.longitude + dLng),
                new LatLng(target.latitude - dLat, target.longitude - dLng));
        return new MapStatus(target, zoom, overlook, bound);
    }

    /** Applies the change at once and reports it to the status listener before returning. */
    public void setMapStatus(MapStatusUpdate update) {
        apply(update);
        notifyStatusChange(statusListener);
    }

    /** Applies the change at once; the status listener hears of it when the main looper next runs, as after an animation. */
    public void animateMapStatus(MapStatusUpdate update) {
        apply(update);
        final OnMapStatusChangeListener listener = statusListener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyStatusChange(listener);
            }
        });
    }

    private void apply(MapStatusUpdate update) {
        if (update.status != null) {
            target = update.status.target;
            zoom = update.status.zoom;
            overlook = update.status.overlook;
        } else {
            if (update.target != null) {
                target = update.target;
            }
            zoom = Float.isNaN(update.zoom) ? zoom + update.zoomBy : update.zoom;
        }
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private void notifyStatusChange(OnMapStatusChangeListener listener) {
        if (listener == null) {
            return;
        }
        MapStatus status = getMapStatus();
        listener.onMapStatusChangeStart(status);
        listener.onMapStatusChange(status);
        listener.onMapStatusChangeFinish(status);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay(this);
        overlays.add(overlay);
        return overlay;
    }

    /** The markers on the map whose position lies inside bounds. */
    public List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                LatLng p = ((Marker) overlay).getPosition();
                if (p.latitude <= bounds.northeast.latitude && p.latitude >= bounds.southwest.latitude
                        && p.longitude <= bounds.northeast.longitude
                        && p.longitude >= bounds.southwest.longitude) {
                    markers.add((Marker) overlay);
                }
            }
        }
        return markers;
    }

    /** A tap on marker, as the renderer would report it: the click listener gets it. */
    public boolean performMarkerClick(Marker marker) {
        return overlays.contains(marker) && markerClickListener != null
                && markerClickListener.onMarkerClick(marker);
    }

    void onTouch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    /** No location layer is drawn by the stand-in. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void removeMarkerClickListener(OnMarkerClickListener listener) {
        if (listener != null && listener == markerClickListener) {
            markerClickListener = null;
        }
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }
}
