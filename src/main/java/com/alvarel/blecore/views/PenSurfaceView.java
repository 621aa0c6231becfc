/*
 * Sets up a SurfaceView whose surface sits above its window and stays see-through, so views
 * beneath remain visible.
 */
package com.alvarel.blecore.views;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class PenSurfaceView extends SurfaceView {

    private Path path = new Path();

    private Rect clipRect = new Rect();
    private SurfaceHolder surfaceHolder;

    public PenSurfaceView(Context context) {
        super(context);
        setBackgroundColor(android.graphics.Color.TRANSPARENT);
        // Putting the surface on top hides underlying views unless the translucent pixel format
        // set below is used.
        setZOrderOnTop(true);

        surfaceHolder = getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);//设置为透明

    }
}
