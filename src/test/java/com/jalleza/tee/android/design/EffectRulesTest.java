/*
 * Tests the image tools directly, without the activity. Each effect class turns a small generated
 * bitmap into a new one, and its pixels are compared with values worked out by hand.
 * BitmapUtils.combineBitmap overlays a theme on a tee, and BitmapUtils.getResultBitmap writes the
 * full composite into the icon cache and returns its path. The helpers of and apply build input
 * bitmaps from cycling colour lists and check that an effect returns a new bitmap of the same
 * size.
 */
package com.jalleza.tee.android.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;

import com.jalleza.tee.android.design.tools.BlackWhiteEffects;
import com.jalleza.tee.android.design.tools.ColorExchangeEffects;
import com.jalleza.tee.android.design.tools.DarkerEffects;
import com.jalleza.tee.android.design.tools.MosaicEffects;
import com.jalleza.tee.android.design.tools.PastTimeEffects;
import com.jalleza.tee.android.design.tools.RollFilmEffects;
import com.jalleza.tee.android.design.tools.SketchEffects;
import com.jalleza.tee.android.design.tools.SpecialEffectTools;
import com.jalleza.tee.android.design.utils.BitmapUtils;
import com.jalleza.util.android.file.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The effects' pixels through the app's JNI library, the theme layer and the saved composite. */
@RunWith(RobolectricTestRunner.class)
public class EffectRulesTest {

