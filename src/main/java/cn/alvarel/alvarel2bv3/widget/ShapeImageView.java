/*
 * Draws the view's bitmap cropped to a circle, star, triangle or heart, and for the round shape
 * adds up to two ring borders around it. Attributes read at construction choose the shape, ring
 * width and ring colors. onDraw works out a radius from the smaller side of the view, strokes any
 * rings onto the view canvas, and then gets a square bitmap twice the radius wide from
 * createShapedBitmap. createShapedBitmap crops and scales the source from its center, paints the
 * shape as a mask, and blends the image through it with SRC_IN. The result is drawn centered in
 * the view.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.alvarel.alvarel2bv3.R;

/**
 * 支持外环，自定义形状
 */
public class ShapeImageView extends ImageView {
    //边框的宽度
    private int borderWidth = 0;

    //第一个边框的颜色
    private int firstBorderColor = 0;

    //第二个边框的颜色
    private int secondBorderColor = 0;
    /**
     * Zero means "not set", so a ring color attribute that resolves to 0 is treated like a missing
     * one and draws no ring.
     */
    private int unsetColor = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private Context context;

    /**
     * 图片的形状类型
     */
    private String shapeType;

    public ShapeImageView(Context context) {
        super(context);
        this.context = context;
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setAttributes(attrs);
    }

