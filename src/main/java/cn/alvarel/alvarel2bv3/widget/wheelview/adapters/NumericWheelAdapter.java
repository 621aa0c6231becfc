/*
 * Supplies the texts of a numeric wheel, where index i shows minValue + i followed by the label,
 * so there are maxValue - minValue + 1 items.
 */
package cn.alvarel.alvarel2bv3.widget.wheelview.adapters;

import android.content.Context;

/**
 * 数字滚轮的数据：minValue 到 maxValue 的整数，每项后面加上 label（如“年”“月”）
 */
public class NumericWheelAdapter {

    private int minValue;
    private int maxValue;
    private String label = "";

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    /**
     * The range check uses getItemsCount, so an index equal to the count gives null; for example,
     * minValue 2000 with label "年" turns index 5 into "2005年".
     */
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return (minValue + index) + label;
    }
}
