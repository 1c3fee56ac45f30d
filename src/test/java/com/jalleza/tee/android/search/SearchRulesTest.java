/*
 * Pins the single rules behind search, using the same driver and seeded store as the job test. A
 * keyword matches work names or tags regardless of case and skips works added as not public, while
 * designers match by name or by email. A blank keyword runs no search, and clearing the box drops
 * the list's adapter. Rows show the add look until login caches the follow state; after that each
 * row shows own, mutual, followed or not followed. A follow made in the store between loading and
 * tapping ends as followed, and backing out of the unfollow dialog keeps it.
 */
package com.jalleza.tee.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.UserInfo;
import com.jalleza.tee.android.user.UserCenterAct;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Screens;
import com.jalleza.util.android.db.framework.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** The rules the search job rests on: what a keyword matches, when a search runs, the follow state. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {
    @Before
    public void setUp() {
        Screens.backend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void keywordMatchesNameOrTagsIgnoringCaseAndSkipsPrivateWorksDesignersByNameOrEmail() {
        Store st = Screens.backend().store;
        String k = SearchDriver.unique();
        Store.User owner = st.addUser("owner" + k + "@tee.test", "owner123", "Owner");
        Store.User byMail = st.addUser("mail" + k + "@tee.test", "mail1234", "Nobody");
        st.addWork(owner.userId, "Fox " + k, "animal", "tee01_white", true);
        st.addWork(owner.userId, "Lake", "water," + k, "tee01_black", true);
        // This work has the key in its name but is added with false, so it must not be listed.
        st.addWork(owner.userId, "Secret " + k, "", "tee01_white", false);

        SearchDriver d = SearchDriver.fromAppStart();
        // Searching with the key upper-cased checks that matching ignores case.
        d.search(k.toUpperCase());
        assertEquals(Arrays.asList("Fox " + k, "Lake"), d.names());

        d.chooseType(R.string.search_designer_tips);
        // This user's name holds no key, so only the email can match, again in upper case.
        d.search("MAIL" + k);
        assertEquals(Collections.singletonList("Nobody"), d.names());
        // The result is also in the local database: the row is read back by id through
        // getUserByIdInt, which is passed an Integer.
        UserInfo cached = (UserInfo) DataBaseHelper.getInstance().selectOne("getUserByIdInt", Integer.valueOf(byMail.userId));
        assertEquals("Nobody", cached.getUserName());
    }

    @Test
    public void blankKeyDoesNotSearchAndClearingEmptiesTheList() {
        Store st = Screens.backend().store;
        String k = SearchDriver.unique();
        Store.User owner = st.addUser("e" + k + "@tee.test", "enter123", "Enter");
        st.addWork(owner.userId, "Key " + k, "", "tee01_white", true);

        SearchDriver d = SearchDriver.fromAppStart();
        d.search(k);
        assertEquals(Collections.singletonList("Key " + k), d.names());

        // Emptying the text without pressing enter already removes the adapter, rather than
        // leaving an empty one.
        d.input.setText("");
        assertNull(d.list.getAdapter());
        // A key of spaces only counts as blank: after enter and a settle the list still has no
        // adapter, so no search ran.
        d.input.setText("   ");
        d.enter();
        Screens.settle(500);
        assertNull(d.list.getAdapter());
    }

    @Test
    public void rowsShowTheFollowStateCachedAtLoginAndOwnRowOpensUserCenter() {
        Store st = Screens.backend().store;
        String k = SearchDriver.unique();
        // All four names share the prefix, so one designer search lists all of them, including the
        // searching user.
        Store.User me = st.addUser("me" + k + "@tee.test", "me123456", "Nib" + k + " Me");
        Store.User mutual = st.addUser("m" + k + "@tee.test", "mutual12", "Nib" + k + " Mutual");
        Store.User followed = st.addUser("f" + k + "@tee.test", "follow12", "Nib" + k + " Followed");
        Store.User other = st.addUser("o" + k + "@tee.test", "other123", "Nib" + k + " Other");
        // me and mutual follow each other, me follows followed only, and other is unrelated, which
        // gives the four looks asserted below.
        st.follow(me.userId, mutual.userId);
        st.follow(mutual.userId, me.userId);
        st.follow(me.userId, followed.userId);

        SearchDriver d = SearchDriver.fromAppStart();
        d.chooseType(R.string.search_designer_tips);
        d.search("nib" + k);
        assertEquals(Arrays.asList("Nib" + k + " Me", "Nib" + k + " Mutual", "Nib" + k + " Followed", "Nib" + k + " Other"),
                d.names());
        // Before login every row shows the add look, whatever the store holds.
        for (int i = 0; i < 4; i++) {
            assertTrue(d.looksLike(i, R.drawable.focus_add_btn_selector));
        }

        // This tap only leads to login and must not follow; the follow count staying at two below
        // shows that.
        d.relationButton(3).performClick();
        d.logInFromPrompt(me.userEmail, "me123456");
        // The user's own row hides its relation button entirely.
        assertEquals(View.GONE, d.relationButton(0).getVisibility());
        assertTrue(d.looksLike(1, R.drawable.focus_each_btn_selector));
        assertTrue(d.looksLike(2, R.drawable.focus_cancel_btn_selector));
        assertTrue(d.looksLike(3, R.drawable.focus_add_btn_selector));
        assertEquals(2, st.user(me.userId).follows.size());

        // Tapping one's own row opens the own user centre, not another user's centre.
        d.clickRow(0);
        Activity own = Screens.follow(5000);
        assertTrue(String.valueOf(own), own instanceof UserCenterAct);
    }

    @Test
    public void followDoneElsewhereCountsAsFollowedAndBackKeepsTheFollow() {
        Store st = Screens.backend().store;
        String k = SearchDriver.unique();
        Store.User me = st.addUser("me" + k + "@tee.test", "me123456", "Me");
        Store.User designer = st.addUser("nib" + k + "@tee.test", "nib12345", "Nib" + k);

        SearchDriver d = SearchDriver.fromAppStart();
        d.chooseType(R.string.search_designer_tips);
        d.search("nib" + k);
        d.relationButton(0).performClick();
        d.logInFromPrompt(me.userEmail, "me123456");

        // The follow is made in the store after the list loaded, so the screen still takes the
        // designer as not followed when tapped.
        st.follow(me.userId, designer.userId);
        d.relationButton(0).performClick();
        d.waitFor(() -> d.looksLike(0, R.drawable.focus_cancel_btn_selector));
        // After the follow, the local getFocus cache holds exactly one entry for the user, neither
        // none nor a duplicate.
        assertEquals(1, DataBaseHelper.getInstance().select("getFocus", me.userId).size());

        d.relationButton(0).performClick();
        // Choosing back dismisses the dialog without unfollowing: after a settle both the store
        // and the button still show the follow.
        d.chooseDialogItem(R.string.back);
        Screens.settle(300);
        assertTrue(st.user(me.userId).follows.contains(designer.userId));
        assertTrue(d.looksLike(0, R.drawable.focus_cancel_btn_selector));
    }
}
