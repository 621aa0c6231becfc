/*
 * Mutable holder of a width, a height and an enabled flag.
 */
package com.alvarel.blecore.model;

public class ImageSizeState {
    public boolean enabled;
    public int width;
    public int height;
}
