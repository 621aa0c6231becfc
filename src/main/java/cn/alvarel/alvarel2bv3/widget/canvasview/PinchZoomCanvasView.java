/*
 * Shows an image and lets the user pan and zoom it or draw notes on top. Touches go one of two
 * ways: pan and zoom update zoomMatrix, while pen touches are turned back through
 * getImageToViewMatrix into image coordinates and stored as Mark objects. onDraw draws the image
 * through zoomMatrix and the marks through the full image-to-view matrix, so notes stay pinned to
 * the image at any zoom. Text marks take two steps: a tap places an empty mark and reports its
 * screen position, then updateText fills it until setTextExpectTouch(true) ends the edit. Remote
 * images load on a worker thread and are applied only if no newer URI has been requested since.
 */
package cn.alvarel.alvarel2bv3.widget.canvasview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 可缩放的批注画布：显示一张图片（setImageUri 接受 http/https、file:// 或路径），交互模式 1 下双指缩放、单指拖动；
 * 画笔模式（4 画线、5 画矩形、6 文字：点一下定位置，再由 updateText 填字）下在图片上批注，批注按图片坐标保存，可撤销、清空，
 * 并可与原图合成为一张位图（getCanvasBitmap）。
 */
public class PinchZoomCanvasView extends ImageView {

    /**
     * Receives the view-space point where a text mark was placed, so the caller can show an input
     * field there.
     */
    public interface TextPositionListener {
        void onTextPosition(float startX, float startY);
    }

    /**
     * Any interactionMode other than MODE_MOVE routes touches to the pen handlers; setPenMode
     * stores 0 for that.
     */
    private static final int MODE_MOVE = 1;
    private static final int PEN_LINE = 4;
    private static final int PEN_RECTANGLE = 5;
    private static final int PEN_TEXT = 6;

    /**
     * Upper bound for getZoom(); the lower bound of 1 is enforced in onScale.
     */
    private static final float MAX_ZOOM = 5f;

    /**
     * All notes in drawing order, stored in image coordinates; undo removes from the end.
     */
    private final List<Mark> marks = new ArrayList<>();
    /**
     * The line or rectangle being drawn by the current gesture, null between gestures.
     */
    private Mark drawingMark;
    /**
     * The text mark that updateText writes into, null when no text is being edited.
     */
    private Mark editingText;
    private int interactionMode = MODE_MOVE;
    private int penMode = PEN_LINE;
    /**
     * True while a tap in text mode should create a new text mark; set false once one is placed.
     */
    private boolean textExpectTouch = true;
    private TextPositionListener textPositionListener;

    private final Matrix zoomMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private Paint markPaint;
    private float density;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The most recently requested URI, which lets a finished download tell whether it is stale.
     */
    private String loadingUri;

    public PinchZoomCanvasView(Context context) {
        this(context, null);
    }

