/* Stand-in for the Baidu Map SDK's UiSettings: the map's gesture and compass switches. The stand-in
 * map has no gestures or compass, so the flags are only kept. */
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean mRotateGestures = true;
    private boolean mOverlookingGestures = true;
    private boolean mCompass = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGestures = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        mOverlookingGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompass = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return mRotateGestures;
    }

    public boolean isOverlookingGesturesEnabled() {
        return mOverlookingGestures;
    }

    public boolean isCompassEnabled() {
        return mCompass;
    }
}
