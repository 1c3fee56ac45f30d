/*
 * Launches the app from WelcomeAct against the test backend and checks home's popular-works
 * carousel against the Store behind it. setUp starts the backend, marks external storage as
 * mounted and writes the first_time preference before any screen starts. startHome is the shared
 * entry. It follows launches until HomeAct, then waits until the pager holds more than one work
 * and templates are installed, so template captions can resolve. The offline and back-result tests
 * first wait until the shown list matches the database copy stored under type "popular", because
 * both later depend on that copy.
 */
package com.jalleza.tee.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Config;
import com.jalleza.tee.android.bean.UserInfo;
import com.jalleza.tee.android.bean.WorkInfo;
import com.jalleza.tee.android.design.TeeTemplateChooseAct;
import com.jalleza.tee.android.design.WorkInfoAct;
import com.jalleza.tee.android.home.adapter.HomeAdapter;
import com.jalleza.tee.android.init.WelcomeAct;
import com.jalleza.tee.android.search.CommSearchAct;
import com.jalleza.tee.android.user.LoginAct;
import com.jalleza.tee.android.user.OtherCenterAct;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.tee.android.utils.InfoUtil;
import com.jalleza.tee.android.utils.TeeUtils;
import com.jalleza.tee.backend.Backend;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Screens;
import com.jalleza.util.android.base.SharePreferencesUtil;
import com.jalleza.util.android.db.framework.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 4: the home screen's carousel of popular works and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The backend's live store, read directly for expected counts, names and likes.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        // Must come before Backend.current() is read.
        Screens.backend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        store = Backend.current().store;
        // Written before every test, so each launch of WelcomeAct starts from the same preference.
        SharePreferencesUtil.put("tee", "first_time", true);
    }

    @Test
    public void homeShowsThePopularWorksAndPagesThroughThem() {
        HomeAct home = startHome();
        ViewPager pager = home.findViewById(R.id.show_vp);
        HomeAdapter adapter = (HomeAdapter) pager.getAdapter();
        int publicWorks = 0;
        for (Store.Work w : store.works.values()) {
            publicWorks += w.publicSign ? 1 : 0;
        }
        // Home serves only public works, capped at popularLimit. For example, a limit of 10 with 4
        // public works gives 4 pages.
        assertEquals(Math.min(store.popularLimit, publicWorks), adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            Store.Work served = store.works.get(adapter.getItem(i).getWorkId());
            assertTrue(served.publicSign);
            assertEquals(served.workName, adapter.getItem(i).getWorkName());
        }
        WorkInfo first = adapter.getItem(0);
        // The shown count is the size of the work's likedBy set.
        assertEquals(String.valueOf(store.works.get(first.getWorkId()).likedBy.size()),
                text(adapter.getView(0), R.id.work_like_count_tv));
        assertEquals(store.user(first.getUserId()).userName, text(home.getWindow().getDecorView(), R.id.author_tv));
        View page = adapter.getView(0);
        // Images load asynchronously. A page counts as loaded once its spinner is gone and the
        // work image is set.
        assertTrue(Screens.waitUntil(() -> page.findViewById(R.id.loading_pb).getVisibility() == View.GONE
                && ((ImageView) page.findViewById(R.id.show_work_img)).getDrawable() != null, 10000));
        assertTrue(((ImageView) page.findViewById(R.id.show_tee_img)).getDrawable() != null);

        home.findViewById(R.id.next_btn).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The caption shows the colour from the identity followed by the template name; see
        // caption.
        assertEquals(caption(adapter.getItem(1)), text(home.getWindow().getDecorView(), R.id.template_tv));
        home.findViewById(R.id.previous_btn).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(caption(first), text(home.getWindow().getDecorView(), R.id.template_tv));
    }

    @Test
    public void homeButtonsOpenTheirScreensAndBackTwiceExits() {
        HomeAct home = startHome();
        // Logged out, so the title's right button raises the login prompt checked below.
        LoginInfoUtil.logout();
        HomeAdapter adapter = (HomeAdapter) ((ViewPager) home.findViewById(R.id.show_vp)).getAdapter();
        WorkInfo first = adapter.getItem(0);

        adapter.getView(0).findViewById(R.id.show_relat).performClick();
        Intent work = Screens.nextStarted(1000);
        assertEquals(WorkInfoAct.class.getName(), work.getComponent().getClassName());
        assertEquals(first.getWorkId(), ((WorkInfo) work.getSerializableExtra("WorkInfo")).getWorkId());

        home.findViewById(R.id.author_ll).performClick();
        Intent author = Screens.nextStarted(1000);
        assertEquals(OtherCenterAct.class.getName(), author.getComponent().getClassName());
        assertEquals(first.getUserId(), ((UserInfo) author.getSerializableExtra("UserInfo")).getUserId());

        home.findViewById(R.id.create_ll).performClick();
        assertEquals(TeeTemplateChooseAct.class.getName(), Screens.nextStarted(1000).getComponent().getClassName());

        home.findViewById(R.id.comm_title_left_btn).performClick();
        assertEquals(CommSearchAct.class.getName(), Screens.nextStarted(1000).getComponent().getClassName());

        home.findViewById(R.id.comm_title_right_btn).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(home.getString(R.string.not_logined_tips), text(prompt.getWindow().getDecorView(),
                R.id.comm_dialog_content_messages));
        prompt.findViewById(R.id.comm_dialog_positive_btn).performClick();
        assertEquals(LoginAct.class.getName(), Screens.nextStarted(1000).getComponent().getClassName());

        // The same event is sent twice. The first press shows the exit toast and keeps home open,
        // and the second finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(home.getString(R.string.exit_tips), toast());
        assertFalse(home.isFinishing());
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(home.isFinishing());
    }

    @Test
    public void withTheServerDownHomeShowsTheCachedPopularWorks() throws Exception {
        HomeAct home = startHome();
        // Waits until the shown list is in the database cache, so the later offline start has the
        // same list to show.
        List<Integer> shown = workIds(home);
        assertTrue(Screens.waitUntil(() -> shown.equals(cachedIds()), 5000));
        home.finish();

        String api = Config.URL;
        // Binds a free loopback port and takes its number. The socket closes when the try ends, so
        // the URL points at a port with nothing listening.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Config.URL = "http://127.0.0.1:" + free.getLocalPort() + "/api";
        }
        try {
            Screens.launch(WelcomeAct.class, null);
            HomeAct offline = (HomeAct) Screens.follow(15000);
            // Lets posted work on the main looper run before the list is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(shown, workIds(offline));
            assertTrue(Screens.waitUntil(() -> offline.getString(R.string.network_error_tips).equals(toast()), 5000));
        } finally {
            // Restored in finally, so later tests reach the real backend.
            Config.URL = api;
        }
    }

    @Test
    public void backFromAWorkAfterThePopularCacheShrankShowsTheLastPage() {
        HomeAct home = startHome();
        List<Integer> shown = workIds(home);
        assertTrue(Screens.waitUntil(() -> shown.equals(cachedIds()), 5000));
        ViewPager pager = home.findViewById(R.id.show_vp);
        HomeAdapter adapter = (HomeAdapter) pager.getAdapter();
        // Goes to the last page without animation.
        pager.setCurrentItem(adapter.getCount() - 1, false);
        // Opens the last item's detail the way a tap would.
        home.onEntrust(null, adapter.getItem(adapter.getCount() - 1));
        Intent work = Screens.nextStarted(1000);
        // While the detail is open, the cache shrinks to a single work.
        InfoUtil.updateUserWork(0, "popular", new ArrayList<WorkInfo>(Arrays.asList(adapter.getItem(0))));

        // After RESULT_OK, home rebuilds from the one-item cache. The old last index no longer
        // exists, so the pager lands on 0, the last page of the new list.
        shadowOf(home).receiveResult(work, Activity.RESULT_OK, null);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(caption(adapter.getItem(0)), text(home.getWindow().getDecorView(), R.id.template_tv));
    }

    /** The app from its launcher to home, with the server's popular list shown and the templates installed. */
    private static HomeAct startHome() {
        Screens.launch(WelcomeAct.class, null);
        HomeAct home = (HomeAct) Screens.follow(15000);
        ViewPager pager = home.findViewById(R.id.show_vp);
        // More than one work, so the paging tests have a second page. Templates are installed, so
        // caption can find each tee.
        assertTrue(Screens.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1
                && !TeeUtils.getAllTees().isEmpty(), 10000));
        return home;
    }

    private String caption(WorkInfo work) {
        String identity = work.getTeeIdentity();
        Store.Tee tee = store.teeOfItem(identity);
        // For example, "tee02_grey" gives "grey V-neck Tee". An identity with no tee in the store
        // gives "".
        return tee == null ? "" : identity.substring(identity.lastIndexOf('_') + 1) + " " + tee.teeName;
    }

    private static List<Integer> workIds(HomeAct home) {
        HomeAdapter adapter = (HomeAdapter) ((ViewPager) home.findViewById(R.id.show_vp)).getAdapter();
        List<Integer> ids = new ArrayList<Integer>();
        // Gives an empty list while the pager has no adapter yet.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ids.add(adapter.getItem(i).getWorkId());
        }
        return ids;
    }

    private static List<Integer> cachedIds() {
        List<Integer> ids = new ArrayList<Integer>();
        // The named query with "popular" returns the cached popular list.
        for (Object w : DataBaseHelper.getInstance().select("getWorkByType", "popular")) {
            ids.add(((WorkInfo) w).getWorkId());
        }
        return ids;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Null when no toast was shown. The cast expects the toast's view to be a TextView.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
