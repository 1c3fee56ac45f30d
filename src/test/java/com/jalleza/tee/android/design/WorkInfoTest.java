/*
 * Covers the work detail screen, opened from home for a new public work owned by Store.BOB and
 * viewed by a newly added user. homeWithNewWorkAndUser fills the two fields that the like, browse
 * and share tests then read, so each of those tests calls it first. Assertions compare the screen
 * with the live store objects: likes through the work's likedBy set, edits through the changed
 * Store.Work, and the intents for buy, share and the author's centre. The last test gives the
 * owner's session a short token lifetime. An expired session then leads to a login prompt, and
 * after that a different user is refused the purchase of the now private work.
 */
package com.jalleza.tee.android.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.UserInfo;
import com.jalleza.tee.android.bean.WorkInfo;
import com.jalleza.tee.android.home.HomeAct;
import com.jalleza.tee.android.purchase.PurchaseOptionsAct;
import com.jalleza.tee.android.user.OtherCenterAct;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Jobs 23-24: a work's detail: like, templates and colours, buy, share, owner's settings, author. */
@RunWith(RobolectricTestRunner.class)
public class WorkInfoTest extends DesignFlow {

    /** A new user, logged in on the device showing home, and a new public work of Bob's on home. */
    private Store.User user;
    /**
     * Both fields are reassigned on every call, so tests never share a work or a user.
     */
    private Store.Work work;

    private HomeAct homeWithNewWorkAndUser() throws Exception {
        // The six-digit nanoTime suffix makes the email, password and work name unique within one
        // store.
        String tag = "" + System.nanoTime() % 1000000;
        user = store().addUser("u" + tag + "@tee.test", "pass" + tag, "User" + tag);
        // The final true makes the work public, which home's popular list requires of every work
        // it serves.
        work = store().addWork(Store.BOB, "Wave " + tag, "sea", "tee02_grey", true);
        HomeAct home = home();
        // There is no started login screen to answer here, so the intent argument is null.
        login(null, user.userEmail, "pass" + tag);
        return home;
    }

    /**
     * Two drawables loaded separately are distinct objects, so the constant states are compared
     * instead.
     */
    private static boolean liked(WorkInfoAct info) {
        ImageView img = info.findViewById(R.id.work_like_img);
        return img.getDrawable().getConstantState()
                .equals(info.getResources().getDrawable(R.drawable.work_info_liked_bg).getConstantState());
    }

    @Test
    public void likeThenUnlikeWhenAlreadyUnlikedElsewhere() throws Exception {
        WorkInfoAct info = openFromHome(homeWithNewWorkAndUser(), work.workId);
        TextView count = info.findViewById(R.id.work_like_count_tv);
        assertEquals("0", count.getText().toString());
        assertFalse(liked(info));

        info.findViewById(R.id.work_like_relat).performClick();
        // The like goes through the backend, so the icon is polled for up to five seconds.
        assertTrue(Screens.waitUntil(() -> liked(info), 5000));
        assertEquals("1", count.getText().toString());
        assertTrue(work.likedBy.contains(user.userId));
        // The screen sets RESULT_OK after a like, so its caller can tell something changed.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

        work.likedBy.remove(user.userId);                       // unliked on another device
        info.findViewById(R.id.work_like_relat).performClick(); // remove → 6: taken as done
        assertTrue(Screens.waitUntil(() -> !liked(info), 5000));
        // The count stays at 1 while the icon flips to unliked, so a removal the backend already
        // had is not subtracted again.
        assertEquals("1", count.getText().toString());
        assertFalse(work.likedBy.contains(user.userId));
    }

    @Test
    public void browseTemplatesAndColoursThenBuyAndChooseATemplateAgain() throws Exception {
        HomeAct home = homeWithNewWorkAndUser();
        WorkInfoAct info = openFromHome(home, work.workId);
        ViewPager pager = info.findViewById(R.id.show_vp);
        TextView template = info.findViewById(R.id.tee_name_tv);
        // One page per template in the store.
        assertEquals(store().tees.size(), pager.getAdapter().getCount()); // its own template first, then the others
        assertEquals("grey V-neck Tee", template.getText().toString());    // the work's own colour
        info.findViewById(R.id.next_btn).performClick();
        // Lets the page change and the caption update run before they are read.
        Screens.settle(300);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Classic Tee", template.getText().toString());
        // page looks the page up by its left edge, because ViewPager's child order need not follow
        // page order.
        ViewGroup colours = page(pager, 1).findViewById(R.id.color_ll);
        // Classic Tee has three colours. The bought identity below shows that index 1 is black.
        assertEquals(3, colours.getChildCount());
        colours.getChildAt(1).performClick();                  // black

        info.findViewById(R.id.work_buy_relat).performClick();
        Intent buy = shadowOf(info).getNextStartedActivity();
        assertEquals(PurchaseOptionsAct.class.getName(), buy.getComponent().getClassName());
        WorkInfo bought = (WorkInfo) buy.getSerializableExtra("WorkInfo");
        assertEquals(work.workId, bought.getWorkId());
        // The identity combines the template and colour browsed to, not the work's own tee02_grey.
        assertEquals("tee01_black", bought.getTeeIdentity());

        info.finish();                                          // back home, then a new design
        home.findViewById(R.id.create_ll).performClick();
        // The chooser keeps its own order with Classic Tee first, whatever the detail pager showed
        // first.
        TeeTemplateChooseAct chooser = Screens.launch(TeeTemplateChooseAct.class, Screens.nextStarted(3000));
        ListView list = chooser.findViewById(R.id.show_lv);
        assertEquals(store().tees.size(), list.getAdapter().getCount());
        assertEquals("Classic Tee", ((TextView) list.getChildAt(0).findViewById(R.id.tee_type_tv)).getText());
    }

