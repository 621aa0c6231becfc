/*
 * Stand-in for android.jiang.com.library (not served by any registry): text helpers for the html
 * snippets the server sends in titles and contents, and for replies read outside OkHttpTask.
 */
package android.jiang.com.library.utils;

import android.text.Html;

public class HttpUtils {

    /** The plain text of an html snippet, without tags and entities. */
    public static String getAllContent(String html) {
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html).toString().trim();
    }

    /** The content of a reply as the app parses it; trimmed of surrounding blanks (and a BOM) when asked. */
    public static String getContent(boolean trim, String reply) {
        if (reply == null || !trim) {
            return reply;
        }
        return reply.replace("\uFEFF", "").trim();
    }
}
