/*
 * Lazily creates and caches a Handler on the main Looper, so any thread can post work to the UI
 * thread.
 */
package cn.alvarel.alvarel2bv3.pu.utils;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {

    private static Handler mainHandler;

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (MainHandler.class) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        return mainHandler;
    }

}
