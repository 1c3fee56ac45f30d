/*
 * Drives the register, login and password-change screens, and a login token's expiry, under
 * Robolectric against the in-JVM Store. It asserts on toast texts, dialog messages and the Store's
 * user records. The first test finds which screen check fires for each bad input, then changes the
 * password through the user centre and settings. The second test shortens the token lifetime
 * around one login, lets that token lapse, and follows the app's request to log in again. Both
 * tests rely on setUp preparing the backend first and on home() returning a logged-out home
 * screen.
 */
package com.jalleza.tee.android.user;

import static com.jalleza.tee.android.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.jalleza.tee.android.R;
import com.jalleza.tee.android.home.HomeAct;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the user jobs rest on: password checks and the token lifetime (relation counts: UserProfileTest). */
@RunWith(RobolectricTestRunner.class)
public class UserRulesTest {
    @Before
    public void setUp() {
        UserScreens.setUp();
    }

    @Test
    public void passwordsAreCheckedOnTheScreensAndTheOldOneByTheServerWithoutTouchingTheProfile() {
        // The nanoTime suffix gives each run its own address in the Store, which lasts for the
        // whole JVM.
        String email = "rule" + System.nanoTime() + "@tee.test";
        Store.User u = store().addUser(email, "first123", "Rita");
        HomeAct home = home();
        LoginAct login = openLogin(home);
        click(login, R.id.register_tv);
        RegisterAct register = (RegisterAct) Screens.follow(WAIT);
        // A mismatched confirmation is reported ahead of the missing agreement to the terms, so
        // the confirm check comes before the agreement check.
        assertEquals(register.getString(R.string.passwd_not_same_tips), registerWith(register, "new@tee.test", "secret12", "secret13"));
        assertEquals(register.getString(R.string.protocol_need_agree_tips), registerWith(register, "new@tee.test", "secret12", "secret12"));
        // Agrees to the terms once, so the remaining submits get past the agreement check.
        click(register, R.id.procotol_tips_tv);
        assertEquals(register.getString(R.string.error_email_address), registerWith(register, "new-at-tee.test", "secret12", "secret12"));
        // Seventeen characters are refused as too long, while the eight-character secret12 passed
        // the length check above.
        assertEquals(register.getString(R.string.long_passwd_tips), registerWith(register, "new@tee.test", "12345678901234567", "12345678901234567"));
        // Only the register screen closes; the login screen opened earlier stays in use below.
        register.finish();

        // The Store holds first123, so this login succeeds only if the spaces around the password
        // are dropped.
        fillLogin(login, email, "  first123 ");
        assertTrue("the password is sent trimmed", waitFinished(login));
        click(home, R.id.user_center_ll);
        UserCenterAct center = (UserCenterAct) Screens.follow(WAIT);
        click(center, R.id.comm_title_right_btn);
        SettingAct setting = (SettingAct) Screens.follow(WAIT);
        click(setting, R.id.passwd_ll);
        PasswdChangeAct change = (PasswdChangeAct) Screens.follow(WAIT);
        assertEquals(change.getString(R.string.not_same_passwd_tips), changeWith(change, "first123", "second12", "second13"));
        assertEquals(change.getString(R.string.short_passwd_tips), changeWith(change, "first123", "sec", "sec"));
        // This toast is the server's own text rather than a string resource, which tells a server
        // refusal apart from the screen checks above.
        assertEquals("old password is wrong", changeWith(change, "wrong123", "second12", "second12"));
        assertEquals("first123", u.passwd);
        assertEquals(change.getString(R.string.change_passwd_success_tips), changeWith(change, "first123", "second12", "second12"));
        // A successful change touches only the password: the name and the picture path stay as
        // they were.
        assertEquals("second12", u.passwd);
        assertEquals("Rita", u.userName);
        assertTrue(u.userPic.startsWith("user/"));
    }

    @Test
    public void aTokenPastItsExpiryIsNoLoginAndTheAppAsksToLogInAgain() {
        long lifetime = store().tokenLifetimeMillis;
        HomeAct home = home();
        // The short lifetime covers only the token issued by this login; finally puts the old
        // value back, so the second login below gets a token that lasts.
        store().tokenLifetimeMillis = 4000;
        try {
            LoginAct login = openLogin(home);
            fillLogin(login, Store.CAROL_EMAIL, Store.CAROL_PASSWD);
            assertTrue(waitFinished(login));
        } finally {
            store().tokenLifetimeMillis = lifetime;
        }
        String token = LoginInfoUtil.getLoginInfo().getUserToken();
        assertEquals((Integer) Store.CAROL, store().userOfToken(token));
        // 5100 ms of real time passes while the looper runs, 1100 ms beyond the 4000 ms lifetime,
        // so the Store no longer maps the token to a user.
        Screens.settle(5100);
        assertNull(store().userOfToken(token));
        click(home, R.id.user_center_ll);
        assertEquals(home.getString(R.string.token_expiry_tips), dialogMessage());
        yes();
        LoginAct again = (LoginAct) Screens.follow(WAIT);
        fillLogin(again, Store.CAROL_EMAIL, Store.CAROL_PASSWD);
        assertTrue(waitFinished(again));
        click(home, R.id.user_center_ll);
        assertEquals(UserCenterAct.class, Screens.follow(WAIT).getClass());
    }

    /**
     * Returns the toast text, or null when the screen finished without showing a toast.
     */
    private static String registerWith(RegisterAct r, String email, String passwd, String confirm) {
        type(r, R.id.email_tv, email);
        type(r, R.id.passwd_tv, passwd);
        type(r, R.id.confirm_passwd_tv, confirm);
        return clickForToast(r, R.id.submit_btn);
    }

    private static String changeWith(PasswdChangeAct c, String old, String passwd, String confirm) {
        type(c, R.id.old_passwd_tv, old);
        type(c, R.id.new_passwd_tv, passwd);
        type(c, R.id.confirm_passwd_tv, confirm);
        return clickForToast(c, R.id.confirm_btn);
    }
}
