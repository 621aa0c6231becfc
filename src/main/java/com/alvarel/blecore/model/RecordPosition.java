/*
 * Mutable holder for where the recording area sits in the canvas and how large it is; the four int
 * values start at zero and are set and read only through the accessors.
 */
package com.alvarel.blecore.model;

/**
 * 录制区域在画布中的位置与大小
 */
public class RecordPosition {
    private int width;
    private int height;
    private int left;
    private int top;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }
}
