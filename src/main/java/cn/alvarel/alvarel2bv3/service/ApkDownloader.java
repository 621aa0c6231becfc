/*
 * Downloads an APK in one of two ways: it hands the URL and name to ApkDownLoadService through an
 * Intent, or it fetches the file directly with OkHttpRequest into the user directory and then
 * opens the system package installer. In the direct path, progress callbacks drive one lazily
 * created ProgressDialog held in a field. A failure dismisses that dialog and shows a
 * retry-or-exit dialog, and retry starts the direct download again. The Activity is held weakly,
 * and each UI step is skipped once it has been collected.
 */
package cn.alvarel.alvarel2bv3.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.DirectoryManager;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import java.io.File;
import java.lang.ref.WeakReference;

public class ApkDownloader {
    /**
     * Weak so a long download does not keep the Activity alive; every use checks get() for null
     * first.
     */
    private WeakReference<Activity> activityRef;
    private String fileName;
    private String downloadUrl;
    /**
     * Created on the first progress callback and reused across retries; dismissed on success or
     * failure.
     */
    private ProgressDialog progressDialog;
    private boolean useDirectDownload;


    public ApkDownloader(Activity activity, String url, String fileName, boolean useDirectDownload) {
        activityRef = new WeakReference<>(activity);
        this.fileName = fileName;
        this.downloadUrl = url;
        this.useDirectDownload = useDirectDownload;
    }

    public void startDownload() {
        // Does nothing, with no error or callback, if either the URL or the file name is empty.
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(fileName)) {
            return;
        }
        download(downloadUrl, fileName, useDirectDownload);
    }

    public void download(final String url, final String name, boolean useDirectDownload) {
        if (useDirectDownload) {
            downloadWithOkHttp(url, name);
        } else {
            downloadWithService(url, name);
        }
    }

    /**
     * 使用完全的service下载
     *
     * @param url  资源地址
     * @param name 资源名字
     */
    private void downloadWithService(final String url, final String name) {
        if (activityRef != null && activityRef.get() != null) {
            Intent i = new Intent(activityRef.get(), ApkDownLoadService.class);
            i.putExtra("name", name);
            i.putExtra("url", url);
            i.putExtra("notifcation", false);
            activityRef.get().startService(i);
        }

    }

    public void downloadWithOkHttp(final String url, final String name) {

        final String dirPath = DirectoryManager.getInstance().getUserDir().toString();
        // The timestamp makes each attempt, retries included, write a new file, e.g. name "app" at
        // 123 ms gives "app123.apk".
        final String apkName = name + System.currentTimeMillis() + ".apk";
        // If the Activity is already gone here, appContext is null and the finished file is never
        // installed.
        final Activity activity = activityRef.get();
        // The application context is captured now so the installer can still be launched after the
        // Activity has been destroyed.
        final Context appContext = activity != null ? activity.getApplicationContext() : null;

        new OkHttpRequest.Builder()
                .url(url)//下载资源地址
                .path(dirPath)//存储到本地的路径
                .tag("download")//可有可无,一个标记,可用来取消指定的网络请求
                .fileName(apkName)
                .downLoad(new NormalCallBack<String>() {//下载监听
                    @Override
                    public void onSuccess(String response) {
                        installApk(response);
                    }

                    @Override
                    public void onFail(ws_ret errMsg) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        // The retry dialog appears only if the Activity is still alive; otherwise
                        // the failure ends silently.
                        showRetryDialog(url, name);
                    }

                    // The install target is rebuilt from dirPath and apkName rather than taken
                    // from filePath.
                    public void installApk(String filePath) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (appContext == null)
                            return;
                        if (Build.VERSION.SDK_INT > 23) {
                            Uri uri = FileProvider.getUriForFile(appContext, appContext
                                    .getPackageName() + ".fileprovider", new File(dirPath, apkName));
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // NEW_TASK is required because the activity is started from an
                            // application context, not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            appContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            //执行的数据类型
                            intent.setDataAndType(Uri.parse("file://" + dirPath + "/" + apkName),
                                    "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(intent);
                        }
                    }

                    @Override
                    public void onProgress(long total) {
                        super.onProgress(total);
                        // The value is cast to int and used directly against a max of 100, so it
                        // is treated as a percentage.
                        updateProgress((int) total, name);
                    }

                });
    }

    private void showRetryDialog(final String url, final String name) {
        if (activityRef != null && activityRef.get() != null) {
            final MessageDialog dialog = new MessageDialog(activityRef.get());
            dialog.setMessage("下载失败");
            dialog.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                    // Retry always uses the direct download, even if the first attempt went
                    // through the service.
                    downloadWithOkHttp(url, name);
                }
            });
            dialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                    Utils.exitAccount(activityRef.get());
                }
            });
            dialog.create();
            dialog.getDialog().setIcon(R.mipmap.ic_launcher);
            // Neither outside touches nor back can close it, so the user must pick retry or exit.
            dialog.getDialog().setCanceledOnTouchOutside(false);
            dialog.getDialog().setCancelable(false);
            dialog.show();
        }

    }

    private void updateProgress(int progress, String name) {
        if (activityRef != null && activityRef.get() != null) {
            // One dialog is reused, so its title is set only on creation and later names do not
            // change it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activityRef.get(), R.style.ProgressDialogTheme);
                progressDialog.setTitle(name);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }
            // Style and max are reapplied on every update, and show() is called each time; showing
            // an already visible dialog keeps it up.
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIcon(R.mipmap.ic_launcher);
            progressDialog.setProgress(progress);
            progressDialog.show();
        }

    }
}
