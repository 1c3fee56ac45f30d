/*
 * libjalleza_jni_util: the native side of the design room's photo effects
 * (the handleBitMap of design/tools/...Effects) and of BitmapUtils.combineBitmap.
 *
 * The android.graphics.Bitmap is reached only through its Java methods (getWidth, getHeight,
 * getPixels, setPixels, createBitmap), so the library needs no Android native headers and also
 * runs under Robolectric. Pixels are the non-premultiplied 0xAARRGGBB ints of getPixels.
 * Every function returns a NEW mutable ARGB_8888 bitmap and leaves its arguments untouched.
 * Nothing (classes, method ids) is cached between calls: under Robolectric each sandbox has its
 * own class loader and so its own Bitmap class.
 */
#include <jni.h>
#include <limits.h>
#include <stdlib.h>
#include <string.h>

#define A(c) (((unsigned int) (c) >> 24) & 0xff)
#define R(c) (((unsigned int) (c) >> 16) & 0xff)
#define G(c) (((unsigned int) (c) >> 8) & 0xff)
#define B(c) ((unsigned int) (c) & 0xff)
#define ARGB(a, r, g, b) ((jint) (((unsigned int) (a) << 24) | ((unsigned int) (r) << 16) \
		| ((unsigned int) (g) << 8) | (unsigned int) (b)))

static void throw_oom(JNIEnv *env)
{
	jclass cls = (*env)->FindClass(env, "java/lang/OutOfMemoryError");
	if (cls != NULL)
	{
		(*env)->ThrowNew(env, cls, "jalleza_jni_util: no memory for the pixels");
	}
}

static jint *alloc_pixels(JNIEnv *env, jint w, jint h)
{
	jint *px;
	if (w <= 0 || h <= 0 || (long long) w * h > INT_MAX)
	{
		return NULL;
	}
	px = (jint *) malloc(sizeof(jint) * (size_t) w * (size_t) h);
	if (px == NULL)
	{
		throw_oom(env);
	}
	return px;
}

/* Width and height of a bitmap through getWidth()/getHeight(); 0 on a pending exception. */
static int bitmap_size(JNIEnv *env, jobject bmp, jint *w, jint *h)
{
	jclass cls = (*env)->GetObjectClass(env, bmp);
	jmethodID getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
	jmethodID getHeight = getWidth == NULL ? NULL : (*env)->GetMethodID(env, cls, "getHeight", "()I");
	(*env)->DeleteLocalRef(env, cls);
	if (getHeight == NULL)
	{
		return 0;
	}
	*w = (*env)->CallIntMethod(env, bmp, getWidth);
	if ((*env)->ExceptionCheck(env))
	{
		return 0;
	}
	*h = (*env)->CallIntMethod(env, bmp, getHeight);
	return !(*env)->ExceptionCheck(env);
}

/*
 * The pixels of the rectangle (x, y, w, h), which must lie inside the bitmap, through
 * getPixels(int[], offset, stride, x, y, width, height). Returns a malloc'd buffer (row stride w)
 * or NULL with a pending exception.
 */
static jint *read_pixels(JNIEnv *env, jobject bmp, jint x, jint y, jint w, jint h)
{
	jclass cls;
	jmethodID getPixels;
	jintArray arr;
	jint *px = alloc_pixels(env, w, h);
	if (px == NULL)
	{
		return NULL;
	}
	cls = (*env)->GetObjectClass(env, bmp);
	getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
	(*env)->DeleteLocalRef(env, cls);
	if (getPixels == NULL)
	{
		free(px);
		return NULL;
	}
	arr = (*env)->NewIntArray(env, w * h);
	if (arr == NULL)
	{
		free(px);
		return NULL;
	}
	(*env)->CallVoidMethod(env, bmp, getPixels, arr, 0, w, x, y, w, h);
	if ((*env)->ExceptionCheck(env))
	{
		(*env)->DeleteLocalRef(env, arr);
		free(px);
		return NULL;
	}
	(*env)->GetIntArrayRegion(env, arr, 0, w * h, px);
	(*env)->DeleteLocalRef(env, arr);
	if ((*env)->ExceptionCheck(env))
	{
		free(px);
		return NULL;
	}
	return px;
}

