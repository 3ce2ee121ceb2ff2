/* Stand-in for the Baidu Map SDK's BitmapDescriptor: the image a marker is drawn with. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** Null when the image could not be decoded; the map then draws a dot. */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
