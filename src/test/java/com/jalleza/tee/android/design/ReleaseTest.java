/*
 * Drives one release of a design from start to finish under Robolectric. A photo is taken in the
 * design room, and finishing that screen yields the intent that starts the work setting screen;
 * its "String" extra is the PNG path that is later compared byte for byte with what the backend
 * stored. The setting screen first rejects an over-long name. It then makes an anonymous user log
 * in, and it submits only on the next press. The finish screen's share output and buy intent are
 * checked, and results are then passed back through each screen until home opens the user centre.
 */
package com.jalleza.tee.android.design;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.WorkInfo;
import com.jalleza.tee.android.home.HomeAct;
import com.jalleza.tee.android.purchase.PurchaseOptionsAct;
import com.jalleza.tee.android.user.UserCenterAct;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 22: release a design (uploadPic + releaseWork), then share, buy and back to the own centre. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseTest extends DesignFlow {
    /**
     * Shared with DesignRoomTest, so the photo's colour and the pixel check below use the same
     * value.
     */
    static final int ORANGE = DesignRoomTest.ORANGE;

    @Test
    public void releaseThenShareBuyAndGoToOwnCentre() throws Exception {
        HomeAct home = home();
        DesignMainAct design = designRoom(home, 0);
        takePhoto(design, photo(ORANGE));
        // finish returns the intent the design room started rather than launching it, so the test
        // decides when the setting screen is created.
        Intent settingStarted = finish(design);
        String png = settingStarted.getStringExtra("String");
        WorkSettingAct setting = Screens.launch(WorkSettingAct.class, settingStarted);
        TextView name = setting.findViewById(R.id.work_title_tv);
        TextView tags = setting.findViewById(R.id.work_tags_tv);
        // Store size before any submit, compared after login to show that the press that raised
        // the login prompt created no work.
        int works = store().works.size();

        // Twenty-one characters is rejected with the toast asserted next.
        name.setText("A name of twenty-one!");
        setting.findViewById(R.id.submit_btn).performClick();
        assertEquals("The work name is too long", toast());

        // The nanoTime suffix has at most five digits, so the title is at most twelve characters,
        // e.g. "Sunset 4821". That passes the length check and stays distinct between runs that
        // share the store.
        String title = "Sunset " + System.nanoTime() % 100000;
        name.setText(title);
        tags.setText("sun,sea");
        setting.findViewById(R.id.sell_positive_rbtn).performClick();
        setting.findViewById(R.id.submit_btn).performClick();
        yes();                                                  // not logged in: log in now
        Intent loginStarted = Screens.nextStarted(3000);
        // login answers the started login screen, and its finished activity is delivered to
        // setting as that screen's result.
        deliver(setting, loginStarted, login(loginStarted, Store.ALICE_EMAIL, Store.ALICE_PASSWD));
        assertEquals(works, store().works.size());
        // The second press submits, now with a session.
        setting.findViewById(R.id.submit_btn).performClick();

        // Upload and release both go through the backend, so the wait is longer than for the login
        // screen.
        Intent finishStarted = Screens.nextStarted(10000);
        assertEquals(WorkFinishAct.class.getName(), finishStarted.getComponent().getClassName());
        // The WorkInfo extra's id keys into the store's works map, which ties the UI result to the
        // saved record.
        Store.Work w = store().works.get(((WorkInfo) finishStarted.getSerializableExtra("WorkInfo")).getWorkId());
        assertEquals(title, w.workName);
        assertEquals("sun,sea", w.workTags);
        assertEquals(Store.ALICE, w.userId);
        assertEquals("tee01_white", w.teeIdentity);
        // Set by clicking sell_positive_rbtn before submitting.
        assertTrue(w.publicSign);
        // The stored picture must be exactly the bytes the design room wrote.
        assertArrayEquals(Files.readAllBytes(new File(png).toPath()), Files.readAllBytes(store().file("img", w.workPic).toPath()));

        WorkFinishAct done = Screens.launch(WorkFinishAct.class, finishStarted);
        done.findViewById(R.id.share_tv).performClick();
        // share returns the kept files: index 0 is the image and index 1 the text.
        File[] sina = share(done, R.id.sina_share_tv, "SINA");
        assertEquals("Look at the tee I designed!", new String(Files.readAllBytes(sina[1].toPath()), StandardCharsets.UTF_8));
        Bitmap shared = BitmapFactory.decodeFile(sina[0].getPath());
        assertEquals(665, shared.getWidth());                   // the work on its tee, at the print area
        // (174, 195) is the print-area origin that WorkInfoTest also uses. An offset of (158, 150)
        // from it lands inside the placed photo.
        near(ORANGE, shared.getPixel(174 + 158, 195 + 150));

        done.findViewById(R.id.buy_tv).performClick();
        // The buy button starts its activity at once, so the shadow's started-activity queue is
        // read directly.
        Intent buy = shadowOf(done).getNextStartedActivity();
        assertEquals(PurchaseOptionsAct.class.getName(), buy.getComponent().getClassName());
        assertEquals(w.workId, ((WorkInfo) buy.getSerializableExtra("WorkInfo")).getWorkId());

        // Results are delivered in reverse order of opening: finish to setting, setting to design
        // room, then design room to home.
        done.findViewById(R.id.back_tv).performClick();
        deliver(setting, finishStarted, done);
        deliver(design, settingStarted, setting);
        deliver(home, design.getIntent(), design);              // 253: home opens the own centre
        assertEquals(UserCenterAct.class.getName(), Screens.nextStarted(3000).getComponent().getClassName());
    }
}
