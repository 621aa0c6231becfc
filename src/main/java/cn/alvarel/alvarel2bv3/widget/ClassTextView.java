/*
 * Sizes a TextView from the screen width alone, ignoring the parent's measure specs. Height is a
 * sixth of the screen width, and width splits the screen among textNumber items, with at most
 * three per row.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

public class ClassTextView extends TextView{
    private int textNumber =0;
    public ClassTextView(Context context) {
        super(context);
    }

    public ClassTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getTextNumber() {
        return textNumber;
    }

    public void setTextNumber(int textNumber) {
        this.textNumber = textNumber;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getScreenWidth()/6;
        int width =0;
        // A count of 3 or more gives a third of the screen width. Below three, the width is the
        // screen width divided by the count, so on a 1080 px screen a count of 2 gives 540 and 1
        // gives 1080. textNumber must be positive before the first measure.
        if (getTextNumber()>=3) {
            width=getScreenWidth() / 3;
        } else {
            width=getScreenWidth() / getTextNumber();
        }
        setMeasuredDimension(width,height);
    }
    /**
     * 获取屏幕的宽度
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }
}
