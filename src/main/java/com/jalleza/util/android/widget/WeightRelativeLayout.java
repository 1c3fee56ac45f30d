/*
 * Gives a RelativeLayout sizes and margins expressed as fractions instead of fixed pixels. The
 * layout's own width and height are fractions of the display, written into its params each time
 * they are set. In onMeasure, each child's width, height and four margins become fractions of the
 * parent's measure spec size. These are written into the child's params before RelativeLayout runs
 * its usual measuring and placement. A square flag, on the group or on a child, makes both sides
 * equal to the larger one.
 */
package com.jalleza.util.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalleza.util.android.R;
import com.jalleza.util.android.log.LogUtil;

/**
 * a implements RelativeLayout with weight support for wigth and height.<br>
 * Don't forget to add xmlns:* to display correctly.
 */
public class WeightRelativeLayout extends RelativeLayout {
	/**
	 * Fraction of the display width applied in setLayoutParams; used as read without dividing by
	 * 100, so 0.25 on a 1080-pixel-wide display gives 270. Zero or below means the width is not
	 * touched.
	 */
	private float widthWeight = 0.0f;
	/**
	 * Same as widthWeight, against the display height.
	 */
	private float heightWeight = 0.0f;
	private boolean scaleFitXY = false;//如果设置了宽高值，则用户的设置无效

	public WeightRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Skips init, so no group attribute is read and setLayoutParams leaves non-null params as
	 * given.
	 */
	public WeightRelativeLayout(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	public WeightRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Pulls the group attributes from the weightViewGroupLayout styleable and recycles the
	 * TypedArray, which must not be used afterwards.
	 */
	private void init(Context context, AttributeSet attrs) {
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.weightViewGroupLayout);
		widthWeight = a.getFloat(
				R.styleable.weightViewGroupLayout_groupWidthWeight, 0.0f);
		heightWeight = a.getFloat(
				R.styleable.weightViewGroupLayout_groupHeightWeight, 0.0f);
		scaleFitXY = a.getBoolean(
				R.styleable.weightViewGroupLayout_groupScaleFitXY, false);

		a.recycle();
	}
	
