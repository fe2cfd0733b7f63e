// Stand-in for Google Play services Maps (GoogleMap): the device's Play services host app is absent here;
// a plain map that keeps its markers and camera (Web Mercator, 256 dp world tiles), answers the app's
// camera moves and calls its listeners (marker click, camera move started/move/idle/canceled, map loaded)
// so the app's code runs. Camera animations finish on the next main-loop turn, then call onFinish.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map with no tiles that keeps markers and a camera; unlike the Maps SDK, a camera animation
 * jumps to its target on the next main-loop turn instead of moving over time, and the camera's
 * tilt is kept but never used when placing markers on screen.
 */
public final class GoogleMap {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private boolean released;
    private boolean myLocationEnabled;

    private Runnable pendingAnimation;
    private CancelableCallback pendingCallback;

    private OnMarkerClickListener markerClickListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraMoveListener moveListener;
    private OnCameraMoveCanceledListener moveCanceledListener;
    private OnCameraIdleListener idleListener;

    GoogleMap(View view) {
        this.view = view;
    }

    // ---- markers ----

    public Marker addMarker(MarkerOptions options) {
        Marker[] made = new Marker[1];
        made[0] = new Marker(options, view::invalidate, () -> {
            markers.remove(made[0]);
            view.invalidate();
        });
        markers.add(made[0]);
        view.invalidate();
        return made[0];
    }

    /** The markers now on the map, oldest first (stand-in accessor for tests). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        view.invalidate();
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        stopAnimation();
        camera = update.resolver.resolve(this);
        view.invalidate();
        handler.post(() -> {
            if (released) return;
            if (moveStartedListener != null)
                moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            if (moveListener != null) moveListener.onCameraMove();
            if (idleListener != null) idleListener.onCameraIdle();
        });
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** Moves on the next main-loop turn, then calls onFinish; stopAnimation or a new move before that calls onCancel. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        stopAnimation();
        CameraPosition target = update.resolver.resolve(this);
        pendingCallback = callback;
        pendingAnimation = () -> {
            pendingAnimation = null;
            pendingCallback = null;
            if (released) return;
            if (moveStartedListener != null)
                moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            camera = target;
            view.invalidate();
            if (moveListener != null) moveListener.onCameraMove();
            if (callback != null) callback.onFinish();
            if (idleListener != null) idleListener.onCameraIdle();
        };
        handler.post(pendingAnimation);
    }

    public void stopAnimation() {
        if (pendingAnimation == null) return;
        handler.removeCallbacks(pendingAnimation);
        CancelableCallback callback = pendingCallback;
        pendingAnimation = null;
        pendingCallback = null;
        if (moveCanceledListener != null) moveCanceledListener.onCameraMoveCanceled();
        if (callback != null) callback.onCancel();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        view.invalidate();
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Kept only: the plain map draws no my-location layer. */
    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Only stores the flag: the Maps SDK draws a location layer and throws SecurityException
     * without a location permission, but this stub checks no permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    // ---- listeners ----

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        moveCanceledListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    /** Kept only: the plain map shows no my-location button. */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    /** Called once, when the map view is attached and laid out. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        // Nothing here waits for rendering as in the Maps SDK: the callback runs as soon as the
        // view's message queue reaches it.
        view.post(() -> {
            if (!released && callback != null) callback.onMapLoaded();
        });
    }

    // ---- plumbing for SupportMapFragment, Projection and CameraUpdateFactory ----

    /** The map view is gone: pending moves and listener calls are dropped. */
    void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        pendingAnimation = null;
        pendingCallback = null;
    }

    List<Marker> markersForDrawing() {
        return markers;
    }

    /** A tap on the plain view: the top marker under it gets the click, else nothing. */
    void onTap(float x, float y, float hitRadiusPx) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            float[] p = toScreen(marker.getPosition());
            if (Math.hypot(p[0] - x, p[1] - y) <= hitRadiusPx) {
                // A click that is not consumed only recenters the camera; the Maps SDK also opens
                // the marker's info window, which this stub lacks.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                return;
            }
        }
    }

    /**
     * Falls back to the screen size before layout, where the Maps SDK throws IllegalStateException
     * for a bounds update on a map whose size is zero.
     */
    private int width() {
        int w = view.getWidth();
        return w > 0 ? w : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        int h = view.getHeight();
        return h > 0 ? h : view.getResources().getDisplayMetrics().heightPixels;
    }

    /** Pixels per whole world width at this zoom. */
    private double scale(float zoom) {
        return 256.0 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double worldX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    private static double worldY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static double latOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private float centerX() {
        return paddingLeft + (width() - paddingLeft - paddingRight) / 2f;
    }

    private float centerY() {
        return paddingTop + (height() - paddingTop - paddingBottom) / 2f;
    }

    /** Screen pixel of a point for the current camera (the target sits at the centre of the padded area). */
    float[] toScreen(LatLng point) {
        double s = scale(camera.zoom);
        double wx = (worldX(point.longitude) - worldX(camera.target.longitude)) * s;
        double wy = (worldY(point.latitude) - worldY(camera.target.latitude)) * s;
        double b = Math.toRadians(camera.bearing);
        double dx = wx * Math.cos(b) + wy * Math.sin(b);
        double dy = -wx * Math.sin(b) + wy * Math.cos(b);
        return new float[]{(float) (centerX() + dx), (float) (centerY() + dy)};
    }

    LatLngBounds visibleBounds() {
        double s = scale(camera.zoom);
        double b = Math.toRadians(camera.bearing);
        double tx = worldX(camera.target.longitude), ty = worldY(camera.target.latitude);
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int[] corner : new int[][]{{0, 0}, {width(), 0}, {0, height()}, {width(), height()}}) {
            double dx = corner[0] - centerX(), dy = corner[1] - centerY();
            double x = tx + (dx * Math.cos(b) - dy * Math.sin(b)) / s;
            double y = ty + (dx * Math.sin(b) + dy * Math.cos(b)) / s;
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        double west = maxX - minX >= 1 ? -180 : minX * 360 - 180;
        double east = maxX - minX >= 1 ? 179.999999 : maxX * 360 - 180;
        return new LatLngBounds(new LatLng(latOf(Math.min(1, maxY)), west), new LatLng(latOf(Math.max(0, minY)), east));
    }

    /** The camera that shows the bounds inside the padded view, less padding pixels on each side. */
    CameraPosition fit(LatLngBounds bounds, int padding) {
        double x1 = worldX(bounds.southwest.longitude), x2 = worldX(bounds.northeast.longitude);
        if (x2 < x1) x2 += 1;
        double y1 = worldY(bounds.northeast.latitude), y2 = worldY(bounds.southwest.latitude);
        double availableW = Math.max(1, width() - paddingLeft - paddingRight - 2.0 * padding);
        double availableH = Math.max(1, height() - paddingTop - paddingBottom - 2.0 * padding);
        double unit = scale(0);
        double zoomX = x2 > x1 ? Math.log(availableW / ((x2 - x1) * unit)) / Math.log(2) : MAX_ZOOM;
        double zoomY = y2 > y1 ? Math.log(availableH / ((y2 - y1) * unit)) / Math.log(2) : MAX_ZOOM;
        float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        LatLng target = new LatLng(latOf((y1 + y2) / 2), (x1 + x2) / 2 * 360 - 180);
        return new CameraPosition(target, zoom, 0, 0);
    }
}
