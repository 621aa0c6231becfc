/*
 * Reads image or video file paths from the media store on a new background thread, groups them
 * into folders by bucket and hands the result to a callback on the main thread. query produces
 * rows of path, bucket id and bucket name, newest first; loadPhotoFolders and loadVideoFolders
 * then build the same shape with different folder and item types. Index 0 is always a folder
 * holding every file, followed by one folder per bucket in the order of each bucket's newest file.
 * A failed or empty query yields only that first folder, with no items.
 */
package cn.alvarel.alvarel2bv3.photopick;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 在后台查询设备媒体库中的图片或视频，按所在目录分成相册（第 0 个是“全部”），在主线程回调。
 * loadPhotoFolders 的 args 中 MediaStore.Files.FileColumns.MEDIA_TYPE 为 MEDIA_TYPE_VIDEO 时查视频，否则查图片。
 */
public class MediaStoreHelper {

    public interface PhotoLoadCallback {
        void onFoldersLoaded(List<PhotoFolder> photoFolders);

        void onPhotosLoaded(List<Photo> photoList);
    }

    public interface VideoLoadCallback {
        void onFoldersLoaded(List<PhotoFolder2> folders);
    }

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread started the
     * load.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void loadPhotoFolders(Context context, Bundle args, final PhotoLoadCallback callback) {
        // Null args or a missing MEDIA_TYPE key means images.
        final boolean video = args != null && args.getInt(MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        // Only the resolver is taken from the context, so the context itself is not used on the
        // background thread.
        final ContentResolver resolver = context.getApplicationContext().getContentResolver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PhotoFolder> folders = new ArrayList<>();
                Map<String, PhotoFolder> buckets = new LinkedHashMap<>();
                List<String[]> rows = query(resolver, video);
                PhotoFolder all = new PhotoFolder(video ? "所有视频" : "所有图片",
                        rows.isEmpty() ? "" : new File(rows.get(0)[0]).getParent());
                folders.add(all);
                for (String[] row : rows) {
                    // Buckets are keyed by id; a bucket's folder is created and appended the first
                    // time its id appears, so folder order follows the newest file in each bucket.
                    PhotoFolder folder = buckets.get(row[1]);
                    if (folder == null) {
                        folder = new PhotoFolder(row[2], new File(row[0]).getParent());
                        buckets.put(row[1], folder);
                        folders.add(folder);
                    }
                    // The same Photo instance goes into both its bucket's folder and the all-items
                    // folder.
                    Photo photo = new Photo(row[0]);
                    folder.getPhotos().add(photo);
                    all.getPhotos().add(photo);
                }
                // This is the all-items folder's own list, not a copy, so onPhotosLoaded receives
                // the same objects as folders.get(0).
                final List<Photo> photos = all.getPhotos();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Folders are delivered before the flat photo list, both within one
                        // main-thread task.
                        callback.onFoldersLoaded(folders);
                        callback.onPhotosLoaded(photos);
                    }
                });
            }
        }).start();
    }

    public static void loadVideoFolders(Context context, final VideoLoadCallback callback) {
        final ContentResolver resolver = context.getApplicationContext().getContentResolver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PhotoFolder2> folders = new ArrayList<>();
                Map<String, PhotoFolder2> buckets = new LinkedHashMap<>();
                List<String[]> rows = query(resolver, true);
                PhotoFolder2 all = new PhotoFolder2("所有视频",
                        rows.isEmpty() ? "" : new File(rows.get(0)[0]).getParent());
                folders.add(all);
                for (String[] row : rows) {
                    PhotoFolder2 folder = buckets.get(row[1]);
                    if (folder == null) {
                        folder = new PhotoFolder2(row[2], new File(row[0]).getParent());
                        buckets.put(row[1], folder);
                        folders.add(folder);
                    }
                    PhotoItem item = new PhotoItem(row[0]);
                    folder.getPhotos().add(item);
                    all.getPhotos().add(item);
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFoldersLoaded(folders);
                    }
                });
            }
        }).start();
    }

    private static List<String[]> query(ContentResolver resolver, boolean video) {
        List<String[]> rows = new ArrayList<>();
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Columns are read by index, so this order must match the getString indexes below.
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        // Images are limited to JPEG, PNG and GIF; videos are not filtered by type.
        String selection = video ? null : MediaStore.MediaColumns.MIME_TYPE + "=? or "
                + MediaStore.MediaColumns.MIME_TYPE + "=? or " + MediaStore.MediaColumns.MIME_TYPE + "=?";
        String[] selectionArgs = video ? null : new String[]{"image/jpeg", "image/png", "image/gif"};
        Cursor cursor = null;
        try {
            // A RuntimeException during the query or while reading stops the loop and the rows
            // gathered so far are returned; the cursor is closed either way.
            cursor = resolver.query(uri, projection, selection, selectionArgs,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or whose file no longer exists on disk, are skipped.
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    continue;
                }
                String bucketId = cursor.getString(1);
                String bucketName = cursor.getString(2);
                File parent = new File(path).getParentFile();
                // A missing bucket id falls back to the parent directory path, and a missing
                // bucket name to the parent directory's own name, or an empty string when there is
                // no parent.
                rows.add(new String[]{path, bucketId == null ? String.valueOf(parent) : bucketId,
                        bucketName == null ? (parent == null ? "" : parent.getName()) : bucketName});
            }
        } catch (RuntimeException e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }
}
