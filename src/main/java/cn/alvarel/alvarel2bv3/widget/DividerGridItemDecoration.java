/*
 * Offsets and paints grid dividers for a RecyclerView. getItemOffsets reserves size pixels to the
 * right of and below each cell that is not in the last column or row. onDraw paints the divider
 * drawable into those same gaps, using the same position tests and span count. Any layout manager
 * other than GridLayoutManager is treated as one column, which yields horizontal lines only.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.alvarel.alvarel2bv3.R;

/**
 * Grid divider: a line of the given size (px, default 1) right of every cell but the last column and below
 * every cell but the last row.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Context context;
    private Drawable divider;
    /**
     * Thickness in pixels of both the reserved gap and the painted line; setDivider may replace
     * it.
     */
    private int size;

    public DividerGridItemDecoration(Context context) {
        this(context, 1);
    }

    public DividerGridItemDecoration(Context context, int size) {
        this.context = context;
        this.size = size;
        // A ColorDrawable reports no intrinsic height, so the size passed in stays the line
        // thickness.
        this.divider = new ColorDrawable(ContextCompat.getColor(context, R.color.divider_color));
    }

    /**
     * Swaps in a drawable resource. Its intrinsic height becomes the thickness only when positive;
     * otherwise the earlier size is kept. Offsets change only on the next layout pass.
     */
    public void setDivider(int drawableRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
        if (divider != null && divider.getIntrinsicHeight() > 0) {
            size = divider.getIntrinsicHeight();
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views that are being removed or are not yet bound have no adapter position and get no
        // gap.
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int spanCount = getSpanCount(parent);
        int itemCount = state.getItemCount();
        // With 3 spans, positions 2, 5 and 8 are last-column cells and get no right gap.
        int right = isLastColumn(position, spanCount) ? 0 : size;
        int bottom = isLastRow(position, spanCount, itemCount) ? 0 : size;
        outRect.set(0, 0, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int spanCount = getSpanCount(parent);
        int itemCount = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            int top = child.getTop() - params.topMargin;
            int right = child.getRight() + params.rightMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            if (!isLastRow(position, spanCount, itemCount)) {
                // The bottom line runs size pixels past the right edge, so it also fills the
                // corner where it meets the vertical line.
                divider.setBounds(left, bottom, right + size, bottom + size);
                divider.draw(c);
            }
            if (!isLastColumn(position, spanCount)) {
                divider.setBounds(right, top, right + size, bottom);
                divider.draw(c);
            }
        }
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        }
        // A span count of 1 makes every item a last-column cell.
        return 1;
    }

    private boolean isLastColumn(int position, int spanCount) {
        return (position + 1) % spanCount == 0;
    }

    private boolean isLastRow(int position, int spanCount, int itemCount) {
        // The last row holds the remainder of itemCount / spanCount, or a full row when the
        // division is even. For 3 spans, 7 items start the last row at 6 and 6 items start it at
        // 3.
        int lastRowStart = itemCount - (itemCount % spanCount == 0 ? spanCount : itemCount % spanCount);
        return position >= lastRowStart;
    }
}
