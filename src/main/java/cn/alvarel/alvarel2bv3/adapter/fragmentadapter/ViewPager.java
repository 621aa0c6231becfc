/*
 * Adds no behaviour to the support library ViewPager: the constructors only call its constructors,
 * so paging, adapters and listeners work exactly as in the base class.
 */
package cn.alvarel.alvarel2bv3.adapter.fragmentadapter;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 承载 BaseFragmentAdapter / BasePagerAdapter 页面的 ViewPager
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }
}
