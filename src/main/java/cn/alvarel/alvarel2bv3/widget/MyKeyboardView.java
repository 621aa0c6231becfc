/*
 * Builds a 4-by-3 keypad from the KEYS table, one clickable TextView per key, and sends each tap
 * to the listener. The delete key calls onKeyDelete, and every other key passes its own label to
 * onKeyInput. Nothing is entered or validated here; the listener owns the text.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

/**
 * Numeric keypad for entering scores: digits, a decimal point and a delete key.
 */
public class MyKeyboardView extends LinearLayout {

    /**
     * The label also serves as the marker that tells the delete key apart from the others.
     */
    private static final String DELETE = "删除";
    /**
     * Rows of labels from top to bottom; each row becomes a horizontal LinearLayout of equal-width
     * keys.
     */
    private static final String[][] KEYS = {
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {".", "0", DELETE}
    };

    public interface KeyboardListener {
        void onKeyInput(String text);

        void onKeyDelete();
    }

    private KeyboardListener listener;

    public MyKeyboardView(Context context) {
        super(context);
        init();
    }

    public MyKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setIOnKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color._d8d8d8));
        int keyHeight = dp(52);
        for (String[] rowKeys : KEYS) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            // final so each click listener keeps the label of its own key.
            for (final String key : rowKeys) {
                TextView keyView = new TextView(getContext());
                keyView.setText(key);
                keyView.setGravity(Gravity.CENTER);
                keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DELETE.equals(key) ? 16 : 22);
                keyView.setTextColor(getResources().getColor(R.color._333333));
                keyView.setBackground(createKeyBackground());
                keyView.setClickable(true);
                keyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps made before a listener is set are ignored.
                        if (listener == null) {
                            return;
                        }
                        if (DELETE.equals(key)) {
                            listener.onKeyDelete();
                        } else {
                            listener.onKeyInput(key);
                        }
                    }
                });
                // Width 0 with weight 1 splits the row evenly among its three keys. The 1px
                // margins let the gray background show through as grid lines between keys.
                LayoutParams keyParams = new LayoutParams(0, keyHeight, 1);
                keyParams.setMargins(1, 1, 1, 1);
                row.addView(keyView, keyParams);
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The pressed entry comes first because a StateListDrawable uses the first matching state set,
     * and the empty set matches every state.
     */
    private StateListDrawable createKeyBackground() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(getResources().getColor(R.color._e5e5e5)));
        drawable.addState(new int[]{}, new ColorDrawable(getResources().getColor(R.color.white)));
        return drawable;
    }

    /**
     * Converts dp to pixels by the display density and truncates; at density 2, the 52dp keys are
     * 104px tall.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
