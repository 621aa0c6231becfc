/*
 * Pages framework Fragments in a ViewPager, attaching and detaching them by a tag built from the
 * container id and position instead of removing them. instantiateItem and destroyItem queue work
 * on one shared transaction that is opened when first needed. finishUpdate commits it and runs
 * pending transactions at once, which relies on the pager calling finishUpdate after each batch.
 * setPrimaryItem gives menu visibility and the user-visible hint only to the current page.
 */
package cn.alvarel.alvarel2bv3.adapter.fragmentadapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 以 android.app.Fragment 为页面的 PagerAdapter，子类实现 getItem 或 createFragment
 */
public abstract class BaseFragmentAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Null between updates; opened by the first instantiateItem or destroyItem of a batch.
     */
    private FragmentTransaction curTransaction = null;
    private Fragment currentPrimaryItem = null;

    public BaseFragmentAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /**
     * Subclasses override this or createFragment. By default this delegates to createFragment,
     * which throws when neither is overridden.
     */
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    public Fragment createFragment(int position) {
        throw new UnsupportedOperationException("override getItem or createFragment");
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        String name = makeFragmentName(container.getId(), position);
        // A fragment detached earlier, or restored by the FragmentManager under the same tag, is
        // reattached; getItem runs only for positions with no fragment yet.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            curTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            curTransaction.add(container.getId(), fragment, name);
        }
        // New or reattached pages start without menu or hint unless they are already the primary
        // page.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // Detach keeps the fragment in the manager with its view torn down, so the same tag finds
        // it again when the page returns.
        curTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // Commits even after state has been saved, at the cost of the change possibly being
            // lost on restore. executePendingTransactions then runs it at once so fragment views
            // exist for isViewFromObject.
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches a view only once the fragment's view has been created, which finishUpdate
        // forces.
        return ((Fragment) object).getView() == view;
    }

    private static String makeFragmentName(int viewId, int position) {
        // Container id 100 and page 2 give "android:switcher:100:2", so two pagers need distinct
        // container ids to keep their fragments apart.
        return "android:switcher:" + viewId + ":" + position;
    }
}
