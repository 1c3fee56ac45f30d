/*
 * Common contract for picture effects. Each tool says whether it can be expressed as a colour
 * matrix, supplies that matrix when it can, rewrites pixels in handleBitMap, and names an icon.
 * getFilter turns the matrix into a ColorFilter, and getNormalFilter gives the identity filter.
 */
package com.jalleza.tee.android.design.tools;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import java.io.Serializable;

/**
 * Base of the design room's photo effects. A matrix-based tool (canExchangeByMatrix true) is
 * previewed through getFilter; the others rewrite the pixels in handleBitMap. Serializable
 * because the current tool is kept in the saved Bundle.
 */
public abstract class SpecialEffectTools implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Returns a new bitmap with the effect (width and height are mapTo's own size), or null to
	 * leave mapTo as it is. mapTo itself is never changed nor returned.
	 */
	public abstract Bitmap handleBitMap(Bitmap mapTo, int width, int height);

	/**
	 * The effect as a colour matrix, or null when it can only be done on the pixels.
	 */
	protected abstract ColorMatrix getColorMatrix();

	/**
	 * When true, getColorMatrix must return a non-null matrix, because getFilter passes it
	 * straight into ColorMatrixColorFilter.
	 */
	public abstract boolean canExchangeByMatrix();

	/**
	 * Drawable shown for this effect in the effect strip.
	 */
	public abstract int getEffectResId();

	/**
	 * Only for tools whose canExchangeByMatrix is true.
	 */
	public ColorFilter getFilter()
	{
		// Built anew from getColorMatrix on each call, so the filter reflects the tool's matrix at
		// that moment.
		return new ColorMatrixColorFilter(getColorMatrix());
	}

	/**
	 * An identity filter, clearing any effect previewed through getFilter.
	 */
	public static ColorFilter getNormalFilter()
	{
		// A fresh ColorMatrix is the identity: every (r, g, b, a) maps to itself.
		return new ColorMatrixColorFilter(new ColorMatrix());
	}
}
