/*
 * Gates all app logging behind one private flag. Each of the four methods forwards its message to
 * the LogUtils level of the same severity only while debugEnabled is true, so callers need no
 * checks of their own.
 */
package cn.alvarel.alvarel2bv3.utils;

/**
 * App中日志总开关
 */
public class AppLogger {

    private static boolean debugEnabled;

    static {
        // Runs once when the class loads, copying the flag into LogUtils so the library's own
        // switch matches it.
        com.apkfuns.logutils.LogUtils.configAllowLog = debugEnabled;
    }

    public static void logVerbose(String message) {
        if (debugEnabled) {
            com.apkfuns.logutils.LogUtils.v(message);
        }
    }

    public static void logDebug(String message) {
        if (debugEnabled) {
            com.apkfuns.logutils.LogUtils.d((Object) message);
        }
    }

    public static void logWarn(String message) {
        if (debugEnabled) {
            com.apkfuns.logutils.LogUtils.w(message);
        }
    }

    public static void logError(String message) {
        if (debugEnabled) {
            com.apkfuns.logutils.LogUtils.e(message);
        }
    }
}
