package com.alvarel.blecore.model;

public class AspectFitLayout {
    public int viewWidth;
    public int viewHeight;
    public int imageWidth;
    public int imageHeight;
    public int scaledWidth;
    public int scaledHeight;
    public int offsetX;
    public int offsetY;

    // Scales the image to the view width, or to the view height if it would be too tall, and centres it.
    public void fit() {
        scaledWidth = viewWidth;
        scaledHeight = (int) (imageHeight * ((float) viewWidth / imageWidth));
        if (scaledHeight > viewHeight) {
            scaledWidth = (int) (scaledWidth * ((float) viewHeight / scaledHeight));
            scaledHeight = viewHeight;
            offsetY = 0;
            offsetX = (viewWidth - scaledWidth) / 2;
        } else {
            offsetX = 0;
            offsetY = (viewHeight - scaledHeight) / 2;
        }
    }
}
