/*
 * Follows a theme package from the test backend to its use in a saved work. The package is looked
 * up or added in the store, the home screen is started, and the test waits until the database
 * holds the package's 14 frame items. It then opens the theme dialog in the design room and checks
 * that there is one tab per installed package. Finally it picks the new package's tab, moves to
 * its second page and selects a frame whose rim must appear in the composite.
 */
package com.jalleza.tee.android.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.FilterInfo;
import com.jalleza.tee.android.home.HomeAct;
import com.jalleza.tee.android.utils.FilterUtils;
import com.jalleza.tee.android.utils.InfoUtil;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Screens;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.widget.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A theme package the server publishes is installed at the app's start and offered in the design room. */
@RunWith(RobolectricTestRunner.class)
public class FilterInstallTest extends DesignFlow {

    @Test
    public void publishedThemePackageIsInstalledAtStartAndItsSecondPageCanBePicked() throws Exception {
        // Reuses a "Frames 14" package already in the store, with the last match winning.
        // Otherwise it publishes a new one with 14 frames.
        Store.Filter pack = null;
        for (Store.Filter f : store().filters.values()) {
            pack = "Frames 14".equals(f.filterDesc) ? f : pack;
        }
        if (pack == null) {
            pack = store().addFilter("Frames 14", 14);
        }
        int id = pack.filterId;
        HomeAct home = home();
        // Polls the database for up to 10000 until all 14 of the package's frame items are
        // present.
        assertTrue("installed", Screens.waitUntil(
                () -> DataBaseHelper.getInstance().select("getAllFilterItem", id).size() == 14, 10000));
        Screens.settle(300);

        DesignMainAct design = designRoom(home, 0);
        design.findViewById(R.id.theme_ll).performClick();
        Screens.settle(300);
        Dialog themes = ShadowDialog.getLatestDialog();
        List<FilterInfo> offered = FilterUtils.getAllFilter();
        ViewGroup tabs = themes.findViewById(R.id.filter_type_ll);
        assertEquals(offered.size(), tabs.getChildCount());
        for (int i = 0; i < offered.size(); i++) {
            View tab = tabs.getChildAt(i);
            // Each tab's icon is the package file's .png counterpart and must fit inside the tab.
            android.graphics.Bitmap icon = decode(InfoUtil.FILTER_INFO_PATH + offered.get(i).getFilterUrl().replace(".zip", ".png"));
            assertTrue("tab " + i, icon.getWidth() <= tab.getWidth() && icon.getHeight() <= tab.getHeight());
            if (offered.get(i).getFilterId() == id) {
                // Tab centre in the tab row's coordinates: x adds the tab's left, while y uses
                // only half its height.
                float x = tab.getLeft() + tab.getWidth() / 2f, y = tab.getHeight() / 2f;
                DesignRoomTest.touch(tabs, MotionEvent.ACTION_DOWN, x, y);  // the new package's tab
                DesignRoomTest.touch(tabs, MotionEvent.ACTION_UP, x, y);
            }
        }
        Screens.settle(300);
        ViewPager pages = themes.findViewById(R.id.filter_content_v);
        assertEquals(2, pages.getAdapter().getCount());          // 12 + 2 frames
        assertTrue(themes.findViewById(R.id.filter_indicator) instanceof CirclePageIndicator);
        // Switches to the second page without animation.
        pages.setCurrentItem(1, false);
        Screens.settle(300);
        GridView second = null;
        // The pager's children are page grids in no fixed order, so the grid holding the 2
        // leftover frames is found by its count.
        for (int i = 0; i < pages.getChildCount(); i++) {
            GridView g = (GridView) pages.getChildAt(i);
            second = g.getCount() == 2 ? g : second;
        }
        second.performItemClick(second.getChildAt(0), 0, 0);     // the 13th frame: an ellipse
        themes.dismiss();

        android.graphics.Bitmap work = decode(finish(design).getStringExtra("String"));
        String frame13 = InfoUtil.FILTER_INFO_PATH + pack.filterUrl.replace(".zip", "_f13.png");
        // Frame 13's rim at (158, 28) must match the frame file's pixel there, and (40, 100) lies
        // outside its shape and stays transparent.
        near(decode(frame13).getPixel(158, 28), work.getPixel(158, 28));
        assertEquals(0, work.getPixel(40, 100));
    }
}
