/*
 * Sketch effect without a colour matrix: getColorMatrix returns null and canExchangeByMatrix
 * returns false. Its output comes from the native handleBitMap only, and its icon is
 * sketch_effect_icon.
 */
package com.jalleza.tee.android.design.tools;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import com.jalleza.tee.android.R;

import java.io.Serializable;

public class SketchEffects extends SpecialEffectTools implements Serializable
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
		return R.drawable.sketch_effect_icon;
	}
}
