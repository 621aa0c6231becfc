/*
 * Text label whose text and 1dp rounded border share one colour, taken from a colour resource in
 * setData. The border is a transparent GradientDrawable with 3dp corners, created once and set as
 * the background on each setData call.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Small label drawn in one colour: the text and its rounded border.
 */
public class RoundBoundTextView extends TextView {

    /**
     * A single drawable instance; each setData call updates its stroke in place.
     */
    private final GradientDrawable bound = new GradientDrawable();

    public RoundBoundTextView(Context context) {
        this(context, null);
    }

    public RoundBoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundBoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A fill colour of 0 is fully transparent, so only the stroke is visible behind the text.
        bound.setColor(0);
        bound.setCornerRadius(dp(3));
        // The default padding of 4dp by 1dp is applied only when all four paddings are zero, so
        // any padding set in XML is kept.
        if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            setPadding(dp(4), dp(1), dp(4), dp(1));
        }
    }

    /**
     * @param label    text of the label
     * @param colorRes colour resource of text and border
     */
    public void setData(String label, int colorRes) {
        // colorRes must be a colour resource id; it is resolved here against the current context.
        int color = ContextCompat.getColor(getContext(), colorRes);
        setText(label);
        setTextColor(color);
        bound.setStroke(dp(1), color);
        setBackground(bound);
    }

    /**
     * The pixel value is truncated to an int, as setPadding and setStroke take whole pixels.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
