/*
 * Helpers that drive the app through Robolectric the way a user would: from the welcome screen
 * through login and the design room to taking a photo, finishing and sharing. Each step taps real
 * views by id, then uses Screens to wait for the next activity or for a condition, because the app
 * works asynchronously. Results move between activities through deliver, since each activity here
 * is launched separately. setUp must run before any step so that external storage reads as mounted
 * and the Gallery provider is registered.
 */
package com.jalleza.tee.android.design;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.WorkInfo;
import com.jalleza.tee.android.home.HomeAct;
import com.jalleza.tee.android.init.WelcomeAct;
import com.jalleza.tee.android.user.LoginAct;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.tee.backend.Backend;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Gallery;
import com.jalleza.tee.launcher.Screens;
import com.jalleza.util.android.base.SharePreferencesUtil;
import com.jalleza.util.android.widget.adapter.BasePagerAdapter;
import com.jalleza.util.android.widget.base.ClickListener;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Steps of the design jobs as a user takes them, shared by this package's tests. */
abstract class DesignFlow {

    @Before
    public void setUp() {
        Screens.backend();
        // External storage reads as mounted so that the app's external paths are used, and Gallery
        // is registered as the provider for authority media.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    static Store store() {
        return Backend.current().store;
    }

    /** The app from its launcher to home (intro pages already seen), nobody logged in. */
    static HomeAct home() throws Exception {
        // Marks the intro as seen so the welcome screen goes straight to HomeAct.
        SharePreferencesUtil.put("tee", "first_time", true);
        Screens.launch(WelcomeAct.class, null);
        // Waits up to 15 s for the activity the welcome screen starts. The failure message shows
        // whatever came instead of HomeAct.
        Activity home = Screens.follow(15000);
        assertTrue(String.valueOf(home), home instanceof HomeAct);
        Screens.settle(500);
        // Logs out after home is up, so every test starts with no user, whatever an earlier test
        // left behind.
        LoginInfoUtil.logout();
        return (HomeAct) home;
    }

    /** Logs in on LoginAct (the one the app started, or a new one when started is null). */
    static LoginAct login(Intent started, String email, String passwd) {
        LoginAct login = Screens.launch(LoginAct.class, started);
        ((TextView) login.findViewById(R.id.email_tv)).setText(email);
        ((TextView) login.findViewById(R.id.passwd_tv)).setText(passwd);
        login.findViewById(R.id.login_btn).performClick();
        // Login counts as done once the activity finishes, within 10 s.
        assertTrue("login", Screens.waitUntil(login::isFinishing, 10000));
        return login;
    }

    /** Home → create → template row → the design room of that template. */
    static DesignMainAct designRoom(HomeAct home, int row) {
        home.findViewById(R.id.create_ll).performClick();
        // Keeps the intent home started for the chooser, so deliver can match the result to it.
        Intent choose = Screens.nextStarted(3000);
        TeeTemplateChooseAct chooser = Screens.launch(TeeTemplateChooseAct.class, choose);
        ListView list = chooser.findViewById(R.id.show_lv);
        // getChildAt indexes visible children, so the row must be on screen with the list scrolled
        // to the top.
        list.performItemClick(list.getChildAt(row), row, row);
        // The chooser finishes with its choice, and handing that to home makes home start the
        // design room.
        deliver(home, choose, chooser);
        Activity design = Screens.follow(3000);
        assertTrue(String.valueOf(design), design instanceof DesignMainAct);
        Screens.settle(700);
        return (DesignMainAct) design;
    }

    /** A finished child's result goes back to its parent, as Android does. */
    static void deliver(Activity parent, Intent started, Activity child) {
        assertTrue(child + " finished", child.isFinishing());
        // Reads the result code and data from the child's shadow and feeds them to the parent
        // against the intent the parent started.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Screens.settle(100);
    }

    /** The text of the app's latest toast (a TextView toast). */
    static String toast() {
        // Assumes the toast's view is a TextView; any other view throws ClassCastException.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Answers yes in the app's confirm dialog. */
    static void yes() {
        Screens.settle(100);
        // Settles first so the dialog exists before the latest one is read.
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_dialog_positive_btn).performClick();
    }

