/*
 * Shows a drop-down with two choices, top errors and all errors, and dims the host Activity while
 * it is open. The constructor inflates the layout into a separate inner PopupWindow. showAt
 * displays that popup under an anchor view at half window alpha, and its dismiss listener restores
 * full alpha. Tapping either choice calls the matching hook, showTopErrors or showAllErrors, and
 * then dismisses the popup, which triggers the restore. highlightSelected marks the current choice
 * in red.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

/**
 * 描述: 最高频错点和所有错点的popwindow
 */

public class ErrorTypePopup extends PopupWindow implements View.OnClickListener {

    private View contentView;
    private Context context;
    private TextView allErrorText;
    private TextView topErrorText;
    private PopupWindow popupWindow;

    public ErrorTypePopup(Context context) {
        super(context);
        this.context = context;

        // The inflated view, not this outer PopupWindow, holds the two choices that onClick
        // handles.
        contentView = LayoutInflater.from(context).inflate(R.layout.activity_toperror_popwindow, null, true);
        topErrorText = (TextView) contentView.findViewById(R.id.tv_top_error);
        allErrorText = (TextView) contentView.findViewById(R.id.tv_all_error);
        allErrorText.setOnClickListener(this);
        topErrorText.setOnClickListener(this);
        // 创建一个PopupWindow
        popupWindow = new PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        //设置PopupWindow可触摸
        popupWindow.setTouchable(true);
        //设置非PopupWindow区域可触摸
        popupWindow.setOutsideTouchable(true);
        //获得焦点
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setFocusable(true);
        //PopupWindow的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * 设置所在页面的透明度
     *
     * @param alpha
     */
    public void setWindowAlpha(float alpha) {
        // The context passed to the constructor must be an Activity, or this cast throws
        // ClassCastException.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    /**
     * 显示
     *
     * @param view
     */
    public void showAt(View view) {
        popupWindow.showAsDropDown(view);
        // The dim comes after the popup appears; the dismiss listener set in the constructor
        // resets alpha to 1 however the popup closes.
        setWindowAlpha(0.5f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_error:
                showTopErrors();
                popupWindow.dismiss();
                break;
            case R.id.tv_all_error:
                showAllErrors();
                popupWindow.dismiss();
                break;
        }
    }

    public void highlightSelected(int queryType) {
        // 0 marks all errors and 1 marks top errors; any other value leaves both colours as they
        // were.
        if (queryType == 0) {
            allErrorText.setTextColor(context.getResources().getColor(R.color.red));
            topErrorText.setTextColor(context.getResources().getColor(R.color.text_color));
        } else if (queryType == 1) {
            topErrorText.setTextColor(context.getResources().getColor(R.color.red));
            allErrorText.setTextColor(context.getResources().getColor(R.color.text_color));
        }
    }

    /**
     * Both hooks have empty bodies here, so a click only dismisses the popup unless a subclass
     * overrides them.
     */
    public void showTopErrors() {
    }

    public void showAllErrors() {
    }
}
