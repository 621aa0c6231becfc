/*
 * Serializable container for one recording: the ordered list of CommandItem entries, the record
 * time in milliseconds, and the screen, padding and background sizes, offsets and scale that go
 * with it. Every field is a plain getter and setter pair with no checks or derived values.
 * Consumers have to relate the geometry fields to each other themselves.
 */
package com.alvarel.blecore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoData implements Serializable {
    /**
     * Kept by reference: setCommands does not copy the list, and getCommands returns the same
     * list, so edits through either side are shared. It is null until set.
     */
    private ArrayList<CommandItem> Commands;
    private long recordTimeMillis;

    private int screenWidth;
    private int screenHeight;
    private int paddingTop;
    private int paddingLeft;
    private int bgWidth;
    private int bgHeight;
    private int bgTop;
    private int bgLeft;
    /**
     * This is a float that reads 0 until set. It sits alongside the integer background size and
     * the top and left offsets.
     */
    private float bgScale;

    public ArrayList<CommandItem> getCommands() {
        return Commands;
    }

    public void setCommands(ArrayList<CommandItem> commands) {
        Commands = commands;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public long getRecordTimeMillis() {
        return recordTimeMillis;
    }

    public void setRecordTimeMillis(long recordTimeMillis) {
        this.recordTimeMillis = recordTimeMillis;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getBgHeight() {
        return bgHeight;
    }

    /**
     * The parameter is named height, but it sets bgHeight, not screenHeight.
     */
    public void setBgHeight(int height) {
        this.bgHeight = height;
    }

    public int getBgLeft() {
        return bgLeft;
    }

    public void setBgLeft(int bgLeft) {
        this.bgLeft = bgLeft;
    }

    public int getBgTop() {
        return bgTop;
    }

    public void setBgTop(int bgTop) {
        this.bgTop = bgTop;
    }

    public int getBgWidth() {
        return bgWidth;
    }

    public void setBgWidth(int bgWidth) {
        this.bgWidth = bgWidth;
    }

    public float getBgScale() {
        return bgScale;
    }

    public void setBgScale(float bgScale) {
        this.bgScale = bgScale;
    }


}