    /**
     * Page n sits at left n × pager width, e.g. page 1 at left equal to the width. If no child
     * starts there, an AssertionError names the position.
     */
    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            if (v.getLeft() == position * pager.getWidth()) {
                return v;
            }
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void shareToEachPlatformThenOpenTheAuthor() throws Exception {
        WorkInfoAct info = openFromHome(homeWithNewWorkAndUser(), work.workId);
        // Rows and platform names are paired by index.
        int[] rows = {R.id.qq_share_tv, R.id.zone_share_tv, R.id.sina_share_tv, R.id.wechat_share_tv, R.id.friend_share_tv};
        String[] platforms = {"QQ", "QZONE", "SINA", "WEIXIN", "WEIXIN_CIRCLE"};
        // The stored artwork, decoded as the reference for each shared image.
        Bitmap art = BitmapFactory.decodeFile(store().file("img", work.workPic).getPath());
        for (int i = 0; i < rows.length; i++) {
            info.findViewById(R.id.work_share_relat).performClick();
            File[] kept = share(info, rows[i], platforms[i]);
            String text = new String(Files.readAllBytes(kept[1].toPath()), StandardCharsets.UTF_8);
            // Only index 1 (QZONE) and index 2 (SINA) carry text. The other platforms keep an
            // empty text file. The platform name is the failure message.
            assertEquals(platforms[i], i == 1 || i == 2 ? "Look at this tee designed by Bob!" : "", text);
            Bitmap shared = BitmapFactory.decodeFile(kept[0].getPath());
            assertEquals(665, shared.getWidth());               // the grey V-neck with the work at the print area
            // Art pixel (100, 100) must appear at (274, 295), shifted by the print-area origin
            // (174, 195).
            assertEquals(art.getPixel(100, 100), shared.getPixel(174 + 100, 195 + 100));
        }
        assertEquals("Bob", ((TextView) info.findViewById(R.id.author_tv)).getText().toString());
        info.findViewById(R.id.author_ll).performClick();
        Intent open = shadowOf(info).getNextStartedActivity();
        assertEquals(OtherCenterAct.class.getName(), open.getComponent().getClassName());
        assertEquals(Store.BOB, ((UserInfo) open.getSerializableExtra("UserInfo")).getUserId());
    }

    @Test
    public void ownerEditsNameTagsAndSaleThenAnotherUserMayNotBuyIt() throws Exception {
        // Created before home starts: public, on tee01_white, owned by Store.BOB.
        Store.Work bobs = store().addWork(Store.BOB, "Bob's " + System.nanoTime() % 100000, "b", "tee01_white", true);
        HomeAct home = home();
        long lifetime = store().tokenLifetimeMillis;
        // Shortened only for this login, so only this session's token gets four seconds. The old
        // value is restored straight after.
        store().tokenLifetimeMillis = 4000;                     // Bob's session runs out soon
        login(null, Store.BOB_EMAIL, Store.BOB_PASSWD);
        store().tokenLifetimeMillis = lifetime;
        // One second past the token's life, a margin so the later buy press surely sees it
        // expired.
        long expiry = System.currentTimeMillis() + 5000;
        WorkInfoAct info = openFromHome(home, bobs.workId);
        // For the owner the right title button starts WorkSettingAct for this work.
        info.findViewById(R.id.comm_title_right_btn).performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        WorkSettingAct setting = Screens.launch(WorkSettingAct.class, edit);
        TextView name = setting.findViewById(R.id.work_title_tv);
        assertEquals(bobs.workName, name.getText().toString());
        // Sell is preselected because the work was created public.
        assertTrue(((RadioButton) setting.findViewById(R.id.sell_positive_rbtn)).isChecked());
        name.setText("Renamed");
        ((TextView) setting.findViewById(R.id.work_tags_tv)).setText("red,new");
        setting.findViewById(R.id.sell_negative_rbtn).performClick();
        setting.findViewById(R.id.submit_btn).performClick();
        // The setting screen finishes once the edit is accepted, and the checks then read the same
        // Store.Work object.
        assertTrue(Screens.waitUntil(setting::isFinishing, 5000));
        assertEquals("Renamed", bobs.workName);
        assertEquals("red,new", bobs.workTags);
        assertFalse(bobs.publicSign);
        deliver(info, edit, setting);
        // The owner may still buy after the work was made private.
        info.findViewById(R.id.work_buy_relat).performClick();  // the owner may buy it
        assertEquals(PurchaseOptionsAct.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        // Waits out whatever time remains until expiry. The max with 0 keeps the wait from being
        // negative if it already passed.
        Screens.settle(Math.max(0, expiry - System.currentTimeMillis()));
        info.findViewById(R.id.work_buy_relat).performClick();  // expired: Alice logs in on this phone
        yes();
        Intent loginStarted = Screens.nextStarted(3000);
        // Store.ALICE's login is delivered to the detail screen as the result of the started login
        // screen.
        deliver(info, loginStarted, login(loginStarted, Store.ALICE_EMAIL, Store.ALICE_PASSWD));
        Screens.settle(300);
        info.findViewById(R.id.work_buy_relat).performClick();
        // For a non-owner the private work gives a toast and starts no activity.
        assertEquals("This work is not for sale", toast());
        assertEquals(null, shadowOf(info).getNextStartedActivity());
    }
}
