/* Stand-in for the Tencent X5 (com.tencent.smtt) web SDK (not served by any registry): small replacement with the
   members this app calls, not the real SDK. sync() flushes android.webkit.CookieManager to storage. */
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {

    private static CookieSyncManager instance;

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (instance == null) {
            instance = new CookieSyncManager();
        }
        return instance;
    }

    public static synchronized CookieSyncManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CookieSyncManager::createInstance() needs to be called before CookieSyncManager::getInstance()");
        }
        return instance;
    }

    public void sync() {
        android.webkit.CookieManager.getInstance().flush();
    }
}
