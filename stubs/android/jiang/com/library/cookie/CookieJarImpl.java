/*
 * Stand-in for android.jiang.com.library (not served by any registry): an okhttp CookieJar on a store.
 */
package android.jiang.com.library.cookie;

import android.jiang.com.library.cookie.store.MemoryCookieStore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieJarImpl implements CookieJar {

    private final MemoryCookieStore store;

    public CookieJarImpl(MemoryCookieStore store) {
        this.store = store;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        store.add(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return store.get(url);
    }
}