    /** Pages home's popular works to the work and taps it: its WorkInfoAct. */
    static WorkInfoAct openFromHome(HomeAct home, int workId) {
        ViewPager pager = home.findViewById(R.id.show_vp);
        // A one-element array lets the lambda store the index it finds.
        int[] index = {-1};
        // Polls for up to 5 s, because the works appear on home only after loading.
        assertTrue("work on home", Screens.waitUntil(() -> (index[0] = indexOf(pager, workId)) >= 0, 5000));
        // false jumps without animation, and the short settle that follows lets the pages lay out.
        pager.setCurrentItem(index[0], false);
        Screens.settle(200);
        // Pager children are not in adapter order, so each page is matched by the position its
        // ClickListener tag holds, and only the page for index is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i).findViewById(R.id.show_relat);
            if (((ClickListener) page.getTag()).getPosition() == index[0]) {
                page.performClick();
            }
        }
        WorkInfoAct info = Screens.launch(WorkInfoAct.class, Screens.nextStarted(3000));
        Screens.settle(700);
        return info;
    }

    private static int indexOf(ViewPager pager, int workId) {
        // A missing adapter gives -1. Every item is assumed to be a WorkInfo.
        BasePagerAdapter<?> a = (BasePagerAdapter<?>) pager.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (((WorkInfo) a.getItem(i)).getWorkId() == workId) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a platform of the open share dialog: the picture and text of its first share the Umeng stand-in kept. */
    static File[] share(Activity screen, int row, String platform) {
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        // The first share kept for a platform is <platform>-1.png and <platform>-1.txt under
        // files/shares. The .txt appearing within 10 s marks the share as done.
        File dir = new File(screen.getFilesDir(), "shares");
        File[] kept = {new File(dir, platform + "-1.png"), new File(dir, platform + "-1.txt")};
        assertTrue(platform + " shared", Screens.waitUntil(kept[1]::exists, 10000));
        return kept;
    }

    /** Taps the photo button and the menu row with the given text: the intent the design room starts. */
    static Intent photoMenu(DesignMainAct design, int rowText) {
        design.findViewById(R.id.camera_ll).performClick();
        Screens.settle(100);
        // Finds the menu row by its visible text in the dialog's view tree, then climbs to the
        // first clickable ancestor, because the text view itself may not take clicks.
        View row = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), design.getString(rowText));
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Screens.settle(500);
        // The design room's next started activity is the photo request the chosen row made.
        Intent i = shadowOf(design).getNextStartedActivity();
        assertNotNull("photo intent", i);
        return i;
    }

    private static View find(View root, String text) {
        // Searches depth-first, returning the first TextView whose text equals text, or null when
        // none matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Camera: writes the picture where the capture intent asks, answers OK, waits for it on screen. */
    static void takePhoto(DesignMainAct design, Bitmap picture) throws Exception {
        Intent capture = photoMenu(design, R.string.choose_from_camera_tips);
        // The picture must go to the EXTRA_OUTPUT location the app chose, which Gallery.path
        // resolves to a file path.
        assertTrue(MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        write(picture, new File(Gallery.path(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))));
        // Answers RESULT_OK with no data, because the picture is already at EXTRA_OUTPUT.
        shadowOf(design).receiveResult(capture, Activity.RESULT_OK, null);
        waitForPhoto(design);
    }

    static void waitForPhoto(DesignMainAct design) {
        ImageView img = design.findViewById(R.id.define_img);
        // Waits up to 5 s for the image view to get a drawable with a real width.
        assertTrue("photo shown", Screens.waitUntil(
                () -> img.getDrawable() != null && img.getDrawable().getIntrinsicWidth() > 0, 5000));
    }

    /** Confirms the design (title right, then yes): the intent of WorkSettingAct with the PNG path. */
    static Intent finish(DesignMainAct design) {
        design.findViewById(R.id.comm_title_right_btn).performClick();
        // The confirm dialog opened by the title's right button must be answered before saving
        // starts.
        yes();
        Intent[] next = new Intent[1];
        // Saving runs asynchronously, so the next started activity is polled for up to 10 s.
        assertTrue("saved", Screens.waitUntil(() -> (next[0] = shadowOf(design).getNextStartedActivity()) != null, 10000));
        return next[0];
    }

    /** A photo: top half one colour, bottom half 2 px vertical stripes of black and white. */
    static Bitmap photo(int top) {
        Bitmap b = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 400; x++) {
                // The top 300 rows use the top colour. Below them, x / 2 alternates every two
                // columns: x 0–1 black, 2–3 white, and so on, so scaling or blurring shows up as
                // grey.
                b.setPixel(x, y, y < 300 ? top : (x / 2) % 2 == 0 ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return b;
    }

    static void write(Bitmap b, File f) throws Exception {
        // Creates missing parent directories. PNG at quality 100 keeps every pixel exact.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static Bitmap decode(String path) {
        Bitmap b = BitmapFactory.decodeFile(path);
        // Fails, with the path as the message, when the file cannot be decoded.
        assertNotNull(path, b);
        return b;
    }

    /** Each channel within 2. */
    static void near(int want, int got) {
        // Compares blue, green, red and alpha separately at shifts 0, 8, 16 and 24. For example,
        // 0xFF808080 against 0xFF828180 passes, while 0xFF808080 against 0xFF838080 fails because
        // red differs by 3.
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Integer.toHexString(want) + " ~ " + Integer.toHexString(got),
                    Math.abs((want >>> shift & 0xFF) - (got >>> shift & 0xFF)) <= 2);
        }
    }
}
