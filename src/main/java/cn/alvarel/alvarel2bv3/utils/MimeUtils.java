package cn.alvarel.alvarel2bv3.utils;

import cn.alvarel.alvarel2bv3.storage.MimeTypeHelper;

import java.io.File;

/**
 * The MIME type of a file, for opening a downloaded file with another app.
 */
public class MimeUtils {

    /**
     * Same result as MimeTypeHelper.getMimeType for the same file; there is no logic of its own
     * here.
     */
    public static String getMimeType(File file) {
        return MimeTypeHelper.getMimeType(file);
    }
}
