/*
 * Gives fragments shared UI helpers: short messages through ToastUtils, a single reusable progress
 * dialog, and retry wiring for the error and empty panes of a MultiStateView. Each retry click
 * switches the view back to content, then either calls the overridable onRetry hook or starts the
 * refresh layout's auto refresh. Page start and end are reported to MobclickAgent from onResume
 * and onPause, keyed by the runtime subclass's simple name.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.jiang.com.library.listener.NetTaskListener;
import android.view.View;
import android.widget.LinearLayout;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment implements NetTaskListener {

    /**
     * Only the latest dialog is referenced here; the field keeps pointing at it after dismissal.
     */
    public ProgressDialog progressDialog;

    public void showSnackbar(View view, String msg) {
        ToastUtils.show(view, msg);
    }

    public void showProgress(String title, String message) {
        // Closing the old dialog first stops it from being left on screen with no reference once
        // the field is overwritten.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The dialog is created indeterminate and not cancelable, then the next two lines allow
        // back-button cancel but not cancel on an outside touch.
        progressDialog = ProgressDialog.show(getActivity(), title, message, true, false);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void setErrorRetry(final MultiStateView stateView) {
        // Requires the state view's error layout to contain a LinearLayout with this id, or the
        // lookup or cast fails.
        LinearLayout errorRoot = (LinearLayout) stateView.findViewById(R.id.error_root_layout);
        errorRoot.setClickable(true);
        errorRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the error state before retrying hides the error pane while the reload
                // runs; the subclass decides what onRetry loads.
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                onRetry();
            }
        });
    }

    public void setErrorRetryWithRefresh(final MaterialRefreshLayout refreshLayout, final MultiStateView stateView) {
        LinearLayout errorRoot = (LinearLayout) stateView.findViewById(R.id.error_root_layout);
        errorRoot.setClickable(true);
        errorRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                // Instead of onRetry, the refresh layout's own refresh starts, so its refresh
                // listener does the reload.
                refreshLayout.autoRefresh();
            }
        });
    }

    public void setEmptyRetry(final MultiStateView stateView) {
        // Same wiring as setErrorRetry, but on the empty-state pane.
        LinearLayout errorRoot = (LinearLayout) stateView.findViewById(R.id.empty_root_layout);
        errorRoot.setClickable(true);
        errorRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                onRetry();
            }
        });
    }

    public void setEmptyRetryWithRefresh(final MaterialRefreshLayout refreshLayout, final MultiStateView stateView) {
        LinearLayout emptyRoot = (LinearLayout) stateView.findViewById(R.id.empty_root_layout);
        emptyRoot.setClickable(true);
        emptyRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                refreshLayout.autoRefresh();
            }
        });
    }

    /**
     * No-op by default; subclasses override it to reload after a click on the error or empty pane.
     */
    public void onRetry() {

    }

    public void showWaiting() {
        // An empty title with the waiting string resource as the message.
        showProgress("", getString(R.string.action_waiting));
    }

    public void showProgressMessage(String message) {
        showProgress("", message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Using the concrete class name tracks each subclass as its own page, and it pairs with
        // onPageEnd in onPause.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
