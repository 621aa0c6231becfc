/*
 * Stand-in for android.jiang.com.library (not served by any registry): cookies kept in memory per host.
 */
package android.jiang.com.library.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class MemoryCookieStore {

    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    public synchronized void add(HttpUrl url, List<Cookie> received) {
        List<Cookie> stored = cookies.get(url.host());
        if (stored == null) {
            stored = new ArrayList<>();
            cookies.put(url.host(), stored);
        }
        for (Cookie cookie : received) {
            for (Iterator<Cookie> it = stored.iterator(); it.hasNext(); ) {
                if (it.next().name().equals(cookie.name())) {
                    it.remove();
                }
            }
            stored.add(cookie);
        }
    }

    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> stored = cookies.get(url.host());
        if (stored != null) {
            for (Cookie cookie : stored) {
                if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }
}
