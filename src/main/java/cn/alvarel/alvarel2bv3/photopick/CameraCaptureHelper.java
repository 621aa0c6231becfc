/*
 * Prepares a capture with the system camera: createCaptureIntent picks the output file, remembers
 * its absolute path and returns an intent that points the camera at it. The caller launches the
 * intent, then reads getCurrentPhotoPath and passes it to addToGallery so the media scanner
 * indexes the new file. saveState and restoreState carry the path across activity recreation, so
 * they must be called from the matching lifecycle callbacks for the path to survive.
 */
package cn.alvarel.alvarel2bv3.photopick;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 调用系统相机拍照：生成拍照 Intent 和保存照片的文件，记住文件路径（可随界面状态保存/恢复），拍完后加入媒体库
 */
public class CameraCaptureHelper {

    private static final String KEY_PHOTO_PATH = "camera_capture_photo_path";

    private Activity activity;
    private String currentPhotoPath;

    public CameraCaptureHelper(Activity activity) {
        this.activity = activity;
    }

    public Intent createCaptureIntent() throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Fails early with IOException when no installed app handles the capture action, before
        // any file or path is set up.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            throw new IOException("no camera app");
        }
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            // Falls back to a directory in internal storage when external storage is unavailable.
            dir = new File(activity.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The name has one-second resolution, so two captures within the same second get the same
        // file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File file = new File(dir, "JPEG_" + timeStamp + ".jpg");
        currentPhotoPath = file.getAbsolutePath();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    public void addToGallery(String path) {
        if (!TextUtils.isEmpty(path)) {
            // With null MIME types the scanner infers the type from the file extension; no
            // completion callback is requested.
            MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{path}, null, null);
        }
    }

    public void saveState(Bundle outState) {
        if (outState != null && currentPhotoPath != null) {
            outState.putString(KEY_PHOTO_PATH, currentPhotoPath);
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_PHOTO_PATH)) {
            currentPhotoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
        }
    }
}
