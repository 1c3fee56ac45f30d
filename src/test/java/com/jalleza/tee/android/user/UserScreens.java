/*
 * Shared steps for the user-area tests: prepare the backend, launch the app to a logged-out home
 * screen, open screens by following the intents the app starts, fill and tap views, read toasts
 * and dialogs, and hand activity results back to a parent. All work runs on the Robolectric main
 * looper. Every wait goes through Screens.waitUntil, which advances the looper while real time
 * passes, so background answers and delayed messages arrive. A test calls setUp first, then
 * home(), then openLogin and fillLogin or loginThroughHome, and then click plus Screens.follow for
 * each further screen.
 */
package com.jalleza.tee.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.home.HomeAct;
import com.jalleza.tee.android.init.WelcomeAct;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Screens;
import com.jalleza.util.android.base.SharePreferencesUtil;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

/** Small steps of the user screens for this area's tests: start, log in, follow screens, read toasts. */
final class UserScreens {
    /**
     * The limit for every screen and toast wait; each wait returns as soon as its condition holds.
     */
    static final long WAIT = 10000;

    private UserScreens() {
    }

    static void setUp() {
        // Called for its side effects: it starts or reuses the backend and points the Config URLs
        // at its port. The return value is not needed here.
        Screens.backend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static Store store() {
        // Each call goes through Screens.backend, which first waits up to 15 s for the app's
        // background tasks to finish, so store() is not free mid-test.
        return Screens.backend().store;
    }

    /** Starts the app from its launcher (intro pages already seen) and returns the home screen. */
    static HomeAct home() {
        try {
            SharePreferencesUtil.put("tee", "first_time", true);
        } catch (SharePreferencesUtil.NotSupportTypeException e) {
            // NotSupportTypeException is checked, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        Screens.launch(WelcomeAct.class, null);
        // Allows 15 s, more than WAIT, for the launcher's way to home. The instanceof check names
        // whichever screen came instead.
        Activity home = Screens.follow(15000);
        assertTrue(String.valueOf(home), home instanceof HomeAct);
        // The login lives in a static of the app and one JVM runs every test: each starts logged out.
        LoginInfoUtil.logout();
        return (HomeAct) home;
    }

    /** Taps "me" on home while logged out, answers yes to the login question and opens LoginAct. */
    static LoginAct openLogin(HomeAct home) {
        click(home, R.id.user_center_ll);
        // The login screen only starts once the not-logged-in question is answered.
        yes();
        return (LoginAct) Screens.follow(WAIT);
    }

    /** Types the account and password and taps login; waits for a toast or the screen to close. */
    static void fillLogin(LoginAct login, String email, String passwd) {
        type(login, R.id.email_tv, email);
        type(login, R.id.passwd_tv, passwd);
        clickForToast(login, R.id.login_btn);
    }

    /** From a fresh home: log in through the login screen, then open the own centre. */
    static UserCenterAct loginThroughHome(HomeAct home, String email, String passwd) {
        LoginAct login = openLogin(home);
        fillLogin(login, email, passwd);
        // The latest toast goes into the failure message, to show why the login did not finish.
        assertTrue("login did not finish: " + toastText(), waitFinished(login));
        click(home, R.id.user_center_ll);
        return (UserCenterAct) Screens.follow(WAIT);
    }

    static boolean waitFinished(Activity a) {
        return Screens.waitUntil(a::isFinishing, WAIT);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + id + " on " + a, v);
        // performClick is false when no click listener ran, so taps on views that do nothing fail
        // here.
        assertTrue(v.performClick());
    }

    static void click(Dialog d, int id) {
        // Unlike the Activity version, this has no null check: an id missing from the dialog gives
        // a NullPointerException.
        assertTrue(d.findViewById(id).performClick());
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps the positive button of the latest (CustomDialog) question. */
    static void yes() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        click(d, R.id.comm_dialog_positive_btn);
        Screens.settle(50);
    }

    /** Taps the item of the latest bottom menu (PopupMenuDialog) that shows the text. */
    static void menu(String item) {
        // Matching is by prefix, so "Take" would pick an item reading "Take photo".
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        assertNotNull("no menu item " + item, v);
        v.performClick();
        // the menus post their action 300 ms later: let the looper's clock pass that
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Screens.settle(50);
    }

    /** The first TextView under v whose text starts with the given text. */
    static View find(View v, String text) {
        // The search is depth-first with children in index order, so the first match in that order
        // wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            // Null means no question is open, because a dismissed dialog counts as none.
            return null;
        }
        TextView tv = d.findViewById(R.id.comm_dialog_content_messages);
        // Null also when the dialog lacks the message view of the app's question dialog.
        return tv == null ? null : tv.getText().toString();
    }

    /** Text of the latest toast (the app's toasts carry a TextView). */
    static String toastText() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        if (t.getView() instanceof TextView) {
            return ((TextView) t.getView()).getText().toString();
        }
        // Plain toasts made with text only are read through the shadow instead.
        return ShadowToast.getTextOfLatestToast();
    }

    /** A server on a free port that answers every request with success and a body that fits no class. */
    static HttpServer badBodyServer() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 takes the default. The server
        // binds to loopback only.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> {
            // Drains the request before replying.
            x.getRequestBody().readAllBytes();
            // Both the HTTP status and rspcode report success, so only parsing responseBody can
            // fail.
            byte[] body = "{\"responseHeader\":{\"rspcode\":200,\"rspdesc\":\"ok\"},\"responseBody\":\"oops\"}".getBytes("UTF-8");
            x.getResponseHeaders().set("Content-Type", "application/json");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        return server;
    }

    static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Taps a view and waits until a toast appears or the activity finishes. */
    static String clickForToast(Activity a, int id) {
        // The reset keeps a toast from an earlier tap from satisfying the wait at once.
        ShadowToast.reset();
        click(a, id);
        Screens.waitUntil(() -> a.isFinishing() || ShadowToast.getLatestToast() != null, WAIT);
        // A timeout is not reported; it shows up as null or an old screen state in the caller's
        // assertion.
        return toastText();
    }

    /** Opens the activity started by the parent for a result, without consuming other state. */
    static Activity child(Intent[] started) {
        // started[0] keeps the intent that Screens.nextStarted took off the queue, so passResult
        // can later hand it back to the parent.
        started[0] = Screens.nextStarted(WAIT);
        assertNotNull("nothing started", started[0]);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
            return Screens.launch(cls, started[0]);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands a finished child's result to its parent as Android would. */
    static void passResult(Activity parent, Intent started, Activity child) {
        assertTrue(child.isFinishing());
        // Delivers the code and data the child set before finishing, under the same intent that
        // started it; the settle lets the parent's reaction run.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Screens.settle(50);
    }

    /** Width of the bitmap an ImageView shows, -1 when none. */
    static int width(Drawable d) {
        // For example, a missing or non-bitmap drawable gives -1.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
                ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void assertText(String expected, Activity a, int id) {
        assertEquals(expected, text(a, id));
    }
}
