/* Stand-in for the Baidu Map SDK's LatLngBounds: the area the map shows, by its south-west and
 * north-east corners. */
package com.baidu.mapapi.model;

public class LatLngBounds {
    public final LatLng northeast;
    public final LatLng southwest;

    public LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }
}
