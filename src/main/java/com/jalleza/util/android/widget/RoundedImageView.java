/*
 * Draws an ImageView clipped to a circle centered in the view, with an optional circular border
 * stroked on top. onLayout sizes the circle and border from the shorter side. draw masks the image
 * through two saved layers, a white circle and an SRC_IN layer, and restores both before the
 * border.
 */
package com.jalleza.util.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalleza.util.android.R;

public class RoundedImageView extends ImageView {
	private PointF center = new PointF();
	private float radius = 0;
	private float borderSize = 0;
	private float borderSizeWeight = 0;
	private int borderColor = 0;

	public RoundedImageView(Context context) {
		// This constructor skips init, yet onLayout still sets the radius, so the image is cropped
		// to a circle with no border.
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		if (null != attrs) {
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerImageView, defStyle, 0);
			radius = a.getDimension(R.styleable.RoundedCornerImageView_roundRadius, 0);
			borderSize = a.getDimension(R.styleable.RoundedCornerImageView_borderWidth, 0);
			borderSizeWeight = a.getFloat(R.styleable.RoundedCornerImageView_borderWidthWeight, 0);
			borderColor = a.getColor(R.styleable.RoundedCornerImageView_borderColor, Color.TRANSPARENT);
			a.recycle();
		}
	}

	@Override
	protected void onLayout(boolean c, int l, int t, int r, int b) {
		super.onLayout(c, l, t, r, b);

		int itemSize = getWidth() > getHeight() ? getHeight() : getWidth();

		if (0 <= radius) {
			// A radius of 0 or more is replaced by half the shorter side, using integer division:
			// a 120×81 view gives 81 / 2 = 40.
			radius = itemSize / 2;
		}
		if (0 <= borderSize) {
			// The border width likewise becomes the weight times the shorter side, e.g. 0.05 × 80
			// = 4; with weight 0 there is no border.
			borderSize = itemSize * borderSizeWeight;
		}
		// Integer halves, so for odd sizes the center sits half a pixel left of or above the true
		// middle.
		center.set(getWidth() / 2, getHeight() / 2);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void draw(Canvas canvas) {
		final Paint p = new Paint();

		if (0 <= radius) {
			{
				p.reset();
				p.setAntiAlias(true);
				p.setColor(Color.WHITE);
				canvas.saveLayer(new RectF(0, 0, getWidth(), getHeight()), p, Canvas.ALL_SAVE_FLAG);
				// The mask layer is an opaque white circle on a clear layer.
				canvas.drawCircle(center.x, center.y, radius, p);
			}
			{
				p.reset();
				p.setAntiAlias(true);
				// On restore, SRC_IN keeps the image layer only where the circle is opaque.
				p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.saveLayer(new RectF(0, 0, getWidth(), getHeight()), p, Canvas.ALL_SAVE_FLAG);
			}
		}

		super.draw(canvas);
		// Both layers are restored before the border, so its stroke is not masked by the circle.
		if (0 <= radius) {
			canvas.restore();
			canvas.restore();
		}

		if (0 < borderSize) {
			p.reset();
			p.setColor(borderColor);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(borderSize);
			// The stroke is centered on the circle's edge, so half its width lies outside the
			// cropped image.
			canvas.drawCircle(center.x, center.y, radius, p);
		}
	}
}
