/*
 * Runs the account flows from the home screen: email login with its error toasts, QQ login and
 * registration filled from QQ, email registration, the forgotten-password request, changing a
 * password, and recovering from an expired token. The screens are driven through helpers
 * statically imported from UserScreens, and the backend is seeded and checked through store().
 * Config.URL is pointed at a local server that answers an unreadable body and is put back in
 * finally. The static Tencent test fields are reset after every test, so one test's QQ identity
 * cannot leak into the next.
 */
package com.jalleza.tee.android.user;

import static com.jalleza.tee.android.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Config;
import com.jalleza.tee.android.home.HomeAct;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Screens;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** Jobs 6-10 and 19: login, QQ, register, forgotten and changed password, expired token. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
    @Before
    public void setUp() {
        // Setup shared by all user-screen tests lives in UserScreens.
        UserScreens.setUp();
    }

    @After
    public void resetQq() {
        // The QQ test changes these static fields, so restoring them puts the next test back on
        // the default identity.
        Tencent.testOpenId = QQ_DEFAULT[0];
        Tencent.testNickname = QQ_DEFAULT[1];
    }

    /**
     * Read when the class is initialised, before any test writes the fields, so these are the
     * default values.
     */
    private static final String[] QQ_DEFAULT = {Tencent.testOpenId, Tencent.testNickname};

    @Test
    public void loginByEmailCachesRelationsAndPayAccountAndAnswersWrongPasswordAndUnknownAccount() throws IOException {
        HomeAct home = home();
        LoginAct login = openLogin(home);
        // With Config.URL pointed at a server that answers an unreadable body, login shows the
        // parse-failure toast; finally restores the URL and stops the server even if the assertion
        // fails.
        HttpServer bad = badBodyServer();
        String api = Config.URL;
        Config.URL = url(bad) + "/api";
        try {
            fillLogin(login, Store.ALICE_EMAIL, Store.ALICE_PASSWD);
            assertEquals(login.getString(R.string.data_parse_fail_tips), toastText());
        } finally {
            Config.URL = api;
            bad.stop(0);
        }
        // A wrong password and an unknown account each get their own toast, and the login screen
        // stays open.
        fillLogin(login, Store.ALICE_EMAIL, "wrong-pass");
        assertEquals(login.getString(R.string.error_passwd_tips), toastText());
        fillLogin(login, "nobody@tee.test", "whatever1");
        assertEquals(login.getString(R.string.account_not_found_tips), toastText());
        assertFalse(login.isFinishing());

        fillLogin(login, Store.ALICE_EMAIL, Store.ALICE_PASSWD);
        assertTrue(waitFinished(login));
        assertEquals(Store.ALICE, LoginInfoUtil.getLoginInfo().getUserId());
        DataBaseHelper db = DataBaseHelper.getInstance();
        // Fans are counted over every store user who follows the account, and both counts are
        // boxed as Integer so equals compares them by value with the cached query results.
        Object fans = (int) store().users.values().stream().filter(u -> u.follows.contains(Store.ALICE)).count();
        Object follows = store().user(Store.ALICE).follows.size();
        // The cached counts arrive after login finishes, so they are polled rather than read once.
        assertTrue(Screens.waitUntil(() -> fans.equals(db.selectOne("getFansCount", Store.ALICE))
                && follows.equals(db.selectOne("getFocusCount", Store.ALICE)), WAIT));
        // Login also caches a pay account row.
        assertNotNull(db.selectOne("getUserPayAccountById", Store.ALICE));
    }

    @Test
    public void qqLoginFindsTheBoundAccountAndQqRegisterSendsPictureNameAndGender() {
        HomeAct home = home();
        // This open id is bound to an existing account, so tapping QQ logs that account in
        // directly.
        Tencent.testOpenId = Store.CAROL_QQ;
        LoginAct login = openLogin(home);
        click(login, R.id.qq_btn);
        assertTrue(waitFinished(login));
        assertEquals(Store.CAROL, LoginInfoUtil.getLoginInfo().getUserId());

        home = home();
        // nanoTime makes both the open id and the email new on every run.
        String openId = "QQ-NEW-" + System.nanoTime(), email = "qq" + System.nanoTime() + "@tee.test";
        Tencent.testOpenId = openId;
        Tencent.testNickname = "Lin";
        login = openLogin(home);
        click(login, R.id.qq_btn);
        Screens.settle(300);
        // An open id bound to no account gives the not-found toast and leaves login open.
        assertEquals(login.getString(R.string.account_not_found), toastText());
        // child fills this one-slot array with the intent that opened register, which passResult
        // later needs to send register's result back to login.
        Intent[] started = new Intent[1];
        click(login, R.id.register_tv);
        RegisterAct register = (RegisterAct) child(started);
        // The QQ button on register fills in the name, gender and picture from the QQ profile.
        click(register, R.id.qq_btn);
        Screens.settle(100);
        assertText("Lin", register, R.id.name_tv);
        assertText("\u7537", register, R.id.gender_tv);
        ImageView picture = register.findViewById(R.id.header_img);
        // The picture arrives later, so its width of 120 is polled with twice the usual wait.
        assertTrue("the QQ picture shows", Screens.waitUntil(() -> width(picture.getDrawable()) == 120, 2 * WAIT));
        // The gender is changed to female before submitting, which the store must then hold as 2.
        click(register, R.id.gender_tv);
        menu(register.getString(R.string.gender_female));
        fillRegister(register, email, "qqpass1");
        assertTrue(waitFinished(register));
        passResult(login, started[0], register);
        assertTrue(login.isFinishing());

        Store.User u = store().userByAuthId(openId);
        assertEquals(email, u.userEmail);
        assertEquals("Lin", u.userName);
        assertEquals(2, u.userGender);
        // The stored picture is the QQ figure path under the image URL header.
        assertEquals(Config.IMG_URL_HEADER + "/qq/figure.png", u.userPic);
        assertEquals(u.userId, LoginInfoUtil.getLoginInfo().getUserId());
    }

    @Test
    public void registerByEmailRefusesAShortPasswordThenLogsTheNewUserIn() {
        HomeAct home = home();
        String email = "reg" + System.nanoTime() + "@tee.test";
        LoginAct login = openLogin(home);
        Intent[] started = new Intent[1];
        click(login, R.id.register_tv);
        RegisterAct register = (RegisterAct) child(started);
        // A three-character password is refused with the short-password toast, and no account is
        // created.
        fillRegister(register, email, "abc");
        assertEquals(register.getString(R.string.short_passwd_tips), toastText());
        assertEquals(null, store().userByAccount(email));

        // An email that already has an account is refused.
        fillRegister(register, Store.BOB_EMAIL, "secret12");
        assertEquals(register.getString(R.string.register_account_exists_tips), toastText());

        fillRegister(register, email, "secret12");
        assertTrue(waitFinished(register));
        passResult(login, started[0], register);
        assertTrue(login.isFinishing());
        // The password is stored as typed.
        assertEquals("secret12", store().userByAccount(email).passwd);
        assertEquals(email, LoginInfoUtil.getLoginInfo().getUserEmail());
        // The centre opened from home must show the new account's email.
        click(home, R.id.user_center_ll);
        UserCenterAct center = (UserCenterAct) Screens.follow(WAIT);
        assertText(email, center, R.id.user_account_tv);
    }

    @Test
    public void forgottenPasswordAnswersUnknownAccountThenSendsTheRequest() {
        LoginAct login = openLogin(home());
        click(login, R.id.forgot_tv);
        PasswdForgotAct forgot = (PasswdForgotAct) Screens.follow(WAIT);
        type(forgot, R.id.email_tv, "ghost@tee.test");
        // clickForToast returns the toast text: an unknown address keeps the screen open, a known
        // one closes it and records a reset request.
        assertEquals(forgot.getString(R.string.account_not_found), clickForToast(forgot, R.id.submit_btn));
        type(forgot, R.id.email_tv, Store.CAROL_EMAIL);
        assertEquals(forgot.getString(R.string.forgot_request_success_tips), clickForToast(forgot, R.id.submit_btn));
        assertTrue(forgot.isFinishing());
        assertTrue(store().passwdResets.contains(Store.CAROL_EMAIL));
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() {
        String email = "pw" + System.nanoTime() + "@tee.test";
        // The user is added straight into the store, so this test needs no registration.
        store().addUser(email, "oldpass1", "Pat");
        HomeAct home = home();
        UserCenterAct center = loginThroughHome(home, email, "oldpass1");
        click(center, R.id.comm_title_right_btn);
        SettingAct setting = (SettingAct) Screens.follow(WAIT);
        click(setting, R.id.passwd_ll);
        PasswdChangeAct change = (PasswdChangeAct) Screens.follow(WAIT);
        assertText(email, change, R.id.account_tv);
        type(change, R.id.old_passwd_tv, "oldpass1");
        type(change, R.id.new_passwd_tv, "newpass2");
        type(change, R.id.confirm_passwd_tv, "newpass2");
        assertEquals(change.getString(R.string.change_passwd_success_tips), clickForToast(change, R.id.confirm_btn));
        assertTrue(change.isFinishing());

        // After the change the old password is refused and the new one logs in.
        LoginAct login = openLogin(home());
        fillLogin(login, email, "oldpass1");
        assertEquals(login.getString(R.string.error_passwd_tips), toastText());
        fillLogin(login, email, "newpass2");
        assertTrue(waitFinished(login));
        assertEquals("Pat", store().userByAccount(email).userName);
    }

    @Test
    public void anExpiredTokenBringsTheLoginDialogThenTheLoginScreen() {
        HomeAct home = home();
        // The centre opened by this login is closed, so the next tap on home opens a fresh centre.
        loginThroughHome(home, Store.BOB_EMAIL, Store.BOB_PASSWD).finish();
        // Expiring every token in the store makes the fresh centre's next request fail.
        store().expireTokens();
        click(home, R.id.user_center_ll);
        UserCenterAct center = (UserCenterAct) Screens.follow(WAIT);
        // The token-expiry dialog comes once that request fails, so it is polled; yes confirms it
        // and leads to the login screen.
        assertTrue(Screens.waitUntil(() -> center.getString(R.string.token_expiry_tips).equals(dialogMessage()), WAIT));
        yes();
        LoginAct login = (LoginAct) Screens.follow(WAIT);
        fillLogin(login, Store.BOB_EMAIL, Store.BOB_PASSWD);
        assertTrue(waitFinished(login));
    }

    /**
     * Types the email and the password twice, ticks the agreement if needed, and submits; the
     * toast is left for the caller to read with toastText.
     */
    private static void fillRegister(RegisterAct register, String email, String passwd) {
        type(register, R.id.email_tv, email);
        type(register, R.id.passwd_tv, passwd);
        type(register, R.id.confirm_passwd_tv, passwd);
        // The tips text is clicked only while the box is unchecked, so repeated calls on the same
        // screen leave it checked.
        if (!((android.widget.RadioButton) register.findViewById(R.id.agree_rbtn)).isChecked()) {
            click(register, R.id.procotol_tips_tv);
        }
        clickForToast(register, R.id.submit_btn);
    }
}
