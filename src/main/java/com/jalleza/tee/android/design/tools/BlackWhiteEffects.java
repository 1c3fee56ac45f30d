/*
 * Grey-scale effect: its colour matrix sets each of red, green and blue to the average of the
 * three input channels and leaves alpha unchanged, and canExchangeByMatrix reports true. Pixel
 * work can also go through the native handleBitMap.
 */
package com.jalleza.tee.android.design.tools;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import com.jalleza.tee.android.R;

import java.io.Serializable;

public class BlackWhiteEffects extends SpecialEffectTools implements Serializable
{
	public native Bitmap handleBitMap(Bitmap mapTo, int width, int height);

	@Override
	protected ColorMatrix getColorMatrix()
	{
		ColorMatrix colorMatrix = new ColorMatrix();
		// Each of the first three rows adds a third of each channel, so a pixel (90, 30, 0)
		// becomes (40, 40, 40).
		colorMatrix.set(new float[] { 1/3f, 1/3f, 1/3f, 0, 0,
				1/3f, 1/3f, 1/3f, 0, 0,
				1/3f, 1/3f, 1/3f, 0, 0, 0, 0, 0, 1, 0 });
		return colorMatrix;
	}

	@Override
	public boolean canExchangeByMatrix()
	{
		return true;
	}

	@Override
	public int getEffectResId()
	{
		return R.drawable.blackwhite_effect_icon;
	}
}
