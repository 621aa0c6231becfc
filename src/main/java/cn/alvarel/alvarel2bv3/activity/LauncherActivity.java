/*
 * Runs the app's startup sequence. Once the views are bound, it works out whether the launch came
 * from a push link, asks for storage permission, checks the server for a newer version, and then
 * signs in with the stored credentials. Sign-in is a chain of asynchronous requests: account
 * login, relation list, school identity login, school public login, profile fetch and push
 * registration. Each success callback starts the next request, and most failures open the login
 * screen and finish this activity. Results are stored in preferences and on the application
 * singleton, so later steps and screens can read tokens and the chosen relation. The last step
 * opens the index screen, or a detail screen described by push data from either the intent URI or
 * a bundle extra.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.AppManager;
import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.K12Application;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.pu.PushClient;
import cn.alvarel.alvarel2bv3.pu.TotalNumStore;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.RelationModel;
import cn.alvarel.alvarel2bv3.response.UpdateVersionModel;
import cn.alvarel.alvarel2bv3.response.User;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.service.ApkDownloader;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.PrefsUtils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AndroidAnnotations generates a LauncherActivity_ subclass, which injects launcherLayout and
 * calls onViewsReady once the content view set in onCreate is in place.
 */
@EActivity
public class LauncherActivity extends BaseActivity {


    /**
     * Used only as the anchor view for the toasts and messages shown when a startup request fails.
     */
    @ViewById(R.id.launcher_layout)
    RelativeLayout launcherLayout;

