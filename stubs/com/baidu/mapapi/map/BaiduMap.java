// Stand-in for the Baidu map SDK (not served by any registry): only the members this app calls.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map behind a MapView. No map is drawn; it keeps the overlays, the info window, the
 * location data, the status and the listeners it is given. A status change is told to the
 * status listener on the main thread, as a finished move. Overlays may be added and cleared
 * from any thread.
 */
public class BaiduMap {

    /**
     * The map opens on this zoom level, centred on Beijing.
     */
    private static final float DEFAULT_ZOOM = 12.0f;
    private static final LatLng DEFAULT_TARGET = new LatLng(39.915, 116.404);

    /**
     * Reason given to onMapStatusChangeStart for a change made by the app's own code.
     */
    private static final int REASON_DEVELOPER = 3;

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new CopyOnWriteArrayList<>();

    private volatile MapStatus mapStatus = new MapStatus(DEFAULT_ZOOM, DEFAULT_TARGET);
    private volatile InfoWindow infoWindow;
    /**
     * This flag is never read, so location data is kept whether or not it is enabled, while the
     * real map shows it only when enabled.
     */
    private boolean myLocationEnabled;
    private MyLocationData locationData;

    /**
     * No touch is ever handled, so the marker and map click listeners are stored but never called,
     * unlike the real map, which calls them on taps.
     */
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMapStatusChangeListener onMapStatusChangeListener;

    public interface OnMarkerClickListener {
        /**
         * Returns true when the click was handled.
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        onMapStatusChangeListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    /**
     * Takes every overlay and the info window off the map.
     */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        infoWindow = null;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        final MapStatus status = update.applyTo(mapStatus);
        mapStatus = status;
        // Only changes made through this method are reported; the real map also reports moves made
        // by the user's gestures.
        mainHandler.post(() -> {
            OnMapStatusChangeListener listener = onMapStatusChangeListener;
            if (listener != null) {
                listener.onMapStatusChangeStart(status);
                listener.onMapStatusChangeStart(status, REASON_DEVELOPER);
                listener.onMapStatusChange(status);
                listener.onMapStatusChangeFinish(status);
            }
        });
    }

    /**
     * With nothing drawn there is no animation: the same as setMapStatus.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * Hands back, on the main thread, a picture of the map view as it is drawn.
     */
    public void snapshot(final SnapshotReadyCallback callback) {
        // The picture holds only what MapView draws as a plain view, with no map in it, unlike the
        // real SDK's snapshot of the rendered map.
        mainHandler.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mapView.getWidth()), Math.max(1, mapView.getHeight()),
                    Bitmap.Config.ARGB_8888);
            mapView.draw(new Canvas(bitmap));
            callback.onSnapshotReady(bitmap);
        });
    }

    /**
     * The overlays on the map, oldest first. Read by checks; the app itself does not call it.
     */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    /**
     * The info window shown, or null. Read by checks; the app itself does not call it.
     */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    /**
     * Read by checks; the app itself does not call it.
     */
    public MyLocationData getLocationData() {
        return locationData;
    }

    /**
     * Read by checks (a tap on a marker goes here); the app itself does not call it.
     */
    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }
}
