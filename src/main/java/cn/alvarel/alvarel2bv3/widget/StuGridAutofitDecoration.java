/*
 * Adds spacing around the items of a grid RecyclerView and paints the theme's list divider under
 * each visible child. getItemOffsets picks insets by column, taken as the item position modulo
 * spanCount, and converts the dp spacing to pixels. onDraw draws a divider strip below every child
 * before the children are drawn.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格列表的间距及分割线
 */

public class StuGridAutofitDecoration extends RecyclerView.ItemDecoration {
    /**
     * Read from the context theme in the constructor.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;

    private int spanCount;
    private int spacing;


    public StuGridAutofitDecoration(Context context, int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;

        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);// item position
        // Example: with spanCount 3, positions 0, 3 and 6 are in column 0 and positions 2, 5 and 8
        // are in the last column. This assumes each item takes one span.
        int column = position % spanCount;
        if (column == 0) {
            // Only the first column gets a left inset, so the grid is spaced on both outer edges;
            // every column gets top and right spacing and no bottom.
            outRect.left = dpToPx(view.getContext(), spacing);
            outRect.top = dpToPx(view.getContext(), spacing);
            outRect.right = dpToPx(view.getContext(), spacing);
            outRect.bottom = dpToPx(view.getContext(), 0);
        } else if (column == spanCount - 1) {
            outRect.left = dpToPx(view.getContext(), 0);
            outRect.top = dpToPx(view.getContext(), spacing);
            outRect.right = dpToPx(view.getContext(), spacing);
            outRect.bottom = dpToPx(view.getContext(), 0);
        } else {
            outRect.left = dpToPx(view.getContext(), 0);
            outRect.top = dpToPx(view.getContext(), spacing);
            outRect.right = dpToPx(view.getContext(), spacing);
            outRect.bottom = dpToPx(view.getContext(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawDividers(c, parent);
    }

    private int dpToPx(Context context, int dp) {
        // Example: 8dp at density 2.0 gives 16px; the cast drops any fraction of a pixel.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public void drawDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The strip spans the child plus its side margins plus the divider's own width, starts
            // just under the bottom margin, and is as tall as the divider.
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
