/*
 * Turns the pager's count, page and title calls into chains of overridable hooks ending at
 * getPageModel and createFragment, so a subclass overrides whichever level fits.
 */
package cn.alvarel.alvarel2bv3.indicator;

import android.app.Fragment;
import android.app.FragmentManager;

import cn.alvarel.alvarel2bv3.adapter.fragmentadapter.BaseFragmentAdapter;

/**
 * 标签页的 Fragment 适配器：每页有一个 PageModel（标题、未读数），供 TabPageIndicator 显示。
 * 页数、页面和标题可按 getCount/getItem/getPageTitle 或 getPageCount/getPageFragment(getFragment)/getTabTitle(getTitle) 实现，
 * 标题默认取 PageModel 的 name。
 */
public abstract class PageFragmentAdapter extends BaseFragmentAdapter {

    public PageFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract PageModel getPageModel(int position);

    @Override
    public int getCount() {
        return getPageCount();
    }

    /**
     * Returns 0 unless overridden, so a subclass that overrides neither getCount nor this method
     * gets an empty pager.
     */
    public int getPageCount() {
        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        return getPageFragment(position);
    }

    public Fragment getPageFragment(int position) {
        return getFragment(position);
    }

    public Fragment getFragment(int position) {
        return createFragment(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTabTitle(position);
    }

    public CharSequence getTabTitle(int position) {
        return getTitle(position);
    }

    public CharSequence getTitle(int position) {
        PageModel model = getPageModel(position);
        // A null model yields a null title instead of an exception.
        return model == null ? null : model.getName();
    }
}
