/*
 * Makes a grid measure tall enough for every cell rather than scrolling itself. It can therefore
 * sit inside another scrolling parent.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ScrollLessGridView extends GridView {

    public ScrollLessGridView(Context context) {
        super(context);
    }

    public ScrollLessGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollLessGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The parent's height spec is replaced by AT_MOST with the largest size that fits in a
        // MeasureSpec's 30 size bits, so the grid reports its full content height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));

    }

}
