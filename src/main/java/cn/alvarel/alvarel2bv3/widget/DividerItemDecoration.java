package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.alvarel.alvarel2bv3.R;

/**
 * List divider between the items of a linear RecyclerView; orientation is LinearLayoutManager.VERTICAL (1)
 * or HORIZONTAL (0). Uses the theme's listDivider, else a 1px line of divider_color.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final Drawable divider;
    private final int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        Drawable themeDivider = a.getDrawable(0);
        a.recycle();
        this.divider = themeDivider != null ? themeDivider
                : new ColorDrawable(ContextCompat.getColor(context, R.color.divider_color));
        this.orientation = orientation;
    }

    private int getDividerSize() {
        int size = orientation == LinearLayoutManager.VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        return size > 0 ? size : 1;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int size = getDividerSize();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size);
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                divider.setBounds(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, getDividerSize());
        } else {
            outRect.set(0, 0, getDividerSize(), 0);
        }
    }
}
