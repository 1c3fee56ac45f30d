// Stand-in for the device: starts the app from its launcher under Robolectric (README: start the app).
package com.jalleza.tee.launcher;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.init.WelcomeAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Starts the app as a person would (README: mvn test -Dtest=StartApp): the backend replacement, the
 * launcher activity with the real Application, the intro pages on a first run, then home. Writes a PNG
 * of each screen it reaches to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final File dir = new File(System.getProperty("screens.dir", "target/screens"));
    private int shot;

    @Test
    public void start() throws Exception {
        Screens.backend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity screen = Screens.launch(WelcomeAct.class, null);
        save(screen);
        screen = Screens.follow(15000);
        if (screen.findViewById(R.id.show_vp) instanceof ViewPager && screen.findViewById(R.id.dot_ll) != null) {
            ViewPager pager = screen.findViewById(R.id.show_vp);
            for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page, false);
                Screens.settle(200);
                save(screen);
            }
            View current = pager.getChildAt(pager.getChildCount() - 1);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View next = pager.getChildAt(i).findViewById(R.id.next_btn);
                if (next.getVisibility() == View.VISIBLE) {
                    current = next;
                }
            }
            current.performClick();
            screen = Screens.follow(5000);
        }
        Screens.settle(3000);
        save(screen);
        System.out.println("Screens written to " + dir.getAbsolutePath());
    }

    private void save(Activity screen) throws Exception {
        shot++;
        File png = new File(dir, String.format("%02d-%s.png", shot, screen.getClass().getSimpleName()));
        Screens.snapshot(screen, png);
        System.out.println("screen " + png);
    }
}
