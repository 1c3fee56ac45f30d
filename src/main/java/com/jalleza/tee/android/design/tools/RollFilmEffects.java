/*
 * Inverts colours: the matrix maps each of red, green and blue to 255 minus its value and keeps
 * alpha. canExchangeByMatrix reports true, and the class loads the native library on first use.
 */
package com.jalleza.tee.android.design.tools;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import com.jalleza.tee.android.R;

import java.io.Serializable;

public class RollFilmEffects extends SpecialEffectTools implements Serializable
{
	public native Bitmap handleBitMap(Bitmap mapTo, int width, int height);

	@Override
	protected ColorMatrix getColorMatrix()
	{
		ColorMatrix colorMatrix = new ColorMatrix();
		// The matrix starts as identity, so alpha keeps its row. The entries set below are the
		// channel coefficient and offset of each colour row, changed in place: (200, 50, 0)
		// becomes (55, 205, 255).
		float[] array = colorMatrix.getArray();
		array[0] = -1.0f;
		array[4] = 255.0f;
		array[6] = -1.0f;
		array[9] = 255.0f;
		array[12] = -1.0f;
		array[14] = 255.0f;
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
		return R.drawable.rollfilm_effect_icon;
	}

	/**
	 * Loads jalleza_jni_util when the class is initialised, so the native methods can bind.
	 */
	static
	{
		System.loadLibrary("jalleza_jni_util");
	}
}
