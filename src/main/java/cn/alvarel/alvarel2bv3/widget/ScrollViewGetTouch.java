/*
 * A scroll view that, once the flag is switched on, shows a toast and takes every touch gesture
 * away from its children.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import cn.alvarel.alvarel2bv3.utils.ToastUtils;

public class ScrollViewGetTouch extends ScrollView {
    /**
     * False by default, so touches pass to children until setNeedIntecept(true) is called.
     */
    private boolean needIntercept;

    public void setNeedIntecept(boolean needIntercept) {
        this.needIntercept = needIntercept;
    }

    public ScrollViewGetTouch(Context context) {
        this(context, null);
    }

    public ScrollViewGetTouch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollViewGetTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (needIntercept) {
            // Runs on every intercept check while the flag is set, so a toast can appear for each
            // gesture.
            ToastUtils.show(this,"你已进入发布阶段，无法再次编辑");
            // Returning true sends the rest of the gesture to this view's own onTouchEvent, so
            // children get none of it.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
