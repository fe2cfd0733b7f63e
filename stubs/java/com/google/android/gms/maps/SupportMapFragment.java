// Stand-in for Google Play services Maps (SupportMapFragment): the device's Play services host app is
// absent here; an androidx Fragment showing a plain view (a flat background with the markers drawn at
// their projected places; a tap on a marker clicks it) and handing its GoogleMap to getMapAsync callbacks
// on the main thread once the view exists.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment whose view is a flat background with markers drawn as their icon or as a dot; unlike
 * the Maps SDK fragment it loads no tiles, and getMapAsync callbacks run on a main-thread post
 * once onCreateView has made the map.
 */
public class SupportMapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PlainMapView view = new PlainMapView(inflater.getContext());
        map = new GoogleMap(view);
        view.map = map;
        deliver();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (map != null) map.release();
        map = null;
        super.onDestroyView();
    }

    /** The callback gets the map on the main thread, once this fragment's view has been made. */
    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        deliver();
    }

    private void deliver() {
        if (map == null || waiting.isEmpty()) return;
        handler.post(() -> {
            while (map != null && !waiting.isEmpty()) waiting.remove(0).onMapReady(map);
        });
    }

    /** The plain map surface. */
    static final class PlainMapView extends FrameLayout {
        GoogleMap map;
        private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;
        private final int touchSlop;
        private float downX, downY;

        PlainMapView(Context context) {
            super(context);
            setWillNotDraw(false);
            setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
            dot.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
            density = context.getResources().getDisplayMetrics().density;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (map == null) return;
            for (Marker marker : map.markersForDrawing()) {
                float[] p = map.toScreen(marker.getPosition());
                BitmapDescriptor icon = marker.getOptions().getIcon();
                Drawable d = icon == null ? null : icon.toDrawable(getContext());
                if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
                    canvas.drawCircle(p[0], p[1], 6 * density, dot);
                    continue;
                }
                int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
                int left = Math.round(p[0] - marker.getOptions().getAnchorU() * w);
                int top = Math.round(p[1] - marker.getOptions().getAnchorV() * h);
                d.setBounds(left, top, left + w, top + h);
                d.draw(canvas);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only taps within touch slop do anything; drags, flings and pinches never move the
            // camera, unlike the SDK's pan and zoom gestures.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (map != null && Math.hypot(event.getX() - downX, event.getY() - downY) <= touchSlop) {
                        map.onTap(event.getX(), event.getY(), 24 * density);
                        performClick();
                    }
                    return true;
                default:
                    return true;
            }
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }
}
