/*
 * Downloads an APK into the user directory, shows its progress in a custom notification, and then
 * opens the system installer for the saved file. onHandleIntent reads the URL and name extras and
 * builds a timestamped file name. It continues only when external storage write permission is
 * granted. startDownload hands the request to OkHttpRequest, whose callbacks feed
 * updateNotification with progress or an error, and on success call installApk. The notification
 * objects are created lazily on the first updateNotification call and are reused by every later
 * call under the fixed id 101010, which installApk cancels.
 */
package cn.alvarel.alvarel2bv3.service;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.DirectoryManager;

import java.io.File;

public class ApkDownLoadService extends IntentService {
    private String saveDirectory;
    private String apkFileName;
    private String downloadUrl, downloadName;
    private boolean downloadStarted = false;
    NotificationCompat.Builder notificationBuilder = null;
    private NotificationManager notificationManager = null;
    private RemoteViews remoteViews;

    public ApkDownLoadService() {
        // The worker thread is named after the creation time in milliseconds.
        super(System.currentTimeMillis() + "");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        saveDirectory = DirectoryManager.getInstance().getUserDir().toString();
        downloadUrl = intent.getStringExtra("url");
        downloadName = intent.getStringExtra("name");
        // The timestamp keeps repeated downloads of the same name apart; name "app" gives
        // "app--<millis>.apk", and installApk later rebuilds the path from these same two fields.
        apkFileName = downloadName + "--" + System.currentTimeMillis() + ".apk";

        // Without the permission the intent is dropped silently: no notification is shown and no
        // download starts.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startDownload();
        }
    }

    private void startDownload() {
        // Posting 1% before the request starts creates the notification, so the user sees it
        // before any bytes arrive.
        updateNotification(1, "");
        new OkHttpRequest.Builder().url(downloadUrl).path(saveDirectory).fileName(apkFileName).downLoad(new NormalCallBack<String>() {
            @Override
            public void onSuccess(String o) {
                installApk(o);
            }

            @Override
            public void onFail(ws_ret e) {
                updateNotification(-1, e.getMsg());
            }

            @Override
            public void onProgress(long total) {
                // The callback value is cast to int and used directly as the percent on a bar
                // whose maximum is 100.
                updateNotification((int) total, "");
            }

            // The file is located from saveDirectory and apkFileName rather than from the path
            // passed in, so both fields must still hold this download's values.
            public void installApk(String downLoadPath) {
                if (notificationManager != null) {
                    notificationManager.cancel(101010);
                }
                if (Build.VERSION.SDK_INT > 23) {
                    Uri contentUri = FileProvider.getUriForFile(ApkDownLoadService.this, getPackageName() + ".fileprovider", new File(saveDirectory, apkFileName));
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is required because the activity is started from a service context
                    // rather than from an activity.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    startActivity(install);
                } else {
                    Intent install = new Intent();
                    install.setAction(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.parse("file://" + saveDirectory + "/" + apkFileName), "application/vnd.android.package-archive");
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                }
            }
        });
    }

    @RequiresApi(26)
    private void createNotificationChannel() {
        NotificationChannel notificationChannel = new NotificationChannel(ApkDownLoadService.class.getSimpleName(), DownLoaderService.class.getSimpleName(), NotificationManager.IMPORTANCE_LOW);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.enableVibration(false);
        notificationChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    private void updateNotification(int percent, String error) {
        // The manager, channel, builder and RemoteViews are created once and reused, so every
        // later update only changes the views and reposts.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                createNotificationChannel();
            }
            notificationBuilder = new NotificationCompat.Builder(ApkDownLoadService.this);
            notificationBuilder.setAutoCancel(false);
            remoteViews = new RemoteViews(getPackageName(), R.layout.download_layout);
            // The content intent wraps an empty Intent; FLAG_IMMUTABLE is required for
            // PendingIntents on newer platform versions.
            PendingIntent pi = PendingIntent.getActivity(ApkDownLoadService.this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(pi);
            notificationBuilder.setContent(remoteViews);
            notificationBuilder.setSmallIcon(R.mipmap.launcher_small);
        }
        // -1 marks failure: the service stops itself, the error text replaces the percent, and the
        // bar drops to 0, yet the notification is still posted below.
        if (percent == -1) {
            stopSelf();
            remoteViews.setTextViewText(R.id.notificationPercent, error);
            remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
            notificationBuilder.setSubText(error);
        } else {
            remoteViews.setProgressBar(R.id.notificationProgress, 100, percent, false);
            // At 100 the text changes to the completion message, and the notification gets maximum
            // priority and the default notification sound.
            if (percent == 100) {
                remoteViews.setTextViewText(R.id.notificationPercent, "下载完成，点击安装");
                remoteViews.setTextViewText(R.id.notificationTitle, downloadName);
                notificationBuilder.setSubText("文件下载完成,点击安装");
                notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                notificationBuilder.setSound(alarmSound);
            } else if (percent > 0) {
                remoteViews.setTextViewText(R.id.notificationPercent, percent + "%");
                remoteViews.setTextViewText(R.id.notificationTitle, downloadName);
                notificationBuilder.setSubText("文件下载中");
            }
        }
        Notification notification = notificationBuilder.build();
        // The compat builder was made without a channel, so on API 26+ the notification is rebuilt
        // with the channel id attached.
        if (Build.VERSION.SDK_INT >= 26) {
            notification = Notification.Builder.recoverBuilder(this, notification).setChannelId(ApkDownLoadService.class.getSimpleName()).build();
        }
        // Reusing one fixed id makes each call replace the same notification instead of stacking
        // new ones.
        notificationManager.notify(101010, notification);
    }
}
