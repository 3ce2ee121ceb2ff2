/* Stand-in for the Baidu Map SDK's BaiduMap (the map a MapView renders, which can't be had here):
 * keeps the overlays, map status, UI settings and listeners the app hands it. Its MapView draws it
 * flat (256 * 2^zoom pixels for 360 degrees, centred on the status target) and hands taps to
 * tapAt, which turns a tap on a marker into a marker click. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_SATELLITE = 2;
    private static final int DOT_RADIUS = 12;

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Overlay> mOverlays = new ArrayList<>();
    // The SDK starts centred on Beijing.
    private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12f, null);
    private int mMapType = 1;
    private OnMapLoadedCallback mLoadedCallback;
    private OnMapStatusChangeListener mStatusListener;
    private OnMarkerClickListener mMarkerListener;

    BaiduMap(MapView view) {
        mView = view;
    }

    public void setMapType(int mapType) {
        mMapType = mapType;
        invalidate();
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** No my-location layer is drawn by the stand-in, so there is nothing to switch. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mLoadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerListener = listener;
    }

    /** bound is the area the view shows now, null while it has no size. */
    public MapStatus getMapStatus() {
        int w = mView.getWidth(), h = mView.getHeight();
        LatLngBounds bound = null;
        if (w > 0 && h > 0) {
            double ppd = pixelsPerDegree(), lat = mStatus.target.latitude, lng = mStatus.target.longitude;
            bound = new LatLngBounds(new LatLng(lat + h / 2.0 / ppd, lng + w / 2.0 / ppd),
                    new LatLng(lat - h / 2.0 / ppd, lng - w / 2.0 / ppd));
        }
        return new MapStatus(mStatus.target, mStatus.zoom, bound);
    }

    /** Moves at once; the status listener hears start, change and finish before this returns. */
    public void setMapStatus(MapStatusUpdate update) {
        mStatus = update.applyTo(mStatus);
        invalidate();
        if (mStatusListener != null) {
            MapStatus status = getMapStatus();
            mStatusListener.onMapStatusChangeStart(status);
            mStatusListener.onMapStatusChange(status);
            mStatusListener.onMapStatusChangeFinish(status);
        }
    }

    /** Returns a Marker for MarkerOptions, a Polyline for PolylineOptions. */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.build(this);
        int i = mOverlays.size();
        while (i > 0 && mOverlays.get(i - 1).mZIndex > overlay.mZIndex) {
            i--;
        }
        mOverlays.add(i, overlay);
        invalidate();
        return overlay;
    }

    /** Removes every overlay. */
    public void clear() {
        mOverlays.clear();
        invalidate();
    }

    /** The view pixel at which a point is drawn. */
    public Point toScreenLocation(LatLng point) {
        double ppd = pixelsPerDegree();
        return new Point((int) Math.round(mView.getWidth() / 2.0 + (point.longitude - mStatus.target.longitude) * ppd),
                (int) Math.round(mView.getHeight() / 2.0 - (point.latitude - mStatus.target.latitude) * ppd));
    }

    /** A tap at view pixel (x, y): the topmost marker drawn there goes to the OnMarkerClickListener. */
    public Marker tapAt(float x, float y) {
        for (int i = mOverlays.size() - 1; i >= 0; i--) {
            Overlay overlay = mOverlays.get(i);
            if (overlay instanceof Marker && markerRect((Marker) overlay).contains(x, y)) {
                if (mMarkerListener != null) {
                    mMarkerListener.onMarkerClick((Marker) overlay);
                }
                return (Marker) overlay;
            }
        }
        return null;
    }

    void removeOverlay(Overlay overlay) {
        if (mOverlays.remove(overlay)) {
            invalidate();
        }
    }

    void invalidate() {
        mView.invalidate();
    }

    void loaded() {
        if (mLoadedCallback != null) {
            mLoadedCallback.onMapLoaded();
        }
    }

    void draw(Canvas canvas) {
        canvas.drawColor(mMapType == MAP_TYPE_SATELLITE ? 0xFF2F3D33 : 0xFFF2EFE9);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Overlay overlay : mOverlays) {
            if (overlay instanceof Polyline) {
                Polyline line = (Polyline) overlay;
                paint.setColor(line.mColor);
                paint.setStrokeWidth(line.mWidth);
                for (int i = 1; i < line.mPoints.size(); i++) {
                    Point a = toScreenLocation(line.mPoints.get(i - 1)), b = toScreenLocation(line.mPoints.get(i));
                    canvas.drawLine(a.x, a.y, b.x, b.y, paint);
                }
            } else {
                Marker marker = (Marker) overlay;
                Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
                RectF r = markerRect(marker);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, r, null);
                } else {
                    paint.setColor(0xFFE0403A);
                    canvas.drawCircle(r.centerX(), r.centerY(), DOT_RADIUS, paint);
                }
            }
        }
    }

    /** An icon stands on its point (bottom centre); without one, a dot is centred on it. */
    private RectF markerRect(Marker marker) {
        Point p = toScreenLocation(marker.getPosition());
        Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
        if (bitmap == null) {
            return new RectF(p.x - DOT_RADIUS, p.y - DOT_RADIUS, p.x + DOT_RADIUS, p.y + DOT_RADIUS);
        }
        return new RectF(p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight(), p.x + bitmap.getWidth() / 2f, p.y);
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, mStatus.zoom) / 360;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
