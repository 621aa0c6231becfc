/*
 * Downloads a file named by intent extras into a given directory and reports its progress in a
 * standard progress notification. When the download finishes, tapping the notification opens the
 * file in a matching viewer. onHandleIntent reads the extras, adds the URL's extension to the name
 * when needed, and starts an OkHttpRequest download with a callback. The callback drives the rest:
 * onBefore builds the notification, while onProgress, onSuccess and onFail call updateProgress.
 * For URLs that do not end in a listed image extension, each callback also registers the file with
 * the media store. Instance fields carry each download's state between the callback methods, so
 * they are reset or overwritten for every new intent.
 */
package cn.alvarel.alvarel2bv3.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.callback.DownLoadCallBack;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.storage.MimeTypeHelper;
import cn.alvarel.alvarel2bv3.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class DownLoaderService extends IntentService {

    private String downloadUrl;
    private String downloadName;
    /**
     * -1 is a value no progress report can have, so the first report, even 0, always passes the
     * duplicate check.
     */
    private int lastProgress = -1;
    private int notificationId = 1000;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    private String savePath;
    private String fileType;
    private String fileName;
    private Notification notification;

    /**
     * Static and bound to the main looper, so the delayed completion update runs on the main
     * thread and is shared by all instances.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownLoaderService() {
        super("IntentService1222");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            downloadUrl = intent.getExtras().getString("DOWN_URL");
            downloadName = intent.getExtras().getString("DOWN_NAME");
            savePath = intent.getExtras().getString("DOWN_PATH");
            fileName = intent.getExtras().getString("DOWN_FILE_NAME");
            // The notification id is drawn again from Utils.randomDigits(5) on every intent, so
            // separate downloads post under their own ids unless two values happen to match.
            notificationId = Integer.valueOf(Utils.randomDigits(5));
            fileType = intent.getExtras().getString("file_type");

            // An IntentService reuses one instance for queued intents, so the duplicate filter is
            // reset here rather than only at field initialisation.
            lastProgress = -1;
            // Example: name "report" with URL ".../files/report.pdf" has its last dot after the
            // last slash and becomes "report.pdf"; with ".../v1.2/report" the last dot comes
            // before the last slash, so the name stays unchanged.
            if (!downloadName.contains(".") && downloadUrl.lastIndexOf('.') > downloadUrl.lastIndexOf('/')) {
                String extension = downloadUrl.substring(downloadUrl.lastIndexOf('.'), downloadUrl.length());
                downloadName += extension;
            }
            // The query "?dl=1" is appended to every request URL, and the file is saved under
            // downloadName in savePath.
            new OkHttpRequest.Builder().url(downloadUrl + "?dl=1").path(savePath).fileName(downloadName).downLoad(new DownLoadCallBack<Object>() {
                @Override
                public void onBefore() {
                    initNotification();
                }

                @Override
                public void onFail(ws_ret e) {
                    Toast.makeText(getApplicationContext(), "文件下载失败", Toast.LENGTH_SHORT).show();
                    // The media store step runs on failure as well as on success and on progress.
                    if (!isDocumentUrl(downloadUrl)) {
                        addToMediaStore(getApplicationContext());
                    }
                    updateProgress(-2, e.getMsg());
                }

                @Override
                public void onSuccess(Object o) {
                    Toast.makeText(getApplicationContext(), fileName + "下载成功:" + savePath + "/" + downloadName, Toast.LENGTH_SHORT).show();
                    if (!isDocumentUrl(downloadUrl)) {
                        addToMediaStore(getApplicationContext());
                    }
                    // The final 100% update is posted to the main thread half a second later
                    // instead of running inside this callback.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress(100, null);
                        }
                    }, 500L);
                }

                @Override
                public void onProgress(long total) {
                    // Repeated equal values are skipped, so a report sequence of 37, 37, 38
                    // triggers two updates.
                    if (total == lastProgress) {
                        return;
                    }
                    lastProgress = (int) total;
                    if (!isDocumentUrl(downloadUrl)) {
                        addToMediaStore(getApplicationContext());
                    }
                    updateProgress(lastProgress, null);
                }
            });
        } catch (NullPointerException e) {
            throw new NullPointerException("参数路径不能为空");
        }
    }

    /**
     * Inserts the file into the images media store under the title fileName, then broadcasts a
     * media scan for it. A missing file only prints the stack trace, and the scan broadcast is
     * still sent.
     */
    public void addToMediaStore(Context context) {
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), new File(savePath, downloadName).getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(savePath, downloadName))));
    }

    /**
     * The match is case-sensitive and limited to four endings, so ".JPEG" counts as an image while
     * ".jpeg" or ".PNG" counts as a document. A null or empty URL returns false and is handled
     * like an image.
     */
    private boolean isDocumentUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return !url.endsWith(".jpg") && !url.endsWith(".JPEG") && !url.endsWith(".png") && !url.endsWith(".gif");

    }

    /**
     * 初始化通知栏
     */
    private void initNotification() {
        // The notification is only built here, not posted; the first post happens in
        // updateProgress.
        notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setContentTitle(downloadName).setSmallIcon(R.mipmap.launcher_small)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setContentText("下载进度:0%")
                .setProgress(100, 0, false);
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel();
        }
        notification = notificationBuilder.build();
    }

    @RequiresApi(api = 26)
    private void createNotificationChannel() {
        NotificationChannel mChannel = new NotificationChannel(DownLoaderService.class.getSimpleName(), DownLoaderService.class.getSimpleName(), NotificationManager.IMPORTANCE_LOW);
        mChannel.enableLights(true);
        mChannel.enableVibration(false);
        mChannel.setLightColor(Color.GREEN);
        mChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * 更新通知栏状态
     */
    public void updateProgress(int pro, String msg) {
        // Any negative value shows the generic in-progress text; -2 then has its bar and text
        // replaced by the failure message further down.
        try {
            notificationBuilder.setProgress(100, pro, false);
            if (pro >= 0) {
                notificationBuilder.setContentText("下载进度:" + pro + "%");
            } else {
                notificationBuilder.setContentText("下载中...");
            }
            // At 100 the notification turns into a launcher: an ACTION_VIEW intent for the saved
            // file, typed by MimeTypeHelper, becomes its content intent.
            if (pro >= 100) {
                notificationBuilder.setContentText("点击打开");
                File file = new File(savePath, downloadName);
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                String mimeType = MimeTypeHelper.getMimeType(file);
                Uri fileUri;
                // On API 24+ the file is shared as a FileProvider content URI, and every activity
                // that can handle the intent is granted read and write access to it.
                if (Build.VERSION.SDK_INT > 23) {
                    fileUri = FileProvider.getUriForFile(DownLoaderService.this, getPackageName() + ".fileprovider", file);
                    intent.setDataAndType(fileUri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    List<ResolveInfo> resInfoList = this.getPackageManager()
                            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        this.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                } else {
                    fileUri = Uri.fromFile(file);
                }
                // Both branches reach this line, so the final data and type are set here for
                // either kind of URI.
                intent.setDataAndType(fileUri, mimeType);
                PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.setContentIntent(pi);
            } else if (pro == -2) {
                notificationBuilder.setProgress(100, 0, false);
                notificationBuilder.setContentText("下载失败，请重试");
            }
            this.notification = notificationBuilder.build();
        } catch (Exception e) {
            Toast.makeText(this, "附件不能打开，请下载相关软件！", Toast.LENGTH_SHORT).show();
        } finally {
            if (Build.VERSION.SDK_INT >= 26) {
                // Rebuilds the notification with the channel id on API 26+, because the compat
                // builder was created without one.
                this.notification = Notification.Builder.recoverBuilder(this, this.notification).setChannelId(DownLoaderService.class.getSimpleName()).build();
            }
            // Posting under this download's id replaces its previous state on each call.
            notificationManager.notify(notificationId, this.notification);
        }
    }
}
