/*
 * Drives the start from WelcomeAct: on a first run it must reach BootstrapAct's intro pager, whose
 * last page's next button leads to HomeAct, and a second launch in the same test must go straight
 * to HomeAct. A second test only checks that MainActivity shows its image and a header titled
 * "Test".
 */
package com.jalleza.tee.android.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleza.tee.android.MainActivity;
import com.jalleza.tee.android.R;
import com.jalleza.tee.android.home.HomeAct;
import com.jalleza.tee.launcher.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        Screens.backend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void firstRunShowsIntroPagesThenHomeAndSecondRunGoesHome() {
        Screens.launch(WelcomeAct.class, null);
        // Waits up to 15 seconds for the screen WelcomeAct starts; the message names whichever
        // activity came instead.
        Activity boot = Screens.follow(15000);
        assertTrue(String.valueOf(boot), boot instanceof BootstrapAct);
        ViewPager pager = boot.findViewById(R.id.show_vp);
        // Jumps to page 3 without a scroll animation, then lets the UI settle so the pager lays
        // out the page and its neighbours.
        pager.setCurrentItem(3, false);
        Screens.settle(100);
        View next = null;
        // The pager holds several pages as children, each with a next_btn; only a visible one is
        // taken, and if several were visible the last found would win.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.next_btn);
            if (b.getVisibility() == View.VISIBLE) {
                next = b;
            }
        }
        assertNotNull(next);
        next.performClick();
        Activity home = Screens.follow(5000);
        assertTrue(home instanceof HomeAct);

        Screens.launch(WelcomeAct.class, null);
        // The intro is not shown again: the first started intent already names HomeAct.
        assertEquals(HomeAct.class.getName(), Screens.nextStarted(15000).getComponent().getClassName());
    }

    @Test
    public void mainActivityOpens() {
        MainActivity main = Screens.launch(MainActivity.class, null);
        assertTrue(main.findViewById(R.id.show_img) instanceof ImageView);
        assertEquals("Test", ((TextView) main.findViewById(R.id.comm_title_middle_tv)).getText().toString());
    }
}
