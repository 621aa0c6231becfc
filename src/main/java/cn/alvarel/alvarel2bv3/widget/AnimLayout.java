/*
 * Builds a centred horizontal row of one or two round icon buttons for the publish popup and moves
 * them by progress values the caller feeds in. setType rebuilds the row; setEnterProgress and
 * setExitProgress slide each child vertically and fade it, with the second child travelling
 * further so the buttons move staggered. A click on the button built with first = true calls
 * onCallbackStart and any other calls onCallbackEnd, on whatever callback setCallback gave.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.SelectPopup;

/**
 * Row of round publish buttons (学科活动 / 德育活动) of the publish popup; they fly in and out with the
 * popup's enter and exit progress. The first button reports through onCallbackStart, the second through
 * onCallbackEnd of the popup's listener.
 */
public class AnimLayout extends LinearLayout {

    /**
     * ALL adds both buttons, XUEKE only the one that reports onCallbackStart, DEIYU only the one
     * that reports onCallbackEnd.
     */
    public enum TYPE {
        ALL, DEIYU, XUEKE
    }

    private SelectPopup.PopupListener callback;

    public AnimLayout(Context context) {
        super(context);
        init();
    }

    public AnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setType(TYPE type) {
        // Clearing first lets setType be called again without duplicating buttons.
        removeAllViews();
        if (type == TYPE.ALL || type == TYPE.XUEKE) {
            addItem(R.string.icon_menu_activity, "学科活动", getResources().getColor(R.color._FEC460), true);
        }
        if (type == TYPE.ALL || type == TYPE.DEIYU) {
            // With DEIYU alone this is the only child, yet it still reports onCallbackEnd, because
            // the flag and not the position decides.
            addItem(R.string.icon_menu_edu_act, "德育活动", getResources().getColor(R.color._81C77E), false);
        }
    }

    public void setCallback(SelectPopup.PopupListener callback) {
        this.callback = callback;
    }

    public void setEnterProgress(float progress) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Example: progress 0 puts child 0 dp(240) below its place and child 1 dp(300);
            // progress 0.5 gives 120dp and 150dp; progress 1 gives no offset.
            child.setTranslationY((1 - progress) * getTravel(i));
            // Alpha is clamped to 0..1 so progress outside that range still gives a valid alpha,
            // while the translation is not clamped.
            child.setAlpha(Math.max(0, Math.min(1, progress)));
        }
    }

    public void setExitProgress(float progress) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Mirrors the enter motion: at progress 1 each child is at its full travel below its
            // place and fully transparent.
            child.setTranslationY(progress * getTravel(i));
            child.setAlpha(Math.max(0, Math.min(1, 1 - progress)));
        }
    }

    private float getTravel(int index) {
        // Index 0 travels 240dp and index 1 300dp.
        return dp(240) + index * dp(60);
    }

    private void addItem(int iconRes, String label, int color, final boolean first) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        // 24dp on each side of every item, so two buttons sit 48dp apart.
        int margin = dp(24);
        LayoutParams itemParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemParams.setMargins(margin, 0, margin, 0);

        IconTextView icon = new IconTextView(getContext());
        icon.setText(iconRes);
        icon.setTextColor(Color.WHITE);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        icon.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        icon.setBackground(circle);
        // A fixed 64dp square with an oval background draws the icon on a coloured circle.
        item.addView(icon, new LayoutParams(dp(64), dp(64)));

        TextView text = new TextView(getContext());
        text.setText(label);
        text.setTextColor(getResources().getColor(R.color._4a4a4a));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(8);
        item.addView(text, textParams);

        item.setClickable(true);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setCallback do nothing.
                if (callback == null) {
                    return;
                }
                if (first) {
                    callback.onCallbackStart();
                } else {
                    callback.onCallbackEnd();
                }
            }
        });
        addView(item, itemParams);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
