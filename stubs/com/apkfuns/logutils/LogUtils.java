/* Stand-in for the com.apkfuns LogUtils library (not served by any registry): small replacement with the members
   this app calls, not the real library. Hands on to android.util.Log, tagged with the calling class. */
package com.apkfuns.logutils;

import android.util.Log;

import java.util.Arrays;

public final class LogUtils {

    public static boolean configAllowLog = true;

    private LogUtils() {
    }

    public static void v(String message, Object... args) {
        log(Log.VERBOSE, format(message, args));
    }

    public static void v(Object object) {
        log(Log.VERBOSE, toText(object));
    }

    public static void d(String message, Object... args) {
        log(Log.DEBUG, format(message, args));
    }

    public static void d(Object object) {
        log(Log.DEBUG, toText(object));
    }

    public static void i(String message, Object... args) {
        log(Log.INFO, format(message, args));
    }

    public static void i(Object object) {
        log(Log.INFO, toText(object));
    }

    public static void w(String message, Object... args) {
        log(Log.WARN, format(message, args));
    }

    public static void w(Object object) {
        log(Log.WARN, toText(object));
    }

    public static void e(String message, Object... args) {
        log(Log.ERROR, format(message, args));
    }

    public static void e(Object object) {
        log(Log.ERROR, toText(object));
    }

    private static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    private static String toText(Object object) {
        if (object instanceof Throwable) {
            return Log.getStackTraceString((Throwable) object);
        }
        if (object instanceof Object[]) {
            return Arrays.deepToString((Object[]) object);
        }
        return String.valueOf(object);
    }

    private static void log(int priority, String message) {
        if (!configAllowLog) {
            return;
        }
        Log.println(priority, callerTag(), message);
    }

    private static String callerTag() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (!element.getClassName().equals(LogUtils.class.getName())) {
                String className = element.getClassName();
                return className.substring(className.lastIndexOf('.') + 1);
            }
        }
        return "LogUtils";
    }
}
