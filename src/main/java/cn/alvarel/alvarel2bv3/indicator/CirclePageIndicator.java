/*
 * Draws one grey dot per ViewPager page and a coloured dot on top at the current position.
 * setViewPager subscribes to page changes and to the adapter's data changes. Scroll callbacks
 * update currentPage and pageOffset, which slide the coloured dot between neighbours. Adapter
 * changes trigger a new measure and draw, so the dot count follows the page count.
 */
package cn.alvarel.alvarel2bv3.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import cn.alvarel.alvarel2bv3.R;

/**
 * ViewPager 的圆点指示器：每页一个圆点，当前页实心高亮，随翻页移动
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private int currentPage;
    /**
     * Fraction from 0 to 1 of the way from currentPage to the next page during a swipe.
     */
    private float pageOffset;
    private final float radius;
    private final float gap;
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Re-measures on data changes because the view's width depends on the page count.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 8 * density;
        normalPaint.setColor(ContextCompat.getColor(context, R.color._cccccc));
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void setViewPager(ViewPager view) {
        // Unhooks the previous pager and adapter first, so they no longer move the dot or resize
        // the view.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(observer);
            observedAdapter = null;
        }
        viewPager = view;
        // The view must not be null. The adapter is read once here, so setViewPager has to come
        // after the pager has its adapter for change updates to arrive.
        viewPager.addOnPageChangeListener(this);
        observedAdapter = view.getAdapter();
        if (observedAdapter != null) {
            observedAdapter.registerDataSetObserver(observer);
        }
        currentPage = view.getCurrentItem();
        pageOffset = 0;
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Example: 3 pages at density 2 (radius 6 px, gap 16 px) give 3*12 + 2*16 = 68 px plus
        // padding. With no pages, the max keeps the gap term at 0. The extra 1 px covers the
        // truncation of fractional sizes.
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight() + 1;
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float total = count * 2 * radius + (count - 1) * gap;
        // Centres the row in the padded area; startX is the centre of the first dot, hence the
        // added radius.
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float step = 2 * radius + gap;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * step, cy, radius, normalPaint);
        }
        // Drawn last so it covers a grey dot; page 1 at offset 0.5 places it halfway between dots
        // 1 and 2.
        canvas.drawCircle(startX + (currentPage + pageOffset) * step, cy, radius, selectedPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe in either direction, position is the left-hand page and the offset counts
        // up from it, so one formula covers both directions.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // Snaps the dot onto the chosen page, dropping any partial offset.
        pageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
