/*
 * Starts WelcomeAct while the backend's Store advertises a version above the app's, and checks the
 * three outcomes of the update dialog: update now, skip, and forced update. setUp saves the
 * Store's version fields and restoreVersion writes them back after each test, because every test
 * overwrites them with setVersion. newerVersion reads the local database so each test offers a
 * code that no earlier skip has recorded, while nextDialog, assertShownWhole and
 * assertInstallAsked read the dialog and the install intent that follow.
 */
package com.jalleza.tee.android.init;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.home.HomeAct;
import com.jalleza.tee.android.net.resp.VersionInfoResp;
import com.jalleza.tee.backend.Backend;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Screens;
import com.jalleza.util.android.base.SharePreferencesUtil;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.file.FileUtil;
import com.jalleza.util.android.widget.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Job 2: a newer version on the server at the start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private Store store;
    private int code, minCode;
    private String name, desc;

    @Before
    public void setUp() throws Exception {
        Screens.backend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        store = Backend.current().store;
        code = store.versionCode;
        minCode = store.minVersionCode;
        name = store.versionName;
        desc = store.updateDesc;
        // With first_time set, the launches below are expected to continue to HomeAct rather than
        // to the intro pager.
        SharePreferencesUtil.put("tee", "first_time", true);
    }

    @After
    public void restoreVersion() {
        store.setVersion(code, minCode, name, desc);
    }

    @Test
    public void updateNowDownloadsTheApkAndAsksToInstallIt() throws Exception {
        int v = newerVersion();
        // A minimum code of 1 is below the app's 7, so the update is optional and the dialog can
        // be cancelled.
        store.setVersion(v, 1, "V2." + v, "Faster shirts");
        Screens.launch(WelcomeAct.class, null);
        Dialog dialog = nextDialog(null);
        assertTrue(text(dialog, R.id.comm_dialog_content_messages).contains("V2." + v));
        assertTrue(text(dialog, R.id.comm_dialog_content_messages).contains("Faster shirts"));
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.comm_dialog_positive_btn).performClick();

        // home and the install request come in either order (download against the start's DB set-up)
        Intent first = Screens.nextStarted(15000);
        Intent second = Screens.nextStarted(15000);
        assertNotNull(second);
        // The install request carries no component, so the intent that has one is taken as the
        // home screen and the other is checked as the install.
        Intent home = first.getComponent() != null ? first : second;
        assertEquals(HomeAct.class.getName(), home.getComponent().getClassName());
        assertInstallAsked(home == first ? second : first, "tee-" + v + ".apk");
    }

    @Test
    public void skippedVersionIsNotOfferedAgain() throws Exception {
        int v = newerVersion();
        store.setVersion(v, 1, "V2." + v, "Skip me");
        Screens.launch(WelcomeAct.class, null);
        Dialog dialog = nextDialog(null);
        // The message and the skip button must both fit inside the dialog without being clipped.
        assertShownWhole(dialog, R.id.comm_dialog_content_messages);
        assertShownWhole(dialog, R.id.comm_dialog_neutral_btn);
        dialog.findViewById(R.id.comm_dialog_neutral_btn).performClick();
        assertEquals(HomeAct.class.getName(), Screens.nextStarted(5000).getComponent().getClassName());
        // Skipping stores the offered version in the local database, with guestType 1.
        VersionInfoResp skipped = (VersionInfoResp) DataBaseHelper.getInstance().selectOne("getLastVersion", null);
        assertEquals(v, skipped.getVersionCode());
        assertEquals(1, skipped.getGuestType());

        Screens.launch(WelcomeAct.class, null);
        assertEquals(HomeAct.class.getName(), Screens.nextStarted(15000).getComponent().getClassName());
        // The second launch shows no new dialog: the latest dialog is still the one from the first
        // launch.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void versionAtOrBelowMinimumForcesTheUpdateAndStops() throws Exception {
        int v = newerVersion();
        // A minimum code of 7 equals the app's version, so the update is forced.
        store.setVersion(v, 7, "V3." + v, "Required");
        WelcomeAct welcome = Screens.launch(WelcomeAct.class, null);
        Dialog dialog = nextDialog(null);
        assertEquals(welcome.getString(R.string.version_too_old_tips), text(dialog, R.id.comm_dialog_content_messages));
        assertShownWhole(dialog, R.id.comm_dialog_content_messages);
        assertFalse(shadowOf(dialog).isCancelable());
        // The forced dialog cannot be cancelled and has no visible skip button.
        assertNotEquals(View.VISIBLE, dialog.findViewById(R.id.comm_dialog_neutral_btn).getVisibility());
        // the same message in a dialog without buttons
        Dialog plain = new CustomDialog.Builder(welcome).setMessage(R.string.version_too_old_tips).create();
        assertEquals(welcome.getString(R.string.version_too_old_tips), text(plain, R.id.comm_dialog_content_messages));
        dialog.findViewById(R.id.comm_dialog_positive_btn).performClick();
        // Confirming the forced update finishes WelcomeAct.
        assertTrue(welcome.isFinishing());

        assertInstallAsked(Screens.nextStarted(15000), "tee-" + v + ".apk");
        // No screen follows the install request within one second, so the start stops instead of
        // going home.
        assertNull(Screens.nextStarted(1000));
    }

    /** A version newer than the app's (7) and than any the local DB holds (skips of earlier tests). */
    private static int newerVersion() {
        final boolean[] ready = {false};
        // The database is set up asynchronously; its callback sets ready, and the query waits for
        // that for up to 10 seconds.
        DataBaseHelper.getInstance().init(() -> ready[0] = true);
        assertTrue(Screens.waitUntil(() -> ready[0], 10000));
        VersionInfoResp last = (VersionInfoResp) DataBaseHelper.getInstance().selectOne("getLastVersion", null);
        // For example, with a last recorded code of 9 this returns 10, and with none recorded it
        // returns 8.
        return Math.max(7, last == null ? 0 : last.getVersionCode()) + 1;
    }

    private static Dialog nextDialog(Dialog previous) {
        // A null previous accepts any showing dialog; otherwise a different dialog from previous
        // must be showing, checked for up to 15 seconds.
        assertTrue(Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing(), 15000));
        return ShadowDialog.getLatestDialog();
    }

    /** Every line of the text fits in its view, and the view in the dialog. */
    private static void assertShownWhole(Dialog dialog, int id) {
        Screens.settle(100);
        TextView tv = (TextView) dialog.findViewById(id);
        View parent = dialog.findViewById(R.id.custom_dialog_parent);
        int[] at = new int[2], top = new int[2];
        tv.getLocationInWindow(at);
        parent.getLocationInWindow(top);
        // The laid-out text's height must fit in the view's height minus its top and bottom
        // padding, so no line is cut off.
        assertTrue(tv.getLayout().getHeight() <= tv.getHeight() - tv.getTotalPaddingTop() - tv.getTotalPaddingBottom());
        // In window coordinates the view must lie within custom_dialog_parent; for a parent at y
        // 200 that is 600 high, a view at y 250 may be at most 550 high.
        assertTrue(at[1] >= top[1] && at[1] + tv.getHeight() <= top[1] + parent.getHeight());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void assertInstallAsked(Intent install, String apk) throws Exception {
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download must sit under FileUtil.DOWNLOAD_PATH, and the intent's data path must
        // point to exactly that file.
        File file = new File(FileUtil.DOWNLOAD_PATH, apk);
        assertEquals(file.getAbsolutePath(), install.getData().getPath());
        // The downloaded bytes must equal the backend's guests file of the same name.
        assertArrayEquals(Files.readAllBytes(store.file("guests", apk).toPath()), Files.readAllBytes(file.toPath()));
    }
}
