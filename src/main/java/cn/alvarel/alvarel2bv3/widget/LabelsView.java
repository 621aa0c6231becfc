/*
 * Flow layout: onMeasure and onLayout walk the visible children in the same order with the same
 * wrapping rule, so each child lands on the line that measuring counted for it. Gaps of 8dp
 * separate labels on a line and separate the lines from one another.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its label children out left to right, wrapping to a new line when a label no longer fits.
 */
public class LabelsView extends ViewGroup {

    private final int spacing;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An unspecified width means lines never wrap.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // A child starts a new line only if the current line already holds one, so a single
            // label wider than the limit stays alone on its line. With a 200px limit, 16px spacing
            // and labels 100 and 90 wide, 100 + 16 + 90 = 206 wraps the second label.
            if (lineWidth > 0 && lineWidth + spacing + childWidth > maxLineWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight + spacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += (lineWidth > 0 ? spacing : 0) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // The loop closes a line only when a later child wraps, so the last line is closed here.
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;

        // resolveSize caps the content size at an AT_MOST limit and uses an EXACTLY size as given.
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // x already includes the spacing after the previous label, matching the lineWidth +
            // spacing + childWidth test in onMeasure.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                // Lines advance by the tallest child of the previous line; shorter children sit
                // top-aligned.
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + spacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