    public ShapeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setAttributes(attrs);
    }

    /**
     * Reads styleable entries by index: 0 is the ring width in pixels, 1 and 2 are the ring
     * colors, and 3 is the shape name, which stays null when absent and then gets the circle mask.
     */
    private void setAttributes(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.shapeimageview);
        borderWidth = a.getDimensionPixelSize(0, 0);
        firstBorderColor = a.getColor(1, unsetColor);
        secondBorderColor = a.getColor(2, unsetColor);
        shapeType = a.getString(3);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (null == drawable) {
            return;
        }

        // Before layout the size is zero and the radius below would be zero or negative, so
        // drawing waits until the view has a real size.
        if (this.getWidth() == 0 || this.getHeight() == 0) {
            return;
        }

        this.measure(0, 0);
        // Only a plain BitmapDrawable gives a bitmap to crop; any other drawable leaves the view
        // blank, because nothing else is drawn here.
        if (drawable.getClass() == NinePatchDrawable.class || !(drawable instanceof BitmapDrawable))
            return;

        // A mutable ARGB_8888 copy keeps the drawable's own bitmap apart from the cropping and
        // scaling below.
        Bitmap b = ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        viewWidth = getWidth();
        viewHeight = getHeight();
        int radius = 0;
        // Rings are drawn only for "round"; every other shape, including a null one, gets half the
        // smaller side and no rings.
        if (!"round".equals(shapeType)) {
            radius = (viewWidth < viewHeight ? viewWidth : viewHeight) / 2;
        } else { //圆形边框
            // Example: a 200x100 view with ring width 10 gives radius 50 - 20 = 30. The first
            // stroke is centered at 35 and covers 30 to 40; the second is centered at 45 and
            // covers 40 to 50, reaching the short edge.
            if (firstBorderColor != unsetColor && secondBorderColor != unsetColor) { //设置了两个边框
                radius = (viewWidth < viewHeight ? viewWidth : viewHeight) / 2 - 2 * borderWidth;
                drawBorder(canvas, radius + borderWidth / 2, firstBorderColor);
                drawBorder(canvas, radius + borderWidth + borderWidth / 2, secondBorderColor);
            } else if (firstBorderColor != unsetColor && secondBorderColor == unsetColor) {//只设置第一个边框
                // With one ring, the image shrinks by one ring width, and that stroke fills the
                // space out to the short edge.
                radius = (viewWidth < viewHeight ? viewWidth : viewHeight) / 2 - borderWidth;
                drawBorder(canvas, radius + borderWidth / 2, firstBorderColor);
            } else if (firstBorderColor == unsetColor && secondBorderColor != unsetColor) {//只设置第二个边框
                radius = (viewWidth < viewHeight ? viewWidth : viewHeight) / 2 - borderWidth;
                drawBorder(canvas, radius + borderWidth / 2, secondBorderColor);
            } else {//没有设置边框
                radius = (viewWidth < viewHeight ? viewWidth : viewHeight) / 2;
            }
        }

        // The rings are already on the canvas, so the image goes on top of them; the smaller
        // radius keeps the two apart.
        Bitmap roundBitmap = createShapedBitmap(b, radius);
        // Moving back by the radius from the view center puts the middle of the square at the
        // middle of the view.
        canvas.drawBitmap(roundBitmap, viewWidth / 2 - radius, viewHeight / 2 - radius, null);
    }

    /**
     * 根据需求画除形态图片
     */
    private Bitmap createShapedBitmap(Bitmap bitmap, int radius) {
        //需要输出的形状宽高
        Bitmap scaledSrcBmp = bitmap;
        // The mask and the image share one square whose side is the diameter, so every shape path
        // below uses those coordinates, with the origin at the top-left.
        int diameter = radius * 2;

        // 为了防止宽高不相等，造成圆形图片变形，因此截取长方形中处于中间位置最大的正方形图片
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        int squareWidth = 0, squareHeight = 0;
        int x = 0, y = 0;
        // Example: a 300x200 bitmap takes the wide branch with x = (300 - 200) / 2 = 50 and keeps
        // the middle 200x200 square. A square bitmap is used as it is.
        squareWidth = squareHeight = bmpHeight;
        if (bmpHeight > bmpWidth) {
            squareWidth = squareHeight = bmpWidth;
            x = 0;
            y = (bmpHeight - bmpWidth) / 2;
            // 截取正方形图片
            scaledSrcBmp = Bitmap.createBitmap(bitmap, x, y, squareWidth, squareHeight);
        } else if (bmpHeight < bmpWidth) {
            x = (bmpWidth - bmpHeight) / 2;
            y = 0;
            // 截取正方形图片
            scaledSrcBmp = Bitmap.createBitmap(bitmap, x, y, squareWidth, squareHeight);
        }

        // Scaling to exactly the diameter makes the output match the area drawn in onDraw.
        if (scaledSrcBmp.getWidth() != diameter || scaledSrcBmp.getHeight() != diameter) {
            scaledSrcBmp = Bitmap.createScaledBitmap(scaledSrcBmp, diameter, diameter, true);
        }

        Bitmap output = Bitmap.createBitmap(scaledSrcBmp.getWidth(), scaledSrcBmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // Starts fully transparent so everything outside the mask stays see-through after SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);

        if ("star".equals(shapeType)) { //图像绘制为五角星
            Path path = new Path();
            float angle = toRadians(36);
            // The five outer points lie on a circle of the given radius centered at
            // (radius*cos18°, radius). The five inner points lie on a circle of radius a, about
            // 0.38 of the radius. This makes the star about 1.9 radii wide, starting at x = 0 with
            // its top point at y = 0.
            float a = (float) (radius * Math.sin(angle / 2) / Math.cos(angle));
            path.moveTo((float) (radius * Math.cos(angle / 2)), 0);
            path.lineTo((float) (radius * Math.cos(angle / 2) + a * Math.sin(angle)), (float) (radius - radius * Math.sin(angle / 2)));
            path.lineTo((float) (radius * Math.cos(angle / 2) * 2), (float) (radius - radius * Math.sin(angle / 2)));
            path.lineTo((float) (radius * Math.cos(angle / 2) + a * Math.cos(angle / 2)), (float) (radius + a * Math.sin(angle / 2)));
            path.lineTo((float) (radius * Math.cos(angle / 2) + radius * Math.sin(angle)), (float) (radius + radius * Math.cos(angle)));
            path.lineTo((float) (radius * Math.cos(angle / 2)), radius + a);
            path.lineTo((float) (radius * Math.cos(angle / 2) - radius * Math.sin(angle)), (float) (radius + radius * Math.cos(angle)));
            path.lineTo((float) (radius * Math.cos(angle / 2) - a * Math.cos(angle / 2)), (float) (radius + a * Math.sin(angle / 2)));
            path.lineTo(0, (float) (radius - radius * Math.sin(angle / 2)));
            path.lineTo((float) (radius * Math.cos(angle / 2) - a * Math.sin(angle)), (float) (radius - radius * Math.sin(angle / 2)));
            path.close();
            canvas.drawPath(path, paint);
        } else if ("triangle".equals(shapeType)) { //图像绘制为三角形
            Path path = new Path();
            // Points downward: the top edge runs along y = 0 and the tip is at the bottom middle.
            path.moveTo(0, 0);
            path.lineTo(diameter / 2, diameter);
            path.lineTo(diameter, 0);
            path.close();
            canvas.drawPath(path, paint);
        } else if ("heart".equals(shapeType)) {
            Path path = new Path();
            // Two quadratic curves run from a notch one fifth of the way down to the bottom point,
            // pulled toward the top corners to form the two lobes.
            path.moveTo(diameter / 2, diameter / 5);
            path.quadTo(diameter, 0, diameter / 2, diameter / 1.0F);
            path.quadTo(0, 0, diameter / 2, diameter / 5);
            path.close();
            canvas.drawPath(path, paint);
        } else {
            // Default mask, used for "round", a null shape and any name not matched above.
            canvas.drawCircle(scaledSrcBmp.getWidth() / 2, scaledSrcBmp.getHeight() / 2, scaledSrcBmp.getWidth() / 2, paint);
        }

        // SRC_IN keeps image pixels only where the mask was painted, so the shape's outline cuts
        // out the picture.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaledSrcBmp, 0, 0, paint);
        return output;
    }

    /**
     * 绘制边框，以视图中心为圆心，半径为radius
     */
    private void drawBorder(Canvas canvas, int radius, int borderColor) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        // The stroke is centered on the radius and spreads half the ring width to each side of it.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);
    }

    /**
     * Example: 36 degrees gives about 0.628 radians.
     */
    private float toRadians(int degrees) {
        return (float) (degrees * Math.PI / 180);
    }

}
