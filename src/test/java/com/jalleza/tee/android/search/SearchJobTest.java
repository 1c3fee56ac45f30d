/*
 * Drives the search screen from app start under Robolectric. Each test first seeds users and works
 * straight into the backend's store, tagged with a unique key, then searches through SearchDriver
 * and compares the visible result names. The first test covers searching works and designers, a
 * follow that first demands login, an unfollow confirmed in a dialog, and opening a designer's
 * centre and a work's detail. The second checks that the chosen designer type and its results
 * survive recreation of the activity.
 */
package com.jalleza.tee.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.UserInfo;
import com.jalleza.tee.android.bean.WorkInfo;
import com.jalleza.tee.android.design.WorkInfoAct;
import com.jalleza.tee.android.user.OtherCenterAct;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** JOBS.md 30 from the app's start: search works and designers, follow and unfollow, open both. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    @Before
    public void setUp() {
        // The result is dropped; the call only makes sure the backend is there before a test seeds
        // its store.
        Screens.backend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void searchWorksAndDesignersFollowUnfollowAndOpenBoth() {
        Store st = Screens.backend().store;
        // The unique key keeps these rows apart from rows other tests leave in the shared store,
        // so the exact list assertions hold.
        String k = SearchDriver.unique();
        Store.User designer = st.addUser("nib" + k + "@tee.test", "nib12345", "Nib" + k);
        Store.User fan = st.addUser("fan" + k + "@tee.test", "fan12345", "Fan" + k);
        // The first work matches the key by its name and the second only through its tags, so the
        // works search must cover both fields.
        st.addWork(designer.userId, "Fox " + k, "animal", "tee01_white", true);
        st.addWork(designer.userId, "Lake", "water," + k, "tee01_black", true);

        SearchDriver d = SearchDriver.fromAppStart();
        // A key that matches nothing must give an empty list, not rows left over from an earlier
        // search.
        d.search("none" + k);
        assertEquals(Collections.emptyList(), d.names());
        d.search(k);
        // The names are compared in order, so a change in result ordering breaks this assertion.
        assertEquals(Arrays.asList("Fox " + k, "Lake"), d.names());

        d.chooseType(R.string.search_designer_tips);
        d.search("nib" + k);
        assertEquals(Collections.singletonList("Nib" + k), d.names());

        // Nobody is logged in yet, so this first tap brings up the login prompt instead of
        // following.
        d.relationButton(0).performClick();
        d.logInFromPrompt(fan.userEmail, "fan12345");
        // After login the row still has the add look, because the tap that led to login did not
        // follow.
        assertTrue(d.looksLike(0, R.drawable.focus_add_btn_selector));
        d.relationButton(0).performClick();
        // The second tap follows; waitFor polls because the request finishes later, and the store
        // is checked before the button look.
        d.waitFor(() -> st.user(fan.userId).follows.contains(designer.userId));
        d.waitFor(() -> d.looksLike(0, R.drawable.focus_cancel_btn_selector));

        // On a followed row the tap opens a dialog, and only its cancel-focus item unfollows.
        d.relationButton(0).performClick();
        d.chooseDialogItem(R.string.cancel_focus_tips);
        d.waitFor(() -> !st.user(fan.userId).follows.contains(designer.userId));
        d.waitFor(() -> d.looksLike(0, R.drawable.focus_add_btn_selector));

        // Tapping the row body, not its button, opens the designer's centre with a UserInfo extra.
        d.clickRow(0);
        Activity other = Screens.follow(5000);
        assertTrue(String.valueOf(other), other instanceof OtherCenterAct);
        assertEquals(designer.userId, ((UserInfo) other.getIntent().getSerializableExtra("UserInfo")).getUserId());

        // No new search is issued after switching back, so the earlier works results must still be
        // listed for the second row's detail button to exist.
        d.chooseType(R.string.search_work_tips);
        assertEquals(Arrays.asList("Fox " + k, "Lake"), d.names());
        d.row(1).findViewById(R.id.detail_btn).performClick();
        Activity work = Screens.follow(5000);
        assertTrue(String.valueOf(work), work instanceof WorkInfoAct);
        assertEquals("Lake", ((WorkInfo) work.getIntent().getSerializableExtra("WorkInfo")).getWorkName());
        assertFalse(work.isFinishing());
    }

    @Test
    public void designerResultsStayAfterRecreation() {
        String k = SearchDriver.unique();
        Store.User ray = Screens.backend().store.addUser("ray" + k + "@tee.test", "ray12345", "Ray" + k);
        SearchDriver d = SearchDriver.fromAppStart();
        d.chooseType(R.string.search_designer_tips);
        d.search("ray" + k);

        // recreate returns the new instance; the old d.act is used only to read a string.
        CommSearchAct turned = Screens.recreate(d.act);
        assertEquals(d.act.getString(R.string.search_designer_tips),
                ((TextView) turned.findViewById(R.id.search_type_tv)).getText().toString());
        ListView list = turned.findViewById(R.id.show_lv);
        // Exactly one row, since only the user added here carries this key.
        assertEquals(1, list.getAdapter().getCount());
        // A click with a null view is enough for the list's item listener to open the centre.
        list.performItemClick(null, 0, 0);
        Activity other = Screens.follow(5000);
        assertEquals(ray.userId, ((UserInfo) other.getIntent().getSerializableExtra("UserInfo")).getUserId());
    }
}
