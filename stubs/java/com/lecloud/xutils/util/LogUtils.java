/* Stand-in for the LeCloud SDK's bundled xUtils LogUtils: error lines to logcat, tagged with the
 * calling class. */
package com.lecloud.xutils.util;

import android.util.Log;

public class LogUtils {

    public static void e(String msg) {
        Log.e(callerTag(), msg);
    }

    private static String callerTag() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // [0] getStackTrace, [1] callerTag, [2] e, [3] the caller
        if (stack.length > 3) {
            String cls = stack[3].getClassName();
            return cls.substring(cls.lastIndexOf('.') + 1) + "." + stack[3].getMethodName();
        }
        return "LogUtils";
    }
}
