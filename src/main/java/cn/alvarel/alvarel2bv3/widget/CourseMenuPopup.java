/*
 * A wrap-content PopupWindow with a rounded white vertical list of 44dp rows, one per title; the
 * row at selectedIndex gets the highlight colour and the rest the plain text colour. A row click
 * passes its title and 0-based position to the listener. The listener is called only on click;
 * nothing here closes the popup after it.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import cn.alvarel.alvarel2bv3.R;

/**
 * Small menu popup listing titles; the selected one is highlighted and a click reports title and position.
 */
public class CourseMenuPopup extends PopupWindow {

    public interface OnItemClickListener {
        void onItemClick(String title, int position);
    }

    private OnItemClickListener listener;

    public CourseMenuPopup(Context context, List<String> titles, int selectedIndex) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(context.getResources().getColor(R.color.white));
        background.setCornerRadius(dp(context, 4));
        content.setBackground(background);

        // A selectedIndex outside 0..size-1 highlights no row; an empty list gives an empty popup.
        for (int i = 0; i < titles.size(); i++) {
            final String title = titles.get(i);
            // Final copies so each row's click listener reports its own title and position.
            final int position = i;
            TextView item = new TextView(context);
            item.setText(title);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setTextColor(context.getResources().getColor(i == selectedIndex ? R.color._3D9AFF : R.color._4a4a4a));
            // The 120dp minimum keeps short titles from making a narrow menu.
            item.setMinWidth(dp(context, 120));
            item.setPadding(dp(context, 16), 0, dp(context, 16), 0);
            item.setClickable(true);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(title, position);
                    }
                }
            });
            // MATCH_PARENT inside the wrap-content list makes every row as wide as the widest one.
            content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 44)));
        }

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable is what lets the popup close on outside touches on
        // older Android versions.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
