/*
 * Drives the design activity through its UI as a user would. Each test opens the design room from
 * the home screen with the shared DesignFlow helpers, then picks a colour, photo, effect, theme or
 * text. It then calls finish to get the Intent for the next screen, whose "String" extra is the
 * path of the saved composite PNG. That image is decoded and sampled at fixed points of its 317 x
 * 558 area, so the assertions depend on the template's and theme's bitmaps. The static helpers
 * shown and touch read a displayed bitmap and inject synthetic one- or two-finger touches, and
 * FilterInstallTest reuses touch.
 */
package com.jalleza.tee.android.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.TeeInfo;
import com.jalleza.tee.android.bean.TeeItem;
import com.jalleza.tee.android.utils.InfoUtil;
import com.jalleza.tee.launcher.Gallery;
import com.jalleza.tee.launcher.Screens;
import com.jalleza.util.android.file.FileUtil;
import com.jalleza.util.android.widget.CirclePageIndicator;
import com.jalleza.util.android.widget.WeightRelativeLayout;
import com.jalleza.util.android.widget.customfont.CustomFontUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Jobs 20-21: choose a template, then the design room's controls, finish → the composite PNG. */
@RunWith(RobolectricTestRunner.class)
public class DesignRoomTest extends DesignFlow {
    /**
     * Fill colour passed to photo(...) for each test photo. The expected effect colours below are
     * derived from it; for example, roll film gives 255 - c per channel, which is 0xFF379BCD.
     */
    static final int ORANGE = 0xFFC86432;

    @Test
    public void chooseTemplateColourPhotoMoveAndPinchThenFinish() throws Exception {
        // Template index 0 is opened, so the saved work must report the tee01 template and, after
        // the colour click, its red variant.
        DesignMainAct design = designRoom(home(), 0);
        assertEquals("Design room", ((TextView) design.findViewById(R.id.comm_title_middle_tv)).getText());
        assertNotNull("default theme shown", shown(design, R.id.filter_img));

        // The colour row holds three swatches. Its third one shows the red template, checked
        // against tee01_red.png at one sample pixel.
        ViewGroup colours = design.findViewById(R.id.color_ll);
        assertEquals(3, colours.getChildCount());
        colours.getChildAt(2).performClick();
        Bitmap red = BitmapFactory.decodeFile(InfoUtil.TEE_INFO_PATH + "tee01_red.png");
        assertEquals(red.getPixel(332, 600), shown(design, R.id.clothes_template_img).getPixel(332, 600));

        // A generated photo of ORANGE is taken through the camera path before it is moved and
        // pinched.
        takePhoto(design, photo(ORANGE));
        View photo = design.findViewById(R.id.define_img);
        WeightRelativeLayout frame = design.findViewById(R.id.content_frame);
        View layer = design.findViewById(R.id.result_img_relat);
        // Centre of the photo in the frame's coordinates: the photo's offset inside its layer plus
        // the layer's offset inside the frame, because touch events dispatched to the frame are
        // read relative to it.
        float x = photo.getWidth() / 2f + photo.getLeft() + layer.getLeft();
        float y = photo.getHeight() / 2f + photo.getTop() + layer.getTop();
        // drag down by 40 px, then spread two fingers from 40 to 80 px apart around the middle
        touch(frame, MotionEvent.ACTION_DOWN, x, y);
        // A single finger moves 40 px down, which drags the photo by the same amount.
        touch(frame, MotionEvent.ACTION_MOVE, x, y + 40);
        touch(frame, MotionEvent.ACTION_UP, x, y + 40);
        touch(frame, MotionEvent.ACTION_DOWN, x, y - 20);
        // The second finger goes down as pointer index 1, encoded in the action's pointer-index
        // bits, with the fingers 40 px apart. They then move to 80 px apart.
        touch(frame, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y - 20, x, y + 20);
        touch(frame, MotionEvent.ACTION_MOVE, x, y - 40, x, y + 40);
        touch(frame, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y - 40, x, y + 40);
        // m[0] is the image matrix's x scale (Matrix.MSCALE_X). Doubling the fingers' distance
        // doubles it, so it must equal twice 135/100 within 0.02.
        float[] m = new float[9];
        ((ImageView) photo).getImageMatrix().getValues(m);
        assertEquals(2 * 135f / 100f, m[0], 0.02f);
        // the camera opened once more and cancelled: the photo taken stays
        shadowOf(design).receiveResult(photoMenu(design, R.string.choose_from_camera_tips), Activity.RESULT_CANCELED, null);

        // finish returns the Intent that starts WorkSettingAct. It carries the chosen tee item,
        // the template info and the composite's path, each under an extra named after its type.
        Intent next = finish(design);
        assertEquals(WorkSettingAct.class.getName(), next.getComponent().getClassName());
        assertEquals("tee01_red.png", ((TeeItem) next.getSerializableExtra("TeeItem")).getIcon());
        assertEquals("tee01", ((TeeInfo) next.getSerializableExtra("TeeInfo")).getTeeIdentity());
        String path = next.getStringExtra("String");
        assertTrue(path, path.startsWith(FileUtil.ICON_CACHE_PATH) && path.endsWith(".png"));
        Bitmap work = decode(path);
        assertEquals(317, work.getWidth());
        assertEquals(558, work.getHeight());
        assertEquals(0, work.getPixel(5, 5));                       // outside the theme's shape
        int rim = work.getPixel(158, 28);                           // the theme's opaque blue rim
        assertTrue(Integer.toHexString(rim), rim >>> 24 == 0xFF && (rim & 0xFF) > (rim >> 16 & 0xFF));
        // the photo was moved down by 40 px and zoomed 2x: its orange half now reaches the top of
        // the shape and ends near y = 466 (without the moves: from y = 42 down to y = 279)
        near(ORANGE, work.getPixel(158, 38));
        near(ORANGE, work.getPixel(158, 450));
        // ORing in 0xFF010101 forces full alpha and sets the lowest bit of each channel.
        // Transparent, black and near-black pixels all become 0xFF010101, and white or near-white
        // ones become 0xFFFFFFFF, so any other colour fails.
        int below = work.getPixel(158, 485) | 0xFF010101;
        assertTrue(Integer.toHexString(below), below == 0xFFFFFFFF || below == 0xFF010101);

        // a 40x20 child of the design area that sets its own scaleFitXY is squared
        View box = new View(design);
        // The layout params are built from an attribute set, so the frame's generateLayoutParams
        // parses the custom scaleFitXY attribute. A height of 40 after layout means the height was
        // set to the width.
        frame.addView(box, frame.generateLayoutParams(Robolectric.buildAttributeSet().addAttribute(android.R.attr.layout_width, "40px")
                .addAttribute(android.R.attr.layout_height, "20px").addAttribute(R.attr.scaleFitXY, "true").build()));
        Screens.settle(100);
        assertEquals(40, box.getHeight());
    }