    /**
     * Fills w x h pixels row by row, cycling through the colours: pixel i gets argb[i %
     * argb.length]. So of(2, 2, a, b, c, d) puts a and b on the top row and c and d below, and an
     * even width with two colours gives vertical stripes. An empty colour list throws
     * ArithmeticException.
     */
    static Bitmap of(int w, int h, int... argb) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < w * h; i++) {
            b.setPixel(i % w, i / w, argb[i % argb.length]);
        }
        return b;
    }

    /**
     * Runs an effect on the whole bitmap and checks that the result is a different object of the
     * same size, so callers can also check that the input stayed unchanged.
     */
    static Bitmap apply(SpecialEffectTools tool, Bitmap in) {
        Bitmap out = tool.handleBitMap(in, in.getWidth(), in.getHeight());
        assertNotSame(in, out);
        assertEquals(in.getWidth(), out.getWidth());
        assertEquals(in.getHeight(), out.getHeight());
        return out;
    }

    @Test
    public void nativeEffectsComputeTheirPixelsIntoANewBitmap() {
        int[] colours = {0xFFC86432, 0xFF000000, 0xFFFFFFFF, 0xFF0A141E};
        Bitmap in = of(2, 2, colours);
        // Worked for 0xFFC86432 (200, 100, 50): the average 350 / 3 = 116.7 rounds to 0x75; 255 -
        // c gives 55, 155 and 205; 200 * 200 / 255 = 156.9 rounds to 0x9D.
        int[][] want = {
                {0xFF757575, 0xFF000000, 0xFFFFFFFF, 0xFF141414},   // black and white: channel average
                {0xFF379BCD, 0xFFFFFFFF, 0xFF000000, 0xFFF5EBE1},   // roll film: 255 - c
                {0xFF3264C8, 0xFF000000, 0xFFFFFFFF, 0xFF1E140A},   // colour exchange: red <-> blue
                {0xFF9D270A, 0xFF000000, 0xFFFFFFFF, 0xFF000204}};  // darker: c * c / 255
        SpecialEffectTools[] tools = {new BlackWhiteEffects(), new RollFilmEffects(), new ColorExchangeEffects(),
                new DarkerEffects()};
        for (int t = 0; t < tools.length; t++) {
            Bitmap out = apply(tools[t], in);
            for (int i = 0; i < 4; i++) {
                assertEquals(tools[t] + " " + i, Integer.toHexString(want[t][i]), Integer.toHexString(out.getPixel(i % 2, i / 2)));
                // The input bitmap must be left as it was.
                assertEquals(colours[i], in.getPixel(i % 2, i / 2));
            }
        }
    }

    @Test
    public void matrixEffectsSaveWhatTheirPreviewShows() {
        Bitmap in = of(3, 1, 0xFFC86432, 0xFF1E88E5, 0xFF808080);
        // For effects that can also be expressed as a colour matrix, the preview drawn through the
        // tool's ColorFilter and the pixels saved by handleBitMap must agree as near accepts.
        for (SpecialEffectTools tool : new SpecialEffectTools[] {new BlackWhiteEffects(), new RollFilmEffects(),
                new PastTimeEffects()}) {
            assertTrue(tool.canExchangeByMatrix());
            Bitmap preview = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
            Paint p = new Paint();
            p.setColorFilter(tool.getFilter());
            new Canvas(preview).drawBitmap(in, 0, 0, p);
            Bitmap saved = apply(tool, in);
            for (int x = 0; x < 3; x++) {
                DesignFlow.near(preview.getPixel(x, 0), saved.getPixel(x, 0));
            }
        }
    }

    @Test
    public void mosaicFillsBlocksWithTheirAverageAndSketchDrawsEdgesOnWhite() {
        // 80 x 40: 1 px columns of black and white; blocks of 4 px (80 / 40 = 2, at least 4)
        Bitmap stripes = apply(new MosaicEffects(), of(80, 40, 0xFF000000, 0xFFFFFFFF));
        // Every block averages two black and two white columns, so all blocks come out the same
        // grey. The block at (8..11, 12..15) is compared with the one at the origin.
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                assertEquals(stripes.getPixel(0, 0), stripes.getPixel(x + 8, y + 12));
            }
        }
        DesignFlow.near(0xFF808080, stripes.getPixel(0, 0));

        // left half grey 100, right half white: flat areas turn white, the edge stays a dark line
        int[] half = new int[100];
        for (int x = 0; x < 100; x++) {
            half[x] = x < 50 ? 0xFF646464 : 0xFFFFFFFF;
        }
        Bitmap sketch = apply(new SketchEffects(), of(100, 20, half));
        assertEquals(0xFFFFFFFF, sketch.getPixel(10, 10));
        assertEquals(0xFFFFFFFF, sketch.getPixel(90, 10));
        // The blue channel at the boundary column is below 200, a dark line between two white
        // areas.
        assertTrue(Integer.toHexString(sketch.getPixel(49, 10)), (sketch.getPixel(49, 10) & 0xFF) < 200);
    }

    @Test
    public void themeLayerShowsTheThemeInsideItsShapeAndTheTeeOutside() {
        // A single green pixel at tee (184, 215), which the layer must show at (10, 20) because of
        // the tee's offset.
        Bitmap tee = of(665, 857, 0xFFD32F2F);
        tee.setPixel(174 + 10, 195 + 20, 0xFF00FF00);
        Bitmap theme = of(317, 558, 0);
        for (int y = 50; y < 100; y++) {
            for (int x = 50; x < 100; x++) {
                theme.setPixel(x, y, x == 50 ? 0xFF3050B0 : 0x01FFFFFF);   // a rim, then the see-through inside
            }
        }
        // The layer takes the theme's size. Where the theme is fully transparent the tee shows
        // through, and every other theme pixel, even the almost transparent 0x01FFFFFF, is kept
        // exactly.
        Bitmap layer = BitmapUtils.combineBitmap(tee, theme);
        assertEquals(317, layer.getWidth());
        assertEquals(558, layer.getHeight());
        assertEquals(0xFF00FF00, layer.getPixel(10, 20));      // the tee at (174 + x, 195 + y)
        assertEquals(0xFFD32F2F, layer.getPixel(0, 0));
        assertEquals(0xFF3050B0, layer.getPixel(50, 60));
        assertEquals(0x01FFFFFF, layer.getPixel(70, 70));
        // The theme input is left unmodified.
        assertEquals(0, theme.getPixel(10, 20));
    }

    @Test
    public void savedCompositeKeepsThePhotoInsideTheThemeWithTheEffectAndTheTextOnTop() {
        // Marks external storage as mounted before the save.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap theme = of(20, 30, 0);
        for (int y = 5; y < 25; y++) {
            for (int x = 5; x < 15; x++) {
                theme.setPixel(x, y, y == 5 ? 0xFF3050B0 : 0x01FFFFFF);
            }
        }
        Bitmap text = of(10, 15, 0);
        for (int i = 0; i < 9; i++) {
            text.setPixel(4 + i % 3, 6 + i / 3, 0xFFE53935);   // scaled 2x onto the theme: (8..13, 12..17)
        }
        // An identity matrix, so the photo lines up with the theme pixel for pixel.
        String path = BitmapUtils.getResultBitmap(theme, of(20, 30, 0xFFC86432), new RollFilmEffects(), new Matrix(), text);
        assertTrue(path, path.startsWith(FileUtil.ICON_CACHE_PATH) && path.endsWith(".png"));
        Bitmap work = BitmapFactory.decodeFile(path);
        assertEquals(0, work.getPixel(2, 2));                   // outside the shape
        assertEquals(0xFF3050B0, work.getPixel(8, 5));          // the theme's rim over the photo
        DesignFlow.near(0xFF379BCD, work.getPixel(8, 20));      // the photo, through the effect
        assertEquals(0xFFE53935, work.getPixel(10, 14));        // the text layer on top

        // with the cache folder gone nothing is written: no path comes back
        File dir = new File(FileUtil.ICON_CACHE_PATH), away = new File(dir.getPath() + "-away");
        // Renaming the cache folder away makes the save return null. It is renamed back so that
        // later saves in this run find it.
        assertTrue(dir.renameTo(away));
        assertNull(BitmapUtils.getResultBitmap(theme, of(20, 30, 0xFFC86432), new RollFilmEffects(), new Matrix(), text));
        assertTrue(away.renameTo(dir));
    }
}
