/*
 * Builds a borderless row of icons in code, without a layout file. The row's position is computed
 * when the dialog is shown, from the anchor's place on screen. A tap puts the chosen width in a
 * bundle under VIDEO_RECORD_WEIGHT_VALUE, posts the event and closes the dialog. Touching outside
 * closes it with no event.
 */
package cn.alvarel.alvarel2bv3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.event.BusEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 画笔粗细选择对话框（细 3、中 5、粗 8），显示在按钮下方，选中后通过 EventBus 发送 BusEvent(20003)
 */
public class WeightPickerDialog extends Dialog {

    /**
     * WEIGHTS and ICONS are parallel arrays: index i pairs a width with its icon, so both must
     * keep the same length.
     */
    private static final int[] WEIGHTS = {3, 5, 8};
    private static final int[] ICONS = {R.mipmap.rec_btn_writing_s, R.mipmap.rec_btn_writing_m, R.mipmap.rec_btn_writing_l};

    private View anchor;

    public WeightPickerDialog(Context context, View anchor) {
        super(context);
        this.anchor = anchor;
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(Color.WHITE);
        // 8 dp converted to pixels, e.g. 16 px at density 2.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        for (int i = 0; i < WEIGHTS.length; i++) {
            // Captured per icon, so each click listener posts its own width rather than the loop's
            // last one.
            final int weight = WEIGHTS[i];
            ImageView item = new ImageView(context);
            item.setImageResource(ICONS[i]);
            item.setPadding(padding, 0, padding, 0);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("VIDEO_RECORD_WEIGHT_VALUE", weight);
                    EventBus.getDefault().post(new BusEvent(20003, bundle));
                    dismiss();
                }
            });
            layout.addView(item);
        }
        setContentView(layout);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        Window window = getWindow();
        // Position is read at show time, so it follows where the anchor is now; without an anchor
        // or window the dialog keeps its default placement.
        if (window != null && anchor != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = location[0];
            params.y = location[1] + anchor.getHeight();
            window.setAttributes(params);
        }
        super.show();
    }
}
