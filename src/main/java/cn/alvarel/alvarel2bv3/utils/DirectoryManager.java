/*
 * Creates and hands out per-item folders for voice files, user data and cache under a shared root.
 * createDirectories must run first: it builds the three paths, makes any missing folders and
 * stores them in the singleton, so getUserDir and getVoiceDir return null before the first call.
 * The root is external storage when it exists, otherwise the app's private files directory.
 */
package cn.alvarel.alvarel2bv3.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DirectoryManager {

    /**
     * Carries its own trailing slash, so the builders append fileType directly; with a null
     * fileType the extra "/" gives a doubled slash, which java.io.File collapses.
     */
    public static String rootDirName = "Alvarel2B/";

    private static File storageRoot;

    private static DirectoryManager instance;

    private File voiceDir = null;
    private File userDir = null;
    private File cacheDir = null;


    private DirectoryManager() {}

    public static DirectoryManager getInstance() {
        if (instance == null) {
            instance = new DirectoryManager();
        }

        return instance;
    }


    /**
     * Each call replaces all three stored folders; with fileType "class" and id "7" the voice
     * folder becomes Alvarel2B/class/7/voice/ under the root.
     */
    public void createDirectories(String fileType, String id, Context context) {
        context.getPackageName();

        /* 创建语音文件存放目录 */
        voiceDir = buildVoicePath(fileType, id, context);
        if (!voiceDir.exists()) {
            voiceDir.mkdirs();
        }

        /* 创建用户信息文件存放目录 */
        userDir = buildUserPath(fileType, id, context);
        if (!userDir.exists()) {
            userDir.mkdirs();
        }

        /* 创建缓存目录 */
        cacheDir = buildCachePath(fileType, id, context);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }


    public File getUserDir() {
        return userDir;
    }


    public File getVoiceDir() {
        return voiceDir;
    }


    /**
     * 获取存储文件的根目录
     */
    private static File getStorageRoot(Context context) {
        // An existing external root is returned without being stored, so every call checks it
        // again. Only the private-storage fallback is cached, and once it is set the external
        // check no longer runs.
        if (storageRoot == null) {
            File externalStorage = Environment.getExternalStorageDirectory();
            if (externalStorage.exists()) {
                /* 存储在外部存储中 */
                return externalStorage;
            }
            /* 如外部存储不可用，存储在自有存储区 */
            storageRoot = context.getFilesDir();
        }

        return storageRoot;
    }


    /**
     * 构建用户目录的文件路径
     */
    private static File buildUserPath(String fileType, String id, Context context) {
        String userPath = null;

        if (fileType == null) {
            userPath = rootDirName + "/";
        } else {
            userPath = rootDirName + fileType + "/" + id + "/";
        }

        return new File(getStorageRoot(context), userPath);
    }


    /**
     * 构建语音目录的文件路径
     */
    private static File buildVoicePath(String fileType, String id, Context context) {
        String voicePath = null;

        if (fileType == null) {
            voicePath = rootDirName + "/voice/";
        } else {
            voicePath = rootDirName + fileType + "/" + id + "/voice/";
        }

        return new File(getStorageRoot(context), voicePath);
    }


    /**
     * 构建缓存目录的文件路径
     */
    private static File buildCachePath(String fileType, String id, Context context) {
        String cachePath = null;

        if (fileType == null) {
            cachePath = rootDirName + "/cache/";
        } else {
            // With a fileType this path is the same as the user path, so the cache and user
            // folders are one directory.
            cachePath = rootDirName + fileType + "/" + id + "/";
        }

        return new File(getStorageRoot(context), cachePath);
    }
}
