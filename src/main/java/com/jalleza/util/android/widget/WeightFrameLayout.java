/*
 * A FrameLayout whose children can take their width, height and margins as percentages of this
 * layout's exact measured size, and which can size itself from the screen. Child LayoutParams read
 * the weights from XML and turn positive values into fractions. onMeasure writes the resulting
 * pixel sizes into each child's params before FrameLayout.onMeasure measures with them.
 * setLayoutParams does the same for this view against the display metrics whenever its own params
 * are set, and child axes are only weighted when their measure spec is EXACTLY.
 */
package com.jalleza.util.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalleza.util.android.R;
import com.jalleza.util.android.log.LogUtil;

/**
 * 通过 widthWeight, heightWeight 及 margin 的 weight 计算最终宽高和边距, 便于自适应一些控件的大小固定的情况<br>
 */
public class WeightFrameLayout extends FrameLayout {
    /**
     * Frame params with size and margin weights; all weights stay 0 when the params are built from
     * a width and height, so such children behave like plain FrameLayout children.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public float widthWeight = 0;
        public float heightWeight = 0;
        public boolean scaleFitXY = false;
        public float marginLeftWeight = 0;
        public float marginRightWeight = 0;
        public float marginTopWeight = 0;
        public float marginBottomWeight = 0;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            init(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        private void init(Context context, AttributeSet attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.weightViewLayout);
            {
                widthWeight = a.getFloat(R.styleable.weightViewLayout_widthWeight, 0);
                // Attribute values are percentages, so 50 becomes 0.5. Zero or negative values are
                // kept as read and later ignored by the > 0 checks.
                if (widthWeight > 0) {
                    widthWeight /= 100;
                }
                heightWeight = a.getFloat(R.styleable.weightViewLayout_heightWeight, 0);
                if (heightWeight > 0) {
                    heightWeight /= 100;
                }

                // When set, onMeasure makes the child square using the larger computed side.
                scaleFitXY = a.getBoolean(R.styleable.weightViewLayout_scaleFitXY, false);
            }
            {
                marginLeftWeight = a.getFloat(R.styleable.weightViewLayout_marginLeftWeight, 0);
                if (marginLeftWeight > 0) {
                    marginLeftWeight /= 100;
                }
            }
            {
                marginRightWeight = a.getFloat(R.styleable.weightViewLayout_marginRightWeight, 0);
                if (marginRightWeight > 0) {
                    marginRightWeight /= 100;
                }
            }
            {
                marginTopWeight = a.getFloat(R.styleable.weightViewLayout_marginTopWeight, 0);
                if (marginTopWeight > 0) {
                    marginTopWeight /= 100;
                }
            }
            {
                marginBottomWeight = a.getFloat(R.styleable.weightViewLayout_marginBottomWeight, 0);
                if (marginBottomWeight > 0) {
                    marginBottomWeight /= 100;
                }
            }
            a.recycle();
        }
    }

    /**
     * Fractions of the display size applied in setLayoutParams; unlike the child weights these are
     * used as read, so 0.5 means half.
     */
    private float widthWeight = 0;
    private float heightWeight = 0;
    private boolean scaleFitXY = false;

    public WeightFrameLayout(Context context) {
        // Without attributes all group weights stay 0, so setLayoutParams passes params through
        // unchanged.
        super(context);
    }

    public WeightFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    public WeightFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.weightViewGroupLayout);
        widthWeight = array.getFloat(R.styleable.weightViewGroupLayout_groupWidthWeight, 0);
        heightWeight = array.getFloat(R.styleable.weightViewGroupLayout_groupHeightWeight, 0);
        scaleFitXY = array.getBoolean(R.styleable.weightViewGroupLayout_groupScaleFitXY, false);
        array.recycle();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // A null value is logged and rejected before any field is read.
        if (null == params) {
            LogUtil.e(this, "the params should not be null!!!");
            throw new NullPointerException("the params should not be null!!!");
        }
        if (widthWeight > 0) {
            // Rounds to the nearest pixel: 1080 px × 0.5 + 0.5 = 540.5, which is cast to 540.
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * widthWeight + 0.5f);
        }
        if (heightWeight > 0) {
            params.height = (int) (getResources().getDisplayMetrics().heightPixels * heightWeight + 0.5f);
        }
        if (scaleFitXY) {
            // Squares the view using the larger side; after the first line width already holds the
            // maximum, so height copies it. For 300×200 both become 300.
            params.width = Math.max(params.width, params.height);
            params.height = Math.max(params.width, params.height);
        }
        super.setLayoutParams(params);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params wrap their content and carry no weights.
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthModel = View.MeasureSpec.getMode(widthMeasureSpec);
        final int heightModel = View.MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // If neither axis is EXACTLY, no params are changed and FrameLayout measures with whatever
        // the params already hold, including pixels written by an earlier pass.
        if (View.MeasureSpec.EXACTLY == widthModel || View.MeasureSpec.EXACTLY == heightModel) {
            for (int i = 0, count = getChildCount(); i < count; i++) {
                final View child = getChildAt(i);
                // Children with params of another type are skipped and measured as they are.
                if (child.getLayoutParams() instanceof LayoutParams) {
                    final LayoutParams params = (LayoutParams) child.getLayoutParams();
                    // the size is depend on the parent view
                    if (View.MeasureSpec.EXACTLY == widthModel && params.widthWeight > 0) {
                        // Uses the whole spec size without subtracting padding: in a 720 px exact
                        // width, a weight of 0.5 gives (int)(360 + 0.5) = 360.
                        params.width = (int) (widthSize * params.widthWeight + 0.5f);
                    }
                    if (View.MeasureSpec.EXACTLY == heightModel && params.heightWeight > 0) {
                        params.height = (int) (heightSize * params.heightWeight + 0.5f);
                    }
                    // Applies only when at least one side is a pixel size; WRAP_CONTENT and
                    // MATCH_PARENT are negative, so a child with width 300 and a WRAP_CONTENT
                    // height ends up 300×300.
                    if (params.scaleFitXY && (params.width > 0 || params.height > 0)) {
                        params.width = Math.max(params.width, params.height);
                        params.height = Math.max(params.width, params.height);
                    }
                    // margin
                    {
                        // Horizontal margins scale with the width and vertical ones with the
                        // height, each only when that axis is EXACTLY; for a 1000 px exact height,
                        // a top weight of 0.05 gives a 50 px top margin.
                        if (widthModel == View.MeasureSpec.EXACTLY) {
                            if (params.marginLeftWeight > 0) {
                                params.leftMargin = (int) (widthSize * params.marginLeftWeight + 0.5f);
                            }
                            if (params.marginRightWeight > 0) {
                                params.rightMargin = (int) (widthSize * params.marginRightWeight + 0.5f);
                            }
                        }
                        if (heightModel == View.MeasureSpec.EXACTLY) {
                            if (params.marginTopWeight > 0) {
                                params.topMargin = (int) (heightSize * params.marginTopWeight + 0.5f);
                            }
                            if (params.marginBottomWeight > 0) {
                                params.bottomMargin = (int) (heightSize * params.marginBottomWeight + 0.5f);
                            }
                        }
                    }
                }
            }
        }

        // Runs after the params are updated, so FrameLayout measures and later lays out with the
        // computed sizes and margins.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // XML children get this LayoutParams type, which is what lets onMeasure find their
        // weights.
        return new LayoutParams(getContext(), attrs);
    }
}
