/* Stand-in for the Umeng social SDK's Log helper: writes to the Android log. */
package com.umeng.socialize.utils;

public class Log {
    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
