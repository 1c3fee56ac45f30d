/*
 * Draws one circle per page along the long axis, with a filled circle over them for the current
 * position. The constructor reads colours, radius, orientation, centring and snap from attributes.
 * getFirstCenter and getSpacing place every circle, and onDraw, onTouchEvent and measureLong all
 * use them, so drawing, hit-testing and size agree. setViewPager makes this view the pager's
 * listener. The scroll callbacks update currentPage, pageOffset and snapPage, then pass each event
 * on to the listener set on this view.
 */
package com.jalleza.util.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.jalleza.util.android.R;

/**
 * A row (or column) of circles, one per page of the bound ViewPager; the current page's circle is
 * filled with fillColor and follows the pager while it scrolls (or jumps, when snap is set).
 * Tapping before or after the current circle moves the pager one page back or forward.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * onDraw skips the page and stroke circles when their paint is fully transparent. The fill is
     * always drawn.
     */
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    /**
     * LinearLayout.VERTICAL lays circles from top to bottom; any other value lays them out
     * horizontally.
     */
    private int orientation;
    private boolean centered;
    private boolean snap;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * Page the fill jumps to in snap mode. Only onPageSelected and setCurrentItem change it, never
     * a scroll frame.
     */
    private int snapPage;
    /**
     * Fraction of the way to the next page, taken from onPageScrolled.
     */
    private float pageOffset;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();
        // Layout attributes win, then the defStyle style, and the library's resource defaults fill
        // any gap.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);
        centered = a.getBoolean(R.styleable.CirclePageIndicator_centered,
                res.getBoolean(R.bool.default_circle_indicator_centered));
        snap = a.getBoolean(R.styleable.CirclePageIndicator_snap,
                res.getBoolean(R.bool.default_circle_indicator_snap));
        orientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation,
                res.getInteger(R.integer.default_circle_indicator_orientation));
        radius = a.getDimension(R.styleable.CirclePageIndicator_radius,
                res.getDimension(R.dimen.default_circle_indicator_radius));
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor,
                res.getColor(R.color.default_circle_indicator_page_color)));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor,
                res.getColor(R.color.default_circle_indicator_stroke_color)));
        strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth,
                res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor,
                res.getColor(R.color.default_circle_indicator_fill_color)));
        a.recycle();
    }

    private int getPageCount() {
        if (null == viewPager) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return null == adapter ? 0 : adapter.getCount();
    }

    private boolean isHorizontal() {
        return orientation != LinearLayout.VERTICAL;
    }

    /** Distance between the centres of two neighbouring circles */
    private float getSpacing() {
        // With radius 5 the centres are 15 apart, which leaves a gap of one radius between
        // neighbouring circles.
        return radius * 3;
    }

    /** Centre of the first circle along the long axis */
    private float getFirstCenter() {
        int count = getPageCount();
        int start = isHorizontal() ? getPaddingLeft() : getPaddingTop();
        int end = isHorizontal() ? getPaddingRight() : getPaddingBottom();
        int size = isHorizontal() ? getWidth() : getHeight();
        float first = start + radius;
        if (centered) {
            // Span from the first circle's outer edge to the last one's. For 3 pages of radius 5
            // that is 2 × 15 + 10 = 40. In a 100 px content area the first centre moves on by 30,
            // to start + 35.
            float span = (count - 1) * getSpacing() + 2 * radius;
            first += (size - start - end - span) / 2f;
        }
        return first;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Clamps in case the adapter shrank since the last callback.
        if (currentPage >= count) {
            currentPage = count - 1;
        }
        float first = getFirstCenter();
        // The cross-axis centre sits one radius in from the top (or left) padding; it is not
        // centred on that axis.
        float across = (isHorizontal() ? getPaddingTop() : getPaddingLeft()) + radius;
        float strokeWidth = strokePaint.getStrokeWidth();
        for (int i = 0; i < count; i++) {
            float along = first + i * getSpacing();
            float cx = isHorizontal() ? along : across;
            float cy = isHorizontal() ? across : along;
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, radius, pagePaint);
            }
            if (strokeWidth > 0 && strokePaint.getAlpha() > 0) {
                // The radius shrinks by half the stroke width so the stroke stays inside the
                // circle's edge instead of spreading past it.
                canvas.drawCircle(cx, cy, radius - strokeWidth / 2f, strokePaint);
            }
        }
        // Snap mode uses only the selected page. Otherwise, page 2 with offset 0.25 puts the fill
        // a quarter of the way toward circle 3.
        float page = snap ? snapPage : currentPage + pageOffset;
        float along = first + page * getSpacing();
        // Drawn last, so the fill covers the page and stroke circles beneath it.
        canvas.drawCircle(isHorizontal() ? along : across, isHorizontal() ? across : along, radius, fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Lets the base View handle clicks and listeners first; only events it leaves unhandled
        // are examined here.
        if (super.onTouchEvent(event)) {
            return true;
        }
        int count = getPageCount();
        if (count == 0) {
            return false;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // Consumes DOWN so that the gesture's UP is delivered here.
        if (action == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (action == MotionEvent.ACTION_UP) {
            float pos = isHorizontal() ? event.getX() : event.getY();
            // Hit-tests against the current circle only. Example: first centre 20, spacing 15,
            // radius 5 and page 1 put the centre at 35. A tap at 20 (below 30) goes to page 0, and
            // a tap at 50 (above 40) goes to page 2.
            float current = getFirstCenter() + currentPage * getSpacing();
            if (pos < current - radius && currentPage > 0) {
                setCurrentItem(currentPage - 1);
            } else if (pos > current + radius && currentPage < count - 1) {
                setCurrentItem(currentPage + 1);
            }
            // Taps on the current circle, or beyond the first or last page, are consumed without
            // moving the pager.
            return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The long axis fits every circle and the short axis fits one, each with its padding.
        if (isHorizontal()) {
            setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
        } else {
            setMeasuredDimension(measureShort(widthMeasureSpec), measureLong(heightMeasureSpec));
        }
    }

    private int measureLong(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // EXACTLY sizes are used as given. AT_MOST caps the natural size below, and any other mode
        // uses it unchanged.
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        int count = getPageCount();
        int padding = isHorizontal() ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        // Example: 3 pages, radius 5 and padding 0 give ceil(40) + 1 = 41. With no pages, only the
        // padding plus 1 is left.
        int result = (int) Math.ceil(padding + (count > 0 ? (count - 1) * getSpacing() + 2 * radius : 0)) + 1;
        return mode == MeasureSpec.AT_MOST ? Math.min(result, size) : result;
    }

    private int measureShort(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        int padding = isHorizontal() ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        // Example: radius 5 and padding 4 give ceil(14) + 1 = 15.
        int result = (int) Math.ceil(2 * radius + padding) + 1;
        return mode == MeasureSpec.AT_MOST ? Math.min(result, size) : result;
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        if (null != viewPager) {
            // Replaces any listener already on the pager. Other code subscribes through this
            // view's setOnPageChangeListener.
            viewPager.setOnPageChangeListener(this);
            currentPage = snapPage = viewPager.getCurrentItem();
        }
        pageOffset = 0;
        // The page count may differ, so the view is remeasured as well as redrawn.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (null == viewPager) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        // Sets both fields so that snap and non-snap modes both show the item at once.
        currentPage = snapPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The circle count changes the measured long size, which is why requestLayout is needed
        // besides invalidate.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called on every scroll frame, so in non-snap mode the fill glides between circles.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (null != listener) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // In snap mode the fill jumps straight to the selection. Otherwise only an idle pager
        // moves it here, and during a scroll onPageScrolled keeps tracking.
        if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            pageOffset = 0;
        }
        // snapPage follows every selection, whatever the scroll state.
        snapPage = position;
        invalidate();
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
