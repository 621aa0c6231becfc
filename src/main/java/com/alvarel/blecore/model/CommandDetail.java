/*
 * Serializable bean for one drawing command's settings: a colour string, line style, thickness, a
 * rubber flag, a mid value and the list of PencilOrderItem entries it carries. CommandItem wraps
 * one of these together with its timing.
 */
package com.alvarel.blecore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CommandDetail implements Serializable {

    private String color;
    /**
     * Stored by reference: setData keeps the caller's list, and getData returns that same list, so
     * later edits on either side are shared. It is null until set.
     */
    private ArrayList<PencilOrderItem> data;
    /**
     * The field starts with a capital letter, but the getter and setter expose it as lineStyle.
     */
    private int LineStyle;
    private int mid;
    private boolean rubber;
    private int thickness;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public ArrayList<PencilOrderItem> getData() {
        return data;
    }

    public void setData(ArrayList<PencilOrderItem> data) {
        this.data = data;
    }

    public int getLineStyle() {
        return LineStyle;
    }

    public void setLineStyle(int lineStyle) {
        LineStyle = lineStyle;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public boolean isRubber() {
        return rubber;
    }

    public void setRubber(boolean rubber) {
        this.rubber = rubber;
    }

    public int getThickness() {
        return thickness;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
    }
}
