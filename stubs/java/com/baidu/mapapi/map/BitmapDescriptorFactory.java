/* Stand-in for the Baidu Map SDK's BitmapDescriptorFactory: decodes marker images. The SDK gets its
 * Context from SDK initialisation; here the first MapView hands over its application context. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {
    static Context sContext;

    private BitmapDescriptorFactory() {
    }

    /** An id that is no image gives a descriptor without a bitmap (drawn as a dot). */
    public static BitmapDescriptor fromResource(int resId) {
        Bitmap bitmap = null;
        if (sContext != null) {
            try {
                bitmap = BitmapFactory.decodeResource(sContext.getResources(), resId);
            } catch (Resources.NotFoundException e) {
                bitmap = null;
            }
        }
        return new BitmapDescriptor(bitmap);
    }
}
