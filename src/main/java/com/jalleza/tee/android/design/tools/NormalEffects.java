/*
 * Identity effect: its matrix changes no colour, and applying it to pixels yields a fresh, mutable
 * copy of the input.
 */
package com.jalleza.tee.android.design.tools;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import com.jalleza.tee.android.R;

/**
 * The original picture (原图): identity matrix, and handleBitMap returns an unchanged copy.
 */
public class NormalEffects extends SpecialEffectTools
{
	private static final long serialVersionUID = 1L;

	@Override
	public Bitmap handleBitMap(Bitmap mapTo, int width, int height)
	{
		if (mapTo == null)
		{
			return null;
		}
		// getConfig can be null for bitmaps whose format has no public Config, so ARGB_8888 is
		// used in that case.
		Bitmap.Config config = mapTo.getConfig() == null ? Bitmap.Config.ARGB_8888 : mapTo.getConfig();
		// A copy, so the caller may change the result without touching mapTo; Bitmap.copy itself
		// returns null when the conversion is not supported.
		return mapTo.copy(config, true);
	}

	@Override
	protected ColorMatrix getColorMatrix()
	{
		return new ColorMatrix();
	}

	@Override
	public boolean canExchangeByMatrix()
	{
		return true;
	}

	@Override
	public int getEffectResId()
	{
		return R.drawable.normal_effect_icon;
	}
}
