/*
 * Runs the platform translation and then shifts the view's padding by the target deltas on the
 * sides chosen by the direction flags. The padding changes only on frames at time 1.0 after the
 * first one.
 */
package com.jalleza.tee.android.widget.animation;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.Transformation;

public class TranslateAnimation extends android.view.animation.TranslateAnimation {

	public static final int LEFT = 1;
	public static final int TOP =  1 << 1;
	public static final int RIGHT =  1 << 2;
	public static final int BOTTOM = 1 << 3;
	
	private int direction = 0;
	private boolean finish = false;
	private View showView;
	private float toXDelta;
	private float toYDelta;
	
	public TranslateAnimation(View v, float fromXDelta, float toXDelta,	float fromYDelta, float toYDelta, int direction) {
		super(fromXDelta, toXDelta,	fromYDelta, toYDelta);
		showView = v;
		this.toXDelta = toXDelta;
		this.toYDelta = toYDelta;
		// Masking keeps only the four side flags; for example, LEFT | TOP gives 3.
		this.direction = (direction & 0xf);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if(finish && 1.0f == interpolatedTime) {
			// The Rect only holds the view's current left, top, right and bottom padding, not its
			// bounds.
			Rect r = new Rect(showView.getPaddingLeft(), showView.getPaddingTop(), showView.getPaddingRight(), showView.getPaddingBottom());
			// Compound assignment truncates the float delta to int, so 50.7 adds 50.
			r.left += (direction & LEFT) != 0 ? toXDelta : 0;
			r.right -= (direction & RIGHT) != 0 ? toXDelta : 0;
			r.top += (direction & TOP) != 0 ? toYDelta : 0;
			r.bottom -= (direction & BOTTOM) != 0 ? toYDelta : 0;
			
			showView.setPadding(r.left, r.top, r.right, r.bottom);
		} else if (1.0f == interpolatedTime) {
			finish = true;
		}
	}
}
