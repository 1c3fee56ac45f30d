/*
 * Covers the settings area: opening each settings page, the update check against a temporarily
 * raised server version, logging out, binding an Alipay account, sending feedback, and the about
 * and terms texts. Each test adds a fresh user to the shared Store, logs in through home, and
 * opens SettingAct from the user centre with child(). child() keeps the starting intent, which
 * passResult needs when settings finishes. Server state changed by a test is put back in finally
 * blocks, because the Store serves every later test in the JVM.
 */
package com.jalleza.tee.android.user;

import static com.jalleza.tee.android.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.PayAccount;
import com.jalleza.tee.android.bean.PayAccountBean;
import com.jalleza.tee.android.home.HomeAct;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Screens;
import com.jalleza.util.android.db.framework.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 15-18: settings pages, check update, log out, the Alipay account, feedback, about and terms. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {
    @Before
    public void setUp() {
        UserScreens.setUp();
    }

    /**
     * The arrays serve as out parameters: started receives the intent that opened settings, and
     * center receives the user centre, both used by passResult after logout.
     */
    private SettingAct settings(HomeAct home, Intent[] started, UserCenterAct[] center) {
        String email = "set" + System.nanoTime() + "@tee.test";
        store().addUser(email, "set12345", "Sam");
        center[0] = loginThroughHome(home, email, "set12345");
        click(center[0], R.id.comm_title_right_btn);
        return (SettingAct) child(started);
    }

    @Test
    public void settingsOpenEachPageCheckForAnUpdateAndLogOut() {
        HomeAct home = home();
        Intent[] started = new Intent[1];
        UserCenterAct[] center = new UserCenterAct[1];
        SettingAct setting = settings(home, started, center);
        // rows and pages are parallel: the row at index i must open the page at index i.
        int[] rows = {R.id.info_edit_ll, R.id.accumulation_ll, R.id.feedback_ll, R.id.passwd_ll, R.id.protocol_ll, R.id.about_us_ll};
        Class<?>[] pages = {UserInfoEditAct.class, PayAccountSettingAct.class, FeedbackAct.class, PasswdChangeAct.class,
                ProtocolAct.class, AboutUsAct.class};
        for (int i = 0; i < rows.length; i++) {
            click(setting, rows[i]);
            android.app.Activity page = Screens.follow(WAIT);
            assertEquals(pages[i], page.getClass());
            // Lets each page's start-up work run before the page is closed.
            Screens.settle(100);
            // Finishing the page makes the next row's click start again from settings.
            page.finish();
        }

        // With the Store's own version, the check reports that the app is up to date.
        assertEquals(setting.getString(R.string.newest_version_tips), clickForToast(setting, R.id.check_update_ll));
        Store st = store();
        // Every version field is saved so that finally can restore it for later tests.
        int code = st.versionCode, min = st.minVersionCode;
        String name = st.versionName, desc = st.updateDesc, apk = st.packageUrl;
        // Raises the code one above the Store's current code, which just gave the up-to-date
        // answer; the dialog must then show the new description.
        st.setVersion(code + 1, 1, "V9.9", "Better tees");
        try {
            click(setting, R.id.check_update_ll);
            assertTrue(Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && dialogMessage() != null && dialogMessage().contains("Better tees"), WAIT));
            click(ShadowDialog.getLatestDialog(), R.id.comm_dialog_negative_btn);
        } finally {
            st.setVersion(code, min, name, desc);
            // packageUrl is put back on its own, since setVersion takes no URL.
            st.packageUrl = apk;
        }

        click(setting, R.id.logout_btn);
        // Logging out finishes settings; only passing its result to the centre makes the centre
        // finish as well.
        passResult(center[0], started[0], setting);
        assertTrue(center[0].isFinishing());
        assertNull(LoginInfoUtil.getLoginInfo());
        click(home, R.id.user_center_ll);
        // After logout, home asks the user to log in again.
        assertEquals(home.getString(R.string.not_logined_tips), dialogMessage());
    }

    @Test
    public void bindTheAlipayAccountRefusesOneOfAnotherUserAndKeepsTheNewOne() {
        Intent[] started = new Intent[1];
        SettingAct setting = settings(home(), started, new UserCenterAct[1]);
        click(setting, R.id.accumulation_ll);
        PayAccountSettingAct pay = (PayAccountSettingAct) Screens.follow(WAIT);
        // A new user has no account, so once loading has run the field is empty.
        Screens.settle(200);
        assertText("", pay, R.id.account_tv);
        type(pay, R.id.account_tv, Store.ALICE_ALIPAY);
        // ALICE_ALIPAY is already bound to another user, so the server refuses it.
        assertEquals(pay.getString(R.string.pay_account_conflict_tips), clickForToast(pay, R.id.submit_btn));
        String mine = "sam" + System.nanoTime() + "@alipay.test";
        type(pay, R.id.account_tv, mine);
        assertEquals(pay.getString(R.string.bind_account_success_tips), clickForToast(pay, R.id.submit_btn));
        assertTrue(pay.isFinishing());

        int me = LoginInfoUtil.getLoginInfo().getUserId();
        boolean bound = false;
        // Looks in the Store for an account with this user's id and the new card number.
        for (Store.PayAccount a : store().payAccounts.values()) {
            bound |= a.userId == me && mine.equals(a.cardNo);
        }
        assertTrue(bound);
        // The app also caches the account in its local database, read by the named query for the
        // user id; exactly one account must be there.
        PayAccountBean cached = (PayAccountBean) DataBaseHelper.getInstance().selectOne("getUserPayAccountById", me);
        assertNotNull(cached);
        assertEquals(1, cached.getAccounts().size());
        PayAccount acc = cached.getAccounts().get(0);
        assertEquals(mine, acc.getCardNo());

        click(setting, R.id.accumulation_ll);
        PayAccountSettingAct again = (PayAccountSettingAct) Screens.follow(WAIT);
        // The reopened page loads the account in the background, so the test waits for the field.
        assertTrue(Screens.waitUntil(() -> mine.equals(text(again, R.id.account_tv)), WAIT));
    }

    @Test
    public void feedbackIsSent() {
        SettingAct setting = settings(home(), new Intent[1], new UserCenterAct[1]);
        click(setting, R.id.feedback_ll);
        FeedbackAct feedback = (FeedbackAct) Screens.follow(WAIT);
        // With the title empty, the submit is refused on the screen.
        assertEquals(feedback.getString(R.string.feedback_title_need_tips), clickForToast(feedback, R.id.submit_btn));
        // The modulo keeps the suffix to at most five digits.
        String title = "Colours " + System.nanoTime() % 100000;
        type(feedback, R.id.title_tv, title);
        type(feedback, R.id.content_tv, "More colours, please.");
        assertEquals(feedback.getString(R.string.feedback_success_tips), clickForToast(feedback, R.id.submit_btn));
        assertTrue(feedback.isFinishing());
        // The last Store entry is taken to be this one, since nothing else sends feedback in
        // between.
        Store.Feedback sent = store().feedbacks.get(store().feedbacks.size() - 1);
        assertEquals(title, sent.title);
        assertEquals("More colours, please.", sent.msg);
        assertEquals(LoginInfoUtil.getLoginInfo().getUserId(), sent.userId);
    }

    @Test
    public void aboutUsShowsTheVersionAndTheTermsPageItsText() {
        SettingAct setting = settings(home(), new Intent[1], new UserCenterAct[1]);
        click(setting, R.id.about_us_ll);
        AboutUsAct about = (AboutUsAct) Screens.follow(WAIT);
        assertText(about.getString(R.string.app_name) + " V1.0.3", about, R.id.version_tv);
        assertText(about.getString(R.string.about_us), about, R.id.comm_title_middle_tv);
        // The about page stays open, and settings can still be clicked.
        click(setting, R.id.protocol_ll);
        ProtocolAct terms = (ProtocolAct) Screens.follow(WAIT);
        assertText(terms.getString(R.string.protocol_tips), terms, R.id.comm_title_middle_tv);
        // The terms text is matched by its opening words.
        assertNotNull(find(terms.getWindow().getDecorView(), "Terms of use\n\n1. An account"));
    }
}
