/* Stand-in for the Tencent X5 (com.tencent.smtt) web SDK (not served by any registry): small replacement with the
   members this app calls, not the real SDK. There is no X5 core here: pages run in the system android.webkit
   WebView, so initialisation reports at once that the system core is used. */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    /** Nothing to download: there is no X5 core. */
    public static void setDownloadWithoutWifi(boolean enable) {
    }

    /**
     * Both callbacks run here at once, reporting the system core; the Tencent SDK calls them
     * later, once loading ends.
     */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }
}
