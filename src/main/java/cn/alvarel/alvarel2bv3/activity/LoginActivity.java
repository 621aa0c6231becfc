/*
 * Signs a user in through a chain of requests, where each step starts the next from its success
 * callback. The form posts the username and password, stores the returned user, then fetches that
 * user's relation list. With one relation the chain goes on at once; with several, an account
 * dialog lets the user pick one, and that choice rejoins the same path. The chosen relation is
 * traded for a school token, which authorizes a school login and then a profile fetch. Only after
 * the profile arrives are credentials and profile saved, web cookies synced and push registration
 * tried before moving to IndexActivity_. Each failure up to the profile fetch shows a message and
 * hides the loading indicator.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.K12Application;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.pu.PushClient;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.RelationModel;
import cn.alvarel.alvarel2bv3.response.User;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.PrefsUtils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.ActionSheet;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The LoginActivity_ subclass sets activity_login, binds the ViewById fields, sends clicks on the
 * four listed views to handleClick and then calls initViews. This class also listens to the
 * account dialog's close icon through onClick and to the action sheet through the
 * ActionSheetListener methods.
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

    @ViewById(R.id.login_username_edit)
    EditText usernameEdit;
    @ViewById(R.id.login_password_edit)
    EditText passwordEdit;
    @ViewById(R.id.privacy_clause)
    TextView privacyClauseView;
    @ViewById(R.id.reset_account)
    TextView resetAccountView;
    @ViewById(R.id.reset_password)
    TextView resetPasswordView;
    @ViewById(R.id.loginBtn)
    Button loginButton;

    /**
     * Endpoint path for the first request. It is picked once in initViews and read by login.
     */
    private String loginUrl;
    /**
     * Relations shown in the account dialog. The adapter rows and the item click both index into
     * this list by position, so it has to stay unchanged while the dialog is open.
     */
    private ArrayList<RelationModel.RelationListEntity> relations = new ArrayList<>();
    private RecyclerView accountRecycler;
    private NormalAdapter<RelationModel.RelationListEntity> accountAdapter;
    private RelativeLayout popRootLayout;
    private IconTextView exitSelectIcon;
    private LinearLayout selectAccountLayout;
    /**
     * Created on the first popup and reused after that. Whether it exists and whether it is
     * showing decide what onBackPressed does.
     */
    private Dialog accountDialog;
    private AnimatorSet showAnimator;
    /**
     * Milliseconds used by both the show and hide scale animations.
     */
    private long animDuration = 170;
    private AnimatorSet hideAnimator;
    /**
     * Action sheet index compared in onSheetItemClick; 0 is the position of the only entry passed
     * to setOtherButtonTitles.
     */
    private int activeSheetIndex = 0;
    private int defaultUserType = 1;

    @AfterViews
    public void initViews() {
        // Set before any action sheet is built from this activity.
        setTheme(R.style.ActionSheetStyleIOS7);

        // Clears WebView cookies every time the login screen starts, so no earlier session cookie
        // reaches the web pages opened from here.
        resetCookies();

        // product ids differ, so this build always takes the regular login branch
        if ("1993".equals("895")) {

            usernameEdit.setHint("手机号");
            passwordEdit.setHint("姓名");
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);

            loginUrl = "cloud/member/login_live";

            // 隐藏重置账号按钮
            resetAccountView.setVisibility(View.GONE);
            // 隐藏重置密码按钮
            resetPasswordView.setVisibility(View.GONE);

        } else {
            loginUrl = "cloud/member/login";
        }
    }

    /**
     * CookieSyncManager.createInstance must run before getInstance is used below. Session and
     * persistent cookies are both removed, a single user_type=1 cookie is set for the school host,
     * and sync flushes the change.
     */
    private void resetCookies() {
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        cookieManager.setCookie("http://school.example/", "user_type=1");
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Both fields must be non-empty before login is sent, and each tip is anchored to the login
     * button. Reset password and the privacy clause open fixed pages in WebViewForOneActivity_,
     * while reset account opens the action sheet.
     */
    @Click({R.id.reset_account, R.id.reset_password, R.id.privacy_clause, R.id.loginBtn})
    void handleClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.loginBtn:
                if (TextUtils.isEmpty(usernameEdit.getText())) {
                    showTip(loginButton, "请输入用户名");
                    return;
                }
                if (TextUtils.isEmpty(passwordEdit.getText())) {
                    showTip(loginButton, "请输入密码");
                    return;
                }
                login();
                break;
            case R.id.reset_account:
                showActionSheet();
                break;
            case R.id.reset_password:
                WebViewForOneActivity_.intent(this).extra("url", "http://school.example/mobile/mb_password").start();
                break;
            case R.id.privacy_clause:
                WebViewForOneActivity_.intent(this).extra("url", "http://school.example/home/policy").start();
                break;
        }
    }

    private void showActionSheet() {
        ActionSheet.createBuilder(this, getFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancel))
                .setOtherButtonTitles(new String[]{"Kid号激活"})
                .setCancelableOnTouchOutside(true)
                .setListener(this)
                .show();
    }

    /**
     * The loading indicator shown here stays up across the whole chain. It is hidden on an error,
     * when the account dialog is closed without a choice, or after push registration. The field
     * text is sent as is, as form parameters.
     */
    private void login() {
        showLoading();
        RequestFactory.createPlainRequest(this, "6/", loginUrl)
                .tag(this)
                .addParams("username", usernameEdit.getText().toString())
                .addParams("password", passwordEdit.getText().toString())
                .addHeader("k12av", "1.1")
                .addHeader("k12code", "cloud")
                .build()
                .execute(new NormalCallBack<BaseModel<User>>() {
                    @Override
                    public void onSuccess(BaseModel<User> o) {
                        handleLogin((BaseModel) o);
                    }

                    @Override
                    public void onNoData(ws_ret retInfo) {
                        hideLoading();
                        showTip(loginButton, retInfo.getMsg());
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        ToastUtils.show(loginButton, ws_ret.getMsg());
                        hideLoading();
                    }

                    // The user must be stored before fetchRelations runs, because that request
                    // reads the kid and token back through Utils.getLoginUser and
                    // RequestFactory.getUserToken.
                    void handleLogin(BaseModel<User> baseModel) {
                        if (baseModel != null) {
                            saveUser(baseModel.getData());
                            fetchRelations();
                        }
                    }
                });
    }

    /**
     * Called only once the profile request succeeds, so the typed username and password are kept
     * only for a login that got that far.
     */
    private void saveCredentials() {
        PrefsUtils.putString2(LoginActivity.this, "login_username", usernameEdit.getText().toString());
        PrefsUtils.putString2(LoginActivity.this, "login_password", passwordEdit.getText().toString());
    }

    /**
     * Sends user_type 1, the same value as the cookie set in resetCookies.
     */
    private void fetchRelations() {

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
                    public void onSuccess(BaseModel<RelationModel> o) {
                        handleRelations(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        hideLoading();
                        showTip(loginButton, "没有找到该用户");
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        hideLoading();
                        showTip(loginButton, ws_ret.getMsg());
                    }

                    // Branches on the size of the returned list. With none, the flow stops. With
                    // exactly one, that relation is saved and used without asking. With two or
                    // more, they are copied into relations and offered in the dialog, and loading
                    // stays on until the user picks one or closes the dialog. For example, a list
                    // of three leaves relations holding those three and gives the dialog its 250dp
                    // height.
                    void handleRelations(BaseModel<RelationModel> baseModel) {
                        AppLogger.logError(baseModel.toString());
                        switch (baseModel.getData().getList().size()) {
                            case 0: ToastUtils.show(loginButton, "用户关系列表不存在");
                                hideLoading();
                                break;
                            case 1:
                                saveRelation(baseModel.getData().getList().get(0));
                                fetchSchoolToken();
                                break;
                            default:
                                // Drops the list from an earlier attempt so the dialog shows only
                                // this response.
                                if (relations != null && relations.size() > 0) {
                                    relations.clear();
                                }
                                relations.addAll(baseModel.getData().getList());
                                openAccountPopup();
                        }
                    }
                });
    }

    /*
    log in to the selected school
     */
    private void fetchSchoolToken() {

        // Authenticates with the cloud user token and names the school by the saved relation's
        // user_id and school_code, so saveRelation must already have run.
        RequestFactory.createPlainRequest(this, "6/", "school/identity/login")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addHeader("k12token", Utils.getLoginUser(this).getToken())
                .addHeader("k12code", "cloud")
                .addParams("user_id", "" + Utils.getRelation(this).getUser_id())
                .addParams("school_code", Utils.getRelation(this).getSchool_code())
                .build()
                .execute(new NormalCallBack<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> o) {
                        handleSchoolToken(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        showTip(loginButton, ret.getMsg());
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        showTip(loginButton, ws_ret.getMsg());
                        hideLoading();
                    }

                    // The data is turned into text and parsed again as JSON; a missing
                    // school_token key throws JSONException and ends the flow with a tip. The
                    // token is written into the saved relation before fetchSchoolLogin, which
                    // sends RequestFactory.getSchoolToken as its k12token.
                    void handleSchoolToken(BaseModel<Object> baseModel) {
                        try {
                            JSONObject jsonObject = new JSONObject(baseModel.getData().toString());
                            String schooltoken = jsonObject.getString("school_token");

                            RelationModel.RelationListEntity relation = Utils.getRelation(LoginActivity.this);
                            relation.setSchool_token(schooltoken);
                            Utils.saveRelation(LoginActivity.this, relation);
                            fetchSchoolLogin();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showTip(loginButton, "解析SchoolToken失败,请重试");
                            hideLoading();
                        }
                    }
                });
    }

    // 登录
    private void fetchSchoolLogin() {

        // Unlike the earlier steps, k12code here carries the relation's school code instead of
        // cloud, pairing the school token with its school.
        RequestFactory.createRequestWithoutAuth(this, "6/", "school_public/login_app")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addHeader("k12token", RequestFactory.getSchoolToken(this))
                .addHeader("k12code", Utils.getRelation(this).getSchool_code())
                .build()
                .execute(new NormalCallBack<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> o) {
                        handleSchoolLogin(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        showTip(loginButton, ret.getMsg());
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        showTip(loginButton, ws_ret.getMsg());
                        hideLoading();
                    }

                    // The response body is not read; success alone moves the chain on to the
                    // profile request.
                    void handleSchoolLogin(BaseModel<Object> baseModel) {
                        fetchUserInfo();
                    }
                });
    }

    // 我的资料
    private void fetchUserInfo() {
        RequestFactory.createRequestWithoutAuth(this, "6/", "school_public/my_info")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addHeader("k12token", RequestFactory.getSchoolToken(this))
                .addHeader("k12code", Utils.getRelation(this).getSchool_code())
                .build()
                .execute(new NormalCallBack<BaseModel<UserInfo>>() {
                    @Override
                    public void onSuccess(BaseModel<UserInfo> o) {
                        handleUserInfo(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        showTip(loginButton, ret.getMsg());
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        showTip(loginButton, ws_ret.getMsg());
                        hideLoading();
                    }

                    // Credentials and profile are stored and web cookies synced before
                    // registerPush, because that step finishes the activity.
                    void handleUserInfo(BaseModel<UserInfo> baseModel) {
                        AppLogger.logError(baseModel.toString());
                        saveCredentials();
                        saveUserInfo(baseModel.getData());
                        Utils.syncWebCookies(LoginActivity.this);
                        registerPush();
                    }
                });
    }

    /**
     * Inflates a fresh view on each call and rebinds the view fields to it, while the Dialog
     * object itself is reused.
     */
    public void showAccountPopup() {

        View view = LayoutInflater.from(this).inflate(R.layout.pop_login_select_account, null);
        accountRecycler = (RecyclerView) view.findViewById(R.id.rlv_select_account);
        exitSelectIcon = (IconTextView) view.findViewById(R.id.ivExitSelect);
        selectAccountLayout = (LinearLayout) view.findViewById(R.id.llSelectAccount);
        popRootLayout = (RelativeLayout) view.findViewById(R.id.rootview);

        exitSelectIcon.setOnClickListener(this);
        accountRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = Utils.dpToPx(this, 30.0f);
        params.rightMargin = Utils.dpToPx(this, 30.0f);

        // Two relations get 180dp, and three or more get a fixed 250dp, so longer lists scroll
        // inside it. Any other count keeps WRAP_CONTENT. For example, five relations still get
        // 250dp.
        if (relations.size() == 2) {
            params.height = Utils.dpToPx(this, 180.0f);
        } else if (relations.size() >= 3) {
            params.height = Utils.dpToPx(this, 250.0f);
        }

        selectAccountLayout.setLayoutParams(params);

        // Adapter setup and animator creation both need accountRecycler and popRootLayout from the
        // view inflated above.
        setupAccountList();
        // 动画展开
        prepareAnimations();

        // Posted so the grow animation starts on the root view after the dialog is shown below,
        // not before the view is attached.
        popRootLayout.post(new Runnable() {
            @Override
            public void run() {
                showAnimator.start();
            }
        });

        if (accountDialog == null) {
            accountDialog = new Dialog(this, R.style.dialog);
        }

        accountDialog.setContentView(view);
        accountDialog.show();

        // After show(), the dialog window's width is set to the full display width.
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = accountDialog.getWindow().getAttributes();
        p.width = d.getWidth();
        accountDialog.getWindow().setAttributes(p);
    }

    /**
     * Rebuilt on each popup so both animators target the current popRootLayout.
     */
    private void prepareAnimations() {
        createShowAnimator();
        createHideAnimator();
    }

    /**
     * Shrinks popRootLayout on both axes together, from full size to zero over animDuration,
     * slowing toward the end with factor 2.
     */
    private void createHideAnimator() {

        hideAnimator = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(popRootLayout, "scaleX", 1f, 0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(popRootLayout, "scaleY", 1f, 0f);

        hideAnimator.play(scaleX).with(scaleY);
        hideAnimator.setInterpolator(new DecelerateInterpolator(2.0f));
        hideAnimator.setDuration(animDuration);
    }

    /**
     * Mirror of the hide animation: grows popRootLayout from zero to full size.
     */
    private void createShowAnimator() {

        showAnimator = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(popRootLayout, "scaleX", 0f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(popRootLayout, "scaleY", 0f, 1f);

        showAnimator.play(scaleX).with(scaleY);
        showAnimator.setInterpolator(new DecelerateInterpolator(2.0f));
        showAnimator.setDuration(animDuration);
    }

    /**
     * Fills each row with the name and school_name of relations at that position. A tap waits
     * until the hide animation ends, then saves the chosen relation, shows loading and resumes at
     * fetchSchoolToken, the same point the single-relation case reaches directly.
     */
    public void setupAccountList() {

        accountAdapter = new NormalAdapter<RelationModel.RelationListEntity>(relations, R.layout.login_select_account_item_layout) {
            @Override
            protected void bindItem(BaseViewHolder holder, final int position) {
                TextView nameText = (TextView) holder.getView(R.id.tvUserName);
                TextView schoolText = (TextView) holder.getView(R.id.tvSchoolName);
                nameText.setText(relations.get(position).getName());
                schoolText.setText(relations.get(position).getSchool_name());
            }
        };

        accountRecycler.setAdapter(accountAdapter);

        accountAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                animateDismiss(new DismissCallback() {
                    @Override
                    public void onDismissed() {
                        saveRelation(relations.get(position));
                        showLoading();
                        fetchSchoolToken();
                    }
                });
            }
        });
    }

    /**
     * Writes both the preference copy and the copy on the application object, so readers of either
     * see the same relation; saveUser and saveUserInfo pair their data the same way.
     */
    private void saveRelation(RelationModel.RelationListEntity entity) {
        PrefsUtils.putObject(this, "Relation", entity);
        K12Application.getInstance().setRelation(entity);
    }

    private void saveUser(User user) {
        PrefsUtils.putObject(this, "Login_Info", user);
        K12Application.getInstance().setUser(user);
    }

    private void saveUserInfo(UserInfo userInfo) {
        PrefsUtils.putObject(this, "User_Info", userInfo);
        K12Application.getInstance().setUserInfo(userInfo);
    }

    /**
     * Only the entry at activeSheetIndex opens the activation page; any other index does nothing.
     */
    @Override
    public void onSheetItemClick(ActionSheet actionSheet, int index) {
        if (index == activeSheetIndex) {
            WebViewForOneActivity_.intent(this).extra("url", "http://school.example/mobile/mb_active").start();
        }
    }

    @Override
    public void onSheetDismissed(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * While the account dialog is showing, back closes it with the hide animation instead of
     * leaving the screen. If no dialog was ever created, back behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (accountDialog == null) {
            super.onBackPressed();
            return;
        }
        if (accountDialog.isShowing()) {
            dismissAccountPopup();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only the dialog's close icon is routed here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivExitSelect:
                dismissAccountPopup();
                break;
        }
    }

    /**
     * Closing without a choice also hides the loading indicator that has stayed on since
     * handleRelations.
     */
    public void dismissAccountPopup() {
        animateDismiss(null);
        hideLoading();
    }

    /**
     * Cancels a running show animation first so the two scale animations do not fight. When the
     * hide animation ends, the dialog is dismissed and then the callback runs. If the hide is
     * cancelled, the dialog is dismissed but the callback does not run. With no popup ever built,
     * hideAnimator is null and any dialog is dismissed at once, also without the callback.
     */
    public void animateDismiss(final DismissCallback callback) {

        if (showAnimator != null) {
            showAnimator.cancel();
        }

        if (hideAnimator != null) {

            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    if (accountDialog != null)
                        accountDialog.dismiss();

                    if (callback != null) {
                        callback.onDismissed();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                    if (accountDialog != null) {
                        accountDialog.dismiss();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            hideAnimator.start();

        } else {
            if (accountDialog != null) {
                accountDialog.dismiss();
            }
        }
    }

    /**
     * Called from handleRelations when two or more relations come back.
     */
    public void openAccountPopup() {

        showAccountPopup();
    }


    /**
     * Runs after the hide animation has finished and the dialog is dismissed.
     */
    interface DismissCallback {

        void onDismissed();
    }

    /**
     * With an empty registration id, no server call is made and the app goes straight to
     * IndexActivity_. Otherwise the request sends the id, platform 1 and a type derived from the
     * push channel. Success and failure both open the push service, start IndexActivity_ and
     * finish, so a failed registration never blocks entry.
     */
    private void registerPush() {
        String pushId = PushClient.getInstance(this).getRegistrationId();
        com.apkfuns.logutils.LogUtils.v("Push regidter id: " + pushId);

        if (TextUtils.isEmpty(pushId))  {
            IndexActivity_.intent(this).start();
            finish();
            return;
        }

        com.apkfuns.logutils.LogUtils.v("Push regidter id: " + pushId);
        RequestFactory.createRoutedRequest(LoginActivity.this, "13/", "school_public/reg_jpush")
                .addHeader("k12av", "1.1")
                .addParams("registration_id", pushId)
                .addParams("platform", "1")
                .addParams("type", Utils.getPushChannelId(PushClient.getInstance(LoginActivity.this).getChannel()))
                .build()
                .execute(new NormalCallBack<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> o) {
                        handleRegisterResult(o);
                    }

                    @Override
                    public void onAfter() {
                        // Hides loading once the request completes, whichever way it ended.
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        AppLogger.logVerbose("注册push接口失败, push id = " + pushId);
                        Utils.openPushService(LoginActivity.this);
                        IndexActivity_.intent(LoginActivity.this).start();
                        finish();
                    }

                    void handleRegisterResult(BaseModel<Object> baseModel) {
                        Utils.openPushService(LoginActivity.this);
                        IndexActivity_.intent(LoginActivity.this).start();
                        finish();
                    }
                });

    }
}
