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
 * 画笔粗细选择弹窗（细 3、中 5、粗 8），选中后通过 EventBus 发送 SettingEvent(20003)
 */
public class WeightPicker extends PopupWindow {

    private static final int[] WEIGHTS = {3, 5, 8};
    private static final int[] ICONS = {R.mipmap.rec_btn_writing_s, R.mipmap.rec_btn_writing_m, R.mipmap.rec_btn_writing_l};

    private View anchor;

    public WeightPicker(Context context, View anchor) {
        super(context);
        this.anchor = anchor;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        for (int i = 0; i < WEIGHTS.length; i++) {
            final int weight = WEIGHTS[i];
            ImageView item = new ImageView(context);
            item.setImageResource(ICONS[i]);
            item.setPadding(padding, 0, padding, 0);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putInt("VIDEO_RECORD_WEIGHT_VALUE", weight);
                    EventBus.getDefault().post(new SettingEvent(20003, data));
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
