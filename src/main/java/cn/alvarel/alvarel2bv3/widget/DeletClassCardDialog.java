/*
 * A rounded 280dp dialog with a message, two delete buttons and a cancel button, each button with
 * a divider above it. setData picks the message, the button labels and which delete buttons show,
 * from whether a class id is given and how many classes the notice went to. Subclasses override
 * onDeleteClassClick and onDeleteAllClick, which run after the dialog is dismissed; cancel only
 * dismisses.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

/**
 * Asks how to delete a class-card notice (publish type 3 is a welcome text, others are announcements):
 * from this class only or from all the classes it went to. Subclasses act in onDeleteClassClick / onDeleteAllClick.
 */
public class DeletClassCardDialog extends Dialog {

    private final TextView messageView;
    private final TextView classButton;
    private final TextView allButton;
    private final View classDivider;
    private final View allDivider;

    public DeletClassCardDialog(Context context) {
        super(context, R.style.dialog);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(context.getResources().getColor(R.color.white));
        background.setCornerRadius(dp(8));
        root.setBackground(background);

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setTextColor(context.getResources().getColor(R.color._333333));
        messageView.setPadding(dp(20), dp(24), dp(20), dp(24));
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The dividers are kept so setVisible can hide each one with its button and leave no
        // double line.
        classDivider = addDivider(root);
        classButton = addButton(root, R.color._FF3B30, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, then the hook runs.
                dismiss();
                onDeleteClassClick();
            }
        });
        allDivider = addDivider(root);
        allButton = addButton(root, R.color._FF3B30, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onDeleteAllClick();
            }
        });
        // The divider above cancel is never hidden.
        addDivider(root);
        TextView cancelButton = addButton(root, R.color._3D9AFF, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The delete labels come only from setData; without it both delete buttons show with no
        // text.
        cancelButton.setText("取消");

        // Fixed 280dp width, height fitted to the visible rows.
        setContentView(root, new ViewGroup.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));
        setCanceledOnTouchOutside(true);
    }

    /**
     * @param classId     the class the notice is looked at from; empty when it is looked at for all classes
     * @param publishType 3 for a welcome text, otherwise an announcement
     * @param size        number of classes the notice was published to
     */
    public void setData(String classId, int publishType, int size) {
        // Any publishType other than 3 counts as an announcement.
        String name = publishType == 3 ? "欢迎词" : "公告";
        // A null or empty classId means the notice is seen for all classes.
        boolean inClass = !TextUtils.isEmpty(classId);
        // Example: a class id with size 4 gives a message naming 4 classes and offers both
        // this-class-only and all-classes deletion.
        if (inClass && size > 1) {
            messageView.setText("该" + name + "已发布到" + size + "个班级");
            classButton.setText("仅删除本班" + name);
            allButton.setText("删除全部班级的" + name);
            setVisible(true, true);
        } else if (inClass) {
            messageView.setText("确定删除该" + name + "吗？");
            classButton.setText("删除");
            setVisible(true, false);
        } else {
            // With no class id: size 3 asks to delete from all 3 classes, size 1 or less asks the
            // simple question; only the all button shows.
            messageView.setText(size > 1 ? "确定删除全部" + size + "个班级的" + name + "吗？" : "确定删除该" + name + "吗？");
            allButton.setText("删除");
            setVisible(false, true);
        }
    }

    /**
     * Empty hooks; the base dialog deletes nothing.
     */
    public void onDeleteClassClick() {
    }

    public void onDeleteAllClick() {
    }

    /**
     * Each divider is shown or hidden together with the button below it.
     */
    private void setVisible(boolean classVisible, boolean allVisible) {
        classDivider.setVisibility(classVisible ? View.VISIBLE : View.GONE);
        classButton.setVisibility(classVisible ? View.VISIBLE : View.GONE);
        allDivider.setVisibility(allVisible ? View.VISIBLE : View.GONE);
        allButton.setVisibility(allVisible ? View.VISIBLE : View.GONE);
    }

    private View addDivider(LinearLayout root) {
        View divider = new View(getContext());
        divider.setBackgroundColor(getContext().getResources().getColor(R.color.divider_color));
        // 1 px high divider across the full width.
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return divider;
    }

    private TextView addButton(LinearLayout root, int colorRes, View.OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(getContext().getResources().getColor(colorRes));
        button.setClickable(true);
        button.setOnClickListener(listener);
        root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        return button;
    }

    private int dp(float value) {
        // The cast truncates, so fractional pixel sizes round down.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
