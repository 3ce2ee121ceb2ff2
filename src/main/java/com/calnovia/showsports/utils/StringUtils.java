package com.calnovia.showsports.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Null-safe string comparisons and the time formats shown in lists and chat.
 * Server times come either as epoch numbers (seconds or milliseconds) or as
 * "yyyy-MM-dd HH:mm:ss" text.
 */
public class StringUtils {
    private static final String FULL_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEqualIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * True for null, blank text and "null" (what JsonTools gives for a JSON null).
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * Friend's add time as "yyyy-MM-dd"; text that can't be read is returned as it came.
     */
    public static String getCreateTimeFormatDate(String createTime) {
        if (isNull(createTime)) {
            return "";
        }
        long time = getLongFormatDate(createTime);
        return time > 0 ? format("yyyy-MM-dd", time) : createTime;
    }

    /**
     * Video creation time (epoch seconds or ms) as "yyyy-MM-dd HH:mm".
     */
    public static String getFormatTimeStamp(long time) {
        if (time <= 0) {
            return "";
        }
        return format("yyyy-MM-dd HH:mm", toMillis(time));
    }

    /**
     * Server time text (epoch number or "yyyy-MM-dd HH:mm:ss") in ms, 0 when unreadable.
     */
    public static long getLongFormatDate(String time) {
        if (isNull(time)) {
            return 0;
        }
        time = time.trim();
        if (time.matches("\\d+")) {
            return toMillis(Long.parseLong(time));
        }
        try {
            return new SimpleDateFormat(FULL_FORMAT, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Time of day of a chat message (ms) as "HH:mm:ss".
     */
    public static String getChartTimeStamp(long sentTime) {
        return format("HH:mm:ss", sentTime);
    }

    /**
     * Now, in ms, for a location report.
     */
    public static long getLocThisTimeStamp() {
        return System.currentTimeMillis();
    }

    /** Epoch numbers of 11 digits or fewer are taken as seconds. */
    private static long toMillis(long time) {
        return time < 100000000000L ? time * 1000 : time;
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
