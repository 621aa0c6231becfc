/*
 * Stacks movable background images under one stroke bitmap that the layout paints itself. Strokes
 * go through drawPoint, which the pen path calls or the view's own touch handling calls once touch
 * drawing is on; it joins consecutive down points with lines. setSize sizes the bitmap and the
 * view, scrolling down makes the bitmap taller, and the save methods export crops of the strokes
 * or the backgrounds onto white PNGs.
 */
package com.alvarel.blecore.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 录制画板：底层为可拖动缩放的背景图（PhotoView），上层为笔迹。
 * 笔迹来自蓝牙笔（drawPoint）或手指（setPenDrawViewOnTouchListener 之后的触摸）。
 */
public class MultipleCanvasView extends FrameLayout {

    public enum PenModel {
        Pen
    }

    public interface OnTouchPointChangeListener {
        void onTouchPointChanged(int x, int y, boolean isDown);
    }

    /**
     * Background layers in the order they were added; they take the first child positions, so they
     * lie beneath any other children.
     */
    private final ArrayList<PhotoView> photoList = new ArrayList<PhotoView>();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    /**
     * Null until setSize is first called; until then drawPoint does nothing and saves contain no
     * strokes.
     */
    private Bitmap strokeBitmap;
    private Canvas strokeCanvas;
    private int windowWidth;
    private int windowHeight;

    private int recordType;
    private PenModel penModel = PenModel.Pen;
    private float density;

    /**
     * The previous point, used to join the next down point to it with a line.
     */
    private boolean lastDown;
    private float lastX;
    private float lastY;

    private boolean touchDrawing;
    private OnTouchPointChangeListener touchPointChangeListener;

    public MultipleCanvasView(Context context) {
        this(context, null);
    }

