package com.calnovia.showsports.utils;

import android.os.Environment;

import java.io.File;

/**
 * Folders the app writes on external storage. Each path ends with a separator, so a file name
 * can be appended directly; the app root is created here, since callers mkdir only the last level.
 */
public class Constants {
    public static final String APP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ShowSports/";
    /** LocalMovieDbUtils' database */
    public static final String DB_PATH = APP_PATH + "db/";
    /** compressed head images before upload */
    public static final String UP_HEAD_IMG_SAVE_PATH = APP_PATH + "headimg/";
    /** recorded voice comments (.aac) */
    public static final String YUYIN_SAVE_PATH = APP_PATH + "yuyin/";
    /** cover pictures taken before a live */
    public static final String PIC_SAVE_PATH = APP_PATH + "pic/";

    static {
        new File(APP_PATH).mkdirs();
    }
}
