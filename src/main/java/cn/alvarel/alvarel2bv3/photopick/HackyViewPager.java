/*
 * Passes touch interception and touch handling to the superclass unchanged, except that an
 * IllegalArgumentException thrown there is caught and the event is reported as not handled.
 * Returning false from onInterceptTouchEvent leaves the event with the child view, such as a
 * zoomable image.
 */
package cn.alvarel.alvarel2bv3.photopick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.alvarel.alvarel2bv3.adapter.fragmentadapter.ViewPager;

/**
 * 翻看可缩放图片的 ViewPager：吞掉多点触控缩放时 ViewPager 拦截触摸抛出的 IllegalArgumentException
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HackyViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
