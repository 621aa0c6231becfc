/*
 * Turns visibility hints and lifecycle calls into lazy load, resume and pause callbacks.
 * onLazyLoad needs two calls to onSelectChanged, one from onActivityCreated and one from the first
 * visible hint, in either order. Example: activity created, then hint true, gives created=true and
 * then onLazyLoad. After that, visibility changes map to onLazyResume or onLazyPause. Lifecycle
 * resume and pause forward to them only while visible.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.annotation.TargetApi;
import android.os.Bundle;

public abstract class BaseLazyFragment extends BaseFragment {
    private boolean firstResume = true;
    private boolean firstVisible = true;
    private boolean firstHidden = true;
    private boolean created;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onSelectChanged();
    }

    @TargetApi(15)
    @Override
    public void onResume() {
        super.onResume();

        // The first resume is skipped because the initial load comes through onSelectChanged, not
        // onLazyResume.
        if (firstResume) {
            firstResume = false;
            return;
        }

        if (getUserVisibleHint()) {
            onLazyResume();
        }
    }

    @TargetApi(15)
    @Override
    public void onPause() {
        super.onPause();

        // Checking the hint here matches the check in onResume, so pause reports only follow
        // visible resumes.
        if (this.getUserVisibleHint()) {
            onLazyPause();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstVisible) {
                firstVisible = false;
                onSelectChanged();
            } else {
                onLazyResume();
            }
        } else {
            // The first hide goes to the empty onFirstHidden, so a page hidden before it was ever
            // shown reports no pause.
            if (firstHidden) {
                firstHidden = false;
                onFirstHidden();
            } else {
                onLazyPause();
            }
        }
    }

    private void onFirstHidden() {
    }

    protected abstract void onLazyLoad();

    protected abstract void onLazyResume();

    protected abstract void onLazyPause();

    /**
     * The first call only marks creation, and the second and any later call load, so loading waits
     * until both triggers have happened.
     */
    private synchronized void onSelectChanged() {
        if (created) {
            onLazyLoad();
        } else {
            created = true;
        }
    }
}
