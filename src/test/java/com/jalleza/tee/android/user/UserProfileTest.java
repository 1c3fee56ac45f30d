/*
 * Covers the profile screens: editing a profile with camera and album pictures, crop, upload
 * errors and results passed back; the own centre's works, likes, order count and deleting a work;
 * another user's centre reached from the fans list, with follow and unfollow; and local filtering
 * plus follow changes on the follows and fans lists. The backend store is seeded directly, and
 * Robolectric's shadows deliver the activity results a camera, gallery or crop screen would send
 * back. Intents captured on the way in are later used to pass results back up, one screen at a
 * time. The private helpers at the end lay out list views at a fixed size, so rows exist as
 * children before they are read or tapped.
 */
package com.jalleza.tee.android.user;

import static com.jalleza.tee.android.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Config;
import com.jalleza.tee.android.bean.UserInfo;
import com.jalleza.tee.android.home.HomeAct;
import com.jalleza.tee.android.net.resp.LoginResp;
import com.jalleza.tee.android.purchase.AccListAct;
import com.jalleza.tee.android.purchase.BillListAct;
import com.jalleza.tee.android.widget.DatePicker;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Gallery;
import com.jalleza.tee.launcher.Screens;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.widget.base.ClickListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/** Jobs 11-14: edit profile with an album picture, own centre, another user's centre, fans and follows lists. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    @Before
    public void setUp() {
        UserScreens.setUp();
    }

    @Test
    public void editProfileWithAnAlbumPictureUploadsItAndTheCentreShowsIt() throws IOException {
        String email = "edit" + System.nanoTime() + "@tee.test";
        // The user is created with a null name, so the centre later shows the set-name tip.
        Store.User u = store().addUser(email, "edit123", null);
        HomeAct home = home();
        UserCenterAct center = loginThroughHome(home, email, "edit123");
        // child fills each one-slot array with the intent that opened the next screen, so
        // passResult can later route results back up the chain.
        Intent[] toSetting = new Intent[1], toEdit = new Intent[1];
        click(center, R.id.comm_title_right_btn);
        SettingAct setting = (SettingAct) child(toSetting);
        // stored as the login leaves it before the profile comes: no phone or birthday
        UserInfo row = new UserInfo();
        // Deleting by a UserInfo that holds only the id removes the cached user row, and
        // addUserCache then puts back a row built from a LoginResp holding just the id and email.
        row.setUserId(u.userId);
        DataBaseHelper.getInstance().delete("deleteUser", row);
        LoginResp cached = new LoginResp();
        cached.setUserId(u.userId);
        cached.setUserEmail(email);
        DataBaseHelper.getInstance().insert("addUserCache", cached);
        click(setting, R.id.info_edit_ll);
        UserInfoEditAct edit = (UserInfoEditAct) Screens.follow(WAIT);
        // Registers the Gallery provider under the media authority, so album URIs handed back
        // below resolve.
        Robolectric.setupContentProvider(Gallery.class, "media");
        click(edit, R.id.header_img);
        menu(edit.getString(R.string.choose_from_camera_tips));
        // A cancelled camera result with no data must not count as a change.
        shadowOf(edit).receiveResult(Screens.nextStarted(WAIT), Activity.RESULT_CANCELED, null);
        click(edit, R.id.comm_title_left_btn);
        assertTrue("leaving without a change asks nothing", edit.isFinishing());

        click(setting, R.id.info_edit_ll);
        edit = (UserInfoEditAct) child(toEdit);
        assertText(email, edit, R.id.account_tv);
        assertText("", edit, R.id.name_tv);
        click(edit, R.id.header_img);
        menu(edit.getString(R.string.choose_from_photos_tips));
        // An album result whose URI no provider serves must leave the screen usable for the next
        // pick.
        shadowOf(edit).receiveResult(Screens.nextStarted(WAIT), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://no.such.provider/1")));
        // the screen is recreated while the camera is in front: its photo still goes to the crop
        click(edit, R.id.header_img);
        menu(edit.getString(R.string.choose_from_camera_tips));
        // The camera intent is captured before recreation; its EXTRA_OUTPUT names the file the
        // photo must be written to.
        Intent shot = Screens.nextStarted(WAIT);
        // From here on results go to the recreated instance, so the output path it expects must
        // have survived recreation.
        edit = Screens.recreate(edit);
        // A 120 by 120 blue image is written where the camera was told to put it, before the OK
        // result is delivered.
        writePng(Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888), Color.BLUE,
                new File(Gallery.path(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))));
        shadowOf(edit).receiveResult(shot, Activity.RESULT_OK, null);
        // A camera photo is followed by a crop request.
        assertEquals("com.android.camera.action.CROP", Screens.nextStarted(WAIT).getAction());
        type(edit, R.id.tele_tv, "13911112222");
        click(edit, R.id.gender_tv);
        menu(edit.getString(R.string.gender_female));
        click(edit, R.id.birthday_tv);
        // The date picker lives in the latest dialog; wheel reads its first three children as
        // year, month and day, set here to 1995, 6 and 15.
        DatePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.date_picker);
        wheel(picker, 0).setValue(1995);
        wheel(picker, 1).setValue(6);
        wheel(picker, 2).setValue(15);
        // Cancelling the dialog still keeps the chosen date, which the field shows as 1995-06-15
        // after a short settle.
        ShadowDialog.getLatestDialog().cancel();
        Screens.settle(50);
        assertText("1995-06-15", edit, R.id.birthday_tv);

        // the album: a picture on the device, found through the media provider
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "me.png");
        // The DCIM directory may not exist yet in the test file system, so it is created first.
        photo.getParentFile().mkdirs();
        writePng(Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888), Color.RED, photo);
        click(edit, R.id.header_img);
        menu(edit.getString(R.string.choose_from_photos_tips));
        Intent pick = Screens.nextStarted(WAIT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Gallery.add(photo.getPath())));
        Intent crop = Screens.nextStarted(WAIT);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop is simulated: the picked 200 by 160 image at the crop's data path is decoded,
        // scaled to 100 by 100 and written to its output path, so the header image must end up 100
        // wide.
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(crop.getData().getPath()), 100, 100, true);
        writePng(cropped, 0, out);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(100, width(((ImageView) edit.findViewById(R.id.header_img)).getDrawable()));

        // a failed upload, then an unreadable answer, each says so and keeps the screen
        String upload = Config.UPLOAD_URL;
        HttpServer bad = badBodyServer();
        try {
            Config.UPLOAD_URL = Config.BASE_URL + "/missing";
            assertEquals("Network error!", clickForToast(edit, R.id.confirm_btn));
            Config.UPLOAD_URL = url(bad) + "/upload";
            assertEquals("Json Error!", clickForToast(edit, R.id.confirm_btn));
            assertFalse(edit.isFinishing());
        } finally {
            Config.UPLOAD_URL = upload;
            bad.stop(0);
        }
        // With the real URL the upload succeeds, the screen finishes with RESULT_OK, and the
        // stored picture bytes equal the cropped file's bytes.
        click(edit, R.id.confirm_btn);
        assertTrue(waitFinished(edit));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The store keeps uploaded pictures under a pic/ path.
        assertTrue(u.userPic.startsWith("pic/"));
        assertTrue(Arrays.equals(Files.readAllBytes(out.toPath()),
                Files.readAllBytes(store().file("img", u.userPic).toPath())));
        assertEquals(2, u.userGender);
        assertEquals("1995-06-15", u.userBirthday);
        assertEquals("13911112222", u.userTel);
        // No name was typed, so the name stays null or empty after saving.
        assertTrue("name stays unset: " + u.userName, u.userName == null || u.userName.isEmpty());

        // Results travel back one screen at a time, edit to setting and then setting to centre,
        // with setting finished in between; the centre then shows the 100-pixel picture.
        passResult(setting, toEdit[0], edit);
        setting.finish();
        passResult(center, toSetting[0], setting);
        ImageView header = center.findViewById(R.id.user_header_img);
        assertTrue(Screens.waitUntil(() -> width(header.getDrawable()) == 100, WAIT));
        // An unset name shows the set-name tip followed by a space.
        assertText(center.getString(R.string.set_name_tips) + " ", center, R.id.user_name_tv);
    }

    @Test
    public void ownCentreShowsWorksAndLikesAndDeletesAnOwnWork() {
        String email = "own" + System.nanoTime() + "@tee.test";
        Store.User u = store().addUser(email, "own12345", "Olga");
        // Both works count on the own centre, one added as public and one not, and one like of a
        // store work gives the likes page a single entry.
        Store.Work first = store().addWork(u.userId, "First", "a", "tee01_red", true);
        store().addWork(u.userId, "Second", "b", "tee02_grey", false);
        store().like(u.userId, Store.WORK_WAVE);
        // The bill goes straight into the store's map; offsetting its id by the user id keeps it
        // apart per user, and the order count must read 1.
        Store.Bill bill = new Store.Bill();
        bill.billId = 700000 + u.userId;
        bill.userId = u.userId;
        bill.billNo = "B" + bill.billId;
        bill.billTime = store().nowText();
        store().bills.put(bill.billId, bill);
        UserCenterAct center = loginThroughHome(home(), email, "own12345");
        ViewPager pager = center.findViewById(R.id.show_vp);
        assertTrue(Screens.waitUntil(() -> pager.getAdapter().getCount() == 2, WAIT));
        assertTrue(Screens.waitUntil(() -> "1".equals(text(center, R.id.order_count_tx)), WAIT));
        assertText("Olga", center, R.id.user_name_tv);
        assertText(email, center, R.id.user_account_tv);
        // Works is selected first: on page 0 the previous arrow is disabled, and after moving to
        // the second of two pages the next arrow is disabled.
        assertTrue(center.findViewById(R.id.works_tv).isSelected());
        assertFalse(center.findViewById(R.id.preview_img).isEnabled());
        click(center, R.id.next_img);
        assertEquals(1, pager.getCurrentItem());
        assertFalse(center.findViewById(R.id.next_img).isEnabled());
        pager.setCurrentItem(0);
        assertFalse("the indicator passes page changes on", center.findViewById(R.id.preview_img).isEnabled());

        click(center, R.id.likes_tv);
        assertTrue(Screens.waitUntil(() -> pager.getAdapter().getCount() == 1, WAIT));
        click(center, R.id.works_tv);
        assertEquals(2, pager.getAdapter().getCount());
        Screens.settle(100);
        // Deleting the work on page 0 removes it from the pager and from the store, and
        // getWorkById, run with the user id, then returns one cached row.
        assertEquals(center.getString(R.string.delete_works_success_tips), clickPage(center, pager, 0, R.id.delete_btn));
        assertEquals(1, pager.getAdapter().getCount());
        assertNull(store().works.get(first.workId));
        assertEquals(1, DataBaseHelper.getInstance().select("getWorkById", u.userId).size());
        // The order and accumulation rows open BillListAct and AccListAct; only the launched
        // component is checked.
        click(center, R.id.order_count_ll);
        assertEquals(BillListAct.class.getName(), Screens.nextStarted(WAIT).getComponent().getClassName());
        click(center, R.id.accumulation_count_ll);
        assertEquals(AccListAct.class.getName(), Screens.nextStarted(WAIT).getComponent().getClassName());
    }

    @Test
    public void anotherUsersCentreFromTheFansListShowsServerCountsFollowsAndUnfollows() {
        long n = System.nanoTime();
        Store.User me = store().addUser("me" + n + "@tee.test", "mine1234", "Mia");
        Store.User fan = store().addUser("fan" + n + "@tee.test", "fan12345", "Finn");
        store().addWork(fan.userId, "Fan work", "f", "tee01_white", true);
        // The fan follows me and has two followers of its own, so its centre shows 2 fans and 1
        // follow.
        store().follow(fan.userId, me.userId);
        store().follow(store().addUser("f1" + n + "@tee.test", "f1234567", "F1").userId, fan.userId);
        store().follow(store().addUser("f2" + n + "@tee.test", "f2234567", "F2").userId, fan.userId);
        UserCenterAct center = loginThroughHome(home(), me.userEmail, "mine1234");
        // The own centre's fan count of 1 and follow count of 0 come from these seeded relations.
        assertTrue(Screens.waitUntil(() -> "1".equals(text(center, R.id.fans_count_tx)), WAIT));
        assertText("0", center, R.id.focus_count_tx);
        click(center, R.id.fans_count_ll);
        UserListAct fans = (UserListAct) Screens.follow(WAIT);
        ListView list = fans.findViewById(R.id.show_lv);
        assertTrue(Screens.waitUntil(() -> list.getAdapter().getCount() == 1, WAIT));
        list.performItemClick(null, 0, 0);
        OtherCenterAct other = (OtherCenterAct) Screens.follow(WAIT);
        assertText("Finn", other, R.id.user_name_tv);
        ViewPager pager = other.findViewById(R.id.show_vp);
        assertTrue(Screens.waitUntil(() -> pager.getAdapter().getCount() == 1 && "2".equals(text(other, R.id.fans_count_tx)), WAIT));
        assertText("1", other, R.id.focus_count_tx);
        assertText(other.getString(R.string.focus_state), other, R.id.focus_btn);

        // Following raises the shown fan count from 2 to 3, and unfollowing brings it back to 2.
        click(other, R.id.focus_btn);
        assertTrue(Screens.waitUntil(() -> me.follows.contains(fan.userId)
                && other.getString(R.string.focused_state).equals(text(other, R.id.focus_btn)), WAIT));
        assertText("3", other, R.id.fans_count_tx);
        click(other, R.id.focus_btn);
        assertTrue(Screens.waitUntil(() -> !me.follows.contains(fan.userId)
                && other.getString(R.string.focus_state).equals(text(other, R.id.focus_btn)), WAIT));
        assertText("2", other, R.id.fans_count_tx);
        // followed meanwhile elsewhere: the server answers 6 (already) and the button shows followed
        store().follow(me.userId, fan.userId);
        click(other, R.id.focus_btn);
        assertTrue(Screens.waitUntil(() -> other.getString(R.string.focused_state).equals(text(other, R.id.focus_btn)), WAIT));
    }

    @Test
    public void followsAndFansListsFilterLocallyAndFollowAndUnfollow() {
        long n = System.nanoTime();
        Store.User me = store().addUser("lists" + n + "@tee.test", "list1234", "Lee");
        Store.User amy = store().addUser("amy" + n + "@tee.test", "amy12345", "Amy" + n);
        Store.User zed = store().addUser("zed" + n + "@tee.test", "zed12345", "Zed" + n);
        store().follow(me.userId, amy.userId);
        store().follow(me.userId, zed.userId);
        // Both followed users follow back, so the fans list has two rows as well.
        store().follow(zed.userId, me.userId);
        store().follow(amy.userId, me.userId);
        UserCenterAct center = loginThroughHome(home(), me.userEmail, "list1234");
        assertTrue(Screens.waitUntil(() -> "2".equals(text(center, R.id.focus_count_tx)), WAIT));
        click(center, R.id.focus_count_ll);
        UserListAct follows = (UserListAct) Screens.follow(WAIT);
        ListView list = follows.findViewById(R.id.show_lv);
        assertTrue(Screens.waitUntil(() -> list.getAdapter().getCount() == 2, WAIT));
        // Typing in the search box filters rows locally, so the count is read at once without
        // polling.
        type(follows, R.id.comm_search_et, "Amy");
        assertEquals(1, list.getAdapter().getCount());
        type(follows, R.id.comm_search_et, "");
        assertEquals(2, list.getAdapter().getCount());

        // Unfollowing from the follows list goes through the cancel-focus menu item and drops the
        // row.
        clickRow(list, rowOf(list, amy.userId), R.id.relation_btn);
        menu(follows.getString(R.string.cancel_focus_tips));
        assertTrue(Screens.waitUntil(() -> !me.follows.contains(amy.userId) && list.getAdapter().getCount() == 1, WAIT));
        follows.finish();

        click(center, R.id.fans_count_ll);
        // The fans list is recreated before use, so its rows must load again after recreation.
        UserListAct fans = Screens.recreate((UserListAct) Screens.follow(WAIT));
        ListView fanList = fans.findViewById(R.id.show_lv);
        assertTrue(Screens.waitUntil(() -> fanList.getAdapter().getCount() == 2, WAIT));
        // amy still follows me but is no longer followed, so tapping follows her back and the row
        // takes the mutual look.
        clickRow(fanList, rowOf(fanList, amy.userId), R.id.relation_btn);
        assertTrue(Screens.waitUntil(() -> me.follows.contains(amy.userId), WAIT));
        assertEquals(R.drawable.focus_each_btn_selector, relationLook(fanList, amy.userId));
    }

    /**
     * Takes the DatePicker's child at index i as a NumberPicker wheel; the cast fails if the
     * picker's layout changes.
     */
    private static NumberPicker wheel(DatePicker picker, int i) {
        return (NumberPicker) picker.getChildAt(i);
    }

    /**
     * A fill of 0 keeps the bitmap as given, which the already scaled crop relies on; any other
     * colour erases it first. The image is written as PNG at quality 100, and the stream is closed
     * by try-with-resources.
     */
    private static void writePng(Bitmap b, int fill, File f) throws IOException {
        if (fill != 0) {
            b.eraseColor(fill);
        }
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** Taps a view of the pager page that shows the given position. */
    private static String clickPage(Activity a, ViewPager pager, int position, int id) {
        // Only pages the pager holds as children are searched, and each view's ClickListener tag
        // gives its adapter position, because a child's index can differ from that position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i).findViewById(id);
            if (v != null && v.getTag() instanceof ClickListener && ((ClickListener) v.getTag()).getPosition() == position) {
                // Toasts are reset before the click, so the wait ends only on a toast from this
                // tap.
                ShadowToast.reset();
                v.performClick();
                Screens.waitUntil(() -> ShadowToast.getLatestToast() != null, WAIT);
                return toastText();
            }
        }
        // None of the held pages had that position.
        throw new AssertionError("no page " + position);
    }

    /**
     * Scans the adapter's items rather than the views, so a row's position is found even when that
     * row is not laid out.
     */
    private static int rowOf(ListView list, int userId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((UserInfo) list.getAdapter().getItem(i)).getUserId() == userId) {
                return i;
            }
        }
        throw new AssertionError("no row of user " + userId);
    }

    private static int relationLook(ListView list, int userId) {
        // Measuring and laying out at 480 by 800 creates the row views; without it the list would
        // have no children to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The child index is the adapter position minus the first visible position, and the
        // background's resource id tells which relation look the row has.
        View row = list.getChildAt(rowOf(list, userId) - list.getFirstVisiblePosition());
        return shadowOf(row.findViewById(R.id.relation_btn).getBackground()).getCreatedFromResId();
    }

    private static void clickRow(ListView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("no row " + position, row);
        // performClick returns true only when a click listener ran, and the settle gives the work
        // that follows the tap time to finish.
        assertTrue(row.findViewById(id).performClick());
        Screens.settle(400);
    }
}
