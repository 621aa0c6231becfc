/*
 * Recomputes the span count whenever the view's width changes, just before a layout pass runs.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * GridLayoutManager whose span count is as many columns of the given width (px) as fit the RecyclerView.
 */
public class GridAutofitLayoutManager extends GridLayoutManager {

    private final int columnWidth;
    private int lastWidth;

    public GridAutofitLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        // Zero or negative widths become 1, so the division below cannot fail.
        this.columnWidth = columnWidth > 0 ? columnWidth : 1;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth();
        // Skips unchanged widths and the zero width before the first measure.
        if (width > 0 && width != lastWidth) {
            int totalSpace = width - getPaddingLeft() - getPaddingRight();
            // At 1080px with 24px padding per side and 300px columns: 1032 / 300 = 3 spans.
            setSpanCount(Math.max(1, totalSpace / columnWidth));
            lastWidth = width;
        }
        super.onLayoutChildren(recycler, state);
    }
}
