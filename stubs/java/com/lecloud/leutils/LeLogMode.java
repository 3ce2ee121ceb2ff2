/* Stand-in for the LeCloud SDK's LeLogMode: where a LeLog line goes. */
package com.lecloud.leutils;

public enum LeLogMode {
    /** Console (logcat) only. */
    KLogConsoleOnly,
    /** Console, and the log file when sdcard logging is on. */
    KLogConsoleFile
}
