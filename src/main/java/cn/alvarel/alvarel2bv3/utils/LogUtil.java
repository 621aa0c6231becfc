package cn.alvarel.alvarel2bv3.utils;

import android.util.Log;

/**
 * Debug log of the pen screens.
 */
public class LogUtil {

    private static final String TAG = "K12Pen";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
