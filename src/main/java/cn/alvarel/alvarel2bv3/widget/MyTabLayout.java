/*
 * Before each measure pass in scrollable mode, sets a layout weight of 1 on every tab inside the
 * single tab strip child, so that the strip's LinearLayout divides any spare width equally among
 * the tabs. Fixed mode, or an unexpected child layout, is left to TabLayout unchanged.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * TabLayout whose scrollable tabs share out the free width when they all fit, instead of gathering at the start.
 */
public class MyTabLayout extends TabLayout {

    public MyTabLayout(Context context) {
        super(context);
    }

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The tab strip must be the only child and a ViewGroup; tabs whose params are not
        // LinearLayout params are skipped. The weights have to be set before super.onMeasure,
        // because that pass is what reads them.
        if (getTabMode() == MODE_SCROLLABLE && getChildCount() == 1 && getChildAt(0) instanceof ViewGroup) {
            ViewGroup tabStrip = (ViewGroup) getChildAt(0);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                View tab = tabStrip.getChildAt(i);
                if (tab.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) tab.getLayoutParams()).weight = 1;
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
