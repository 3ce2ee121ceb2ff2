/* Stand-in for the Baidu Map SDK's Polyline: a line through map points. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {
    final List<LatLng> mPoints;
    final int mColor;
    final int mWidth;

    Polyline(BaiduMap map, List<LatLng> points, int color, int width) {
        super(map, 0);
        mPoints = points;
        mColor = color;
        mWidth = width;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
