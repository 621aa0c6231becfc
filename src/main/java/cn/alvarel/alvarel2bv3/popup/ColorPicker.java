package cn.alvarel.alvarel2bv3.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.event.SettingEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 画笔颜色选择弹窗（黑、蓝、红），选中后通过 EventBus 发送 SettingEvent(20002)
 */
public class ColorPicker extends PopupWindow {

    private static final int[] COLORS = {Color.BLACK, Color.BLUE, Color.RED};
    private static final int[] ICONS = {R.mipmap.rec_btn_color_black, R.mipmap.rec_btn_color_blue, R.mipmap.rec_btn_color_red};

    private View anchor;

    public ColorPicker(Context context, View anchor) {
        super(context);
        this.anchor = anchor;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        for (int i = 0; i < COLORS.length; i++) {
            final int color = COLORS[i];
            ImageView item = new ImageView(context);
            item.setImageResource(ICONS[i]);
            item.setPadding(padding, 0, padding, 0);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putInt("VIDEO_RECORD_COLOR_VALUE", color);
                    EventBus.getDefault().post(new SettingEvent(20002, data));
                    dismiss();
                }
            });
            layout.addView(item);
        }
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void show() {
        showAsDropDown(anchor);
    }
}
