/*
 * Sepia effect done two ways. getColorMatrix supplies the 4x5 matrix used through the filter, and
 * handleBitMap applies that same matrix by hand to every pixel, so the filtered preview and the
 * rewritten pixels agree.
 */
package com.jalleza.tee.android.design.tools;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import com.jalleza.tee.android.R;

/**
 * Nostalgia (怀旧): a sepia colour matrix. handleBitMap applies the same matrix to the pixels
 * and returns a new ARGB_8888 bitmap.
 */
public class PastTimeEffects extends SpecialEffectTools
{
	private static final long serialVersionUID = 1L;

	@Override
	public Bitmap handleBitMap(Bitmap mapTo, int width, int height)
	{
		if (mapTo == null)
		{
			return null;
		}
		int w = mapTo.getWidth();
		int h = mapTo.getHeight();
		// One int per pixel, row after row; a stride of w means the rows are packed without gaps.
		int[] pixels = new int[w * h];
		mapTo.getPixels(pixels, 0, w, 0, 0, w, h);
		float[] m = getColorMatrix().getArray();
		for (int i = 0; i < pixels.length; i++)
		{
			int c = pixels[i];
			// Unsigned shift, so alpha comes out as 0 to 255 even when the top bit is set.
			int a = c >>> 24;
			int r = (c >> 16) & 0xff;
			int g = (c >> 8) & 0xff;
			int b = c & 0xff;
			// Row i of the matrix is m[5i] to m[5i+4]: weights for r, g, b and a, plus an offset,
			// as ColorMatrix lays it out.
			int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
			int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
			int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
			// With this matrix na equals a, so transparency is kept.
			int na = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
			pixels[i] = (na << 24) | (nr << 16) | (ng << 8) | nb;
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	private static int clamp(float v)
	{
		// Rounds half up, then clamps: white (255, 255, 255) gives a red of 344.5, clamped to 255,
		// and a blue of 238.9, rounded to 239.
		int i = (int) (v + 0.5f);
		return i < 0 ? 0 : (i > 255 ? 255 : i);
	}

	@Override
	protected ColorMatrix getColorMatrix()
	{
		ColorMatrix colorMatrix = new ColorMatrix();
		// Sepia: warm brown tones, alpha kept, e.g. (100, 100, 100) becomes (135, 120, 94).
		colorMatrix.set(new float[] { 0.393f, 0.769f, 0.189f, 0, 0,
				0.349f, 0.686f, 0.168f, 0, 0,
				0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0 });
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
		return R.drawable.pasttime_effect_icon;
	}
}
