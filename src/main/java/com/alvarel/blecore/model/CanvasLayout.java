/*
 * Fits a requested canvas inside the screen's usable area and centres it: compute clips each side
 * to its limit and splits what is left over equally into the two margins.
 */
package com.alvarel.blecore.model;

/**
 * 无笔录制的画板布局：所需大小限制在屏幕可用区域内并居中
 */
public class CanvasLayout {
    public int screenWidth;
    public int availableHeight;
    public int width;
    public int height;

    public int canvasWidth;
    public int canvasHeight;
    public int leftMargin;
    public int topMargin;

    public void compute() {
        canvasWidth = Math.min(width, screenWidth);
        canvasHeight = Math.min(height, availableHeight);
        // Integer division rounds odd leftovers down; for example, a screen width of 1081 with a
        // requested width of 1000 gives a left margin of 40.
        leftMargin = (screenWidth - canvasWidth) / 2;
        topMargin = (availableHeight - canvasHeight) / 2;
    }
}
