/*
 * Null-safe emptiness checks. isBlank also counts whitespace-only text, so "  " is blank but not
 * empty.
 */
package cn.alvarel.alvarel2bv3.utils;

public class StringUtils {
    public static boolean isBlank(String test) {
        return test == null || test.trim().length() == 0;
    }

    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0) {
            return true;
        } else {
            return false;
        }
    }
}
