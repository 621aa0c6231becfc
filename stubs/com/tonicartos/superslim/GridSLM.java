/* Stand-in for the com.tonicartos SuperSLIM library (not served by any registry): small replacement with the
   members this app calls, not the real library. The grid section: its layout params carry the column width. */
package com.tonicartos.superslim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class GridSLM {

    public static final int ID = LayoutManager.SECTION_MANAGER_GRID;

    public static class LayoutParams extends LayoutManager.LayoutParams {

        private int columnWidth = -1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams other) {
            super(other);
            if (other instanceof LayoutParams) {
                columnWidth = ((LayoutParams) other).columnWidth;
            }
        }

        public static LayoutParams from(ViewGroup.LayoutParams other) {
            if (other == null) {
                return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return new LayoutParams(other);
        }

        public void setColumnWidth(int columnWidth) {
            this.columnWidth = columnWidth;
        }

        public int getColumnWidth() {
            return columnWidth;
        }
    }
}
