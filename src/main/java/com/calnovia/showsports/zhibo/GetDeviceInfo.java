/*
 * Reads the display's current width in pixels from the context's resources; rotation changes it.
 */
package com.calnovia.showsports.zhibo;

import android.content.Context;

/**
 * 设备信息
 */
public class GetDeviceInfo {

    /** 屏幕宽度（像素） */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
