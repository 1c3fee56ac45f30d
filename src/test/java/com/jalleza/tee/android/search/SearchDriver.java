/*
 * Wraps one CommSearchAct reached from a real app start and offers the steps a user takes on it.
 * These are typing and searching, reading and clicking result rows, choosing the search type from
 * its popup, picking menu dialog items and answering the log-in prompt. The activity, its list and
 * its input are found once in the constructor, so every step works on the same screen. Waits go
 * through Screens.waitUntil with a 10 s limit and fail the test on timeout.
 */
package com.jalleza.tee.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.home.HomeAct;
import com.jalleza.tee.android.init.WelcomeAct;
import com.jalleza.tee.android.user.LoginAct;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Screens;
import com.jalleza.util.android.base.SharePreferencesUtil;
import com.jalleza.util.android.db.framework.DataBaseHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives CommSearchAct the way a user does; shared by this area's tests. */
final class SearchDriver {
    /**
     * Shared by all drivers and appended to unique() words, so two calls within the same nanoTime
     * still differ.
     */
    private static int counter;

    final CommSearchAct act;
    final ListView list;
    final EditText input;

    private SearchDriver(CommSearchAct act) {
        this.act = act;
        this.list = act.findViewById(R.id.show_lv);
        this.input = act.findViewById(R.id.comm_search_et);
    }

    /** A word no other test's data holds. */
    static String unique() {
        // The word is q, then nanoTime in base 36, then the counter. Two calls in a row therefore
        // end in 0 and then 1 even if the clock has not moved.
        return "q" + Long.toString(System.nanoTime(), 36) + (counter++);
    }

    /** Launcher → home (first run already done, logged out) → the home title's left button. */
    static SearchDriver fromAppStart() {
        try {
            // Marks the first run as done in the tee preferences so the welcome screen goes on to
            // home. A checked failure here becomes an IllegalStateException.
            SharePreferencesUtil.put("tee", "first_time", true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Screens.launch(WelcomeAct.class, null);
        Activity home = Screens.follow(15000);
        assertTrue(String.valueOf(home), home instanceof HomeAct);
        LoginInfoUtil.logout();
        home.findViewById(R.id.comm_title_left_btn).performClick();
        Activity search = Screens.follow(5000);
        assertTrue(String.valueOf(search), search instanceof CommSearchAct);
        return new SearchDriver((CommSearchAct) search);
    }

    /** Types the word and presses Enter (what the keyboard's search key sends); waits for the new list. */
    void search(String word) {
        input.setText(word);
        // The old adapter is kept so that the wait ends only when a new adapter has been set.
        Adapter before = list.getAdapter();
        enter();
        waitFor(() -> list.getAdapter() != null && list.getAdapter() != before);
    }

    void enter() {
        // A full down and up pair of Enter, as a keyboard sends.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    void waitFor(BooleanSupplier condition) {
        assertTrue("timed out", Screens.waitUntil(condition, 10000));
    }

    View row(int position) {
        // Measuring and laying out at a fixed 480 × 800 makes the list create its child views.
        // Only rows within that height get one, and the child index is the position minus the
        // first visible position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The names the rows show. */
    List<String> names() {
        List<String> out = new ArrayList<String>();
        // A list with no adapter counts as having no rows.
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            out.add(((TextView) row(i).findViewById(R.id.name_tv)).getText().toString());
        }
        return out;
    }

    View relationButton(int position) {
        return row(position).findViewById(R.id.relation_btn);
    }

    boolean looksLike(int position, int drawable) {
        // Compares the resource the relation button's background was created from with the
        // expected drawable id.
        return shadowOf(relationButton(position).getBackground()).getCreatedFromResId() == drawable;
    }

    void clickRow(int position) {
        // Passes the adapter's item id, as a real tap would.
        list.performItemClick(row(position), position, list.getAdapter().getItemId(position));
    }

    /** Opens the search type popup and picks the item with this text. */
    void chooseType(int text) {
        act.findViewById(R.id.search_type_ll).performClick();
        // The popup is taken to be the latest one the application showed.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        clickItemWithText((ViewGroup) pop.getContentView(), act.getString(text));
        assertEquals(act.getString(text), ((TextView) act.findViewById(R.id.search_type_tv)).getText().toString());
    }

    /** Picks an item of the latest menu dialog (PopupMenuDialog) and lets its delayed work run. */
    void chooseDialogItem(int text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        clickItemWithText((ViewGroup) dialog.findViewById(android.R.id.content), act.getString(text));
        // Moves the looper clock on by 300 ms so that work the dialog posted with a delay gets to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void clickItemWithText(ViewGroup group, String text) {
        // Searches depth-first. A subtree without the text throws, and that error is caught so the
        // search goes on with the next sibling. Only the first match is clicked.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
            if (v instanceof ViewGroup) {
                try {
                    clickItemWithText((ViewGroup) v, text);
                    return;
                } catch (AssertionError notHere) {
                    // look further
                }
            }
        }
        throw new AssertionError("no item " + text);
    }

    /**
     * Counts, while holding the store's lock, the users whose follows include the id. For example,
     * two followers give 2.
     */
    private static int fansOf(Store st, int userId) {
        synchronized (st) {
            int n = 0;
            for (Store.User u : st.users.values()) {
                n += u.follows.contains(userId) ? 1 : 0;
            }
            return n;
        }
    }

    /** Answers the "log in?" prompt with yes and logs in on LoginAct; its result goes back to search. */
    void logInFromPrompt(String email, String passwd) {
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        prompt.findViewById(R.id.comm_dialog_positive_btn).performClick();
        Intent intent = Screens.nextStarted(5000);
        assertEquals(LoginAct.class.getName(), intent.getComponent().getClassName());
        LoginAct login = Screens.launch(LoginAct.class, intent);
        ((TextView) login.findViewById(R.id.email_tv)).setText(email);
        ((TextView) login.findViewById(R.id.passwd_tv)).setText(passwd);
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        // LoginAct caches the follows and fans on threads of its own; a user takes longer than that.
        final Store st = Screens.backend().store;
        final int me = LoginInfoUtil.getLoginInfo().getUserId();
        // The wait ends when the local getFocus and getFans row counts match the backend's counts
        // of follows and fans for the logged-in user.
        waitFor(() -> DataBaseHelper.getInstance().select("getFocus", Integer.valueOf(me)).size() == st.user(me).follows.size()
                && DataBaseHelper.getInstance().select("getFans", Integer.valueOf(me)).size() == fansOf(st, me));
        // LoginAct's own result code and data are handed back to the search screen by hand.
        shadowOf(act).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Screens.settle(50);
    }
}
