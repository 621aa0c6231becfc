/*
 * Holds one pen sample: raw coordinates in pen units, the tip and battery flags, and the paper
 * size that lets the coordinates be scaled to a canvas of any size.
 */
package com.alvarel.blecore.model;

import com.alvarel.blecore.symbol.BatteryState;

/**
 * 一个笔点：纸面坐标（笔的单位）、笔尖状态、电量
 */
public class PenRecord {
    public short x;
    public short y;
    public boolean penDown;
    public boolean lowBattery;
    public boolean goodBattery;
    public BatteryState batteryState = BatteryState.NOTHING;

    /**
     * 纸张在笔坐标中的宽高
     */
    public int paperWidth;
    public int paperHeight;

    /**
     * 换算为宽度为 windowWidth 的画布上的横坐标
     */
    public short getX(int windowWidth) {
        if (paperWidth <= 0) {
            return x;
        }
        // Scales in proportion through long arithmetic; for example, x 1050 on a paper 2100 wide
        // with windowWidth 800 gives 400, and a paper width of zero or less returns the raw x.
        return (short) (x * (long) windowWidth / paperWidth);
    }

    /**
     * 换算为高度为 windowHeight 的画布上的纵坐标
     */
    public short getY(int windowHeight) {
        if (paperHeight <= 0) {
            return y;
        }
        return (short) (y * (long) windowHeight / paperHeight);
    }
}
