/*
 * Calls onFirstVisible each time the fragment is shown again after being hidden, and on its first
 * resume if its user-visible hint is true.
 */
package cn.alvarel.alvarel2bv3.fragment;

/**
 * Fragment基类
 */

public abstract class BaseIndexFragment extends BaseFragment {

    private boolean loaded;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onFirstVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            // Despite the name, hidden holds the visible hint and is true when the fragment is
            // visible.
            boolean hidden = getUserVisibleHint();
            if (hidden) {
                onFirstVisible();
            }
            loaded = true;
        }
    }

    protected abstract void onFirstVisible();
}
