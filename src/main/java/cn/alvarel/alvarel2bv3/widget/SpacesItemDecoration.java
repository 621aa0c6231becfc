/*
 * RecyclerView decoration that puts a fixed gap on every side of each item, or above each item
 * only when topOnly is set.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表间距item
 */

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private boolean topOnly = false;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    public SpacesItemDecoration(int space, boolean topOnly) {
        this.space = space;
        this.topOnly = topOnly;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // With topOnly, only the top offset is set and the other sides stay as passed in.
        // Otherwise every side gets space, so two neighbouring items are 2 × space apart, for
        // example 16 px when space is 8.
        if (topOnly) {
            outRect.top = space;
        } else {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }
}
