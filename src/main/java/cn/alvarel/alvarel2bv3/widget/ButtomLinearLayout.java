/*
 * Draws a LinearLayout whose first child is a CheckedIconTextView and whose second is a
 * CheckedTextView, with a round dot over the icon. setChecked pushes the checked state to both
 * children and sets the icon's text. A positive new-info count makes dispatchDraw paint the dot
 * near the icon's top-right corner.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.Utils;

public class ButtomLinearLayout extends LinearLayout {

    private float pointRadius;
    private ShapeDrawable pointDrawable;
    private boolean checked = false;
    /**
     * Only tested for being above zero; setNewInfo(boolean) stores 1 or 0.
     */
    private int newInfoCount = 0;

    public ButtomLinearLayout(Context context) {
        this(context, null);
    }

    public ButtomLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip their own drawing by default, so this flag is cleared to keep the
        // drawing pass active.
        setWillNotDraw(false);
        initPoint();
    }

    public void setNewInfo(int newInfo) {
        this.newInfoCount = newInfo;
        invalidate();
    }

    public boolean getNewInfoByBool() {
        return newInfoCount > 0;
    }

    public void setNewInfo(boolean newInfo) {
        if (newInfo)
            this.newInfoCount = 1;
        else
            this.newInfoCount = 0;
        invalidate();
    }

    private void initPoint() {
        // The dot's radius is the pixel value that Utils.dpToPx returns for 5; the dot's bounds
        // are twice this on each side.
        pointRadius = Utils.dpToPx(getContext(), 5);
        pointDrawable = new ShapeDrawable(new OvalShape());
    }

    public void setChecked(boolean checked, String text) {
        this.checked = checked;
        // The child order is required: index 0 must be a CheckedIconTextView and index 1 a
        // CheckedTextView, or these casts throw.
        CheckedIconTextView ititIcon = (CheckedIconTextView) getChildAt(0);
        CheckedTextView ititText = (CheckedTextView) getChildAt(1);
        ititIcon.setText(text);
        if(isChecked()) {
            ititIcon.setChecked(true);
            ititText.setChecked(true);
        }else{
            ititIcon.setChecked(false);
            ititText.setChecked(false);
        }
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if(newInfoCount > 0) {
            final CheckedIconTextView itit = (CheckedIconTextView) getChildAt(0);
            // The dot's left edge sits one radius inside the icon's right edge. For example, an
            // icon at x 40 with width 60 and a radius of 15 gives bounds from 85 to 115, half over
            // the icon.
            int x = (int) (itit.getX() + itit.getWidth() - pointRadius);
            // The top edge is the layout's top padding plus the Utils.dpToPx value for 4.
            int y = getPaddingTop() + Utils.dpToPx(getContext(), 4);
            pointDrawable.getPaint().setColor(getResources().getColor(R.color.circle_point));
            pointDrawable.setBounds(x, y, (int) (x + pointRadius * 2), (int) (y + pointRadius * 2));

            // Painted after super.dispatchDraw, so the dot lies on top of the children.
            pointDrawable.draw(canvas);
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
