/*
 * Settings screen that shows the installed version name and handles taps on four rows. It can log
 * the user out through a server call and ask a server for a newer app build. Both calls show a
 * loading indicator and hide it in their callbacks. A successful logout clears the local session
 * with Utils.logout, opens LoginActivity_ and finishes. A successful update check passes the
 * returned data to handleUpdate, which compares version codes and may open a dialog that starts
 * ApkDownloader.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.UpdateVersionModel;
import cn.alvarel.alvarel2bv3.service.ApkDownloader;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_system_set)
public class SetSystemActivity extends BaseActivity {

    @ViewById(R.id.ic_app_version)
    TextView appVersionView;

    @ViewById(R.id.feedback_lt)
    RelativeLayout feedbackLayout;

    @ViewById(R.id.clear_cache_btn)
    TextView clearCacheButton;

    @ViewById(R.id.login_out_btn)
    TextView logoutButton;

    @ViewById(R.id.update_btn)
    TextView updateButton;

    /**
     * %1$s receives versionName, which stays empty when the package lookup fails.
     */
    private String versionFormat = "当前版本V%1$s";
    private String versionName = "";

    @AfterViews
    void initViews() {
        setCenterTitle(getResources().getString(R.string.set_system));
        PackageManager pm = getPackageManager();
        // Looks up this app's own package with flags 0; on NameNotFoundException the stack trace
        // is printed and versionName keeps its empty default.
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {

            ThrowableExtension.printStackTrace(e);
        }

        appVersionView.setText(String.format(versionFormat, versionName));

    }

    @Click({R.id.feedback_lt, R.id.clear_cache_btn, R.id.login_out_btn, R.id.update_btn})
    void onViewClick(View view) {
        // Feedback and clear cache only show a toast, logout first asks for confirmation, and
        // update starts a version check.
        switch (view.getId()) {
            case R.id.feedback_lt:
                ToastUtils.showToast(appVersionView, "此功能暂未开放");
                break;
            case R.id.clear_cache_btn:
                ToastUtils.showToast(appVersionView, "清除缓存成功");
                break;
            case R.id.login_out_btn:
                showLogoutDialog();
                break;
            case R.id.update_btn:
                checkUpdate();
                break;
            default:
                break;
        }
    }

    private void showLogoutDialog() {
        // Only the positive button calls logout; the negative button has no listener set here.
        MessageDialog.builder(SetSystemActivity.this)
                .setTitle("确定要退出当前帐号吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                })
                .setNegativeButton("取消")
                .create()
                .show();
    }

    private void logout() {
        showLoading();

        // Request built through RequestFactory from a route and a path, with an extra k12av
        // header.
        RequestFactory.createRoutedRequest(SetSystemActivity.this, "13/", "school_public/logout_app")
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<Object>>() {
                    // Hides the loading indicator; the failure handlers below leave that to this
                    // method.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        SetSystemActivity.this.hideLoading();
                    }

                    @Override
                    public void onNoData(ws_ret errorRet) {
                        super.onNoData(errorRet);
                        SetSystemActivity.this.showMessage(SetSystemActivity.this.appVersionView, "退出登录失败，请重试");
                    }

                    @Override
                    public void onFail(ws_ret errorRet) {
                        SetSystemActivity.this.showMessage(SetSystemActivity.this.appVersionView, errorRet.getMsg());
                    }

                    @Override
                    public void onSuccess(BaseModel<Object> baseModel) {
                        onLogoutSuccess(baseModel);
                    }

                    // Clears the login state through Utils and switches to the login screen.
                    public void onLogoutSuccess(BaseModel<Object> baseModel) {
                        Utils.logout(SetSystemActivity.this.getApplicationContext());
                        SetSystemActivity.this.goToLogin();
                    }
                });
    }

    /**
     * Finishes after starting LoginActivity_, so going back does not return to the settings
     * screen.
     */
    void goToLogin() {
        LoginActivity_.intent(SetSystemActivity.this)
                .start();
        SetSystemActivity.this.finish();
    }

    private void checkUpdate() {
        showLoading();
        String appVersion = getVersionName(SetSystemActivity.this);
        AppLogger.logVerbose("versionName:" + appVersion);
        // The check goes straight to appServerUrl with fixed region, app and platform ids plus the
        // current version name; setType(30) is passed to the library unchanged.
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        builder.url(RequestFactory.appServerUrl + "v1/public/getLast")
                .addParams("region_id", "1993")
                .addParams("app_id", "2")
                .addParams("platform_id", "1")
                .addParams("version", String.valueOf(appVersion))
                .build()
                .execute(new NormalCallBack<BaseModel<UpdateVersionModel>>() {
                    @Override
                    public void onSuccess(BaseModel<UpdateVersionModel> baseModel) {
                        onVersionSuccess(baseModel);
                    }

                    // Only hides loading and logs the failure; the user sees no message.
                    @Override
                    public void onFail(ws_ret errorRet) {
                        SetSystemActivity.this.hideLoading();
                        AppLogger.logVerbose("failed check version:" + errorRet.getMsg());
                    }

                    public void onVersionSuccess(BaseModel<UpdateVersionModel> baseModel) {
                        SetSystemActivity.this.hideLoading();
                        AppLogger.logVerbose("success check version:" + baseModel.toString());
                        SetSystemActivity.this.handleUpdate(baseModel.getData());
                    }
                });
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static int getVersionCode(Context context) {
        // Falls back to 0 when the package cannot be found; handleUpdate compares this value with
        // the server number.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

            ThrowableExtension.printStackTrace(e);
        }
        return 0;
    }

    /**
     * 获取版本
     *
     * @return 当前应用的版本
     */
    public static String getVersionName(Context context) {
        // Falls back to an empty string, which checkUpdate then sends as the version parameter.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {

            ThrowableExtension.printStackTrace(e);
        }
        return "";
    }

    private void handleUpdate(UpdateVersionModel data) {

        int versionCode = getVersionCode(SetSystemActivity.this);

        // Any server number other than the local versionCode, higher or lower, counts as an
        // update; an equal number shows a no-update toast.
        if (data.getNumber() == versionCode) {
            ToastUtils.showToast(appVersionView, "没有版本可更新");
        } else {
            // A dialog opens only for a non-empty URL that starts with http; otherwise nothing is
            // shown. mandatory equal to 1 makes the update forced.
            if (!TextUtils.isEmpty(data.getUrl()) && data.getUrl().startsWith("http")) {
                if (data.getMandatory() == 1) { //强制更新
                    showUpdateDialog(data.getUrl(), true, data.getVersion());
                } else {
                    showUpdateDialog(data.getUrl(), false, data.getVersion());
                }
            }
        }
    }

    /**
     * forceShow picks the negative button: cancel with an empty listener, or exit, which dismisses
     * the dialog and calls Utils.exitAccount. versionCode here holds the server's version string
     * for the message.
     */
    private void showUpdateDialog(final String url, final boolean forceShow, String versionCode) {
        final MessageDialog dialog = new MessageDialog(SetSystemActivity.this);
        dialog.setTitle(getString(R.string.app_name))
                .setMessage("发现新版本,版本号:" + versionCode);
        if (!forceShow) {
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            dialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    dialog.dismiss();
                    Utils.exitAccount(SetSystemActivity.this);
                }
            });
        }
        dialog.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The download gets the URL, the app name and the forced flag.
                ApkDownloader downloader = new ApkDownloader(SetSystemActivity.this, url, getString(R.string.app_name), forceShow);
                downloader.startDownload();
            }
        }).create();
        // Back and outside touches cannot close the dialog, so the user must press one of its two
        // buttons.
        dialog.getDialog().setCancelable(false);
        dialog.getDialog().setIcon(R.mipmap.ic_launcher);
        dialog.getDialog().setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
