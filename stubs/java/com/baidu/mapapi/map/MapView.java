/* Stand-in for the Baidu Map SDK's MapView (a renderer that can't be had here): a plain View that
 * owns a BaiduMap, draws its lines and markers on a plain background, tells the map's
 * OnMapLoadedCallback once it is laid out, and hands a tap to BaiduMap.tapAt (marker clicks). */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
    private final BaiduMap mMap = new BaiduMap(this);
    private boolean mLoaded;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (BitmapDescriptorFactory.sContext == null) {
            Context app = context.getApplicationContext();
            BitmapDescriptorFactory.sContext = app != null ? app : context;
        }
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /** The stand-in draws no zoom buttons. */
    public void showZoomControls(boolean show) {
    }

    /** The stand-in draws no scale bar. */
    public void showScaleControl(boolean show) {
    }

    /** Nothing renders in the background here, so there is nothing to pause or resume. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!mLoaded && right > left && bottom > top) {
            mLoaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    mMap.loaded();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mMap.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mMap.tapAt(event.getX(), event.getY());
        }
        return true;
    }
}
