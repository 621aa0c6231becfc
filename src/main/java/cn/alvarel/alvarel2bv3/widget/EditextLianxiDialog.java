/*
 * Builds a full-width bottom sheet of tappable rows in code and routes each tap to an overridable
 * hook. Which rows appear depends on the two flags passed in. Edit appears only when state is 1
 * and the stem row only when haveStem is 1, while delete and cancel always appear, cancel after an
 * 8dp gray gap. The three hooks are empty here and do not dismiss the dialog; only cancel closes
 * it.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

/**
 * Bottom menu of an exercise: edit (only while the exercise has not started, state 1), its stems (when it has
 * them), delete and cancel. Subclasses act in editClick / stemClick / deleteClick.
 */
public class EditextLianxiDialog extends Dialog {

    /**
     * Any value of state or haveStem other than 1 hides the matching row.
     */
    public EditextLianxiDialog(Context context, int state, int haveStem) {
        super(context, R.style.dialog);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getResources().getColor(R.color.white));

        if (state == 1) {
            addItem(root, "编辑", R.color._333333, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editClick();
                }
            });
        }
        if (haveStem == 1) {
            addItem(root, "查看题干", R.color._333333, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stemClick();
                }
            });
        }
        addItem(root, "删除", R.color._FF3B30, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteClick();
            }
        });
        // The gap is a child of root, so the next addItem call still puts a 1px divider above
        // cancel.
        View gap = new View(context);
        gap.setBackgroundColor(context.getResources().getColor(R.color._f1f1f1));
        root.addView(gap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(8)));
        addItem(root, "取消", R.color._999999, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(root);
        // Touching outside closes the dialog like cancel does, without calling any hook.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            // Bottom gravity, full width and content height make the window sit flush with the
            // screen bottom.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void editClick() {
    }

    public void deleteClick() {
    }

    public void stemClick() {
    }

    /**
     * Appends one 50dp row with centered 16sp text, preceded by a 1px divider unless root is still
     * empty. With state 1 and haveStem 0 the order is edit, divider, delete, gap, divider, cancel.
     */
    private void addItem(LinearLayout root, String text, int colorRes, View.OnClickListener listener) {
        if (root.getChildCount() > 0) {
            View divider = new View(getContext());
            divider.setBackgroundColor(getContext().getResources().getColor(R.color.divider_color));
            root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(getContext().getResources().getColor(colorRes));
        item.setClickable(true);
        item.setOnClickListener(listener);
        root.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
    }

    /**
     * Converts dp to pixels by the display density and truncates; at density 3, dp(8) is 24.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
