package cn.alvarel.alvarel2bv3.utils;

/**
 * App中日志总开关
 */
public class AppLogger {

    private static boolean debugEnabled;

    static {
        com.apkfuns.logutils.a_2.a = debugEnabled;
    }

    public static void logVerbose(String message) {
        if (debugEnabled) {
            com.apkfuns.logutils.a_2.b(message);
        }
    }

    public static void logDebug(String message) {
        if (debugEnabled) {
            com.apkfuns.logutils.a_2.a((Object) message);
        }
    }

    public static void logWarn(String message) {
        if (debugEnabled) {
            com.apkfuns.logutils.a_2.c(message);
        }
    }

    public static void logError(String message) {
        if (debugEnabled) {
            com.apkfuns.logutils.a_2.a(message);
        }
    }
}
