/* Stand-in for the Baidu Map SDK's UiSettings: the map's gesture and compass switches. The stand-in
 * map has no gestures or compass, so the switches change nothing. */
package com.baidu.mapapi.map;

public class UiSettings {

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