/* Bitmap.Config.ARGB_8888, or NULL with a pending exception. */
static jobject config_argb_8888(JNIEnv *env, jclass bitmapCls)
{
	jfieldID fid;
	jobject cfg;
	jclass cfgCls = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
	if (cfgCls == NULL)
	{
		/* Not reachable from this library's loader: ask the loader of the Bitmap class. */
		jclass classCls;
		jmethodID getClassLoader, loadClass;
		jobject loader;
		jclass loaderCls;
		jstring name;
		(*env)->ExceptionClear(env);
		classCls = (*env)->FindClass(env, "java/lang/Class");
		if (classCls == NULL)
		{
			return NULL;
		}
		getClassLoader = (*env)->GetMethodID(env, classCls, "getClassLoader", "()Ljava/lang/ClassLoader;");
		if (getClassLoader == NULL)
		{
			return NULL;
		}
		loader = (*env)->CallObjectMethod(env, bitmapCls, getClassLoader);
		if ((*env)->ExceptionCheck(env) || loader == NULL)
		{
			return NULL;
		}
		loaderCls = (*env)->GetObjectClass(env, loader);
		loadClass = (*env)->GetMethodID(env, loaderCls, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;");
		if (loadClass == NULL)
		{
			return NULL;
		}
		name = (*env)->NewStringUTF(env, "android.graphics.Bitmap$Config");
		if (name == NULL)
		{
			return NULL;
		}
		cfgCls = (jclass) (*env)->CallObjectMethod(env, loader, loadClass, name);
		if ((*env)->ExceptionCheck(env) || cfgCls == NULL)
		{
			return NULL;
		}
	}
	fid = (*env)->GetStaticFieldID(env, cfgCls, "ARGB_8888", "Landroid/graphics/Bitmap$Config;");
	if (fid == NULL)
	{
		return NULL;
	}
	cfg = (*env)->GetStaticObjectField(env, cfgCls, fid);
	(*env)->DeleteLocalRef(env, cfgCls);
	return cfg;
}

/*
 * A new mutable ARGB_8888 bitmap of w x h holding px (row stride w), made with
 * Bitmap.createBitmap(int, int, Config) and setPixels. like is any Bitmap (for its class).
 * Returns NULL with a pending exception on failure.
 */
static jobject new_bitmap(JNIEnv *env, jobject like, jint w, jint h, const jint *px)
{
	jclass cls = (*env)->GetObjectClass(env, like);
	jmethodID createBitmap, setPixels;
	jobject cfg, out;
	jintArray arr;
	createBitmap = (*env)->GetStaticMethodID(env, cls, "createBitmap",
			"(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
	if (createBitmap == NULL)
	{
		return NULL;
	}
	setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
	if (setPixels == NULL)
	{
		return NULL;
	}
	cfg = config_argb_8888(env, cls);
	if (cfg == NULL)
	{
		return NULL;
	}
	out = (*env)->CallStaticObjectMethod(env, cls, createBitmap, w, h, cfg);
	if ((*env)->ExceptionCheck(env) || out == NULL)
	{
		return NULL;
	}
	arr = (*env)->NewIntArray(env, w * h);
	if (arr == NULL)
	{
		return NULL;
	}
	(*env)->SetIntArrayRegion(env, arr, 0, w * h, px);
	(*env)->CallVoidMethod(env, out, setPixels, arr, 0, w, 0, 0, w, h);
	(*env)->DeleteLocalRef(env, arr);
	if ((*env)->ExceptionCheck(env))
	{
		return NULL;
	}
	return out;
}

typedef void (*effect_fn)(JNIEnv *env, jint *px, jint w, jint h);

/*
 * Common frame of every handleBitMap: reads mapTo's pixels (width x height, clamped to the
 * bitmap; the callers always pass its own size), runs the effect on a private copy and returns
 * it as a new bitmap. A null mapTo gives null.
 */
static jobject run_effect(JNIEnv *env, jobject mapTo, jint width, jint height, effect_fn fn)
{
	jint bw, bh, w, h;
	jint *px;
	jobject out;
	if (mapTo == NULL)
	{
		return NULL;
	}
	if (!bitmap_size(env, mapTo, &bw, &bh))
	{
		return NULL;
	}
	w = (width > 0 && width < bw) ? width : bw;
	h = (height > 0 && height < bh) ? height : bh;
	if (w <= 0 || h <= 0)
	{
		return NULL;
	}
	px = read_pixels(env, mapTo, 0, 0, w, h);
	if (px == NULL)
	{
		return NULL;
	}
	fn(env, px, w, h);
	if ((*env)->ExceptionCheck(env))
	{
		free(px);
		return NULL;
	}
	out = new_bitmap(env, mapTo, w, h, px);
	free(px);
	return out;
}

/* ---------------------------------------------------------------- the effects */

/* 黑白: every channel becomes the average of R, G and B (as BlackWhiteEffects' matrix). */
static void effect_black_white(JNIEnv *env, jint *px, jint w, jint h)
{
	long i, n = (long) w * h;
	(void) env;
	for (i = 0; i < n; i++)
	{
		jint c = px[i];
		unsigned int v = (R(c) + G(c) + B(c) + 1) / 3;
		px[i] = ARGB(A(c), v, v, v);
	}
}

/* 反色: negative, out = 255 - in per colour channel (as RollFilmEffects' matrix). */
static void effect_roll_film(JNIEnv *env, jint *px, jint w, jint h)
{
	long i, n = (long) w * h;
	(void) env;
	for (i = 0; i < n; i++)
	{
		jint c = px[i];
		px[i] = ARGB(A(c), 255 - R(c), 255 - G(c), 255 - B(c));
	}
}

/* 色彩交换: red and blue change places, e.g. (200, 100, 50) becomes (50, 100, 200). */
static void effect_color_exchange(JNIEnv *env, jint *px, jint w, jint h)
{
	long i, n = (long) w * h;
	(void) env;
	for (i = 0; i < n; i++)
	{
		jint c = px[i];
		px[i] = ARGB(A(c), B(c), G(c), R(c));
	}
}

/*
 * 暗色: each channel is squared on the 0..255 scale (out = in * in / 255), which darkens the
 * mid tones most, e.g. 128 becomes 64, while black and white stay.
 */
static void effect_darker(JNIEnv *env, jint *px, jint w, jint h)
{
	long i, n = (long) w * h;
	(void) env;
	for (i = 0; i < n; i++)
	{
		jint c = px[i];
		unsigned int r = R(c), g = G(c), b = B(c);
		px[i] = ARGB(A(c), (r * r + 127) / 255, (g * g + 127) / 255, (b * b + 127) / 255);
	}
}

/*
 * 马赛克: square blocks (side = the longer edge / 40, at least 4 px) filled with their average
 * colour; colours are weighted by alpha so transparent pixels do not darken a block.
 */
static void effect_mosaic(JNIEnv *env, jint *px, jint w, jint h)
{
	jint side = (w > h ? w : h) / 40;
	jint bx, by, x, y;
	(void) env;
	if (side < 4)
	{
		side = 4;
	}
	for (by = 0; by < h; by += side)
	{
		jint ey = by + side < h ? by + side : h;
		for (bx = 0; bx < w; bx += side)
		{
			jint ex = bx + side < w ? bx + side : w;
			unsigned long long sa = 0, sr = 0, sg = 0, sb = 0, wr = 0, wg = 0, wb = 0;
			unsigned long long count = (unsigned long long) (ex - bx) * (unsigned long long) (ey - by);
			unsigned int a, r, g, b;
			jint c;
			for (y = by; y < ey; y++)
			{
				for (x = bx; x < ex; x++)
				{
					unsigned int ca;
					c = px[(long) y * w + x];
					ca = A(c);
					sa += ca;
					sr += R(c);
					sg += G(c);
					sb += B(c);
					wr += (unsigned long long) R(c) * ca;
					wg += (unsigned long long) G(c) * ca;
					wb += (unsigned long long) B(c) * ca;
				}
			}
			a = (unsigned int) ((sa + count / 2) / count);
			if (sa > 0)
			{
				r = (unsigned int) ((wr + sa / 2) / sa);
				g = (unsigned int) ((wg + sa / 2) / sa);
				b = (unsigned int) ((wb + sa / 2) / sa);
			}
			else
			{
				r = (unsigned int) ((sr + count / 2) / count);
				g = (unsigned int) ((sg + count / 2) / count);
				b = (unsigned int) ((sb + count / 2) / count);
			}
			c = ARGB(a, r, g, b);
			for (y = by; y < ey; y++)
			{
				for (x = bx; x < ex; x++)
				{
					px[(long) y * w + x] = c;
				}
			}
		}
	}
}

/* One box-blur pass of radius r along rows (dx = 1) or columns, edges clamped. */
static void box_blur(const unsigned char *src, unsigned char *dst, jint w, jint h, jint r, int horizontal)
{
	jint lines = horizontal ? h : w;
	jint len = horizontal ? w : h;
	long step = horizontal ? 1 : w;
	jint line, i, k;
	unsigned int div = (unsigned int) (2 * r + 1);
	for (line = 0; line < lines; line++)
	{
		const unsigned char *s = horizontal ? src + (long) line * w : src + line;
		unsigned char *d = horizontal ? dst + (long) line * w : dst + line;
		unsigned int sum = 0;
		for (k = -r; k <= r; k++)
		{
			jint j = k < 0 ? 0 : (k >= len ? len - 1 : k);
			sum += s[j * step];
		}
		for (i = 0; i < len; i++)
		{
			jint out = i - r;
			jint in = i + r + 1;
			d[i * step] = (unsigned char) ((sum + div / 2) / div);
			out = out < 0 ? 0 : out;
			in = in >= len ? len - 1 : in;
			sum += s[in * step];
			sum -= s[out * step];
		}
	}
}

/*
 * 素描 (pencil sketch): grey = luminance; the negative of the grey is blurred (two box blurs
 * each way, radius = the longer edge / 100, at least 2) and colour-dodged onto the grey:
 * out = grey * 255 / (255 - blurredNegative). Flat areas turn white and edges stay as dark
 * pencil lines. Alpha is kept.
 */
static void effect_sketch(JNIEnv *env, jint *px, jint w, jint h)
{
	long i, n = (long) w * h;
	jint r = (w > h ? w : h) / 100;
	unsigned char *grey, *a, *b;
	if (r < 2)
	{
		r = 2;
	}
	grey = (unsigned char *) malloc((size_t) n);
	a = (unsigned char *) calloc((size_t) n, 1);
	b = (unsigned char *) malloc((size_t) n);
	if (grey == NULL || a == NULL || b == NULL)
	{
		free(grey);
		free(a);
		free(b);
		throw_oom(env);
		return;
	}
	for (i = 0; i < n; i++)
	{
		jint c = px[i];
		grey[i] = (unsigned char) ((R(c) * 299 + G(c) * 587 + B(c) * 114 + 500) / 1000);
		a[i] = (unsigned char) (255 - grey[i]);
	}
	box_blur(a, b, w, h, r, 1);
	box_blur(b, a, w, h, r, 0);
	box_blur(a, b, w, h, r, 1);
	box_blur(b, a, w, h, r, 0);
	for (i = 0; i < n; i++)
	{
		unsigned int g = grey[i];
		unsigned int inv = a[i];
		unsigned int v;
		if (inv >= 255)
		{
			v = 255;
		}
		else
		{
			v = g * 255 / (255 - inv);
			if (v > 255)
			{
				v = 255;
			}
		}
		px[i] = ARGB(A(px[i]), v, v, v);
	}
	free(grey);
	free(a);
	free(b);
}

/* ---------------------------------------------------------------- JNI entry points */

JNIEXPORT jobject JNICALL Java_com_jalleza_tee_android_design_tools_BlackWhiteEffects_handleBitMap
	(JNIEnv *env, jobject self, jobject mapTo, jint width, jint height)
{
	(void) self;
	return run_effect(env, mapTo, width, height, effect_black_white);
}

JNIEXPORT jobject JNICALL Java_com_jalleza_tee_android_design_tools_RollFilmEffects_handleBitMap
	(JNIEnv *env, jobject self, jobject mapTo, jint width, jint height)
{
	(void) self;
	return run_effect(env, mapTo, width, height, effect_roll_film);
}

JNIEXPORT jobject JNICALL Java_com_jalleza_tee_android_design_tools_ColorExchangeEffects_handleBitMap
	(JNIEnv *env, jobject self, jobject mapTo, jint width, jint height)
{
	(void) self;
	return run_effect(env, mapTo, width, height, effect_color_exchange);
}

JNIEXPORT jobject JNICALL Java_com_jalleza_tee_android_design_tools_DarkerEffects_handleBitMap
	(JNIEnv *env, jobject self, jobject mapTo, jint width, jint height)
{
	(void) self;
	return run_effect(env, mapTo, width, height, effect_darker);
}

JNIEXPORT jobject JNICALL Java_com_jalleza_tee_android_design_tools_MosaicEffects_handleBitMap
	(JNIEnv *env, jobject self, jobject mapTo, jint width, jint height)
{
	(void) self;
	return run_effect(env, mapTo, width, height, effect_mosaic);
}

JNIEXPORT jobject JNICALL Java_com_jalleza_tee_android_design_tools_SketchEffects_handleBitMap
	(JNIEnv *env, jobject self, jobject mapTo, jint width, jint height)
{
	(void) self;
	return run_effect(env, mapTo, width, height, effect_sketch);
}

/*
 * The design room's filter layer (shown over the photo): a dstWidth x dstHeight bitmap whose
 * pixel (x, y) is the filter pixel (srcX + x, y) where that pixel is not 0 (inside the print
 * shape, as getResultBitmap masks), else the tee pixel (dstX + x, dstY + y), so the tee hides
 * the photo outside the shape. Filter columns from srcWidth on and pixels outside either bitmap
 * count as 0. BitmapUtils calls it as (tee, filter, 0, filterW, 174, 195, filterW, filterH).
 * A null teeMap leaves the filter pixels alone; a null filterMap gives null.
 */
JNIEXPORT jobject JNICALL Java_com_jalleza_tee_android_design_utils_BitmapUtils_combineBitmap
	(JNIEnv *env, jclass cls, jobject teeMap, jobject filterMap, jint srcX, jint srcWidth,
	jint dstX, jint dstY, jint dstWidth, jint dstHeight)
{
	jint fw, fh, tw = 0, th = 0, w, h, x, y;
	jint fx0, fx1, fy1, tx0, ty0, tx1, ty1;
	jint *filter = NULL, *tee = NULL, *out;
	jobject result;
	(void) cls;
	if (filterMap == NULL)
	{
		return NULL;
	}
	if (!bitmap_size(env, filterMap, &fw, &fh))
	{
		return NULL;
	}
	w = dstWidth > 0 ? dstWidth : fw;
	h = dstHeight > 0 ? dstHeight : fh;
	if (w <= 0 || h <= 0)
	{
		return NULL;
	}
	out = alloc_pixels(env, w, h);
	if (out == NULL)
	{
		return NULL;
	}
	memset(out, 0, sizeof(jint) * (size_t) w * (size_t) h);

	/* Tee part: the rectangle (dstX, dstY, w, h) cut to the tee. */
	if (teeMap != NULL)
	{
		if (!bitmap_size(env, teeMap, &tw, &th))
		{
			free(out);
			return NULL;
		}
		tx0 = dstX > 0 ? dstX : 0;
		ty0 = dstY > 0 ? dstY : 0;
		tx1 = (long long) dstX + w < tw ? dstX + w : tw;
		ty1 = (long long) dstY + h < th ? dstY + h : th;
		if (tx1 > tx0 && ty1 > ty0)
		{
			tee = read_pixels(env, teeMap, tx0, ty0, tx1 - tx0, ty1 - ty0);
			if (tee == NULL)
			{
				free(out);
				return NULL;
			}
			for (y = ty0; y < ty1; y++)
			{
				for (x = tx0; x < tx1; x++)
				{
					out[(long) (y - dstY) * w + (x - dstX)] = tee[(long) (y - ty0) * (tx1 - tx0) + (x - tx0)];
				}
			}
			free(tee);
		}
	}

	/* Filter part: columns srcX .. srcX + min(srcWidth, w) - 1, rows 0 .. min(fh, h) - 1. */
	fx0 = srcX > 0 ? srcX : 0;
	fx1 = srcWidth < w ? srcWidth : w;
	fx1 = (long long) srcX + fx1 < fw ? srcX + fx1 : fw;
	fy1 = fh < h ? fh : h;
	if (fx1 > fx0 && fy1 > 0)
	{
		filter = read_pixels(env, filterMap, fx0, 0, fx1 - fx0, fy1);
		if (filter == NULL)
		{
			free(out);
			return NULL;
		}
		for (y = 0; y < fy1; y++)
		{
			for (x = fx0; x < fx1; x++)
			{
				jint p = filter[(long) y * (fx1 - fx0) + (x - fx0)];
				if (p != 0)
				{
					out[(long) y * w + (x - srcX)] = p;
				}
			}
		}
		free(filter);
	}

	result = new_bitmap(env, filterMap, w, h, out);
	free(out);
	return result;
}
