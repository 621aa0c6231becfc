package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;

/**
 * List divider between the items of a linear RecyclerView (the support library's, with the theme's listDivider);
 * orientation is LinearLayoutManager.VERTICAL (1) or HORIZONTAL (0).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
