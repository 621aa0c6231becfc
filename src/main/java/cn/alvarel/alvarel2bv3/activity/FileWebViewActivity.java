/*
 * Shows a remote attachment page in an X5 web view and lets the user download and open the file
 * behind it. initViews seeds cookies, resolves the attachment directory, wires the close and more
 * buttons, then reads the intent extras and loads the page. The more button opens the local copy
 * if a file named after the title's last path segment already exists in that directory, and
 * otherwise asks before downloading. A finished download is handed to openFile, which builds a
 * VIEW intent for an outside app. Page scripts can switch video playback modes through an
 * "Android" bridge, and back navigation walks the web history before leaving.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.callback.DownLoadCallBack;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.MimeUtils;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;
import cn.alvarel.alvarel2bv3.widget.utils.X5WebView;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.io.File;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_webview)
public class FileWebViewActivity extends BaseActivity {

    @ViewById(R.id.webview)
    X5WebView webView;

    @ViewById(R.id.webview_close_btn)
    TextView closeButton;

    @ViewById(R.id.topbar_center_title)
    TextView titleView;

    /**
     * readIntentExtras fills these from the extras "url", "title", "ftype", "address" and "fsize";
     * any extra that is absent stays null. title also supplies the saved file name, and address is
     * the download path passed to Utils.getFullUrl.
     */
    protected String url, title, fileType, fileSize, address;
    /**
     * This is set once in initViews and is the directory the download writes into.
     */
    private String savePath;//文件保存目录

    @AfterViews
    void initViews() {
        // Cookies are seeded before initWebView loads the page, so the first request already
        // carries them.
        syncCookies(this);
        savePath = Utils.getAttachmentDir(this);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setClickable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getRightIcon().setVisibility(View.VISIBLE);
        getRightIcon().setText(R.string.icon_more);
        getRightIcon().setClickable(true);
        getRightIcon().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: with title "docs/report.pdf" this checks "<attachment dir>/report.pdf".
                // If that file exists it opens with no network request.
                if(Utils.fileExists(Utils.getAttachmentDir(FileWebViewActivity.this) + "/" + attachmentFileName())){
                    openFile(Utils.getAttachmentDir(FileWebViewActivity.this) + "/" + attachmentFileName());
                } else {
                    showDownloadConfirm(title, fileType, address);
                }
            }
        });

        // The extras must be read before initWebView, because initWebView loads the page from url.
        readIntentExtras();
        initWebView();
    }

    /** 获取intent传递过来的参数 */
    protected void readIntentExtras() {
        Intent intent = this.getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        fileType = intent.getStringExtra("ftype");
        address = intent.getStringExtra("address");
        fileSize = intent.getStringExtra("fsize");
        setCenterTitle(title);
    }

    /** 附件在保存目录中的文件名 */
    private String attachmentFileName() {
        // Only the last path segment is kept, so "a/b/c.doc" becomes "c.doc". A null title gives
        // null.
        return title == null ? null : new File(title).getName();
    }

    /**
     * Clears every existing cookie, then sets the school code, the school token and a version
     * cookie, syncing after each set. It is public and static so it can be called without this
     * activity's instance.
     */
    public static void syncCookies(Context context){
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager =  CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();     //移除所有cookie
        // getUserInfo and getRelation are dereferenced directly, so either returning null throws
        // here.
        cookieManager.setCookie("https://b.campus.example/", "k12code="+ Utils.getUserInfo(context).getSchool_code() + "; Secure");
        CookieSyncManager.getInstance().sync();
        cookieManager.setCookie("https://b.campus.example/", "k12token="+ Utils.getRelation(context).getSchool_token() + "; Secure");
        CookieSyncManager.getInstance().sync();
        cookieManager.setCookie("http://b.campus.example/", "k12version=v2");
        CookieSyncManager.getInstance().sync();
    }

    protected void initWebView() {
        // A null or empty url skips loading, but the window format, overscroll mode and script
        // bridge are still set up.
        if(!TextUtils.isEmpty(url)) {
            if(!url.startsWith("http"))
                url = "http://" + url;
            webView.loadUrl(url);
        }

        /** 设置透明背景 */
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        /**
         * 供网页调用，切换视频播放模式
         */
        webView.addJavascriptInterface(new Object() {
            // The page calls these through the name "Android" given below, and the calls arrive
            // off the UI thread. Each one therefore posts its work with runOnUiThread before
            // touching the view.
            @JavascriptInterface public void onX5ButtonClicked() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enableX5FullScreen();
                    }
                });
            }
            @JavascriptInterface  public void onCustomButtonClicked() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restoreWebkitDefault();
                    }
                });
            }
            @JavascriptInterface public void onLiteWndButtonClicked() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enableLiteWindowMode();
                    }
                });
            }
            @JavascriptInterface public void onPageVideoClicked() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enablePageFullScreen();
                    }
                });
            }
        }, "Android");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return;
            }
            int ret = this.getResources().getConfiguration().orientation;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The four mode methods share one shape: they do nothing when the X5 extension is null, and
     * otherwise show a toast and send a "setVideoParams" bundle. This mode uses X5 full screen
     * with no small window and starts playback full screen.
     */
    private void enableX5FullScreen() {

        if(webView.getX5WebViewExtension() != null) {

            Toast.makeText(this, "开启X5全屏播放模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false); // true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", false); // false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 2); // 1：以页面内开始播放，2：以全屏开始播放
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);

        }

    }

    /**
     * This mode differs from the X5 full-screen mode only in standardFullScreen being true.
     */
    private void restoreWebkitDefault() {
        if(webView.getX5WebViewExtension() != null) {

            Toast.makeText(this, "恢复webkit初始状态", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", true); // true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", false); // false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 2); // 1：以页面内开始播放，2：以全屏开始播放
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);

        }
    }

    /**
     * This is the only mode that turns the small window on.
     */
    private void enableLiteWindowMode() {
        if(webView.getX5WebViewExtension() != null) {

            Toast.makeText(this, "开启小窗模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false); // true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", true); // false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 2); // 1：以页面内开始播放，2：以全屏开始播放
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }


    /**
     * This is the only mode that starts playback inside the page (DefaultVideoScreen 1).
     */
    private void enablePageFullScreen() {
        if(webView.getX5WebViewExtension() != null) {

            Toast.makeText(this, "页面内全屏播放模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false); // true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", false); // false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 1); // 1：以页面内开始播放，2：以全屏开始播放
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }


    /** 确认下载文件 */
    private void showDownloadConfirm(String title, String filetype, final String address){
        // Only the positive button acts; the negative button just closes the dialog. downloadFile
        // reads address and the file name from the fields.
        MessageDialog.builder(this).setMessage("确定下载该文件?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadFile();
                    }
                })
                .setNegativeButton("取消").create().show();
    }

    // 下载文件
    public void downloadFile(){
        // The file is saved to savePath under attachmentFileName. That is the same path the more
        // button checks, so the next click finds a finished download and opens it. onBefore and
        // onProgress do nothing.
        new OkHttpRequest.Builder()
                // 下载地址
                .url(Utils.getFullUrl(this, address) + "?dl=1")
                // 文件保存路径
                .path(savePath)
                // 保存文件名称
                .fileName(attachmentFileName())
                .downLoad(new DownLoadCallBack<Object>() {

                    @Override
                    public void onBefore() {

                    }

                    @Override
                    public void onProgress(long totalSize) {

                    }

                    @Override
                    public void onSuccess(Object t) {
                        // This opens the same path the file was just saved to.
                        openFile(Utils.getAttachmentDir(FileWebViewActivity.this) + "/" + attachmentFileName());
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        // On failure the user sees the message from the failed result, and nothing
                        // is opened.
                        Toast.makeText(FileWebViewActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                });
    }

    // 打开文件
    public void openFile(String path){
        // FLAG_ACTIVITY_NEW_TASK lets the viewer start as its own task. The MIME type comes from
        // MimeUtils based on the file.
        File file = new File(path);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // 取得MimeType
        String type = MimeUtils.getMimeType(file);
        Uri uri;
        // Android 7.0以上通过FileProvider生成Uri
        if (Build.VERSION.SDK_INT > 23){
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            intent.setDataAndType(uri, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //授予临时读写权限
            List<ResolveInfo> resInfoList = this.getPackageManager()
                    .queryIntentActivities(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);

            // Each app that can handle the intent gets an explicit grant on the URI, in addition
            // to the read flag on the intent.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                this.grantUriPermission(packageName, uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);//将uri加入到extra中
        } else{
            // Before API 24 a plain file URI can be passed to other apps.
            uri = Uri.fromFile(file);
        }
        // This sets the URI and type for both branches just before launch.
        intent.setDataAndType(uri, type);
        // If no installed app handles the type, startActivity throws ActivityNotFoundException,
        // which is not caught here.
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the web view has history, back goes one page back and the key is consumed. Only
        // when no history is left does the default behavior close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before super.onDestroy so its resources are freed while the
        // activity is being torn down.
        webView.destroy();
        super.onDestroy();
    }
}