    public MultipleCanvasView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleCanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Lets the layout draw itself, which a FrameLayout skips by default.
        setWillNotDraw(false);
        density = context.getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(Color.BLACK);
        // The default weight of 3 is scaled by density, which gives a 9 px line at density 3.
        setPenWeight(3);
    }

    /**
     * 1：无笔（手指）录制，2：蓝牙笔录制
     */
    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setPenModel(PenModel penModel) {
        this.penModel = penModel;
    }

    public void setPenColor(int color) {
        strokePaint.setColor(color);
    }

    public void setPenWeight(int weight) {
        strokePaint.setStrokeWidth(weight * density);
    }

    /**
     * The windowWidth and windowHeight values set here take precedence over the measured size in
     * getWindowWidth and getWindowHeight.
     */
    public void setSize(int width, int height) {
        windowWidth = width;
        windowHeight = height;
        resizeStrokeBitmap(width, height);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
        invalidate();
    }

    private void resizeStrokeBitmap(int width, int height) {
        Bitmap old = strokeBitmap;
        // A new bitmap is made on every call. The old strokes are copied in at the origin (and cut
        // off if the new size is smaller), then the old bitmap is recycled, and strokeCanvas moves
        // to the new one.
        strokeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        strokeCanvas = new Canvas(strokeBitmap);
        if (old != null) {
            strokeCanvas.drawBitmap(old, 0, 0, null);
            old.recycle();
        }
    }

    public int getWindowWidth() {
        // Until setSize has run, the measured view size is used.
        return windowWidth > 0 ? windowWidth : getWidth();
    }

    public int getWindowHeight() {
        return windowHeight > 0 ? windowHeight : getHeight();
    }

    /**
     * 设置背景图，加为可拖动缩放的图片层
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        PhotoView photoView = new PhotoView(getContext(), bitmap);
        photoList.add(photoView);
        // The image is inserted after the earlier images but ahead of any other children.
        addView(photoView, photoList.size() - 1,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ArrayList<PhotoView> getPhotoList() {
        return photoList;
    }

    /**
     * 背景图是否可以拖动缩放
     */
    public void setPhotoEditState(boolean editable) {
        for (PhotoView photoView : photoList) {
            photoView.enabled = editable;
        }
    }

    /**
     * 画一个笔点：按下时与上一个按下的点连线
     */
    public void drawPoint(float x, float y, boolean penDown) {
        if (strokeCanvas == null) {
            return;
        }
        // An up point only resets lastDown, so the next down point starts a new stroke with a dot.
        // For example, down at (10,10) draws a dot, down at (20,20) draws a line between them,
        // then up followed by down at (50,50) draws a fresh dot.
        if (penDown) {
            if (lastDown) {
                strokeCanvas.drawLine(lastX, lastY, x, y, strokePaint);
            } else {
                strokeCanvas.drawPoint(x, y, strokePaint);
            }
            lastX = x;
            lastY = y;
        }
        lastDown = penDown;
        invalidate();
    }

    /**
     * 手指作画：之后的触摸画笔迹并通知监听者
     */
    public void setPenDrawViewOnTouchListener() {
        // Only sets a flag; onInterceptTouchEvent and onTouchEvent read it.
        touchDrawing = true;
    }

    public void stopDrawing() {
        touchDrawing = false;
        // Resetting lastDown keeps the next stroke from joining the last drawn point.
        lastDown = false;
    }

    public void setOnTouchPiontChangeListener(OnTouchPointChangeListener listener) {
        this.touchPointChangeListener = listener;
    }

    /**
     * 画板下移（内容向上滚动），笔迹层不够高时加高
     */
    public void scrollDown(int distance) {
        // Makes the stroke bitmap taller, at the same width, so the visible area stays drawable;
        // for example, a view 1000 high at scroll 0 scrolled down by 300 gets a bitmap 1300 high.
        int newScrollY = getScrollY() + distance;
        if (strokeBitmap != null && newScrollY + getHeight() > strokeBitmap.getHeight()) {
            resizeStrokeBitmap(strokeBitmap.getWidth(), newScrollY + getHeight());
        }
        scrollTo(0, newScrollY);
    }

    public void scrollUp(int distance) {
        // Clamped at zero, so the content never scrolls above its top.
        scrollTo(0, Math.max(0, getScrollY() - distance));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While touch drawing is on, every touch is taken from the background images and handled
        // here.
        return touchDrawing || super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchDrawing) {
            return super.onTouchEvent(event);
        }
        int x = (int) event.getX();
        // Adding the scroll offset turns view coordinates into stroke-bitmap coordinates, because
        // scrollTo only moves vertically.
        int y = (int) event.getY() + getScrollY();
        boolean down;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                down = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                down = false;
                break;
            default:
                // Other actions, such as extra pointers, are consumed without drawing.
                return true;
        }
        drawPoint(x, y, down);
        if (touchPointChangeListener != null) {
            touchPointChangeListener.onTouchPointChanged(x, y, down);
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, then the strokes on top of them at the content origin.
        super.dispatchDraw(canvas);
        if (strokeBitmap != null && !strokeBitmap.isRecycled()) {
            canvas.drawBitmap(strokeBitmap, 0, 0, null);
        }
    }

    /**
     * 保存笔迹（白底）中从 (left, top) 起 width x height 的区域为 PNG
     */
    public boolean saveCanvasImage(String path, int width, int height, int left, int top) {
        Bitmap image = createWhiteImage(width, height);
        if (image == null) {
            return false;
        }
        if (strokeBitmap != null && !strokeBitmap.isRecycled()) {
            // Drawing at -left, -top crops the strokes; with left 100 and top 50, bitmap point
            // (100,50) lands at (0,0) and anything without strokes stays white.
            new Canvas(image).drawBitmap(strokeBitmap, -left, -top, null);
        }
        return savePng(image, path);
    }

    /**
     * 保存背景图（白底）中从 (left, top) 起 width x height 的区域为 PNG
     */
    public boolean saveBackgroundImage(String path, int width, int height, int left, int top) {
        Bitmap image = createWhiteImage(width, height);
        if (image == null) {
            return false;
        }
        Canvas canvas = new Canvas(image);
        for (PhotoView photoView : photoList) {
            Bitmap bitmap = photoView.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                // Each background is drawn at its own pixel size at its image position, shifted by
                // the crop origin, with later layers covering earlier ones.
                canvas.drawBitmap(bitmap, photoView.getImageLeft() - left, photoView.getImageTop() - top, null);
            }
        }
        return savePng(image, path);
    }

    private Bitmap createWhiteImage(int width, int height) {
        // A zero or negative size gives null, so both save methods return false and write no file.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        return image;
    }

    /**
     * savePng takes ownership of the image and recycles it on every path.
     */
    private boolean savePng(Bitmap image, String path) {
        if (path == null) {
            image.recycle();
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the folders cannot be made, FileOutputStream throws FileNotFoundException, an
            // IOException, and the method returns false.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect; the result is whatever
            // compress reports.
            return image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            image.recycle();
        }
    }
}
