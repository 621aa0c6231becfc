/* Stand-in for the Tencent X5 (com.tencent.smtt) web SDK (not served by any registry): small replacement with the
   members this app calls, not the real SDK. Hands on to android.webkit.CookieManager. */
package com.tencent.smtt.sdk;

public class CookieManager {

    private static CookieManager instance;

    public static synchronized CookieManager getInstance() {
        if (instance == null) {
            instance = new CookieManager();
        }
        return instance;
    }

    private android.webkit.CookieManager system() {
        return android.webkit.CookieManager.getInstance();
    }

    public void setAcceptCookie(boolean accept) {
        system().setAcceptCookie(accept);
    }

    @SuppressWarnings("deprecation")
    public void removeSessionCookie() {
        system().removeSessionCookie();
    }

    @SuppressWarnings("deprecation")
    public void removeAllCookie() {
        system().removeAllCookie();
    }

    public void setCookie(String url, String value) {
        system().setCookie(url, value);
    }
}