    @Test
    public void albumPhotoThroughEachEffectIsSavedWithThatEffect() throws Exception {
        // Template index 1 this time. The album option of the photo menu must fire ACTION_PICK,
        // and the result hands back a Uri for a PNG written to the public Pictures folder.
        DesignMainAct design = designRoom(home(), 1);
        Intent pick = photoMenu(design, R.string.choose_from_photos_tips);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "album.png");
        write(photo(ORANGE), file);
        shadowOf(design).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.add(file.getPath())));
        waitForPhoto(design);

        // normal, black and white, past time, roll film, sketch, colour exchange, darker, mosaic:
        // the orange (200, 100, 50) half as each effect turns it
        int[] orange = {ORANGE, 0xFF757575, 0xFFA59372, 0xFF379BCD, 0xFFFFFFFF, 0xFF3264C8, 0xFF9D270A, ORANGE};
        ViewGroup effects = design.findViewById(R.id.effect_ell);
        assertEquals(orange.length, effects.getChildCount());
        // Height of the loaded photo before any effect; every effect must keep the displayed
        // bitmap at that height.
        int loaded = shown(design, R.id.define_img).getHeight();
        // Child i of the effect row is clicked in the array's order. Each iteration saves a fresh
        // composite, so each saved image shows only the effect selected last.
        for (int i = 0; i < orange.length; i++) {
            effects.getChildAt(i).performClick();
            assertEquals("effect " + i, loaded, shown(design, R.id.define_img).getHeight());  // as large as saved
            Bitmap work = decode(finish(design).getStringExtra("String"));
            near(orange[i], work.getPixel(158, 150));
            // in the striped half a 13 px mosaic block is one colour only with the mosaic
            Set<Integer> block = new HashSet<Integer>();
            // 13 x 13 = 169 pixels from the striped half. The set holds a single colour only when
            // the whole block is uniform.
            for (int y = 390; y < 403; y++) {
                for (int x = 156; x < 169; x++) {
                    block.add(work.getPixel(x, y));
                }
            }
            // Compares two booleans: the block must be uniform for index 7 (mosaic) and mixed for
            // every other effect.
            assertEquals("effect " + i, i == 7, block.size() == 1);
        }
    }

    @Test
    public void themeAndStyledDraggedTextAreInTheSavedWork() throws Exception {
        DesignMainAct design = designRoom(home(), 0);
        takePhoto(design, photo(ORANGE));

        // Opening the theme list shows a dialog whose first page is a GridView of three themes.
        // The click at position 1 selects one before the dialog is dismissed.
        design.findViewById(R.id.theme_ll).performClick();
        Screens.settle(300);
        Dialog themes = ShadowDialog.getLatestDialog();
        assertTrue(themes.findViewById(R.id.filter_indicator) instanceof CirclePageIndicator);
        GridView page = (GridView) ((ViewGroup) themes.findViewById(R.id.filter_content_v)).getChildAt(0);
        assertEquals(3, page.getCount());
        page.performItemClick(page.getChildAt(1), 1, 1);       // the rounded frame
        themes.dismiss();

        design.findViewById(R.id.txt_ll).performClick();
        Screens.settle(200);
        TextView text = design.findViewById(R.id.txt_input_et);
        text.requestFocus();                                   // typed into: it has the focus
        // The shadow also reports the field as the activity's current focus.
        shadowOf(design).setCurrentFocus(text);
        text.setText("Tee");
        ViewGroup styles = design.findViewById(R.id.txt_style_ell);
        assertEquals(5, styles.getChildCount());
        // The third style button selects the DejaVuSerif typeface, compared with the one
        // CustomFontUtil hands out for that name.
        styles.getChildAt(2).performClick();
        assertEquals(CustomFontUtil.getFontTypeface("DejaVuSerif"), text.getPaint().getTypeface());
        design.findViewById(R.id.alining_v).performClick();
        float size = text.getTextSize();
        // Four presses of the size button raise the text size by 4 in total, one unit per press.
        for (int i = 0; i < 4; i++) {
            design.findViewById(R.id.add_size_img).performClick();
        }
        assertEquals(size + 4, text.getTextSize(), 0.01f);
        design.findViewById(R.id.center_align_img).performClick();
        assertEquals(Gravity.CENTER, text.getGravity());
        // Once the text colour tab is open, the same row holds colours, so its fourth child sets
        // the text to 0xFFE53935.
        design.findViewById(R.id.text_color_ll).performClick();
        styles.getChildAt(3).performClick();
        assertEquals(0xFFE53935, text.getCurrentTextColor());
        Screens.settle(200);
        // The text sits in a box while it is edited. The box's global rectangle gives the point
        // where the drag starts, and its top is the baseline for the 60 px move.
        View box = (View) text.getParent();
        Rect r = new Rect();
        box.getGlobalVisibleRect(r);
        int before = box.getTop();
        // dragged 60 px down (and 30 right, where the box already spans the print area's width)
        touch(text, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        touch(text, MotionEvent.ACTION_MOVE, r.centerX() + 15, r.centerY() + 30);
        touch(text, MotionEvent.ACTION_MOVE, r.centerX() + 30, r.centerY() + 60);
        touch(text, MotionEvent.ACTION_UP, r.centerX() + 30, r.centerY() + 60);
        // The title's right button commits the text: the field moves into the result text layer,
        // is disabled and keeps the dropped position.
        design.findViewById(R.id.comm_title_right_btn).performClick();
        Screens.settle(200);
        View layer = design.findViewById(R.id.result_txt_relat);
        assertEquals(layer, text.getParent());                 // committed as a label where it was dropped
        assertEquals(false, text.isEnabled());
        assertEquals(before + 60, text.getTop());

        Bitmap work = decode(finish(design).getStringExtra("String"));
        near(ORANGE, work.getPixel(40, 100));                  // inside the rounded frame only
        // Counts strongly red pixels (red above 215, green below 80) over the whole 317 x 558 work
        // and records the first and last rows that hold them.
        int red = 0, top = 558, bottom = 0;
        for (int y = 0; y < 558; y++) {
            for (int x = 0; x < 317; x++) {
                int c = work.getPixel(x, y);
                if ((c >> 16 & 0xFF) > 215 && (c >> 8 & 0xFF) < 80) {
                    red++;
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // Converts on-screen layer pixels to saved-image pixels. With a layer 279 px high the
        // factor is 2, so a text top at 100 px allows no red pixel above row 200.
        float scale = 558f / layer.getHeight();
        assertTrue("red text " + red, red > 50);
        assertTrue(top + "-" + bottom, top >= text.getTop() * scale && bottom <= text.getBottom() * scale);
    }

    @Test
    public void recreatedDesignRoomKeepsItsEffect() throws Exception {
        DesignMainAct design = designRoom(home(), 0);
        takePhoto(design, photo(ORANGE));
        ((ViewGroup) design.findViewById(R.id.effect_ell)).getChildAt(3).performClick();   // roll film
        // Saves the activity's state into a bundle, then builds a new activity from the same
        // Intent with that bundle, as on recreation. The roll film colour of the orange photo must
        // survive into the new activity's saved work.
        Bundle state = new Bundle();
        design.onSaveInstanceState(state);
        DesignMainAct again = Robolectric.buildActivity(DesignMainAct.class, design.getIntent()).setup(state).get();
        Screens.settle(700);
        near(0xFF379BCD, decode(finish(again).getStringExtra("String")).getPixel(158, 150));
    }

    /**
     * Bitmap displayed by the ImageView with the given id, or null when its drawable is missing or
     * is not a BitmapDrawable.
     */
    static Bitmap shown(DesignMainAct design, int id) {
        ImageView v = design.findViewById(id);
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    /** One touch event of one or two fingers, in the view's own coordinates. */
    static void touch(View v, int action, float... xy) {
        // Each pair of values is one pointer, so a trailing odd value is dropped by the integer
        // division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the pair order, so id 1 is the second finger, matching the index
            // encoded in ACTION_POINTER_DOWN and ACTION_POINTER_UP.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. Meta state, buttons, device, edge flags, source
        // and flags are 0, and both precisions are 1.
        MotionEvent e = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to MotionEvent's pool after dispatch, so nothing may hold on to it.
        e.recycle();
        Screens.settle(50);
    }
}
