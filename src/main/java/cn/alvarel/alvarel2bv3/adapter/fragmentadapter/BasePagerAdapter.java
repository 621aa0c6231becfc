package cn.alvarel.alvarel2bv3.adapter.fragmentadapter;

import android.support.v4.view.PagerAdapter;

/**
 * 以 View 为页面的 PagerAdapter，子类实现 instantiateItem / destroyItem / isViewFromObject
 */
public abstract class BasePagerAdapter extends PagerAdapter {
}