	/**
	 * Overwrites sizes in the caller's own params object before handing it to RelativeLayout; a
	 * null params is reported through LogUtil.e and then thrown as NullPointerException.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		if (params == null) {
			LogUtil.e(this, "the params should not be null!!!");
			throw new NullPointerException("the params should not be null!!!");
		}
		
		if (widthWeight > 0) {
			final DisplayMetrics dm = getResources().getDisplayMetrics();
			// The 0.5 added before truncation rounds a positive result to the nearest pixel.
			params.width = (int)(dm.widthPixels * widthWeight + 0.5f);
		}

		if (heightWeight > 0) {
			final DisplayMetrics dm = getResources().getDisplayMetrics();
			params.height = (int)(dm.heightPixels * heightWeight + 0.5f);
		}
		
		// After the first line the width is already the larger side, so the second line copies it
		// to the height, e.g. 400 and MATCH_PARENT (-1) become 400 by 400.
		if (scaleFitXY) {
			params.width = Math.max(params.width, params.height);
			params.height = Math.max(params.width, params.height);
		}
		super.setLayoutParams(params);
	}
	
		/**
		 * Views added without params receive these WRAP_CONTENT params with zero weights, which
		 * onMeasure leaves alone.
		 */
		@Override
		protected LayoutParams generateDefaultLayoutParams() {
			return new WeightRelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		/**
		 * The spec size is used as a base only in EXACTLY mode; with neither side exact, the
		 * children go to RelativeLayout as they are. Computed values stay in the children's
		 * params, so super.onMeasure uses them and later passes recompute them.
		 */
		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			final int widthModel = MeasureSpec.getMode(widthMeasureSpec);
			final int heigthModel = MeasureSpec.getMode(heightMeasureSpec);
			final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			
			
			if (MeasureSpec.EXACTLY == widthModel
					|| MeasureSpec.EXACTLY == heigthModel) {
				final int count = getChildCount();
				for (int i = 0; i < count; i++) {
					final View child = getChildAt(i);
					// Children with plain RelativeLayout params carry no weights and are passed
					// over.
					if (child.getLayoutParams() instanceof LayoutParams) {
						final LayoutParams lp = (LayoutParams) child
								.getLayoutParams();
						if (MeasureSpec.EXACTLY == widthModel && lp.widthWeight > 0) {
							// e.g. an exact width of 800 with widthWeight 0.5 (50 in XML) yields
							// 400 pixels.
							lp.width = (int)(widthSize * lp.widthWeight + 0.5f);
						}
						if (MeasureSpec.EXACTLY == heigthModel
								&& lp.heightWeight > 0) {
							lp.height = (int)(heightSize * lp.heightWeight + 0.5f);
						}
						
						// Squaring uses each child's own flag and skips children whose width and
						// height are both negative constants.
						if (lp.scaleFitXY) {
							if (lp.width > 0 || lp.height > 0) {
								
								lp.width = Math.max(lp.width, lp.height);
								lp.height = Math.max(lp.width, lp.height);
							}
						}
						
						//设置边距
						if (widthModel == MeasureSpec.EXACTLY) {
							// Each margin is a share of the full spec size, independent of the
							// child's own width: 10 in XML on an 800-pixel width gives 80.
							if (lp.marginLeftWeight > 0) {
								lp.leftMargin = (int) (widthSize * lp.marginLeftWeight + 0.5f);
							}
							if (lp.marginRightWeight > 0) {
								lp.rightMargin = (int) (widthSize * lp.marginRightWeight + 0.5f);
							}
						}
						if (heigthModel == MeasureSpec.EXACTLY) {
							if (lp.marginTopWeight > 0) {
								lp.topMargin = (int) (heightSize * lp.marginTopWeight + 0.5f);
							}
							if (lp.marginBottomWeight > 0) {
								lp.bottomMargin = (int) (heightSize * lp.marginBottomWeight + 0.5f);
							}
						}
					}
				}
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		/**
		 * The inflater calls this for every XML child, so the children's weight attributes land in
		 * the nested params.
		 */
		@Override
	    public LayoutParams generateLayoutParams(AttributeSet attrs) {
	        return new WeightRelativeLayout.LayoutParams(getContext(), attrs);
	    }

		/**
		 * RelativeLayout params plus percentage fields for size and margins; zero, the default,
		 * means the field is not applied.
		 */
		public static class LayoutParams extends RelativeLayout.LayoutParams {
			public float widthWeight = 0.0f;
			public float heightWeight = 0.0f;
			public boolean scaleFitXY = false;
			public float marginLeftWeight = 0.0f;
			public float marginRightWeight = 0.0f;
			public float marginTopWeight = 0.0f;
			public float marginBottomWeight = 0.0f;
			
			/**
			 * Leaves all weights at zero; only the XML constructor reads them.
			 */
			public LayoutParams(int width, int height) {
				super(width, height);
			}

			public LayoutParams(Context context, AttributeSet attrs) {
				super(context, attrs);
				init(context, attrs);
			}

			/**
			 * Each positive value is divided by 100 so XML takes percentages, e.g. 40 becomes 0.4;
			 * zero or negative values are kept as read and onMeasure skips them because it acts
			 * only on values above zero.
			 */
			private void init(Context context, AttributeSet attrs) {
				final TypedArray a = context.obtainStyledAttributes(attrs,
						R.styleable.weightViewLayout);
				widthWeight = a.getFloat(R.styleable.weightViewLayout_widthWeight,
						0.0f);
				if (widthWeight > 0) {
					widthWeight /= 100;
				}
				heightWeight = a.getFloat(
						R.styleable.weightViewLayout_heightWeight, 0.0f);
				if (heightWeight > 0) {
					heightWeight /= 100;
				}
				
				scaleFitXY = a.getBoolean(
						R.styleable.weightViewLayout_scaleFitXY, false);
				
				marginLeftWeight = a.getFloat(
						R.styleable.weightViewLayout_marginLeftWeight, 0.0f);
				if (marginLeftWeight > 0) {
					marginLeftWeight /= 100;
				}

				marginRightWeight = a.getFloat(
						R.styleable.weightViewLayout_marginRightWeight, 0.0f);
				if (marginRightWeight > 0) {
					marginRightWeight /= 100;
				}
				marginTopWeight = a.getFloat(
						R.styleable.weightViewLayout_marginTopWeight, 0.0f);
				if (marginTopWeight > 0) {
					marginTopWeight /= 100;
				}
				marginBottomWeight = a.getFloat(
						R.styleable.weightViewLayout_marginBottomWeight, 0.0f);
				if (marginBottomWeight > 0) {
					marginBottomWeight /= 100;
				}
				a.recycle();
			}

		}
	
}
