package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Maps SDK MapView (Google Play services, which renders maps and cannot
 * run here): an empty FrameLayout with one stand-in GoogleMap, handed to getMapAsync callbacks on
 * the main thread. A tap on the view is a map click.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private PointF down;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** Lifecycle calls of the host: the stand-in has no renderer to start, stop or save. */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down = new PointF(event.getX(), event.getY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && down != null
                && Math.hypot(event.getX() - down.x, event.getY() - down.y) < 10 * getResources().getDisplayMetrics().density) {
            map.onTap(down);
        }
        // Every touch is consumed, and drags move nothing, unlike the Maps SDK, where a drag pans
        // the camera.
        return true;
    }
}
