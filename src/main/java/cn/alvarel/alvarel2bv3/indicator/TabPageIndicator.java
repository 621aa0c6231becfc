/*
 * Scrollable strip of tab views built from a ViewPager's adapter, kept in step with the pager in
 * both directions. setViewPager registers this view as a page listener and calls
 * notifyDataSetChanged. That rebuilds one tab per page with its title and, for a
 * PageFragmentAdapter, its model's count as a badge. Tapping a tab or calling selectTab moves the
 * pager. Pager callbacks update selectedIndex and pageOffset, recolour the titles and scroll the
 * chosen tab towards the middle, while onDraw slides the underline between tabs. Every page
 * callback is then passed on to an optional outside listener.
 */
package cn.alvarel.alvarel2bv3.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

/**
 * ViewPager 的标签栏：每页一个标签（标题 + PageModel 的未读数角标），点击切换页面，
 * 选中标签高亮并带下划线；标签多时可横向滚动，少时平分宽度。
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Up to this many tabs share the width equally; with more, each tab wraps its content and the
     * strip scrolls.
     */
    private static final int MAX_EVEN_TABS = 5;

    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Outside listener that receives every page callback after this view has handled it.
     */
    private ViewPager.OnPageChangeListener listener;
    /**
     * Index of the tab the underline starts from; during a swipe it is the left-hand page, not
     * necessarily the selected one.
     */
    private int selectedIndex;
    /**
     * Swipe progress from 0 to 1 towards the tab after selectedIndex, used only for drawing.
     */
    private float pageOffset;
    private boolean needBottomLine;
    private final Paint indicatorPaint = new Paint();
    private final Paint bottomLinePaint = new Paint();
    private final int selectedColor;
    private final int normalColor;
    private final float density;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the inner row to the full width, which equal-weight tabs need in
        // order to share it.
        setFillViewport(true);
        // Makes sure onDraw is called, since it paints the underline and the bottom line.
        setWillNotDraw(false);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        selectedColor = ContextCompat.getColor(context, R.color.colorAccent);
        normalColor = ContextCompat.getColor(context, R.color._757575);
        indicatorPaint.setColor(selectedColor);
        bottomLinePaint.setColor(ContextCompat.getColor(context, R.color.divider_color));
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        // Detaches from a different old pager; the remove-then-add below keeps this view from
        // being registered twice on the same pager.
        if (viewPager != null && viewPager != view) {
            viewPager.removeOnPageChangeListener(this);
        }
        // An adapter is required up front because the tabs are built from it right away.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
        // selectTab moves the pager too, so initialPosition also becomes the pager's current page.
        selectTab(initialPosition);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setNeedBottomLine(boolean needBottomLine) {
        this.needBottomLine = needBottomLine;
        invalidate();
    }

    public void selectTab(int index) {
        if (viewPager == null) {
            return;
        }
        // setCurrentItem normally triggers onPageSelected, which runs updateSelection as well. The
        // direct call also covers a page that is already current, where ViewPager sends no
        // callback.
        viewPager.setCurrentItem(index);
        updateSelection(index);
    }

    public void notifyDataSetChanged() {
        // Tabs are always rebuilt from scratch, so titles and badge counts are read fresh from the
        // adapter; changes in the adapter only show after this is called.
        tabLayout.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            int badge = 0;
            if (adapter instanceof PageFragmentAdapter) {
                PageModel model = ((PageFragmentAdapter) adapter).getPageModel(i);
                badge = model == null ? 0 : model.getCount();
            }
            // The sizing mode depends on the total count, so all tabs in one build share it: 5
            // tabs each get a fifth of the width, while 6 tabs wrap their content and scroll.
            addTab(i, adapter.getPageTitle(i), badge, count <= MAX_EVEN_TABS);
        }
        if (selectedIndex >= count) {
            selectedIndex = Math.max(0, count - 1);
        }
        updateSelection(viewPager.getCurrentItem());
        requestLayout();
    }

    private void addTab(final int index, CharSequence title, int badge, boolean even) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(LinearLayout.HORIZONTAL);
        tab.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(index);
            }
        });

        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        tab.addView(titleView);

        if (badge > 0) {
            TextView badgeView = new TextView(getContext());
            // Counts above 99 are shown as 99+ so the badge text stays short.
            badgeView.setText(badge > 99 ? "99+" : String.valueOf(badge));
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badgeView.setTextColor(Color.WHITE);
            badgeView.setGravity(Gravity.CENTER);
            badgeView.setMinWidth((int) (16 * density));
            badgeView.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
            GradientDrawable background = new GradientDrawable();
            background.setColor(ContextCompat.getColor(getContext(), R.color.red));
            // A corner radius of half the 16 dp height rounds the ends into a pill, or into a
            // circle for a single digit at the minimum width of 16 dp.
            background.setCornerRadius(8 * density);
            badgeView.setBackground(background);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, (int) (16 * density));
            params.leftMargin = (int) (3 * density);
            tab.addView(badgeView, params);
        }

        // Weight 1 with zero width splits the row equally; otherwise tabs take their natural
        // width.
        LinearLayout.LayoutParams params = even
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tabLayout.addView(tab, params);
    }

    private void updateSelection(int index) {
        selectedIndex = index;
        pageOffset = 0;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabLayout.getChildAt(i);
            // Child 0 of every tab is its title, since addTab always adds it first; the badge
            // keeps its own white text.
            tab.setSelected(i == index);
            ((TextView) tab.getChildAt(0)).setTextColor(i == index ? selectedColor : normalColor);
        }
        final View tab = tabLayout.getChildAt(index);
        if (tab != null) {
            // Posted so it runs after layout, when tab positions and widths are known. The target
            // puts the tab's centre at the strip's centre: a 100 px tab at left 500 in a 400 px
            // strip scrolls to 500 - 150 = 350, and smoothScrollTo clamps targets outside the
            // scroll range.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST width becomes EXACTLY at the same size, so a wrap_content indicator spans the
        // available width and equal tabs can spread out.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        }
        // Without an exact height the strip is 44 dp, reduced to fit an AT_MOST limit: 88 px at
        // density 2 under a 60 px limit becomes 60 px.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = (int) (44 * density);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        if (needBottomLine) {
            // getScrollX shifts the line along with the scrolled canvas, so it stays under the
            // visible part of the strip.
            canvas.drawRect(getScrollX(), height - density, getScrollX() + getWidth(), height, bottomLinePaint);
        }
        View tab = tabLayout.getChildAt(selectedIndex);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabLayout.getChildAt(selectedIndex + 1);
        // During a swipe both edges move towards the next tab: offset 0.5 from a tab at 0–100
        // towards one at 100–260 gives 50–180.
        if (pageOffset > 0 && next != null) {
            left += (next.getLeft() - left) * pageOffset;
            right += (next.getRight() - right) * pageOffset;
        }
        // The underline is inset by a fifth of its width on each side, covering the middle three
        // fifths; for 50–180 that is 76–154.
        float inset = (right - left) / 5;
        canvas.drawRect(left + inset, height - 2 * density, right - inset, height, indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only the drawing state changes here; title colours wait for onPageSelected or the idle
        // state.
        selectedIndex = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        updateSelection(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // On idle the selection is re-synced with the pager, clearing any leftover offset from a
        // swipe that settled back on the same page.
        if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
            updateSelection(viewPager.getCurrentItem());
        }
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
