/*
 * A LinearLayout that, while canComment is false (the default), intercepts and consumes every
 * touch so its children get none; once set true it passes touches on as a normal LinearLayout.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Bottom comment bar (input and send button). Until commenting is allowed with setCanComment(true)
 * its children get no touches.
 */
public class ComnmentLayout extends LinearLayout {

    private boolean canComment;

    public ComnmentLayout(Context context) {
        super(context);
    }

    public ComnmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComnmentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture away from the children; with canComment true the base
        // class decides.
        return !canComment || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !canComment || super.onTouchEvent(event);
    }
}
