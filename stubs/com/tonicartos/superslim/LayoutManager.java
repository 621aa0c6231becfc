/* Stand-in for the com.tonicartos SuperSLIM library (not served by any registry): small replacement with the
   members this app calls, not the real library. Lays sections out top to bottom: a section's header (its first
   item, or an item flagged isHeader) takes a full row, the other items fill a grid whose column count comes from
   the item's GridSLM column width. All items are laid out (the app's sectioned menus are short); scrolls vertically. */
package com.tonicartos.superslim;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * scrollToPosition and smoothScrollToPosition are not overridden, so the RecyclerView defaults
 * apply, which do not scroll, unlike the library, which moves to the requested item.
 */
public class LayoutManager extends RecyclerView.LayoutManager {

    public static final int SECTION_MANAGER_LINEAR = 1;
    public static final int SECTION_MANAGER_GRID = 2;

    private int scrollOffset;
    private int contentHeight;

    public LayoutManager(Context context) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
        return new LayoutParams(context, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return LayoutParams.from(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int column = 0;
        int columns = 1;
        int cellWidth = width;
        int rowHeight = 0;
        for (int position = 0; position < state.getItemCount(); position++) {
            View child = recycler.getViewForPosition(position);
            addView(child);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (params.isHeader || params.getFirstPosition() == position) {
                top += rowHeight;
                column = 0;
                rowHeight = 0;
                measure(child, width);
                layoutDecorated(child, getPaddingLeft(), top, getPaddingLeft() + getDecoratedMeasuredWidth(child),
                        top + getDecoratedMeasuredHeight(child));
                top += getDecoratedMeasuredHeight(child);
                continue;
            }
            if (column == 0) {
                columns = 1;
                if (params.sectionManager == SECTION_MANAGER_GRID && params instanceof GridSLM.LayoutParams
                        && ((GridSLM.LayoutParams) params).getColumnWidth() > 0) {
                    columns = Math.max(1, width / ((GridSLM.LayoutParams) params).getColumnWidth());
                }
                cellWidth = width / columns;
            }
            measure(child, cellWidth);
            int left = getPaddingLeft() + column * cellWidth;
            layoutDecorated(child, left, top, left + getDecoratedMeasuredWidth(child), top + getDecoratedMeasuredHeight(child));
            rowHeight = Math.max(rowHeight, getDecoratedMeasuredHeight(child));
            column++;
            if (column == columns) {
                top += rowHeight;
                column = 0;
                rowHeight = 0;
            }
        }
        top += rowHeight;
        contentHeight = top + getPaddingBottom();
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - getHeight()));
        offsetChildrenVertical(-scrollOffset);
    }

    private void measure(View child, int width) {
        Rect insets = new Rect();
        calculateItemDecorationsForChild(child, insets);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                Math.max(0, width - insets.left - insets.right - params.leftMargin - params.rightMargin), View.MeasureSpec.EXACTLY);
        int heightSpec = getChildMeasureSpec(getHeight(), getHeightMode(),
                insets.top + insets.bottom + params.topMargin + params.bottomMargin, params.height, false);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, contentHeight - getHeight());
        int newOffset = Math.max(0, Math.min(scrollOffset + dy, maxOffset));
        int consumed = newOffset - scrollOffset;
        scrollOffset = newOffset;
        offsetChildrenVertical(-consumed);
        return consumed;
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {

        public static final int HEADER_INLINE = 0x01;
        public static final int HEADER_OVERLAY = 0x08;

        public boolean isHeader;
        /**
         * The layout never reads headerDisplay or the two margin-is-auto flags: headers are always
         * placed inline across the full width and scroll away with the content, unlike the
         * library, which honours overlay, start and end alignment and sticky headers.
         */
        public int headerDisplay = HEADER_INLINE;
        public boolean headerStartMarginIsAuto = true;
        public boolean headerEndMarginIsAuto = true;
        private int firstPosition = -1;
        int sectionManager = SECTION_MANAGER_LINEAR;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams other) {
            super(other);
            if (other instanceof LayoutParams) {
                LayoutParams source = (LayoutParams) other;
                isHeader = source.isHeader;
                headerDisplay = source.headerDisplay;
                headerStartMarginIsAuto = source.headerStartMarginIsAuto;
                headerEndMarginIsAuto = source.headerEndMarginIsAuto;
                firstPosition = source.firstPosition;
                sectionManager = source.sectionManager;
            }
        }

        public static LayoutParams from(ViewGroup.LayoutParams other) {
            if (other == null) {
                return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return new LayoutParams(other);
        }

        public boolean isHeaderInline() {
            return (headerDisplay & HEADER_INLINE) != 0;
        }

        public boolean isHeaderOverlay() {
            return (headerDisplay & HEADER_OVERLAY) != 0;
        }

        public void setSlm(int id) {
            sectionManager = id;
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }

        public int getFirstPosition() {
            return firstPosition;
        }
    }
}
