/* Stand-in for the LeCloud SDK's LeFileLogger: appends LeLog lines to one file a day,
 * <external storage>/lecloud/log/yyyy-MM-dd.log, as "time [LEVEL][tag] msg". Failures to write are
 * logged and dropped. checkAndFreeLogFiles() deletes files older than MAX_DAYS. */
package com.lecloud.leutils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LeFileLogger {
    private static final int MAX_DAYS = 7;

    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    private static File logDir() {
        return new File(Environment.getExternalStorageDirectory(), "lecloud/log");
    }

    public void e(String tag, String msg) {
        write("ERROR", tag, msg);
    }

    public void d(String tag, String msg) {
        write("DEBUG", tag, msg);
    }

    public void i(String tag, String msg) {
        write("INFO", tag, msg);
    }

    private synchronized void write(String level, String tag, String msg) {
        Date now = new Date();
        File dir = logDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w("LeFileLogger", "cannot create " + dir);
            return;
        }
        Writer out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(new File(dir, day.format(now) + ".log"), true), "UTF-8");
            out.write(time.format(now) + " [" + level + "][" + tag + "] " + msg + "\n");
        } catch (IOException e) {
            Log.w("LeFileLogger", "cannot write log: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public synchronized void checkAndFreeLogFiles() {
        File[] files = logDir().listFiles();
        if (files == null) {
            return;
        }
        long oldest = System.currentTimeMillis() - MAX_DAYS * 24L * 3600 * 1000;
        for (File f : files) {
            if (f.isFile() && f.getName().endsWith(".log") && f.lastModified() < oldest) {
                f.delete();
            }
        }
    }
}
