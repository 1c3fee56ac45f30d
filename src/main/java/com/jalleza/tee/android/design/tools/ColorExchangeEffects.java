/*
 * Effect with no colour matrix: getColorMatrix returns null and canExchangeByMatrix returns false,
 * so its pixels are changed only by the native handleBitMap. Its icon is
 * colorexchange_effect_icon.
 */
package com.jalleza.tee.android.design.tools;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import com.jalleza.tee.android.R;

public class ColorExchangeEffects extends SpecialEffectTools
{
	@Override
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
		return R.drawable.colorexchange_effect_icon;
	}
}
