/*
 * Shows one bitmap at a movable position, letting one finger drag it and two fingers pinch-zoom
 * it. onTouchEvent sends each gesture phase to dragImage, zoomImage or resetImage, which change
 * the shared bitmap or imageLeft/imageTop and then redraw through onDraw. A drag is measured from
 * the touch-down point and added to offsetX/offsetY, which take the drawn position only when the
 * last finger lifts. The constructor keeps a full-quality JPEG copy of the image, and resetImage
 * rebuilds the bitmap at its current size from that copy once a pinch ends.
 */
package com.alvarel.blecore.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.alvarel.blecore.utils.ImageUtils;

/**
 * 自定义画布
 */
public class PhotoView  extends View {

    public static final String TAG = PhotoView.class.getSimpleName();
    private Bitmap bitmap;
    /**
     * imageLeft/imageTop are where onDraw places the bitmap; lastTouchX/lastTouchY hold the point
     * where the current drag began.
     */
    private int imageLeft, imageTop,lastTouchX, lastTouchY;
    /**
     * Position committed when the last finger lifts; each drag adds its movement to it, and the
     * touch-down hit test uses it.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private TouchMode touchMode;
    /**
     * Finger spacing when the pinch began; -1 means no pinch, and ACTION_MOVE zooms whenever it is
     * positive.
     */
    private float startDistance = -1;
    /**
     * Size at pinch start; each zoom step scales these, not the current bitmap, so successive
     * steps do not multiply.
     */
    private int baseWidth, baseHeight;
    public boolean enabled = true;

    private int pointerCount = 0;

    /**
     * The original image bytes
     */
    private byte[] originalBytes;

    public PhotoView(Context context, Bitmap bitmap) {
        super(context);
        setTag(TAG);
        this.bitmap = bitmap;
        // Quality 100 keeps the copy that resetImage decodes as close to the source as JPEG
        // allows.
        this.originalBytes = ImageUtils.compressToJpeg(this.bitmap, 100);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(bitmap == null)
        {
            return;
        }
        if (!bitmap.isRecycled()){
            canvas.drawBitmap(bitmap, imageLeft, imageTop, null);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!enabled)
        {
            return false;
        }
        int action = event.getActionMasked();
        int x = (int)event.getX();
        int y = (int)event.getY();

        // A down outside the image rectangle at its committed offset returns false, so the view
        // gets no further events of that gesture; with a 200x100 image at (50,0), a touch at
        // (260,40) is refused.
        if(action == MotionEvent.ACTION_DOWN){
            if(x < offsetX || y < offsetY || x > offsetX + getImageWidth() || y > offsetY + getImageHeight()){
                return false;
            }
        }

        switch(action){

            case MotionEvent.ACTION_DOWN: {
                lastTouchX = x;
                lastTouchY = y;
                pointerCount = 1;
                touchMode = TouchMode.DRAG;
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                pointerCount++;
                // Only the first extra finger starts a pinch; a third finger finds startDistance
                // set and switches to NONE.
                if(startDistance < 0)
                {
                    // two finger touched
                    touchMode = TouchMode.ZOOM;

                    startDistance = getPointerDistance(event);

                    baseWidth = getImageWidth();
                    baseHeight = getImageHeight();
                }
                else{
                    touchMode = TouchMode.NONE;
                }

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if(startDistance > 0)
                {
                    float currentDistance = getPointerDistance(event);
                    // Changes of one pixel or less are ignored; a spacing of 200 grown to 300
                    // gives scale 1.5, turning a 400x300 base into 600x450.
                    if(Math.abs(currentDistance - startDistance) > 1) {
                        float scale = currentDistance / startDistance;
                        zoomImage(scale);
                    }
                }
                else if(touchMode == TouchMode.DRAG){
                    dragImage(x, y);
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                touchMode = TouchMode.NONE;
                pointerCount--;
                // Below two fingers the pinch ends: the spacing is cleared and the bitmap is
                // rebuilt from the stored copy.
                if(pointerCount < 2){
                    startDistance = -1;
                    lastTouchX = x;
                    lastTouchY = y;
                    resetImage();
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                touchMode = TouchMode.NONE;
                // Commits the dragged position so the next drag and hit test start from it.
                offsetX = imageLeft;
                offsetY = imageTop;
                pointerCount = 0;
                break;
            }

        }

        return true;
    }

    enum TouchMode{
        DRAG,
        ZOOM,
        NONE
    }
    public Bitmap getBitmap() {
        return bitmap;
    }
    //获取该图片距离屏幕左边的大小
    public int getImageLeft() {
        if(bitmap!=null)
            return imageLeft;
        else
            return 0;
    }

    //获取该图片距离屏幕顶部的大小
    public int getImageTop() {
        if(bitmap!=null)
            return imageTop;
        else
            return 0;
    }
    //获取该图片的宽
    public int getImageWidth() {
        if(bitmap!=null)
            return bitmap.getWidth();
        else
            return 0;
    }
    //获取该图片的高
    public int getImageHeight() {
        if(bitmap!=null)
            return bitmap.getHeight();
        else
            return 0;
    }
    // 获取两点之间的距离
    private float getPointerDistance(MotionEvent event){
        // Uses pointer indices 0 and 1 only; offsets of 30 and 40 give a distance of 50.
        float x = Math.abs(event.getX(1) - event.getX(0));
        float y = Math.abs(event.getY(1) - event.getY(0));
        return (float)Math.sqrt(x*x + y*y);
    }

    private void resetImage(){
        if(originalBytes != null){
            Bitmap originBitmap = BitmapFactory.decodeByteArray(originalBytes,0,originalBytes.length);
            if(originBitmap != null)
            {
                // The size is read before recycling, and the copy is then scaled to it; if
                // decoding fails, the current bitmap stays.
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if(!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = ImageUtils.scaleBitmap(originBitmap, width, height);
            }
        }
    }

    private void dragImage(int x, int y){
        int moveX = x - lastTouchX;
        int moveY = y - lastTouchY;
        // Offset 50 with a down at 100 and a move to 130 gives imageLeft 80; only the top edge is
        // clamped at 0.
        imageLeft = offsetX + moveX;
        imageTop = offsetY + moveY;
        if(imageTop < 0)
        {
            imageTop = 0;
        }
        invalidate();
    }

    private void zoomImage(float scale){
        Log.i("zoomImage:", "scale:" + scale);
        int scaledWidth = (int)(baseWidth * scale);
        int scaledHeigth = (int)(baseHeight * scale);
        // Growth stops at twice the display width, e.g. 2160 on a 1080-pixel display; a larger
        // scale leaves the bitmap unchanged.
        if(scaledWidth <= getDeviceWidth() * 2){
            // This scales the current bitmap, so quality falls until resetImage rebuilds it from
            // the stored copy.
            bitmap = ImageUtils.scaleBitmap(bitmap, scaledWidth, scaledHeigth);
            invalidate();
        }
    }

    private int getDeviceWidth(){
        return ((WindowManager)getContext()
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
    }
}
