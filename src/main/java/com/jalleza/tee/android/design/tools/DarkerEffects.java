/*
 * Darkening effect with no colour matrix: getColorMatrix returns null and canExchangeByMatrix
 * reports false. Its pixel work comes from the native handleBitMap, and its icon is
 * darker_effect_icon.
 */
package com.jalleza.tee.android.design.tools;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import com.jalleza.tee.android.R;

public class DarkerEffects extends SpecialEffectTools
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
		return R.drawable.darker_effect_icon;
	}
}
