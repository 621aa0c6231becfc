/*
 * Fills the flow layout with tag views from a TagAdapter, one view per item, in one pass.
 */
package cn.alvarel.alvarel2bv3.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 由 TagAdapter 填充标签的流式布局
 */
public class TagFlowLayout extends FlowLayout {

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public <T> void setAdapter(TagAdapter<T> adapter) {
        // Existing tags are removed first, so a second setAdapter call replaces rather than
        // appends. The adapter is not kept, so data changes need another call.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(this, i, adapter.getItem(i)));
        }
    }
}
