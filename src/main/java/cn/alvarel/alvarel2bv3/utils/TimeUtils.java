package cn.alvarel.alvarel2bv3.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Clock and elapsed-time formatting of the recording screens.
 */
public class TimeUtils {

    /** Hours, minutes and seconds of an elapsed time, e.g. 00:03:25. */
    public static final String TIME_FORMAT = "HH:mm:ss";

    public static final String CLOCK_FORMAT = TIME_FORMAT;

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    /** Formats a duration in milliseconds with the given pattern. */
    public static String formatTime(long elapsedMillis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(elapsedMillis));
    }

    public static String formatElapsed(long elapsedMillis, String pattern) {
        return formatTime(elapsedMillis, pattern);
    }
}
