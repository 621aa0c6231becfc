/*
 * Feeds a fragment pager from two parallel lists, fragments and titles, matched by index. getItem
 * and getPageTitle read the same position from each, while getCount counts only fragments, so
 * titles must hold at least as many entries.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    private List<String> titles = new ArrayList<>();

    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        Log.e("tabsize", fragments.size() + "");
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Appends to both lists together, which keeps each title at its fragment's index.
     */
    public void addPage(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void setFragments(List<Fragment> fragments) {
        // Stores the caller's list itself, so later changes to that list change the pages.
        this.fragments = fragments;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }
}
