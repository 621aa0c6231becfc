/*
 * Writes each given message to Android's info-level log under the fixed tag "AndroidPush".
 */
package cn.alvarel.alvarel2bv3.pu.utils;

import android.util.Log;

/**
 * Push Log
 */
public class PushLogger {

    public static void log(String msg) {
        Log.i("AndroidPush", msg);
    }

}
