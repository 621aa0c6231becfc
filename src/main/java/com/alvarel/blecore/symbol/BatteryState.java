/*
 * Battery level attached to a pen point; PenRecord starts at NOTHING.
 */
package com.alvarel.blecore.symbol;

/**
 * 笔电量状态
 */
public enum BatteryState {
    NOTHING,
    LOW,
    GOOD
}
