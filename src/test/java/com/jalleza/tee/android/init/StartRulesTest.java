/*
 * Checks two start-up rules against the in-process backend: how RequestTask turns server answers
 * into beans, and how MainActivity.update turns error codes and failures into toasts or a login
 * prompt. Each test goes through answer(), which runs a RequestTask and blocks until its callback
 * fires, so a request has finished before its ResponseBean is read. setUp prepares the backend and
 * mounted external storage before every test and keeps the backend's Store, so answers can be
 * compared with the data behind them.
 */
package com.jalleza.tee.android.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import com.jalleza.tee.android.MainActivity;
import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Config;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.bean.WorkInfo;
import com.jalleza.tee.android.net.req.FeedbackReq;
import com.jalleza.tee.android.net.req.LoginReq;
import com.jalleza.tee.android.net.req.VersionInfoReq;
import com.jalleza.tee.android.net.req.WorkListReq;
import com.jalleza.tee.android.net.resp.LoginResp;
import com.jalleza.tee.android.net.resp.VersionInfoResp;
import com.jalleza.tee.android.net.task.RequestTask;
import com.jalleza.tee.android.user.LoginAct;
import com.jalleza.tee.backend.Backend;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Screens;
import com.jalleza.util.android.net.framework.interfac.IHttpCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

/** Rules the start rests on: the local DB's version records, and how answers reach a screen. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {
    /**
     * The backend's data, read to check that answers mirror it field by field.
     */
    private Store store;

    @Before
    public void setUp() {
        Screens.backend();
        // External storage is reported as mounted before each test, so code that checks the
        // storage state sees it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        store = Backend.current().store;
    }

    @Test
    public void arrayAnswerBecomesAListAndObjectAnswerABean() {
        WorkListReq popular = new WorkListReq();
        popular.setTeeType("popularList");
        // Given WorkInfo as the expected class, this array answer comes back as a List of
        // WorkInfo, and the popularList type must return at least one work.
        ResponseBean works = answer(new RequestBean(new ParamsBean(popular), WorkInfo.class));
        assertEquals(200, works.getResponseHeader().getRspcode());
        List<WorkInfo> list = (List<WorkInfo>) works.getBody();
        assertFalse(list.isEmpty());
        for (WorkInfo w : list) {
            // Each work matches its Store record by id: the same name, and a like count equal to
            // the size of likedBy.
            assertEquals(store.works.get(w.getWorkId()).workName, w.getWorkName());
            assertEquals(store.works.get(w.getWorkId()).likedBy.size(), w.getLikeCount());
        }

        // The same RequestTask with VersionInfoResp as the class yields a single bean, not a list.
        VersionInfoResp version = (VersionInfoResp) answer(new RequestBean(new ParamsBean(new VersionInfoReq()),
                VersionInfoResp.class)).getBody();
        assertEquals(store.versionCode, version.getVersionCode());
        assertEquals(store.packageUrl, version.getPackageUrl());
        // guestType in this server answer is 2, unlike the 1 that UpdateTest finds stored locally
        // after a skip.
        assertEquals(2, version.getGuestType());
    }

    @Test
    public void errorAnswersAndNetworkFailuresReachTheScreen() throws Exception {
        MainActivity screen = Screens.launch(MainActivity.class, null);

        LoginReq login = new LoginReq();
        login.setLoginType("normal");
        // nanoTime makes the account name new on every run, so the login matches no registered
        // user and must answer 404 with no body.
        login.setAccount("nobody" + System.nanoTime() + "@tee.test");
        login.setPasswd("x");
        ResponseBean unknown = answer(new RequestBean(new ParamsBean(login), LoginResp.class));
        assertEquals(404, unknown.getResponseHeader().getRspcode());
        assertNull(unknown.getBody());
        screen.update("unknown", unknown);
        // For this code the screen shows the server's own rspdesc as a toast.
        assertEquals(unknown.getResponseHeader().getRspdesc(), toast());

        ParamsBean feedback = new ParamsBean(new FeedbackReq());
        // A token the backend does not know, on a feedback request with null as the body class,
        // must get 402.
        feedback.getRequestHeader().setToken("expired-token");
        ResponseBean expired = answer(new RequestBean(feedback, null));
        assertEquals(402, expired.getResponseHeader().getRspcode());
        screen.update("expired", expired);
        // For 402 the screen opens a dialog with token_expiry_tips instead of a toast; its
        // positive button starts LoginAct for a result with request code 255.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.token_expiry_tips),
                ((TextView) prompt.findViewById(R.id.comm_dialog_content_messages)).getText().toString());
        prompt.findViewById(R.id.comm_dialog_positive_btn).performClick();
        ShadowActivity.IntentForResult toLogin = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginAct.class.getName(), toLogin.intent.getComponent().getClassName());
        assertEquals(255, toLogin.requestCode);

        String api = Config.URL;
        // Binding port 0 gets a free loopback port; the socket closes at the end of the try, so
        // nothing listens there and the request fails to connect.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Config.URL = "http://127.0.0.1:" + free.getLocalPort() + "/api";
        }
        ResponseBean down;
        // Config.URL is static, so it is restored in finally even when answer() fails, which keeps
        // later requests on the real address.
        try {
            down = answer(new RequestBean(new ParamsBean(new VersionInfoReq()), VersionInfoResp.class));
        } finally {
            Config.URL = api;
        }
        // A connection failure comes back as a ResponseBean with rspcode -200, not as a null
        // answer.
        assertEquals(-200, down.getResponseHeader().getRspcode());
        screen.update("down", down);
        assertEquals(screen.getString(R.string.network_error_tips), toast());

        // A null answer gives error_network_tips, a different string from the network_error_tips
        // shown for -200.
        screen.update("none", (Object) null);
        assertEquals(screen.getString(R.string.error_network_tips), toast());
    }

    /** Runs the app's RequestTask on the request and waits for the answer it hands back. */
    private static ResponseBean answer(RequestBean request) {
        // Slot 0 holds the response and slot 1 a flag set with it, so a null response still counts
        // as arrived and ends the wait.
        final Object[] answer = {null, null};
        new RequestTask(new IHttpCallBack() {
            @Override
            public void requestCallBack() {
            }

            @Override
            public void processCallBack(Object... process) {
            }

            @Override
            public void responseCallBack(Object response) {
                answer[0] = response;
                answer[1] = Boolean.TRUE;
            }
        }).executeOnExecutor(Config.UNLIMIT_EXECUTOR, request);
        // Fails the test if no response callback comes within 10 seconds; the other two callbacks
        // are ignored.
        assertTrue(Screens.waitUntil(() -> answer[1] != null, 10000));
        return (ResponseBean) answer[0];
    }

    private static String toast() {
        // The latest toast's view must be a TextView, or the cast fails.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
