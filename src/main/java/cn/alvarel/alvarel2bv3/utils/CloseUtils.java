/*
 * Closes any number of streams in one call; the private constructor keeps the class from being
 * instantiated.
 */
package cn.alvarel.alvarel2bv3.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 关闭流工具类
 */
public class CloseUtils {

    private CloseUtils() {
    }

    /** Closes each stream, ignoring nulls and the errors of closing. */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        // Only IOException is swallowed. A runtime exception from close leaves the loop, and
        // streams later in the array are then not closed.
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
