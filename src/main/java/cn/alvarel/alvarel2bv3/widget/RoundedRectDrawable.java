/*
 * Draws a rounded-rectangle background with its own radius for each corner, an optional fill and
 * an optional stroke. setBounds stores the edges and builds the outline Path once, and draw only
 * replays that path, filling it first and then stroking it with one shared Paint. Because the path
 * is built only in setBounds, setBounds must run before draw. Changes to the radii show up only at
 * the next bounds change.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 圆角矩形背景，可分别设置四个圆角、填充色和描边
 */
public class RoundedRectDrawable extends Drawable {
    /**
     * Radius of the bottom-right corner. The other three corners have their own fields, and
     * setCornerRadius sets all four.
     */
    private int cornerRadius;
    private final Paint paint;
    private int strokeColor;
    /**
     * A value of -1 means there is no alpha override; any other value replaces the color's own
     * alpha in draw.
     */
    private int alpha = -1;
    private int fillColor;
    private int strokeWidth = 0;
    private boolean fillDisabled;
    private final boolean insetStroke;

    private Path path;

    private int left, top, right, bottom;

    private int topLeftRadius, topRightRadius, bottomLeftRadius;

    public RoundedRectDrawable(int cornerRadius, boolean insetStroke) {
        this.cornerRadius = cornerRadius;
        this.bottomLeftRadius = this.topRightRadius = this.topLeftRadius = cornerRadius;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.insetStroke = insetStroke;
    }


    public RoundedRectDrawable(int cornerRadius, boolean insetStroke, int color) {
        this.cornerRadius = cornerRadius;
        this.bottomLeftRadius = this.topRightRadius = this.topLeftRadius = cornerRadius;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.insetStroke = insetStroke;
        this.fillColor = color;
    }

    public void setFillDisabled(boolean fillDisabled) {
        this.fillDisabled = fillDisabled;
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
        // Rebuilds the path from the stored edges so the inset for the new width takes effect.
        setBounds(left, top, right, bottom);
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setCornerRadius(int cornerRadius) {
        this.bottomLeftRadius = this.topRightRadius =
                this.topLeftRadius = cornerRadius;
        this.cornerRadius = cornerRadius;
    }

    /**
     * The fourth argument sets the bottom-right corner.
     */
    public void setCorners(int topLeftRadius, int topRightRadius, int bottomLeftRadius, int cornerRadius) {
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        // Pulls the path in by half the stroke width, because a stroke is centred on its path. For
        // example, bounds 0,0,100,50 with width 4 put the path at 2,2,98,48, so the stroke just
        // fills the edge.
        if (insetStroke) {
            int dist = strokeWidth / 2;
            left += dist;
            top += dist;
            right -= dist;
            bottom -= dist;
        }

        //the path purpose of drawing the border
        path = new Path();
        path.moveTo(left + topLeftRadius, top); //从左上圆角的右顶点开始画
        path.lineTo(right - topRightRadius, top); //横到右上圆角的左顶点
        // Each arc's oval is twice the radius across and sits in its corner. With right 98, top 2
        // and radius 10 the oval is 78,2,98,22, and the 90-degree sweep starting at -90 runs from
        // its top point to its right point.
        path.arcTo(new RectF(right - topRightRadius * 2, top, right, top + topRightRadius * 2), -90, 90); //画右上切角
        path.lineTo(right, bottom - cornerRadius); // 竖到右下切角的上顶点
        path.arcTo(new RectF(right - cornerRadius * 2, bottom - cornerRadius * 2, right, bottom), 0, 90);
        path.lineTo(left + bottomLeftRadius, bottom); //从右下角的左顶点横到左下角的右顶点
        path.arcTo(new RectF(left, bottom - bottomLeftRadius * 2, left + bottomLeftRadius * 2, bottom), 90, 90);
        //从左下的右顶点竖到左上的下顶点
        path.lineTo(left, top + topLeftRadius);
        path.arcTo(new RectF(left, top, left + topLeftRadius * 2, top + topLeftRadius * 2), 180, 90);
        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        // The fill is skipped when it is disabled or when the fill color is 0.
        if (!fillDisabled && fillColor != 0) {
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            if (alpha != -1) {
                // Set after setColor, which replaces the paint's alpha with the color's own alpha.
                paint.setAlpha(alpha);
            }
            canvas.drawPath(path, paint);
        }

        if (strokeWidth > 0) {
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.MITER);
            paint.setStrokeWidth(strokeWidth);
            if (alpha != -1) {
                paint.setAlpha(alpha);
            }
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {}

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
