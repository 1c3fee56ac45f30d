/*
 * Holds the steps the purchase tests share. They create backend users, works, cart records and
 * bills, either directly on the Store or by posting to the app's API. They walk the app from
 * launch through home, the log-in prompt and LoginAct to a target screen, and they wait on the
 * main looper while moving its clock on. Every flow starts from home() logged out and logs in
 * through tapAndLogin, after which the caller taps again. Reading helpers return the text of views
 * and toasts and check list layout.
 */
package com.jalleza.tee.android.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Config;
import com.jalleza.tee.android.bean.WorkInfo;
import com.jalleza.tee.android.design.WorkInfoAct;
import com.jalleza.tee.android.home.HomeAct;
import com.jalleza.tee.android.init.BootstrapAct;
import com.jalleza.tee.android.init.WelcomeAct;
import com.jalleza.tee.android.user.LoginAct;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Screens;
import com.jalleza.util.android.base.SharePreferencesUtil;
import com.jalleza.util.android.widget.adapter.BasePagerAdapter;
import com.jalleza.util.android.widget.base.ClickListener;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the purchase tests do as a user: start the app, log in, open a work, buy it. */
final class Shop {
    /**
     * Every user Shop creates shares this password, so tapAndLogin can sign in any of them.
     */
    static final String PASSWD = "secret123";

    private Shop() {
    }

    static Store store() {
        return Screens.backend().store;
    }

    /** A new user of the backend with a unique e-mail. */
    static Store.User user(String name) {
        // nanoTime in the address keeps repeated names from clashing, for example user("Fan")
        // called three times in a row.
        return store().addUser(name.toLowerCase() + System.nanoTime() + "@tee.test", PASSWD, name);
    }

    /** A public work of the designer on tee01_red. */
    static Store.Work work(Store.User designer) {
        return store().addWork(designer.userId, "Work " + System.nanoTime(), "shop", "tee01_red", true);
    }

    /** Posts a request to the backend's /api as the user's app would; returns the answer's JSON. */
    static String api(int userId, String optcode, String body) throws Exception {
        // The token comes from store().login, so the request is made as the user without passing
        // through the login screen.
        String json = "{\"requestHeader\":{\"appkey\":\"tee2015appkey\",\"token\":\"" + store().login(userId)
                + "\",\"optcode\":\"" + optcode + "\"},\"requestBody\":" + body + "}";
        HttpURLConnection c = (HttpURLConnection) new URL(Config.URL).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Success is judged by the text rspcode 200 appearing in the answer. Any other answer
        // fails the test, with the answer as the message.
        assertTrue(answer, answer.contains("\"rspcode\":200"));
        return answer;
    }

    /** Puts the work in the user's cart through the backend: tee01_red, size L. */
    static void addToCart(Store.User u, Store.Work w, int count) throws Exception {
        api(u.userId, "addCartRecord", "{\"userId\":" + u.userId + ",\"workId\":" + w.workId
                + ",\"teeIdentity\":\"tee01_red\",\"teeSize\":\"L\",\"teeCount\":" + count + "}");
    }

    /** An unpaid bill of the buyer made through the backend from one cart record of the work. */
    static Store.Bill order(Store.User u, Store.Work w, int count) throws Exception {
        addToCart(u, w, count);
        // Takes the user's first cart record in the map's iteration order and orders it with the
        // same count. The bill returned is the last of the user's bills in that order.
        int cartId = store().carts.values().stream().filter(c -> c.userId == u.userId).findFirst().get().cartId;
        api(u.userId, "createOrder", "{\"userId\":" + u.userId + ",\"cartIds\":\"" + cartId + "\",\"counts\":\""
                + count + "\"}");
        return store().bills.values().stream().filter(b -> b.userId == u.userId).reduce((a, b) -> b).get();
    }

    /** From launch: home → cart (logging in) → order → the settlement of the new bill. */
    static SettlementAct settlement(Store.User buyer, Store.Work w) throws Exception {
        // The cart record exists before the app starts, so the cart screen is expected to list
        // exactly one line.
        addToCart(buyer, w, 1);
        HomeAct home = home();
        View cartBtn = home.findViewById(R.id.comm_title_right_btn);
        // The first tap only brings up the log-in prompt. Once the user is logged in, the second
        // tap opens the cart.
        tapAndLogin(home, cartBtn, buyer);
        cartBtn.performClick();
        Activity cart = Screens.follow(5000);
        ListView lv = cart.findViewById(R.id.show_lv);
        assertTrue(await(() -> lv.getChildCount() == 1, 5000));
        cart.findViewById(R.id.submit_btn).performClick();
        Activity settle = Screens.follow(5000);
        assertTrue(String.valueOf(settle), settle instanceof SettlementAct);
        return (SettlementAct) settle;
    }

    /** From launch: home → own centre (logging in on the way). */
    static Activity userCenter(Store.User u) throws Exception {
        HomeAct home = home();
        View centre = home.findViewById(R.id.user_center_ll);
        tapAndLogin(home, centre, u);
        centre.performClick();
        Activity a = Screens.follow(5000);
        pause(500);
        return a;
    }

