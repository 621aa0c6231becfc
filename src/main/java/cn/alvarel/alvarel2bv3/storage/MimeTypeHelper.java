package cn.alvarel.alvarel2bv3.storage;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The MIME type of a file from its extension, for opening it with another app.
 */
public class MimeTypeHelper {

    /**
     * Keys are lowercase extensions without the dot. An entry here wins over whatever the platform
     * table gives for the same extension.
     */
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("apk", "application/vnd.android.package-archive");
        TYPES.put("txt", "text/plain");
        TYPES.put("log", "text/plain");
        TYPES.put("xml", "text/plain");
        TYPES.put("htm", "text/html");
        TYPES.put("html", "text/html");
        TYPES.put("pdf", "application/pdf");
        TYPES.put("doc", "application/msword");
        TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        TYPES.put("xls", "application/vnd.ms-excel");
        TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        TYPES.put("ppt", "application/vnd.ms-powerpoint");
        TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        TYPES.put("zip", "application/zip");
        TYPES.put("rar", "application/x-rar-compressed");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("png", "image/png");
        TYPES.put("gif", "image/gif");
        TYPES.put("bmp", "image/bmp");
        TYPES.put("mp3", "audio/x-mpeg");
        TYPES.put("amr", "audio/amr");
        TYPES.put("wav", "audio/x-wav");
        TYPES.put("m4a", "audio/mp4a-latm");
        TYPES.put("mp4", "video/mp4");
        TYPES.put("3gp", "video/3gpp");
        TYPES.put("avi", "video/x-msvideo");
        TYPES.put("mov", "video/quicktime");
        TYPES.put("wmv", "audio/x-ms-wmv");
    }

    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // No dot ("README") or a trailing dot ("file.") means there is no extension. A leading
        // dot, as in ".hidden", still yields "hidden".
        if (dot < 0 || dot == name.length() - 1) {
            return "*/*";
        }
        // Locale.US keeps the lowercasing free of locale rules, so "PHOTO.JPG" becomes "jpg" on
        // any device. For "a.tar.gz", only "gz" is looked up.
        String extension = name.substring(dot + 1).toLowerCase(Locale.US);
        String type = TYPES.get(extension);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type == null ? "*/*" : type;
    }
}