    /**
     * Created when the activity is constructed and used only to delay the jump to the login screen
     * when no account is stored.
     */
    Handler handler = new Handler();
    /**
     * Endpoint path for the account login request, set in onViewsReady before any login call can
     * run.
     */
    private String loginUrl;
    /**
     * Read only when the launch is not a push-scheme URI, from the "bundle" extra. When it is
     * null, enterIndex simply opens the index screen.
     */
    private Bundle pushBundle;
    /**
     * Chooses the routing source in enterIndex: true means the intent's URI query parameters,
     * false means pushBundle.
     */
    private boolean isPushLaunch;
    /**
     * Kept as a field so onBackPressed can tell whether the update dialog is on screen.
     */
    private MessageDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
    }

    @AfterViews
    void onViewsReady() {
        // Picks the login endpoint by comparing two fixed strings. Whichever path is chosen is
        // what login() posts to.
        if ("1993".equals("895")) {
            loginUrl = "cloud/member/login_live";
        }else {
            loginUrl = "cloud/member/login";
        }
        // A "push" URI scheme marks a launch from an external push link. Its parameters are read
        // later from getIntent().getData().
        if ("push".equals(getIntent().getScheme())){
            //外链
            isPushLaunch = true;
        }else {
            isPushLaunch = false;
            pushBundle = getIntent().getBundleExtra("bundle");
        }
        // If the index screen is already running and this is a push link, version check and login
        // are skipped. The link is routed at once and this launcher closes.
        if (Utils.isIndexActivityShowing()&&isPushLaunch){
            //如果已经登录了,启动APP的时候直接跳转到相应Activity
            handleJPushIntent();
            finish();
        }else {
            //版本更新
            //1.申请内存卡读写权限
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                // Request code 104 is matched in onRequestPermissionsResult. Whether the user
                // grants or denies, that callback continues startup, with checkVersion or
                // autoLogin.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.REQUEST_INSTALL_PACKAGES"}, 104);
            } else {
                //2.检查版本更新
                checkVersion();
            }
        }
    }

    //尝试自动登录
    private void autoLogin() {
        // Credentials saved by an earlier login. An empty password is still sent if an account
        // name exists.
        String account = PrefsUtils.getString(this, "login_username", "");
        String password = PrefsUtils.getString(this, "login_password", "");
        // With no stored account, the login screen opens after a 1000 ms delay, so the launcher
        // layout stays visible for about a second.
        if (TextUtils.isEmpty(account)){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoginActivity_.intent(LauncherActivity.this).start();
                    finish();
                }
            }, 1000);
        }else {
            login(account, password);
        }
    }


    /**
     * 获取应用程序的版本号
     */
    public static int getVersionCode(Context context) {
        // Falls back to 0 when the package lookup fails. handleVersionUpdate compares this value
        // with the server's version number.
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return versionCode;
    }

    /**
     * 获取应用程序的版本名
     */
    public static String getVersionName(Context context) {
        // Falls back to an empty string on lookup failure. This name is what checkVersion sends as
        // the "version" parameter.
        String versionName = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return versionName;
    }

    private void checkVersion() {
        // The loading indicator stays up until either callback hides it.
        showLoading();
        String current_version = getVersionName(this);
        AppLogger.logVerbose("versionName:" + current_version);
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        // Sends the installed version name along with fixed region, app and platform ids. The
        // reply carries the server's version number, download URL and mandatory flag.
        builder.url(RequestFactory.updateUrl)
                .addParams("region_id", "1993")
                .addParams("app_id", "2")
                .addParams("platform_id", "1")
                .addParams("version", current_version)
                .build()
                .execute(new NormalCallBack<BaseModel<UpdateVersionModel>>() {

                    @Override
                    public void onSuccess(BaseModel<UpdateVersionModel> result) {
                        handleResult(result);
                    }

                    // A failed version check does not block startup: it falls straight through to
                    // automatic login.
                    @Override
                    public void onFail(ws_ret wsReturn) {
                        hideLoading();
                        AppLogger.logVerbose("failed check version:" + wsReturn.getMsg());
                        autoLogin();
                    }

                    public void handleResult(BaseModel<UpdateVersionModel> result) {
                        hideLoading();
                        AppLogger.logVerbose("success check version:" + result.toString());
                        handleVersionUpdate(result.getData());
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The empty branch swallows the back key while the update dialog is showing, so the user
        // has to pick one of its buttons.
        if (dialog != null && dialog.isShowing()) {
        } else {
            super.onBackPressed();
        }
    }

    private void handleVersionUpdate(UpdateVersionModel data) {
        int currentVersionNumber = getVersionCode(this);

        // Only equality is tested. Any different server number, higher or lower, leads on to the
        // dialog. Example: installed 12 and server 12 logs in; server 13 or 11 offers an update.
        if (data.getNumber() == currentVersionNumber) {
            //已经是最新版本
            autoLogin();
        } else {
            // The URL must be non-empty and begin with "http", which https URLs also satisfy.
            // Otherwise the update is ignored and login continues.
            if (TextUtils.isEmpty(data.getUrl()) || !data.getUrl().startsWith("http")) {
                //下载地址有问题
                autoLogin();
            } else {
                //强制更新
                if (data.getMandatory()==1){
                    showUpdateDialog(data.getUrl(),true,data.getVersion());
                }else {
                    //非强制更新
                    showUpdateDialog(data.getUrl(),false,data.getVersion());
                }
            }
        }
    }


    private void showUpdateDialog(final String url,final boolean forceUpdate, String version) {
        dialog = new MessageDialog(this);
        dialog.setTitle(getString(R.string.app_name)).setMessage("发现新版本,版本号:"+version);
        // Optional update: "取消" resumes automatic login without downloading.
        if (!forceUpdate) {
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    autoLogin();
                }
            });
        } else {
            // Forced update: "退出" only dismisses the dialog and clears the cached context. No
            // login step is started, so startup goes no further.
            dialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                    Utils.clearCachedContext();
                }
            });
        }
        dialog.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The downloader gets the forceUpdate flag as well as the URL and the app name
                // used as its title.
                ApkDownloader downloader = new ApkDownloader(LauncherActivity.this, url, getString(R.string.app_name),forceUpdate);
                downloader.startDownload();

                // For an optional update, login runs while the download is in progress. For a
                // forced one, the app stays on the launcher.
                if (!forceUpdate) {
                    autoLogin();
                }
            }
        }).create();
        // Not cancelable and not dismissable by outside touch, so each path out of the dialog goes
        // through one of its two buttons.
        dialog.getDialog().setCancelable(false);
        dialog.getDialog().setIcon(R.mipmap.ic_launcher);
        dialog.getDialog().setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void login(String username, String password) {
        showLoading();
        // tag(this) links the request to this activity. The "cloud" code header marks this as an
        // account-level call, not a school-level one.
        RequestFactory.createPlainRequest(this,"6/",loginUrl)
                .tag(this)
                .addParams("username", username)
                .addParams("password", password)
                .addHeader("k12av", "1.1")
                .addHeader("k12code", "cloud")
                .build()
                .execute(new NormalCallBack<BaseModel<User>>() {
                    @Override
                    public void onSuccess(BaseModel<User> result) {
                        handleResult(result);
                    }


                    @Override
                    public void onFail(ws_ret wsReturn) {
                        hideLoading();
                        // A rejected login shows the server's message and sends the user to the
                        // manual login screen.
                        ToastUtils.show(launcherLayout, wsReturn.getMsg());
                        LoginActivity_.intent(LauncherActivity.this).start();
                        finish();
                    }

                    // The login result is saved before loadRelation is called, because that
                    // request builds its kid parameter and token header from the logged-in user.
                    public void handleResult(BaseModel<User> result) {
                        if (result != null) {
                            saveLoginInfo(result.getData());
                            loadRelation();
                        }
                    }

                    @Override
                    public void onNoData(ws_ret wsReturn) {
                    }
                });
    }

    private void loadRelation() {
        // Fetches the relation list for the logged-in user's kid, sending the user token as a
        // header.
        RequestFactory.createRequestWithoutAuth(this, "6/", "cloud/index_relation_list")
                .tag(this)
                .addParams("kid", String.valueOf(Utils.getLoginUser(this).getKid()))
                .addParams("user_type", String.valueOf(1))
                .addHeader("k12av", "1.1")
                .addHeader("k12token", RequestFactory.getUserToken(this))
                .addHeader("k12code", "cloud")
                .build()
                .execute(new NormalCallBack<BaseModel<RelationModel>>() {

                    @Override
                    public void onSuccess(BaseModel<RelationModel> result) {
                        handleResult(result);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();

                    }

                    // Shows the server message, then falls back to the login screen.
                    @Override
                    public void onFail(ws_ret wsReturn) {
                        LauncherActivity.this.hideLoading();
                        LauncherActivity.this.showMessage(launcherLayout, wsReturn.getMsg());
                        LoginActivity_.intent(LauncherActivity.this).start();
                        LauncherActivity.this.finish();
                    }

                    public void handleResult(BaseModel<RelationModel> result) {
                        // Compares the relation saved by an earlier session with the server list,
                        // by school code and user id. Example: saved (school "A01", user 7)
                        // against list [(A01, 5), (A01, 7)] matches the second entry. If nothing
                        // matches, the user goes back to the login screen.
                        RelationModel.RelationListEntity relation = (RelationModel.RelationListEntity) PrefsUtils.getObject(LauncherActivity.this, "Relation");
                        for (int n = 0; n < result.getData().getList().size(); n++) {
                            if (result.getData().getList().get(n).getSchool_code().equals(relation.getSchool_code())
                                    && result.getData().getList().get(n).getUser_id() == relation.getUser_id()) {
                                // The fresh server copy replaces the saved one before
                                // loginSchoolIdentity runs, because that request takes its user_id
                                // and school_code from the stored relation.
                                saveRelation(result.getData().getList().get(n));
                                loginSchoolIdentity();
                                return;
                            }
                        }
                        LauncherActivity.this.hideLoading();
                        LoginActivity_.intent(LauncherActivity.this).start();
                        LauncherActivity.this.finish();
                    }

                    @Override
                    public void onNoData(ws_ret wsReturn) {
                        super.onNoData(wsReturn);
                        // An empty list is treated as an unknown user and sends the user to the
                        // login screen.
                        LauncherActivity.this.showMessage(launcherLayout, "没有找到该用户");
                        LoginActivity_.intent(LauncherActivity.this).start();
                        LauncherActivity.this.finish();
                    }
                });
    }

    private void loginSchoolIdentity() {
        // Exchanges the user token plus the chosen relation's user id and school code for a
        // school-scoped token.
        RequestFactory.createPlainRequest(this, "6/", "school/identity/login")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addHeader("k12token", RequestFactory.getUserToken(this))
                .addHeader("k12code", "cloud")
                .addParams("user_id", Utils.getRelation(this).getUser_id() + "")
                .addParams("school_code", Utils.getRelation(this).getSchool_code())
                .build()
                .execute(new NormalCallBack<BaseModel<Object>>() {

                    @Override
                    public void onSuccess(BaseModel<Object> result) {
                        handleResult(result);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();

                    }

                    @Override
                    public void onFail(ws_ret wsReturn) {
                        LauncherActivity.this.showMessage(launcherLayout, wsReturn.getMsg());
                        LauncherActivity.this.hideLoading();
                        LoginActivity_.intent(LauncherActivity.this).start();
                        LauncherActivity.this.finish();
                    }

                    public void handleResult(BaseModel<Object> result) {
                        try {
                            // The untyped data is turned back into text and parsed as JSON. Its
                            // school_token field is written into the stored relation so the
                            // school_public requests can send it.
                            String school_token = new JSONObject(result.getData().toString()).getString("school_token");
                            RelationModel.RelationListEntity relation = Utils.getRelation(LauncherActivity.this);
                            relation.setSchool_token(school_token);
                            Utils.saveRelation(LauncherActivity.this, relation);
                            loadSchoolPublic();
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                            // A parse failure only shows a message. No further step starts and no
                            // screen change follows.
                            LauncherActivity.this.showMessage(launcherLayout, "解析SchoolToken失败,请重试");
                        }

                    }

                    @Override
                    public void onNoData(ws_ret wsReturn) {
                        super.onNoData(wsReturn);
                        LauncherActivity.this.showMessage(launcherLayout, wsReturn.getMsg());
                    }
                });
    }


    private void loadSchoolPublic() {
        // The school token is the header token from here on, and the school code replaces "cloud"
        // as the code header.
        RequestFactory.createRequestWithoutAuth(this,"6/", "school_public/login_app")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addHeader("k12token", RequestFactory.getSchoolToken(this))
                .addHeader("k12code", Utils.getRelation(this).getSchool_code())
                .build()
                .execute(new NormalCallBack<BaseModel<Object>>() {

                    @Override
                    public void onSuccess(BaseModel<Object> result) {
                        handleResult(result);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();

                    }

                    @Override
                    public void onFail(ws_ret wsReturn) {
                        LauncherActivity.this.showMessage(launcherLayout, wsReturn.getMsg());
                        LauncherActivity.this.hideLoading();
                        LoginActivity_.intent(LauncherActivity.this).start();
                        LauncherActivity.this.finish();
                    }

                    // The response body is not used. Success alone moves the chain on to the
                    // profile fetch.
                    public void handleResult(BaseModel<Object> result) {
                        loadMyInfo();
                    }

                    @Override
                    public void onNoData(ws_ret wsReturn) {
                        super.onNoData(wsReturn);
                        LauncherActivity.this.showMessage(launcherLayout, wsReturn.getMsg());
                    }
                });
    }

    /**
     * Last request of the chain that needs the school token. It fetches the user's profile for the
     * chosen school.
     */
    private void loadMyInfo() {
        RequestFactory.createRequestWithoutAuth(this,"6/", "school_public/my_info")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addHeader("k12token", RequestFactory.getSchoolToken(this))
                .addHeader("k12code", Utils.getRelation(this).getSchool_code())
                .build()
                .execute(new NormalCallBack<BaseModel<UserInfo>>() {

                    @Override
                    public void onSuccess(BaseModel<UserInfo> result) {
                        handleResult(result);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onFail(ws_ret wsReturn) {
                        LauncherActivity.this.showMessage(launcherLayout, wsReturn.getMsg());
                        LauncherActivity.this.hideLoading();
                        LoginActivity_.intent(LauncherActivity.this).start();
                        LauncherActivity.this.finish();
                    }

                    public void handleResult(BaseModel<UserInfo> result) {
                        AppLogger.logDebug(result.toString());
                        // The profile is stored before push registration so that it is available
                        // once the index screen opens.
                        saveUserInfo(result.getData());
                        registerJPush();
                    }

                    @Override
                    public void onNoData(ws_ret wsReturn) {
                        super.onNoData(wsReturn);
                        LauncherActivity.this.showMessage(launcherLayout, wsReturn.getMsg());
                        LoginActivity_.intent(LauncherActivity.this).start();
                        LauncherActivity.this.finish();
                    }
                });
    }

    /**
     * Each save helper writes the object twice: to preferences, for the next launch, and to the
     * application singleton, for the current process.
     */
    private void saveRelation(RelationModel.RelationListEntity relation) {
        PrefsUtils.putObject(this, "Relation", relation);
        K12Application.getInstance().setRelation(relation);
    }

    private void saveLoginInfo(User loginInfo) {
        PrefsUtils.putObject(this, "Login_Info", loginInfo);
        K12Application.getInstance().setUser(loginInfo);
    }

    private void saveUserInfo(UserInfo userInfo) {
        PrefsUtils.putObject(this, "User_Info", userInfo);
        K12Application.getInstance().setUserInfo(userInfo);
    }

    private void registerJPush() {
        // With no push registration id, registration is skipped and the index screen opens
        // directly. This path does not route pushBundle or a push link.
        final String registerId = PushClient.getInstance(this).getRegistrationId();
        com.apkfuns.logutils.LogUtils.v("JPush regidter id: " + registerId);
        if (TextUtils.isEmpty(registerId)) {
            hideLoading();
            IndexActivity_.intent(this).start();
            finish();
        } else {
            // Registers the device's push id, platform and channel type with the school service,
            // using a routed request under "13/".
            RequestFactory.createRoutedRequest(this,"13/", "school_public/reg_jpush")
                    .addHeader("k12av", "1.1")
                    .addParams("registration_id", registerId)
                    .addParams("platform", "1")
                    .addParams("type", Utils.getPushChannelId(PushClient.getInstance(this).getChannel()))
                    .build()
                    .execute(new NormalCallBack<BaseModel<Object>>() {

                        @Override
                        public void onSuccess(BaseModel<Object> result) {
                            handleResult(result);
                        }

                        // The loading indicator is hidden here rather than in the success and
                        // failure branches.
                        @Override
                        public void onAfter() {
                            super.onAfter();
                            LauncherActivity.this.hideLoading();
                        }

                        // A failed registration is treated like a failed login and sends the user
                        // to the login screen.
                        @Override
                        public void onFail(ws_ret wsReturn) {
                            LoginActivity_.intent(LauncherActivity.this).start();
                            LauncherActivity.this.finish();
                        }

                        public void handleResult(BaseModel<Object> result) {
                            enterIndex();
                        }
                    });
        }
    }

    /**
     * Final step of a successful startup. It starts the push service, routes to the screen the
     * launch asked for, and always finishes the launcher.
     */
    private void enterIndex() {
        Utils.openPushService(this);
        if (!isPushLaunch) {
            //启动app
            if (pushBundle!=null){
                handlePushBundle(pushBundle);
            }else {
                IndexActivity_.intent(this).start();
            }
        } else {
            //外链
            handleJPushIntent();
        }
        finish();
    }

    /**
     * Handles a push asking for re-login. It logs out, clears all preferences (closing every other
     * activity first if the index screen is up), and opens the login screen.
     */
    private void enterLogin() {
        Utils.logout(this);
        if (Utils.isIndexActivityShowing()) {
            if (this != null) {
                AppManager.getAppManager().finishAllActivity(this);
                PrefsUtils.clearAll(this.getApplicationContext());
            }
        } else {
            PrefsUtils.clearAll(this);
        }
        // NEW_TASK is set because the activity stack may have just been emptied.
        LoginActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
    }

    private void handleJPushIntent() {
        // The jpush query parameter picks the target: 0 means re-login, 1 to 6 are detail screens,
        // and any other value only ensures the index screen is open.
        int key = Integer.valueOf(getIntent().getData().getQueryParameter("jpush"));

        try {
            // total_num is optional. When present it is stored for the unread count, and parse
            // errors are only logged.
            String num = getIntent().getData().getQueryParameter("total_num");
            if (!TextUtils.isEmpty(num)) {
                int totalNum = Integer.valueOf(num);
                TotalNumStore.instance.setTotalNum(totalNum);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // Two-intent array: the index screen goes under the detail screen so that back returns
            // to it. If the index is already showing, slot 0 is an empty placeholder and only slot
            // 1 is started.
            Intent[] intents = new Intent[2];
            if (!Utils.isIndexActivityShowing()) {
                intents[0] = new Intent(this, IndexActivity_.class);
            } else {
                intents[0] = new Intent();
            }

            // enterLogin returns to a fresh login screen, so no detail screen is opened.
            if (key == 0) {
                //重新登录
                enterLogin();
                return;
            } else if (key == 1) {
                //校内通知
                int id = Integer.valueOf(getIntent().getData().getQueryParameter("id"));
                intents[1] = new Intent(this, XiaoNeiDetailsActivity_.class);
                intents[1].putExtra("id", id);
            } else if (key == 2) {
                //家校互联
                int id = Integer.valueOf(getIntent().getData().getQueryParameter("id"));
                intents[1] = new Intent(this, JiaXiaoDetailsActivity_.class);
                intents[1].putExtra("id", id);
            } else if (key == 3) {
                //互动答疑
                String url = getIntent().getData().getQueryParameter("url");
                intents[1] = new Intent(this, HudongDetailActivity_.class);
                intents[1].putExtra("url", url);
            } else if (key == 4) {
                //在线考试
                String url = getIntent().getData().getQueryParameter("url");
                intents[1] = new Intent(this, KaoShiDetailActivity_.class);
                intents[1].putExtra("url", url);
            } else if (key == 5) {
                //在线练习
                String exerciseId = getIntent().getData().getQueryParameter("exercise_id");
                int state = Integer.valueOf(getIntent().getData().getQueryParameter("state"));
                intents[1] = new Intent(this, LianxiListActivity_.class);
                intents[1].putExtra("exercise_id", exerciseId);
                intents[1].putExtra("state", state);
                intents[1].putExtra("class_id", "'");
            } else if (key == 6) {
                //请假
                try {
                    String className = getIntent().getData().getQueryParameter("class_name");
                    int classId = Integer.valueOf(getIntent().getData().getQueryParameter("class_id"));
                    intents[1] = new Intent(this, StudentQingJiaListActivity_.class);
                    intents[1].putExtra("type", 1);
                    intents[1].putExtra("title", className + "请假学生");
                    intents[1].putExtra("id", classId);
                    intents[1].putExtra("permission", 4);

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    showMessage(launcherLayout, "参数解析出错");
                    return;
                }
            } else {
                // 什么都没发生
                if (!Utils.isIndexActivityShowing()) {
                    startActivity(intents[0]);
                }
                return;
            }
            // startActivities pushes index then detail in one go. When the index already exists,
            // only the detail screen is added on top.
            if (!Utils.isIndexActivityShowing()) {
                startActivities(intents);
            } else {
                startActivity(intents[1]);
            }
        }
    }

    private void handlePushBundle(Bundle bundle) {
        // Same routing as handleJPushIntent, but reads typed bundle values. A missing "jpush" key
        // reads as 0, which matches no branch here, so it just opens the index screen.
        int key = bundle.getInt("jpush");
        Intent[] intents = new Intent[2];
        if (!Utils.isIndexActivityShowing()) {
            intents[0] = new Intent(this, IndexActivity_.class);
        } else {
            intents[0] = new Intent();
        }
        if (key ==1){
            //校内通知
            int id = bundle.getInt("id");
            intents[1] = new Intent(this, XiaoNeiDetailsActivity_.class);
            intents[1].putExtra("id", id);
        }else if (key ==2){
            //家校互联
            int id = bundle.getInt("id");
            intents[1] = new Intent(this, JiaXiaoDetailsActivity_.class);
            intents[1].putExtra("id", id);
        }else if (key ==3){
            //互动答疑
            String url = bundle.getString("url");
            intents[1] = new Intent(this, HudongDetailActivity_.class);
            intents[1].putExtra("url", url);
        }else if (key ==4){
            //在线考试
            String url = bundle.getString("url");
            intents[1] = new Intent(this, KaoShiDetailActivity_.class);
            intents[1].putExtra("url", url);
        }else if (key ==5){
            //在线练习
            String exerciseId = bundle.getString("exercise_id");
            int state = bundle.getInt("state");
            intents[1] = new Intent(this, LianxiListActivity_.class);
            intents[1].putExtra("exercise_id", exerciseId);
            intents[1].putExtra("state", state);
            intents[1].putExtra("class_id", "'");
        }else if (key == 6){
            //请假
            try {
                String className = bundle.getString("class_name") ;
                int classId = bundle.getInt("class_id");
                // Built with the generated intent builder, using the same extras as the URI path.
                intents[1] = StudentQingJiaListActivity_.intentBuilder(this)
                        .extra("type", 1)
                        .extra("title", className+"请假学生")
                        .extra("id", classId)
                        .extra("permission", 4)
                        .get();
            }catch (Exception e){
                ThrowableExtension.printStackTrace(e);
            }
        }
        // Slot 1 stays null for an unknown key or when building the key 6 intent threw. In that
        // case only the index screen may be opened.
        if (intents[1] == null) {
            if (!Utils.isIndexActivityShowing()) {
                startActivity(intents[0]);
            }
            return;
        }
        if (!Utils.isIndexActivityShowing()) {
            startActivities(intents);
        } else {
            startActivity(intents[1]);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //权限申请的回调
        if (requestCode == 104) {
            // Only the first result is checked, which belongs to the storage write permission
            // requested first.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //同意权限
                checkVersion();
            } else {
                //拒绝权限
                showToast("权限被禁止,可能会造成部分功能无法使用,可在设置->权限管理中重新开启该权限", Toast.LENGTH_SHORT);
                autoLogin();
            }
        }
        // Passed to the superclass after handling, whatever the request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //Toast
    private void showToast(String message, int duration) {
        // Short helper used for the permission-denied notice before automatic login continues.
        Toast.makeText(this, message, duration).show();
    }
}