    public PinchZoomCanvasView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinchZoomCanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setColor(Color.RED);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        markPaint.setStrokeJoin(Paint.Join.ROUND);
        // Clamps each pinch step so the zoom stays within 1 to MAX_ZOOM; for example at zoom 4 a
        // factor of 1.5 would reach 6, so the factor becomes 5 / 4 = 1.25.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getZoom();
                float factor = detector.getScaleFactor();
                if (scale * factor > MAX_ZOOM) {
                    factor = MAX_ZOOM / scale;
                } else if (scale * factor < 1f) {
                    factor = 1f / scale;
                }
                // Scaling around the finger focus keeps the point between the fingers still on
                // screen.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInBounds();
                invalidate();
                return true;
            }
        });
    }

    public void setOnKeyBoardListener(TextPositionListener listener) {
        this.textPositionListener = listener;
    }

    public void setInteractionMode(int mode) {
        this.interactionMode = mode;
    }

    /**
     * Choosing a pen also leaves move mode; setInteractionMode(MODE_MOVE) returns to panning and
     * keeps the pen choice.
     */
    public void setPenMode(int mode) {
        this.penMode = mode;
        this.interactionMode = 0;
    }

    /**
     * Passing true ends the current text edit, and a text mark that never got any characters is
     * removed instead of being kept as an invisible entry.
     */
    public void setTextExpectTouch(boolean expect) {
        this.textExpectTouch = expect;
        if (expect) {
            if (editingText != null && isEmpty(editingText.text)) {
                marks.remove(editingText);
            }
            editingText = null;
            invalidate();
        }
    }

    public void updateText(String text) {
        if (editingText != null) {
            editingText.text = text;
            invalidate();
        }
    }

    /**
     * Empty text marks do not count, so tapping in text mode without typing leaves the canvas
     * unmodified.
     */
    public boolean isModified() {
        for (Mark mark : marks) {
            if (mark.type != PEN_TEXT || !isEmpty(mark.text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removing the mark being edited also drops editingText, so a later updateText cannot write
     * into a mark that is no longer drawn.
     */
    public void undo() {
        if (!marks.isEmpty()) {
            Mark removed = marks.remove(marks.size() - 1);
            if (removed == editingText) {
                editingText = null;
            }
            invalidate();
        }
    }

    public void clearDrawing() {
        marks.clear();
        editingText = null;
        drawingMark = null;
        invalidate();
    }

    /**
     * Returns a new bitmap: a copy of the source image with the marks drawn at image resolution,
     * or, if the image is not a usable bitmap, a snapshot of the view as it looks now on white.
     */
    public Bitmap getCanvasBitmap() {
        Drawable drawable = getDrawable();
        Bitmap source = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        // Fallback case: the view is drawn at its current size, at least 1x1, so zoom and pan show
        // in the result.
        if (source == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            draw(canvas);
            return bitmap;
        }
        // A mutable ARGB copy is drawn on so the displayed source bitmap stays unchanged.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        // Marks are in the drawable's intrinsic units, which can differ from the bitmap's pixel
        // size; for example an intrinsic width of 1000 on a 2000 px bitmap gives scale 2.
        canvas.scale(bitmap.getWidth() / (float) drawable.getIntrinsicWidth(),
                bitmap.getHeight() / (float) drawable.getIntrinsicHeight());
        drawMarks(canvas);
        return bitmap;
    }

    /**
     * Resets the zoom, then loads the image: local paths decode right away on the calling thread,
     * and http or https URLs download in the background.
     */
    public void setImageUri(final String uri) {
        loadingUri = uri;
        zoomMatrix.reset();
        // With a null or empty URI only the zoom is reset, and whatever image was shown before
        // remains.
        if (uri == null || uri.length() == 0) {
            return;
        }
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            Bitmap bitmap = decode(null, uri.startsWith("file://") ? uri.substring(7) : uri);
            if (bitmap != null) {
                setImageBitmap(bitmap);
            }
            return;
        }
        // A raw thread does the download; the result is posted back to the main thread, because
        // the image can only be set there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(download(uri), null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed download or decode gives null and changes nothing; a URI that
                        // no longer matches loadingUri means a newer request replaced this one.
                        if (bitmap != null && uri.equals(loadingUri)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn in its own save/restore with zoomMatrix, then the marks get a fresh
        // transform, so the two transforms never stack.
        canvas.save();
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restore();
        canvas.save();
        canvas.concat(getImageToViewMatrix());
        drawMarks(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // In move mode, touches only pan and zoom; the pen handlers below never run.
        if (interactionMode == MODE_MOVE) {
            return onMoveTouch(event);
        }
        // Touch points are converted to image coordinates, so marks stay attached to the image
        // under later zoom and pan.
        float[] point = toImagePoint(event.getX(), event.getY());
        // The current image-to-screen scale; dividing sizes by it keeps new strokes and text the
        // same size on screen whatever the zoom.
        float scale = getImageToViewMatrix().mapRadius(1f);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps scrolling parents from taking over the gesture while the user is drawing.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downX = point[0];
                downY = point[1];
                if (penMode == PEN_LINE) {
                    // For example, with density 2 and screen scale 4, the width is 1.5 image
                    // units, which shows as 6 px, that is 3 dp.
                    drawingMark = new Mark(PEN_LINE, 3 * density / scale);
                    drawingMark.path.moveTo(point[0], point[1]);
                    // A tiny segment gives a tap a visible dot, thanks to the round stroke cap.
                    drawingMark.path.lineTo(point[0] + 0.1f, point[1]);
                    marks.add(drawingMark);
                } else if (penMode == PEN_RECTANGLE) {
                    // The rectangle starts with zero size at the touch point and grows in
                    // ACTION_MOVE from the fixed downX/downY corner.
                    drawingMark = new Mark(PEN_RECTANGLE, 2 * density / scale);
                    drawingMark.rect.set(point[0], point[1], point[0], point[1]);
                    marks.add(drawingMark);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawingMark != null && drawingMark.type == PEN_LINE) {
                    drawingMark.path.lineTo(point[0], point[1]);
                } else if (drawingMark != null && drawingMark.type == PEN_RECTANGLE) {
                    drawingMark.rect.set(Math.min(downX, point[0]), Math.min(downY, point[1]),
                            Math.max(downX, point[0]), Math.max(downY, point[1]));
                }
                break;
            case MotionEvent.ACTION_UP:
                drawingMark = null;
                // Text is placed on finger up, and only if no text edit is waiting, so a second
                // tap does not start another mark before setTextExpectTouch(true).
                if (penMode == PEN_TEXT && textExpectTouch) {
                    Mark text = new Mark(PEN_TEXT, 0);
                    // 18 sp at the current screen scale, stored in image units.
                    text.textSize = 18 * getResources().getDisplayMetrics().scaledDensity / scale;
                    text.x = point[0];
                    text.y = point[1];
                    text.text = "";
                    marks.add(text);
                    editingText = text;
                    textExpectTouch = false;
                    if (textPositionListener != null) {
                        // The listener gets view coordinates, not image coordinates.
                        textPositionListener.onTextPosition(event.getX(), event.getY());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawingMark = null;
                break;
        }
        invalidate();
        return true;
    }

    private boolean onMoveTouch(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // When the first finger lifts while another stays down, the remaining finger at index 1 is
        // tracked, so the image does not jump on the next move.
        int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        float x = event.getX(index);
        float y = event.getY(index);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning happens only with one finger and no pinch in progress; lastX/lastY are
                // still updated so panning resumes from the right spot.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    zoomMatrix.postTranslate(x - lastX, y - lastY);
                    keepInBounds();
                    invalidate();
                }
                lastX = x;
                lastY = y;
                break;
        }
        if (getParent() != null) {
            // Parents may intercept only when the image is at zoom 1 and a single finger is down,
            // so a pager can still swipe an unzoomed image.
            getParent().requestDisallowInterceptTouchEvent(getZoom() > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    private float getZoom() {
        return zoomMatrix.mapRadius(1f);
    }

    /**
     * Maps the view rectangle through zoomMatrix and shifts it so no empty gap shows at any edge;
     * this relies on the zoom being at least 1, so the mapped rectangle is at least as large as
     * the view.
     */
    private void keepInBounds() {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        zoomMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // For example, at zoom 2 in a 100 px view, a mapped left edge of 10 would leave a gap, so
        // dx is -10.
        if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        zoomMatrix.postTranslate(dx, dy);
    }

    /**
     * Builds the full chain from intrinsic image units to screen: drawable bounds scale, then
     * ImageView's image matrix, then padding, then zoomMatrix, in the same order the image itself
     * is drawn.
     */
    private Matrix getImageToViewMatrix() {
        Matrix matrix = new Matrix();
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            Rect bounds = drawable.getBounds();
            matrix.setScale(bounds.width() / (float) drawable.getIntrinsicWidth(),
                    bounds.height() / (float) drawable.getIntrinsicHeight());
            // Applied after the bounds scale, matching how ImageView positions the drawable inside
            // its bounds.
            matrix.postConcat(getImageMatrix());
        }
        // Padding and zoom apply even with no drawable, so marks still line up with the view.
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        matrix.postConcat(zoomMatrix);
        return matrix;
    }

    private float[] toImagePoint(float x, float y) {
        Matrix inverse = new Matrix();
        getImageToViewMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point;
    }

    /**
     * One shared paint is reconfigured for each mark: text uses fill and its own size, while lines
     * and rectangles use stroke and their own width.
     */
    private void drawMarks(Canvas canvas) {
        for (Mark mark : marks) {
            if (mark.type == PEN_TEXT) {
                if (!isEmpty(mark.text)) {
                    markPaint.setStyle(Paint.Style.FILL);
                    markPaint.setTextSize(mark.textSize);
                    canvas.drawText(mark.text, mark.x, mark.y, markPaint);
                }
            } else {
                markPaint.setStyle(Paint.Style.STROKE);
                markPaint.setStrokeWidth(mark.strokeWidth);
                if (mark.type == PEN_LINE) {
                    canvas.drawPath(mark.path, markPaint);
                } else {
                    canvas.drawRect(mark.rect, markPaint);
                }
            }
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Reads the whole response into memory; any exception, including a timeout after 15 s to
     * connect or 30 s to read, gives null.
     */
    private static byte[] download(String uri) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes from bytes if given, otherwise from the path, after a bounds-only pass picks a
     * power-of-two sample size.
     */
    private static Bitmap decode(byte[] data, String path) {
        if (data == null && path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (data != null) {
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } else {
            BitmapFactory.decodeFile(path, options);
        }
        int sample = 1;
        // Halves the image until its longer side is at most 2048; for example a 5000 px side gives
        // 2500 and then 1250, so sample is 4. If the bounds pass fails the sizes are negative and
        // sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > 2048) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, options)
                : BitmapFactory.decodeFile(path, options);
    }

    /**
     * One note: type says which fields matter, path for lines, rect for rectangles, or text, x, y
     * and textSize for text.
     */
    private static class Mark {
        final int type;
        final float strokeWidth;
        final Path path = new Path();
        final RectF rect = new RectF();
        String text;
        float x;
        float y;
        float textSize;

        Mark(int type, float strokeWidth) {
            this.type = type;
            this.strokeWidth = strokeWidth;
        }
    }
}
