/*
 * Draws one bar, one page wide, that tracks the bound ViewPager's position. setViewPager makes
 * this view the pager's page-change listener and copies the pager's current item into currentPage.
 * The pager's callbacks then update currentPage and positionOffset and call invalidate. onDraw
 * turns those two values into the bar's left edge. A listener set through setOnPageChangeListener
 * gets every callback after the bar has updated, because the pager itself reports only to this
 * view.
 */
package com.jalleza.tee.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.jalleza.tee.android.R;

/**
 * A bar under the bound ViewPager, one page wide (view width / page count), that follows the pager
 * while it scrolls.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {

    /**
     * Bar colour used when neither the layout nor the style sets selectedColor.
     */
    private static final int DEFAULT_SELECTED_COLOR = 0xFF33B5E5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean fades;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Last state reported by onPageScrollStateChanged. onPageSelected moves the bar only while
     * this is idle.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    private int currentPage;
    /**
     * Fraction from 0 to 1 of the way from currentPage toward the next page, as the pager reports
     * it. onDraw adds it to currentPage.
     */
    private float positionOffset;

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiUnderlinePageIndicatorStyle);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Layout attributes win over the style named by defStyle. The TypedArray must be recycled
        // once it has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UnderlinePageIndicator, defStyle, 0);
        paint.setColor(a.getColor(R.styleable.UnderlinePageIndicator_selectedColor, DEFAULT_SELECTED_COLOR));
        a.recycle();
    }

    /**
     * Whether the bar should fade; the bar itself always shows.
     */
    public void setFades(boolean fades) {
        this.fades = fades;
    }

    /**
     * Zero when no pager or no adapter is bound, which makes onDraw draw nothing.
     */
    private int getPageCount() {
        if (null == viewPager) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return null == adapter ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Clamps in case the adapter shrank since the last callback, so the bar never starts past
        // the last page's slot.
        if (currentPage >= count) {
            currentPage = count - 1;
        }
        int left = getPaddingLeft();
        // Example: width 300 with padding 10 on each side and 4 pages gives pageWidth 70. At
        // currentPage 1 and offset 0.5 the bar spans 10 + 70 × 1.5 = 115 to 185.
        float pageWidth = (getWidth() - left - getPaddingRight()) / (float) count;
        float l = left + pageWidth * (currentPage + positionOffset);
        canvas.drawRect(l, getPaddingTop(), l + pageWidth, getHeight() - getPaddingBottom(), paint);
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        if (null != viewPager) {
            // Replaces whatever listener the pager had. Other code must subscribe through this
            // view's setOnPageChangeListener to keep getting callbacks.
            viewPager.setOnPageChangeListener(this);
            currentPage = viewPager.getCurrentItem();
        }
        // Resets the offset so that a new pager, or unbinding with null, starts with the bar
        // exactly on a page.
        positionOffset = 0;
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // Must run after binding, because setCurrentItem throws when no pager is bound.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (null == viewPager) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        // Places the bar on the item directly instead of waiting for the pager's callbacks, and
        // drops any partial offset.
        currentPage = item;
        positionOffset = 0;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only redraws, because onDraw reads the page count from the adapter each time.
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called on every scroll frame. position is the page the bar starts from and
        // positionOffset the share of the way to the next one.
        currentPage = position;
        this.positionOffset = positionOffset;
        invalidate();
        if (null != listener) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // During a drag or settle, onPageScrolled already moves the bar smoothly, and jumping here
        // would make it snap ahead. Only an idle pager moves the bar through this path.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            positionOffset = 0;
            invalidate();
        }
        if (null != listener) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Stored for onPageSelected, then passed on unchanged.
        scrollState = state;
        if (null != listener) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
