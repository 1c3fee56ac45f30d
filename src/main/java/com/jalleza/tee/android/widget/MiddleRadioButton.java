/*
 * RadioButton that, after its normal drawing, paints an extra drawable on top, centred
 * horizontally and placed vertically according to the view's gravity.
 */
package com.jalleza.tee.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

public class MiddleRadioButton extends RadioButton {

	/**
	 * Null until set, in which case onDraw adds nothing.
	 */
	private Drawable mButtonDrawable;

	public MiddleRadioButton(Context context) {
		super(context);
	}

	public MiddleRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MiddleRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMiddleButtonDrawable(Drawable d) {
		// Nothing here calls invalidate, so the new drawable appears at the next redraw.
		this.mButtonDrawable = d;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		final Drawable buttonDrawable = this.mButtonDrawable;

		if (buttonDrawable != null) {
			final int verticalGravity = getGravity()
					& Gravity.VERTICAL_GRAVITY_MASK;
			final int height = buttonDrawable.getIntrinsicHeight();
			final int width = buttonDrawable.getIntrinsicWidth(); 
			// Centres by intrinsic width, so a 100 px wide view and a 40 px drawable give x = 30.
			int x = (getWidth() - width) / 2;
			int y = 0;
			// BOTTOM aligns to the bottom edge and CENTER_VERTICAL centres, so height 80 with a 24
			// px drawable gives 56 or 28. Any other gravity keeps y at 0, the top.
			switch (verticalGravity) {
			case Gravity.BOTTOM:
				y = getHeight() - height;
				break;
			case Gravity.CENTER_VERTICAL:
				y = (getHeight() - height) / 2;
				break;
			}

			buttonDrawable.setBounds(x, y, x + width, y + height);
			buttonDrawable.draw(canvas);
		}
	}
}
