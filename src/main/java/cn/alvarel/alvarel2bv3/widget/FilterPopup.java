/*
 * Drop-down popup of two tappable rows shown under an anchor view. A tap dismisses the popup and
 * then calls the matching overridable hook. setMode only recolors the rows and calls no hook, so
 * the caller must keep it in step with the chosen filter. The rows are kept in fields so setMode
 * can reach them after construction.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

/**
 * Drop-down filter of the classroom exercise analysis: all questions (mode 0) or questions with a high error
 * rate (mode 1). Subclasses act in selectAll / selectTopError.
 */
public class FilterPopup extends PopupWindow {

    private final Context context;
    private final TextView allView;
    private final TextView topErrorView;

    public FilterPopup(Context context) {
        super(context);
        this.context = context;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(context.getResources().getColor(R.color.white));

        allView = addItem(content, "全部", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is already dismissed by the time the hook runs.
                dismiss();
                selectAll();
            }
        });
        View divider = new View(context);
        divider.setBackgroundColor(context.getResources().getColor(R.color.divider_color));
        content.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        topErrorView = addItem(content, "高错误率题目", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                selectTopError();
            }
        });

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null transparent background, together with focusable and outside-touchable, lets
        // outside touches and the Back key close the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
        // Starts with the first row highlighted.
        setMode(0);
    }

    /**
     * Shown below the anchor, aligned with its left edge, at the full width set above.
     */
    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    /**
     * Mode 0 highlights the first row and mode 1 the second; any other value leaves both in the
     * plain color.
     */
    public void setMode(int mode) {
        allView.setTextColor(context.getResources().getColor(mode == 0 ? R.color._3D9AFF : R.color._4a4a4a));
        topErrorView.setTextColor(context.getResources().getColor(mode == 1 ? R.color._3D9AFF : R.color._4a4a4a));
    }

    public void selectAll() {
    }

    public void selectTopError() {
    }

    /**
     * Builds one 15sp row with 16dp side padding. The row height is three times that padding,
     * 48dp, computed from the same pixel value.
     */
    private TextView addItem(LinearLayout content, String text, View.OnClickListener listener) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        item.setPadding(padding, 0, padding, 0);
        item.setClickable(true);
        item.setOnClickListener(listener);
        content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding * 3));
        return item;
    }
}