    /** The launcher, first run already done, to home; nobody logged in. */
    static HomeAct home() throws Exception {
        // Marking the first run as done sends the welcome screen on to home. Logging out
        // afterwards makes every flow start with nobody logged in.
        SharePreferencesUtil.put("tee", BootstrapAct.FIRST_TIME_SIGN, true);
        Screens.launch(WelcomeAct.class, null);
        Activity home = Screens.follow(15000);
        assertTrue(String.valueOf(home), home instanceof HomeAct);
        LoginInfoUtil.logout();
        return (HomeAct) home;
    }

    /** Taps a view, then the dialog's yes button when it asks to log in, and logs in as the user. */
    static void tapAndLogin(Activity host, View tap, Store.User u) {
        tap.performClick();
        clickDialog(R.id.comm_dialog_positive_btn);
        // LoginAct is launched by hand from the intent that the yes button started, then filled in
        // and submitted.
        Intent login = Screens.nextStarted(3000);
        Activity act = Screens.launch(LoginAct.class, login);
        ((TextView) act.findViewById(R.id.email_tv)).setText(u.userEmail);
        ((TextView) act.findViewById(R.id.passwd_tv)).setText(PASSWD);
        act.findViewById(R.id.login_btn).performClick();
        assertTrue(Screens.waitUntil(act::isFinishing, 10000));
        // Hands RESULT_OK back to the host with no data intent, which is how the host learns the
        // login ended.
        shadowOf(host).receiveResult(login, Activity.RESULT_OK, null);
        Screens.settle(200);
    }

    /** Like Screens.waitUntil, but the looper's clock moves on too, so delayed messages run. */
    static boolean await(BooleanSupplier cond, long ms) {
        // Each round first moves the main looper's clock by 20 ms and then tests the condition.
        // The condition is therefore tested at least once even when ms is 0, and the deadline is
        // checked only after a failed test.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Screens.settle(20);
        }
    }

    /** Runs the looper and its clock for a while. */
    static void pause(long ms) {
        // The condition is never true, so this runs for the full time, and its false result is
        // dropped.
        await(() -> false, ms);
    }

    static void clickDialog(int buttonId) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The failure message carries the latest toast, which shows what the app displayed when no
        // dialog came.
        assertNotNull("no dialog; toast " + toast(), d);
        d.findViewById(buttonId).performClick();
        Screens.settle(100);
    }

    /** Home → the work's page → its detail. */
    static WorkInfoAct openWork(HomeAct home, int workId) {
        ViewPager vp = home.findViewById(R.id.show_vp);
        // The pager's adapter may arrive late, and indexOf returns -1 until the adapter holds the
        // work.
        assertTrue(await(() -> indexOf(vp, workId) >= 0, 10000));
        int index = indexOf(vp, workId);
        vp.setCurrentItem(index, false);
        Screens.settle(200);
        // The pager keeps neighbouring pages as children too. The page is therefore found by the
        // position its ClickListener tag holds, not by its child index.
        for (int i = 0; i < vp.getChildCount(); i++) {
            View page = vp.getChildAt(i).findViewById(R.id.show_relat);
            if (((ClickListener) page.getTag()).getPosition() == index) {
                page.performClick();
            }
        }
        WorkInfoAct info = (WorkInfoAct) Screens.follow(5000);
        assertTrue(await(() -> text(info, R.id.tee_name_tv).length() > 0, 5000));
        return info;
    }

    private static int indexOf(ViewPager vp, int workId) {
        if (vp.getAdapter() == null) {
            return -1;
        }
        BasePagerAdapter<?> a = (BasePagerAdapter<?>) vp.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (((WorkInfo) a.getItem(i)).getWorkId() == workId) {
                return i;
            }
        }
        return -1;
    }

    /** From launch to the purchase options of a new work (liked enough to be on home), logged in as the buyer on the way. */
    static PurchaseOptionsAct options(Store.User buyer, Store.Work w) throws Exception {
        // Three likes, each from a new fan user.
        for (int i = 0; i < 3; i++) {
            store().like(user("Fan").userId, w.workId);
        }
        HomeAct home = home();
        WorkInfoAct info = openWork(home, w.workId);
        View buy = info.findViewById(R.id.work_buy_relat);
        tapAndLogin(info, buy, buyer);
        buy.performClick();
        Activity opts = Screens.follow(5000);
        assertTrue(String.valueOf(opts), opts instanceof PurchaseOptionsAct);
        return (PurchaseOptionsAct) opts;
    }

    /** The text of the latest toast (the app's toasts are a TextView). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown; otherwise the toast's view is cast to a
        // TextView.
        return t == null ? null : ((TextView) t.getView()).getText().toString();
    }

    /** Every row of the list is laid out whole inside it. */
    static void assertRowsWhole(ListView lv) {
        // Each adapter item must have its own child view, and every child must lie between 0 and
        // the list's height.
        assertEquals(lv.getAdapter().getCount(), lv.getChildCount());
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            assertTrue("row " + i + " of " + lv.getHeight() + " px", row.getTop() >= 0 && row.getBottom() <= lv.getHeight());
        }
    }

    static String text(Activity a, int id) {
        // Searching from the decor view finds the id anywhere in the window.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
