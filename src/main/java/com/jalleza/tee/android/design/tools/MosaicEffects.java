/*
 * Mosaic effect with no colour matrix: canExchangeByMatrix reports false and getColorMatrix
 * returns null. Its result comes from the native handleBitMap alone.
 */
package com.jalleza.tee.android.design.tools;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import com.jalleza.tee.android.R;

public class MosaicEffects extends SpecialEffectTools
{
	public native Bitmap handleBitMap(Bitmap mapTo, int width, int height);

	@Override
	protected ColorMatrix getColorMatrix()
	{
		return null;
	}

	@Override
	public boolean canExchangeByMatrix()
	{
		return false;
	}

	@Override
	public int getEffectResId()
	{
		return R.drawable.mosaic_effect_icon;
	}
}
