/* Stand-in for the Baidu Map SDK's Overlay: something shown on a BaiduMap until removed. */
package com.baidu.mapapi.map;

public abstract class Overlay {
    final BaiduMap mMap;
    final int mZIndex;

    Overlay(BaiduMap map, int zIndex) {
        mMap = map;
        mZIndex = zIndex;
    }

    public void remove() {
        mMap.removeOverlay(this);
    }
}
