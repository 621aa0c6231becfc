/*
 * Provides shared behaviour for the app's screens. Each instance registers with AppManager in
 * onCreate and unregisters in onDestroy. Top-bar views are looked up by id and cached, and one
 * ProgressDialog is reused for every waiting indicator. A touch outside a focused EditText closes
 * the soft keyboard. Helpers make the error and empty panels of a MultiStateView switch back to
 * CONTENT when tapped, then call onRetry or start a refresh. Page start and end are reported to
 * MobclickAgent under the concrete subclass name.
 */
package cn.alvarel.alvarel2bv3;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.jiang.com.library.listener.NetTaskListener;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity implements NetTaskListener {
    /**
     * Read on every ACTION_DOWN in dispatchTouchEvent. It defaults to true, so keyboard hiding
     * stays on unless it is switched off.
     */
    private boolean hideKeyboardOnTouch = true;

    public boolean isHideKeyboardOnTouch() {
        return hideKeyboardOnTouch;
    }

    public void setHideKeyboardOnTouch(boolean hideKeyboardOnTouch) {
        this.hideKeyboardOnTouch = hideKeyboardOnTouch;
    }

    protected IconTextView rightIcon;

    public ProgressDialog progressDialog;

    /**
     * Caches the first successful lookup. If the layout has no topbar_right_icon, null is returned
     * and the next call searches again.
     */
    public IconTextView getRightIcon() {
        if (rightIcon == null) {
            rightIcon = (IconTextView) findViewById(R.id.topbar_right_icon);
        }
        return rightIcon;
    }

    protected IconTextView centerTitle;

    /**
     * Returns a TextView but fills the IconTextView field, so setCenterTitle and this getter share
     * one cached instance.
     */
    public TextView getCenterTitle() {
        if (centerTitle == null) {
            centerTitle = (IconTextView) findViewById(R.id.topbar_center_title);
        }
        return centerTitle;
    }

    protected IconTextView leftIcon;

    public IconTextView getLeftIcon() {
        if (leftIcon == null) {
            leftIcon = (IconTextView) findViewById(R.id.topbar_left_icon);
        }
        return leftIcon;
    }

    protected RelativeLayout topBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }

    /**
     * Only the first call builds the dialog, with an indeterminate spinner, the given cancelable
     * flag and no cancel on outside touch. Later calls only replace the message and show it again,
     * so title and cancelable are ignored once the dialog exists.
     */
    public void showProgress(String title, String content, boolean cancelable) {
        if (progressDialog != null) {
            progressDialog.setMessage(content);
            progressDialog.show();
        } else {
            progressDialog = ProgressDialog.show(this, title, content, true, false);
            progressDialog.setCancelable(cancelable);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Follows the same reuse rule, but a newly built dialog can always be cancelled with the back
     * key.
     */
    public void showProgress(String title, String content) {
        if (progressDialog != null) {
            progressDialog.setMessage(content);
            progressDialog.show();
        } else {
            progressDialog = ProgressDialog.show(this, title, content, true, false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * The dialog object is kept after dismiss, so the next showProgress reuses it.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showWaiting() {
        String content = getString(R.string.action_waiting);
        showProgress("", content, true);
    }

    public void showProgressMessage(String content) {
        showProgress("", content, true);
    }

    public void showWaiting(boolean cancelable) {
        String content = getString(R.string.action_waiting);
        showProgress("", content, cancelable);
    }

    public void showSnackbar(View view, String text) {
        ToastUtils.show(view, text);
    }

    public void showMessage(View view, String text) {
        showSnackbar(view, text);
    }

    public void showTip(View view, String text) {
        showSnackbar(view, text);
    }

    public void showLoading() {
        showWaiting();
    }

    public void hideLoading() {
        dismissProgress();
    }

    public TextView getTitleView() {
        return getCenterTitle();
    }

    /**
     * Looks up both views in the current layout on every call. A layout without empty_icon_text or
     * empty_text makes setText throw a NullPointerException.
     */
    public void setEmptyText(String icon, String emptyText) {
        IconTextView emptyIcon = (IconTextView) findViewById(R.id.empty_icon_text);
        TextView empty = (TextView) findViewById(R.id.empty_text);
        emptyIcon.setText(icon);
        empty.setText(emptyText);
    }


    public void backClick(View v) {
        onBackPressed();
    }

    /**
     * A null or empty title is ignored and the current text stays. A non-empty title refreshes the
     * cached field by looking the view up again.
     */
    public void setCenterTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            centerTitle = (IconTextView) findViewById(R.id.topbar_center_title);
            centerTitle.setText(title);

        }
    }

    /**
     * Unlike the center and left setters, this also makes the icon visible. Empty input leaves the
     * visibility unchanged.
     */
    public void setRightIcon(String icon) {
        if (!TextUtils.isEmpty(icon)) {
            rightIcon = (IconTextView) findViewById(R.id.topbar_right_icon);
            rightIcon.setText(icon);
            rightIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftIcon(String icon) {
        if (!TextUtils.isEmpty(icon)) {
            leftIcon = (IconTextView) findViewById(R.id.topbar_left_icon);
            leftIcon.setText(icon);
        }
    }

    /**
     * Does nothing here, and the same holds for titleClick; a subclass supplies the behaviour by
     * overriding.
     */
    public void menuClick(View view) {

    }

    public void titleClick(View view) {

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard closes at most once per gesture. Every path
        // still passes the event to super, so normal dispatch goes on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isHideKeyboardOnTouch()) {
                View v = getCurrentFocus();
                // getCurrentFocus can return null. isTouchOutsideEditText then returns false, so v
                // is dereferenced only when it is an EditText.
                if (isTouchOutsideEditText(v, ev)) {
                    IBinder token = v.getWindowToken();
                    hideKeyboard(token);
                }
            } else {
                return super.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds the EditText's rectangle from its window location and size, then tests the touch
     * point with strict comparisons, so a touch exactly on an edge counts as outside. Example: a
     * field at (40, 200) sized 300x80 spans x 40..340 and y 200..280, so a touch at (100, 300) is
     * outside. A focused view that is not an EditText gives false.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            boolean inEditText = event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom;
            return !inEditText;
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        // A view that is not attached to a window has no token, and then nothing is hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Called by the error and empty tap listeners after the view has switched to CONTENT. It does
     * nothing unless overridden.
     */
    public void onRetry() {

    }



    /**
     * Expects the error layout to hold error_root_layout as a LinearLayout. Switching to CONTENT
     * before onRetry means the reload runs with the content already visible.
     */
    public void setErrorRetry(final MultiStateView multiStateView) {
        LinearLayout errorlinear = (LinearLayout) multiStateView.findViewById(R.id.error_root_layout);
        errorlinear.setClickable(true);
        errorlinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                onRetry();
            }
        });
    }

    /**
     * Retries by calling autoRefresh on the given layout instead of onRetry, so the refresh
     * layout's own listener does the reload.
     */
    public void setErrorRetryWithRefresh(final MaterialRefreshLayout materialRefreshLayout, final MultiStateView multiStateView) {
        LinearLayout errorlinear = (LinearLayout) multiStateView.findViewById(R.id.error_root_layout);
        errorlinear.setClickable(true);
        errorlinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                materialRefreshLayout.autoRefresh();
            }
        });
    }

    public void setEmptyRetry(final MultiStateView multiStateView) {
        // Same tap flow as setErrorRetry, but the empty panel is also given a white background.
        LinearLayout emptylinear = (LinearLayout) multiStateView.findViewById(R.id.empty_root_layout);
        emptylinear.setBackgroundColor(Color.WHITE);
        emptylinear.setClickable(true);
        emptylinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                onRetry();
            }
        });
    }

    public void setEmptyRetryWithRefresh(final MaterialRefreshLayout materialRefreshLayout, final MultiStateView multiStateView) {
        LinearLayout emptylinear = (LinearLayout) multiStateView.findViewById(R.id.empty_root_layout);
        emptylinear.setBackgroundColor(Color.WHITE);
        emptylinear.setClickable(true);
        emptylinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                materialRefreshLayout.autoRefresh();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The page name is the runtime subclass name, so each screen is tracked separately.
        // onPause ends the same name, which keeps start and end paired.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

}
