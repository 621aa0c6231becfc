/*
 * Reserves space above the first item of every header group and draws that group's header there.
 * The topmost visible group's header stays pinned at the top padding until the next group's header
 * pushes it up. Headers come from the StickyHeaderAdapter and are cached by header id in a
 * LongSparseArray, so each id is created and bound once and then reused. Nothing in this class
 * clears the cache. getItemOffsets and onDrawOver both go through getHeader, which also measures.
 */
package cn.alvarel.alvarel2bv3.adapter.expand;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * 在每组第一个条目上方画分组头部，列表顶部的头部悬停并被下一组的头部顶出
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapter adapter;
    /**
     * Keyed by header id, so all items of a group share one header view.
     */
    private final LongSparseArray<RecyclerView.ViewHolder> headers = new LongSparseArray<>();

    public StickyRecyclerHeadersDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only the first item of a group gets a top inset the height of its header, and that gap
        // is where onDrawOver paints the header.
        if (position != RecyclerView.NO_POSITION && hasHeader(position)) {
            outRect.set(0, getHeader(parent, position).getHeight(), 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The first visible child always gets a header, even in the middle of a group, because
            // that is the sticky one; other children get one only when they start a group.
            if (position == RecyclerView.NO_POSITION || (i > 0 && !hasHeader(position))) {
                continue;
            }
            View header = getHeader(parent, position);
            // Places the header directly above its item's top edge.
            int top = child.getTop() - header.getHeight();
            if (i == 0) {
                // Pins the header: with top padding 0, child top -30 and header height 40, top
                // becomes max(0, -70) = 0.
                top = Math.max(parent.getPaddingTop(), top);
                long headerId = adapter.getHeaderId(position);
                // Finds the first visible child of another group and keeps the sticky header above
                // that child's header. With the next child at 60 and header height 40, that header
                // starts at 20, so the sticky one goes to min(0, 20 - 40) = -20 and slides up 20.
                for (int j = 1; j < count; j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION && adapter.getHeaderId(nextPosition) != headerId) {
                        int nextHeaderTop = next.getTop() - getHeader(parent, nextPosition).getHeight();
                        top = Math.min(top, nextHeaderTop - header.getHeight());
                        break;
                    }
                }
            }
            canvas.save();
            // The header was laid out at the origin, so the canvas is moved to the left padding
            // and the computed top before drawing.
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private boolean hasHeader(int position) {
        // Position 0 always starts a group; any later position starts one when its id differs from
        // the position before it.
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    @SuppressWarnings("unchecked")
    private View getHeader(RecyclerView parent, int position) {
        long headerId = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(headerId);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            headers.put(headerId, holder);
        }
        View header = holder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // Measures and lays out only when the available width changed or a layout was requested,
        // so cached headers are not remeasured every frame. Height is exact when the layout params
        // give a positive height, otherwise unspecified, so the header takes its natural height.
        if (header.getWidth() != width || header.isLayoutRequested()) {
            ViewGroup.LayoutParams params = header.getLayoutParams();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = params != null && params.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(widthSpec, heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        return header;
    }
}
