/* Stand-in for the LeCloud SDK's DataUtils: device facts for LeLog's report. */
package com.lecloud.leutils;

import android.os.Build;

public class DataUtils {

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getBrandName() {
        return Build.BRAND;
    }
}
