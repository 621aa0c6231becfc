/*
 * Immutable holder for one bar of a chart: its value kept as text, the label under it, and the bar
 * colour as an int.
 */
package cn.alvarel.alvarel2bv3.widget.chart;

/**
 * 柱状图的一条数据：数值、底部标签和柱子颜色
 */
public class ChartItem {

    private String value;
    private String label;
    private int color;

    public ChartItem(String value, String label, int color) {
        this.value = value;
        this.label = label;
        this.color = color;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }
}
