/*
 * Bitmap helpers for the shirt design screen. Overlays put a second image at the fixed point (174,
 * 195), either natively or with a Canvas. getResultBitmap cuts a photo to the non-transparent
 * shape of a mask, then stacks the photo, the mask and a text layer and writes the result as a PNG
 * to the icon cache. The matrix and sample-size helpers fit images to views, and getEffectToolList
 * builds the ordered list of effects.
 */
package com.jalleza.tee.android.design.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.jalleza.tee.android.design.tools.BlackWhiteEffects;
import com.jalleza.tee.android.design.tools.ColorExchangeEffects;
import com.jalleza.tee.android.design.tools.DarkerEffects;
import com.jalleza.tee.android.design.tools.MosaicEffects;
import com.jalleza.tee.android.design.tools.NormalEffects;
import com.jalleza.tee.android.design.tools.PastTimeEffects;
import com.jalleza.tee.android.design.tools.RollFilmEffects;
import com.jalleza.tee.android.design.tools.SketchEffects;
import com.jalleza.tee.android.design.tools.SpecialEffectTools;
import com.jalleza.util.android.date.DateUtil;
import com.jalleza.util.android.file.FileUtil;
import com.jalleza.util.android.img.BitmapUtil;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.system.SystemManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BitmapUtils
{
	/**
	 * Loads jalleza_jni_util so the native combineBitmap below can bind.
	 */
	static
	{
		System.loadLibrary("jalleza_jni_util");
	}

	private BitmapUtils()
	{
	}

	public static native Bitmap combineBitmap(Bitmap teeMap, Bitmap filterMap, int srcX, int srcWidth, int dstX, int dstY, int dstWidth, int dstHeight);

	/**
	 * Copies the whole width of filterMap, from x = 0, onto teeMap at (174, 195) at its own size.
	 */
	public static Bitmap combineBitmap(Bitmap teeMap, Bitmap filterMap)
	{
		return combineBitmap(teeMap, filterMap, 0, filterMap.getWidth(), 174, 195, filterMap.getWidth(), filterMap.getHeight());
	}

	/**
	 * 在原图的固定位置处重合新图
	 * 
	 * @param org
	 *            原图
	 * @param another
	 *            新图
	 */
	public static Bitmap combineLastEffect(Bitmap org, Bitmap another)
	{
		// Gives null if either input is null. The copy is mutable ARGB_8888, so the Canvas can
		// draw on it while org stays unchanged.
		Bitmap bmOverlay = null;
		if (org != null && another != null)
		{
			bmOverlay = org.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(bmOverlay);
			canvas.drawBitmap(another, 174, 195, new Paint());
		}
		return bmOverlay;
	}

	/**
	 * The log tag is the simple name of BitmapUtil, not of this class.
	 */
	private static final String TAG = BitmapUtil.class.getSimpleName();

	/**
	 * Returns null when there is no SD card or the PNG could not be written. Otherwise returns the
	 * cache path of a PNG built from the three layers.
	 */
	public static String getResultBitmap(Bitmap small, Bitmap mrg, Bitmap fontPic)
	{
		String newImgPath = "";
		if (!SystemManager.hasSdCard())
		{
			newImgPath = null;
		}
		else
		{
			Matrix matrix = new Matrix();
			// Scales mrg to the size of small. For example, small 300x400 and mrg 600x800 give
			// factors 0.5 and 0.5.
			float f1 = small.getWidth() * 1.0f / mrg.getWidth();
			float f2 = small.getHeight() * 1.0f / mrg.getHeight();
			matrix.postScale(f1, f2);
			mrg = Bitmap.createBitmap(mrg, 0, 0, mrg.getWidth(), mrg.getHeight(), matrix, true);
			int[] pixels = new int[small.getWidth() * small.getHeight()];
			int[] spixels = new int[pixels.length];
			int[] mpixels = new int[pixels.length];
			Arrays.fill(pixels, 0);
			small.getPixels(spixels, 0, small.getWidth(), 0, 0, small.getWidth(), small.getHeight());
			mrg.getPixels(mpixels, 0, mrg.getWidth(), 0, 0, mrg.getWidth(), mrg.getHeight());
			// The pixel arrays hold all the data the loop needs, so the scaled mrg is recycled
			// here before the name is reused.
			mrg.recycle();
			// A mask pass: where a pixel of small is exactly 0 (fully transparent black) the
			// output stays 0; otherwise it takes the photo's pixel. For example, spixels[i] =
			// 0xFF000000 yields mpixels[i].
			for (int i = 0; i < pixels.length; i++)
			{
				if (spixels[i] == 0)
					pixels[i] = spixels[i];
				else
					pixels[i] = mpixels[i];
			}
			mrg = Bitmap.createBitmap(pixels, small.getWidth(), small.getHeight(), Bitmap.Config.ARGB_8888);
			matrix = new Matrix();
			f1 = small.getWidth() * 1.0f / fontPic.getWidth();
			f2 = small.getHeight() * 1.0f / fontPic.getHeight();
			matrix.postScale(f1, f2);
			fontPic = Bitmap.createBitmap(fontPic, 0, 0, fontPic.getWidth(), fontPic.getHeight(), matrix, true);
			// Layers are drawn in order: the masked photo, then small over it, then the text layer
			// scaled to small's size on top.
			Bitmap dest = Bitmap.createBitmap(mrg.getWidth(), mrg.getHeight(), mrg.getConfig());
			Canvas canvas = new Canvas(dest);
			canvas.drawBitmap(mrg, new Matrix(), null);
			canvas.drawBitmap(small, new Matrix(), null);
			canvas.drawBitmap(fontPic, new Matrix(), null);
			try
			{
				// The file name is the current date-time string under the icon cache path.
				newImgPath = FileUtil.ICON_CACHE_PATH + DateUtil.getCurrentDT() + ".png";
				FileOutputStream fos = new FileOutputStream(newImgPath);
				try
				{
					// A failed compress makes the result null, and the finally block still closes
					// the stream.
					if (!dest.compress(Bitmap.CompressFormat.PNG, 100, fos))
					{
						newImgPath = null;
					}
					fos.flush();
				}
				finally
				{
					fos.close();
				}
			}
			catch (FileNotFoundException e)
			{
				// Any failure to open or write the file also yields null and is logged.
				newImgPath = null;
				LogUtil.e(TAG, e.getMessage(), e);
			}
			catch (IOException e)
			{
				newImgPath = null;
				LogUtil.e(TAG, e.getMessage(), e);
			}
			// Frees the masked and scaled intermediates; dest is left as it is.
			mrg.recycle();
			fontPic.recycle();
		}
		return newImgPath;
	}

	/**
	 * With a matrix, photo is drawn through it onto a small-sized bitmap. That bitmap is replaced
	 * by the effect's output when one is returned, then masked.
	 */
	public static String getResultBitmap(Bitmap small, Bitmap photo, SpecialEffectTools effect, Matrix matrix, Bitmap fontPic)
	{
		String path = "";
		if (matrix != null)
		{
			// The photo is drawn through the matrix onto a bitmap of small's size, so later steps
			// see the crop the user placed.
			Bitmap drawn = Bitmap.createBitmap(small.getWidth(), small.getHeight(), photo.getConfig());
			Canvas cv = new Canvas(drawn);
			cv.drawBitmap(photo, matrix, null);
			Bitmap effected = null;
			if (effect != null)
			{
				// When effect is null, or its native call returns null, the effect step is skipped
				// and the drawn bitmap is used as is.
				effected = effect.handleBitMap(drawn, drawn.getWidth(), drawn.getHeight());
			}
			if (effected != null)
			{
				// The replaced bitmap is recycled only when an effect result takes its place.
				drawn.recycle();
				drawn = effected;
			}
			path = getResultBitmap(small, drawn, fontPic);
		}
		else
		{
			// Without a matrix the whole photo is passed on and stretched to small's size inside
			// the three-argument overload.
			path = getResultBitmap(small, photo, fontPic);
		}

		return path;
	}

	/**
	 * Replaces the matrix contents (setScale, not postScale) with a uniform scale that fits the
	 * image inside the view, centred on the spare axis. For example, view 100x200 and image
	 * 400x400: 4 > 2, so the scale is 0.25 and the y shift is (200 - 100) / 2 = 50.
	 */
	public static void calculateMatrix(int viewW, int viewH, float imgW, float imgH, Matrix matrix)
	{
		// 居中
		if (imgW / viewW > imgH / viewH)
		{
			matrix.setScale(viewW / imgW, viewW / imgW); // 图片宽与view宽
			matrix.postTranslate(0, (viewH - imgH * viewW / imgW) / 2);
		}
		else
		{
			matrix.setScale(viewH / imgH, viewH / imgH); // 图片高与view高
			matrix.postTranslate((viewW - viewH * imgW / imgH) / 2, 0);
		}
	}

	/**
	 * Returns the smallest power of two that makes the image fit within the area, or 1 if it
	 * already fits. For example, area 100x100 and image 350x200: 2 gives 175x100, which is still
	 * too wide, and 4 gives 87.5x50, so the result is 4.
	 */
	public static float calculateLoadSize(float area_width, float area_height, float img_width, float img_height)
	{
		float width, height, bitmapRatio;
		bitmapRatio = 1;
		if (img_width > area_width || img_height > area_height)
		{
			width = img_width / bitmapRatio;
			height = img_height / bitmapRatio;
			while (width > area_width || height > area_height)
			{
				bitmapRatio *= 2;
				width = img_width / bitmapRatio;
				height = img_height / bitmapRatio;
			}
		}
		return bitmapRatio;
	}

	/**
	 * Builds a non-uniform scale from the source size to the destination size; 200x100 to 100x100
	 * gives (0.5, 1).
	 */
	public static Matrix loadDiffMartix(float srcW, float srcH, float dstW, float dstH)
	{
		Matrix matrix2 = new Matrix();
		matrix2.reset();
		matrix2.postScale(dstW / srcW, dstH / srcH);// 长和宽放大缩小的比例
		return matrix2;
	}

	/**
	 * Builds new instances on each call. The list order fixes each effect's index, with
	 * NormalEffects at 0.
	 */
	public static List<SpecialEffectTools> getEffectToolList()
	{
		List<SpecialEffectTools> list = new ArrayList<SpecialEffectTools>();
		list.add(new NormalEffects()); // 原图
		list.add(new BlackWhiteEffects()); // 黑白
		list.add(new PastTimeEffects()); // 怀旧
		list.add(new RollFilmEffects()); // 反色
		list.add(new SketchEffects());
		list.add(new ColorExchangeEffects()); // 色彩交换
		list.add(new DarkerEffects()); // 暗色
		list.add(new MosaicEffects()); // 马赛克
		return list;
	}
}
