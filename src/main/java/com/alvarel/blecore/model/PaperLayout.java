/*
 * Scales a paper of paperWidth by paperHeight to the largest size that fits the available area
 * while keeping its aspect ratio, then centres it; a paper side of zero or less makes it fill the
 * whole area.
 */
package com.alvarel.blecore.model;

/**
 * 纸张在可用区域中的布局：按纸张宽高比放到最大并居中
 */
public class PaperLayout {
    public int availableWidth;
    public int availableHeight;
    public int paperWidth;
    public int paperHeight;

    public int width;
    public int height;
    public int left;
    public int top;

    public void calculate() {
        if (paperWidth <= 0 || paperHeight <= 0) {
            width = availableWidth;
            height = availableHeight;
        } else if ((long) availableWidth * paperHeight <= (long) availableHeight * paperWidth) {
            width = availableWidth;
            height = (int) ((long) availableWidth * paperHeight / paperWidth);
        } else {
            height = availableHeight;
            width = (int) ((long) availableHeight * paperWidth / paperHeight);
        }
        left = (availableWidth - width) / 2;
        top = (availableHeight - height) / 2;
    }
}
