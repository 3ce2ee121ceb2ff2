/*
 * Each setter stores one value under its own fixed key in a private preferences file named "hezi".
 * apply() updates the in-memory copy at once and writes to disk in the background.
 */
package com.calnovia.showsports.hezi;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnovia.showsports.base.BaseApplication;

/**
 * The box's settings last sent to it, kept in the "hezi" SharedPreferences.
 * initSP must run before the setters.
 */
public class DataUtil {
    /**
     * Null until initSP runs; every setter uses it directly.
     */
    private static SharedPreferences sp;

    public static void initSP() {
        sp = BaseApplication.context().getSharedPreferences("hezi", Context.MODE_PRIVATE);
    }

    public static void setUnknownParam(int value) {
        // Returns before the disk write finishes, though readers of the same file see the new
        // value at once.
        sp.edit().putInt("unknownParam", value).apply();
    }

    public static void setWifiPwd(String value) {
        sp.edit().putString("wifiPwd", value).apply();
    }

    public static void setServerAddr(String value) {
        sp.edit().putString("serverAddr", value).apply();
    }

    public static void setServerPort(int value) {
        sp.edit().putInt("serverPort", value).apply();
    }

    public static void setDevId(String value) {
        sp.edit().putString("devId", value).apply();
    }
}
