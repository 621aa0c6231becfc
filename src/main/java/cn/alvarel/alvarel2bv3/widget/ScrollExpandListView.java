/*
 * Makes an expandable list report the full height of all its rows instead of a scrollable window.
 * It re-measures with the largest size a MeasureSpec can carry, so it can sit inside another
 * scrolling container.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class ScrollExpandListView extends ExpandableListView {
    public ScrollExpandListView(Context context) {
        super(context);
    }

    public ScrollExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass lets the list settle its width before the unbounded-height pass. Shifting
        // by 2 keeps the size inside the 30 bits a MeasureSpec leaves after its mode bits.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measure again with an unbounded height so every item is laid out
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
