/*
 * Lays children out left to right in rows separated by unitMargin, starting a new row when the
 * next child would pass the available width. onMeasure measures each visible child with the parent
 * specs, takes the full spec width, and sums row heights plus margins for its height. onLayout
 * repeats the same row-breaking walk on the final width and places each child with Gravity.apply.
 * Children can come from XML, from addView or from setAdapter, which rebuilds all children from a
 * FixGridAdapter, and they must carry this class's LayoutParams, which checkLayoutParams and
 * generateLayoutParams enforce for views added through the ViewGroup methods.
 */
package com.jalleza.util.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.jalleza.util.android.R;

/**
 * 按行依次排列子 view 的布局, 一行放不下时换行, 子 view 之间以 unitMargin 隔开<br>
 */
public class FixGridLayout extends ViewGroup {

    /**
     * Margin params with a gravity that is read from the fixGridLayoutChild gravity attribute, or
     * CENTER when the attribute is absent; onLayout passes it to Gravity.apply.
     */
    public static class LayoutParams extends MarginLayoutParams {
        public int gravity = Gravity.CENTER;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.fixGridLayoutChild);
            gravity = a.getInt(R.styleable.fixGridLayoutChild_gravity, gravity);
            a.recycle();
        }

        /**
         * Keeps the source's width and height, while gravity stays CENTER.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Gap in pixels between neighbouring children, between rows, and at the outer edges; it is 0
     * when the attribute is absent.
     */
    private int unitMargin;

    public FixGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public FixGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Discards all current children and adds one view per adapter position in order, so calling it
     * again replaces the children rather than appending to them; a null adapter throws
     * NullPointerException at getCount.
     */
    public void setAdapter(FixGridAdapter adapter) {
        removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            addView(adapter.getView(this, i));
        }
        invalidate();
    }

    private void init(Context context, AttributeSet set) {
        TypedArray a = context.obtainStyledAttributes(set, R.styleable.fixGridLayout);
        unitMargin = a.getDimensionPixelSize(R.styleable.fixGridLayout_unitMargin, 0);
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);

        // Starts with the top margin. Example with unitMargin 10 and two rows of heights 50 and
        // 40: 10, then 10+50+10 = 70 at the wrap, then 70+40 = 110 at the last index, and 120
        // after the bottom margin. GONE children are skipped, and with no children the height is
        // two unitMargins.
        int heightSize = unitMargin;
        int widthSize = 0;
        int rowMaxHeight = 0;
        int maxChildState = 0;
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != null && child.getVisibility() != View.GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                // widthSize holds unitMargin plus the width of each child already in the row, so
                // the test also keeps a margin after the new child. With width 300, margin 10 and
                // children 100 wide, widthSize goes 110, then 220, and the third child gives
                // 10+220+100 = 330 > 300, so it starts row two.
                if (unitMargin + widthSize + childWidth > measuredWidth) {
                    // Closes the previous row by adding its tallest child and the gap below it;
                    // the new row starts with this child alone.
                    heightSize += rowMaxHeight + unitMargin;
                    rowMaxHeight = childHeight;
                    widthSize = unitMargin + childWidth;
                } else {
                    rowMaxHeight = Math.max(rowMaxHeight, childHeight);
                    widthSize += (unitMargin + childWidth);
                }
                maxChildState = combineMeasuredStates(maxChildState, child.getMeasuredState());
            }
            // The last row's height is added only when the final index is reached, even a GONE one.
            if (i == childCount - 1) {
                heightSize += rowMaxHeight;
            }
        }

        heightSize += unitMargin;

        // Width is the spec size, or the suggested minimum, and never the children's total, so the
        // view takes all the width it is offered.
        final int measuredWidthAndState = resolveSizeAndState(Math.max(measuredWidth, getSuggestedMinimumWidth()), widthMeasureSpec, maxChildState);
        final int measuredHeightAndState = resolveSizeAndState(Math.max(heightSize, getSuggestedMinimumHeight()), heightMeasureSpec, maxChildState << View.MEASURED_HEIGHT_STATE_SHIFT);
        setMeasuredDimension(measuredWidthAndState, measuredHeightAndState);
    }

    /**
     * Scratch rectangles reused on every layout pass; containerRect is reset at the top of
     * onLayout.
     */
    private Rect containerRect = new Rect();
    private Rect childRect = new Rect();

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        // children are laid out relative to this view, not to its parent
        int width = right - left;
        containerRect.left = 0;
        containerRect.right = containerRect.left;
        containerRect.top = unitMargin;
        containerRect.bottom = containerRect.top;
        // Unlike in onMeasure, rowMaxHeight here is the largest bottom edge so far in local
        // coordinates, not a row height, so a wrapped row's top is that bottom plus unitMargin.
        int rowMaxHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != null && child.getVisibility() != View.GONE) {
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // containerRect.right is the right edge of the previous child, 0 before the first
                // one, so the first child lands at x = unitMargin.
                if (containerRect.right + unitMargin + childWidth > width) {
                    containerRect.left = unitMargin;
                    containerRect.right = containerRect.left + childWidth;
                    containerRect.top = unitMargin + rowMaxHeight;
                    containerRect.bottom = containerRect.top + childHeight;
                    rowMaxHeight = Math.max(rowMaxHeight, containerRect.bottom);
                } else {
                    // Same row: top is kept, and the child starts one unitMargin after the
                    // previous one.
                    containerRect.left = containerRect.right + unitMargin;
                    containerRect.right = containerRect.left + childWidth;
                    containerRect.bottom = containerRect.top + childHeight;
                    rowMaxHeight = Math.max(rowMaxHeight, containerRect.bottom);
                }

                // Gravity.apply writes into childRect the bounds of a childWidth by childHeight
                // box placed inside containerRect according to lp.gravity.
                Gravity.apply(lp.gravity, childWidth, childHeight, containerRect, childRect);

                child.layout(childRect.left, childRect.top, childRect.right, childRect.bottom);
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        // Children added without params, as setAdapter does through addView, get MATCH_PARENT both
        // ways, which under an exact width measures them to this view's width less padding.
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // addView replaces params that fail this check through
        // generateLayoutParams(ViewGroup.LayoutParams), which keeps the casts in onMeasure and
        // onLayout valid.
        return p instanceof LayoutParams;
    }

    /**
     * Supplies the number of children and builds each one for setAdapter; getView receives this
     * layout as its parent.
     */
    public abstract static class FixGridAdapter {
        public abstract int getCount();

        public abstract View getView(ViewGroup parent, int position);
    }
}
