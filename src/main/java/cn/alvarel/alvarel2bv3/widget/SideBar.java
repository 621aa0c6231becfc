/*
 * Vertical index strip that draws the letters array in equal slots down its height and reports
 * which letter the finger is over. dispatchTouchEvent turns the touch y into a slot index and, on
 * a change, notifies the listener, updates the optional overlay TextView, and stores
 * selectedIndex. onDraw then redraws with that slot highlighted. Lifting the finger clears the
 * selection and hides the overlay.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.Utils;

/**
 * 快速导航控件
 */
public class SideBar extends View {
    // 触摸事件
    private OnTouchingLetterChangedListener listener;
    // 索引字母
    public static String[] letters = new String[]{"A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * -1 means no letter is selected, so onDraw highlights nothing.
     */
    private int selectedIndex = -1;
    private Paint paint = new Paint();

    private TextView overlayTextView;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textView) {
        this.overlayTextView = textView;
    }

    /**
     * 绘制右侧大A-Z
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division: a 540 px view gives 540 / 27 = 20 px per slot, and any remainder stays
        // blank at the bottom.
        int totalHeight = height / letters.length;

        for (int i = 0; i < letters.length; i++) {
            // 设置字体颜色及粗细大小
            paint.setColor(getResources().getColor(R.color._a8a8a8));
            paint.setAntiAlias(true);
            paint.setTextSize(Utils.dpToPx(getContext(), 8.0F));

            if (i == selectedIndex) { // 表示正选中状态
                paint.setColor(getResources().getColor(R.color.red1));
                // The highlight size is 20 raw pixels and is not converted from dp like the normal
                // size.
                paint.setTextSize(20);
            }

            // 水平居中
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            // Each letter's baseline sits at the bottom of its slot: with 20 px slots, letter 0 is
            // drawn at y 20 and letter 1 at y 40.
            float yPos = totalHeight * i + totalHeight;
            // 绘制字母
            canvas.drawText(letters[i], xPos, yPos, paint);
            // Resetting keeps the highlight colour and size from carrying over to the next letter.
            paint.reset();// 重置画笔
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();// 点击y坐标
        int oldSelectedIndex = selectedIndex;
        OnTouchingLetterChangedListener listener = this.listener;
        // Maps y to a slot: y 95 in a 540 px view gives 95 / 540 * 27 = 4.75, truncated to 4,
        // which is "E". Touches below the view give an index of 27 or more, which the range check
        // drops.
        int index = (int) (y / getHeight() * letters.length);// 点击项目index

        switch (action) {
            case MotionEvent.ACTION_UP:
                selectedIndex = -1;
                invalidate();
                if (overlayTextView != null) {
                    overlayTextView.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                // Fires only when the slot changes, so dragging within one letter does not repeat
                // the callback.
                if (oldSelectedIndex != index) {
                    if (index >= 0 && index < letters.length) {
                        if (listener != null) {
                            // 完成事件
                            listener.onTouchingLetterChanged(letters[index]);
                        }
                        if (overlayTextView != null) {
                            overlayTextView.setText(letters[index]);
                            overlayTextView.setVisibility(View.VISIBLE);
                        }
                        selectedIndex = index;
                        invalidate();
                    }
                }
                break;
        }
        // Returning true consumes every event, so the view keeps getting the whole gesture.
        return true;
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    // 事件回调接口
    public interface OnTouchingLetterChangedListener {
        /**
         * Receives the letter now under the finger, taken from the letters array.
         */
        public void onTouchingLetterChanged(String s);
    }


}
