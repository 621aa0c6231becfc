/*
 * Serializable value object for one point of a recorded stroke: a time, x and y, and dx and dy,
 * each reached only through its getter and setter. Because every field is a primitive, default
 * Java serialization writes the whole point with no custom handling.
 */
package com.alvarel.blecore.model;

import java.io.Serializable;

/**
 * 笔画中的一个点（录制指令的数据）
 */
public class PencilOrderItem implements Serializable {

    private double time;
    private short x;
    private short y;
    private short dx;
    private short dy;

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public short getX() {
        return x;
    }

    public void setX(short x) {
        this.x = x;
    }

    public short getY() {
        return y;
    }

    public void setY(short y) {
        this.y = y;
    }

    public short getDx() {
        return dx;
    }

    public void setDx(short dx) {
        this.dx = dx;
    }

    public short getDy() {
        return dy;
    }

    public void setDy(short dy) {
        this.dy = dy;
    }
}
