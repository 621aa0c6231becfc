/*
 * Extends IconTextView with a checked flag that only swaps the text colour: R.color.circle_point
 * when checked, and R.color.index_buttom_text_color otherwise.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.alvarel.alvarel2bv3.R;

public class CheckedIconTextView extends IconTextView{

    private boolean checked;

    public CheckedIconTextView(Context context) {
        super(context);
    }

    public CheckedIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckedIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChecked(boolean checked){
        this.checked = checked;
        // The colour changes only through this method, so a new view keeps its inflated colour
        // until setChecked is called.
        if(this.checked)
            setTextColor(getResources().getColor(R.color.circle_point));
        else
            setTextColor(getResources().getColor(R.color.index_buttom_text_color));
    }
}
