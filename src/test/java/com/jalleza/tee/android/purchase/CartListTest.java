/*
 * Drives the cart screen from HomeAct: two works go into a buyer's cart, counts change with the
 * plus and minus buttons, one row is deleted after a swipe reveals its delete button, and the rest
 * is ordered into a SettlementAct bill. openCart logs the buyer in from home's title button and
 * waits for the rows, and swipeLeft feeds the window a drag made of touch events. A second test
 * checks that an edited count is kept when the cart is recreated.
 */
package com.jalleza.tee.android.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.home.HomeAct;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 26: the cart with two items, counts up and down, delete one by swiping, order. */
@RunWith(RobolectricTestRunner.class)
public class CartListTest {
    @Before
    public void setUp() {
        Screens.backend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void countsSwipeDeleteAndOrder() throws Exception {
        Store.User buyer = Shop.user("Cart");
        Store.User designer = Shop.user("Maker");
        Store.Work kept = Shop.work(designer), dropped = Shop.work(designer);
        Shop.addToCart(buyer, kept, 1);
        Shop.addToCart(buyer, dropped, 2);

        // Row 0 holds kept with one tee and row 1 holds dropped with two.
        Activity cart = openCart(buyer, 2);
        ListView lv = cart.findViewById(R.id.show_lv);
        // The totals bar is the list parent's second child; the 3 tees come to 177.0.
        View totals = ((ViewGroup) lv.getParent()).getChildAt(1);
        assertEquals("3", Shop.text(totals, R.id.tee_count_tv));
        assertEquals("177.0", Shop.text(totals, R.id.tee_total_tv));

        lv.getChildAt(0).findViewById(R.id.add_count_btn).performClick();
        lv.getChildAt(0).findViewById(R.id.add_count_btn).performClick();
        // Two minus clicks on a count of 2 leave 1, so the count stops at 1 instead of reaching 0.
        lv.getChildAt(1).findViewById(R.id.sub_count_btn).performClick();
        lv.getChildAt(1).findViewById(R.id.sub_count_btn).performClick();
        Shop.pause(100);
        assertEquals("3", Shop.text(lv.getChildAt(0), R.id.tee_count_tv));
        assertEquals("1", Shop.text(lv.getChildAt(1), R.id.tee_count_tv));
        assertEquals("4", Shop.text(totals, R.id.tee_count_tv));
        // Both works cost 59.0, which fits both figures: 1×59 + 2×59 = 177.0 before the clicks and
        // 3×59 + 1×59 = 236.0 after them.
        assertEquals("236.0", Shop.text(totals, R.id.tee_total_tv));

        View row = lv.getChildAt(1);
        // The row's back layer, which holds the delete button, stays invisible until the front is
        // swiped aside.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.back).getVisibility());
        swipeLeft(cart, row);
        Shop.pause(500);
        // After the swipe the front has moved left and the back is visible.
        assertTrue(row.findViewById(R.id.front).getTranslationX() < 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.back).getVisibility());
        row.findViewById(R.id.delete_btn).performClick();
        assertTrue(Shop.await(() -> lv.getAdapter().getCount() == 1, 5000));
        // Deleting removes the row and its cart entry in the Store, and the totals fall back to
        // the kept row's 3 tees and 177.0.
        assertFalse(Shop.store().carts.values().stream().anyMatch(c -> c.workId == dropped.workId));
        assertEquals("3", Shop.text(totals, R.id.tee_count_tv));
        assertEquals("177.0", Shop.text(totals, R.id.tee_total_tv));

        // Submitting creates a bill holding only the kept work at count 3 and removes that work
        // from the cart.
        cart.findViewById(R.id.submit_btn).performClick();
        Activity settle = Screens.follow(5000);
        assertTrue(String.valueOf(settle), settle instanceof SettlementAct);
        Store.Bill bill = Shop.store().bills.values().stream().filter(b -> b.userId == buyer.userId).findFirst().get();
        assertEquals(1, bill.list.size());
        assertEquals(3, bill.list.get(0).teeCount);
        assertEquals(kept.workId, bill.list.get(0).workId);
        // The bill total is 187, which is 10 above the cart's shown 177.0, and the settlement
        // screen must show this bill's number and total.
        assertEquals(187f, bill.billTotal, 0.001);
        assertEquals(bill.billNo, Shop.text(settle, R.id.bill_no_tv));
        assertEquals("187.0", Shop.text(settle, R.id.total_expanse_tv));
        assertFalse(Shop.store().carts.values().stream().anyMatch(c -> c.workId == kept.workId));
    }

    @Test
    public void editedCountsSurviveRecreation() throws Exception {
        Store.User buyer = Shop.user("Turn");
        Shop.addToCart(buyer, Shop.work(Shop.user("Maker")), 1);
        Activity cart = openCart(buyer, 1);
        ListView lv = cart.findViewById(R.id.show_lv);
        lv.getChildAt(0).findViewById(R.id.add_count_btn).performClick();

        // One plus click raised the count to 2, and the recreated list must still show 2.
        ListView again = Screens.recreate(cart).findViewById(R.id.show_lv);
        Shop.pause(500);
        assertEquals("2", Shop.text(again.getChildAt(0), R.id.tee_count_tv));
    }

    /** The cart opened from home's title button by the logged-in buyer, once it shows its rows. */
    private static Activity openCart(Store.User buyer, int rows) throws Exception {
        HomeAct home = Shop.home();
        View cartBtn = home.findViewById(R.id.comm_title_right_btn);
        // Shop.tapAndLogin is given the cart button and the buyer; the button is then clicked
        // again, and the next started screen is taken as the cart.
        Shop.tapAndLogin(home, cartBtn, buyer);
        cartBtn.performClick();
        Activity cart = Screens.follow(5000);
        ListView lv = cart.findViewById(R.id.show_lv);
        assertTrue(Shop.await(() -> lv.getChildCount() == rows, 5000));
        return cart;
    }

    /** A finger dragged from the row's right side to its left, as the window gets it. */
    private static void swipeLeft(Activity a, View row) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // Coordinates come from getLocationInWindow because the events go to the activity's
        // window; for a row 1000 wide at x 0, the finger goes down at 900.
        float y = at[1] + row.getHeight() / 2f, x0 = at[0] + row.getWidth() * 0.9f;
        long down = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0));
        // Eight moves 40 ms apart, each a further 10 percent of the width to the left, end at 100
        // in that example, and the up event comes at the same x at 400 ms.
        for (int i = 1; i <= 8; i++) {
            a.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 40, MotionEvent.ACTION_MOVE,
                    x0 - i * row.getWidth() * 0.1f, y, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP,
                x0 - row.getWidth() * 0.8f, y, 0));
    }
}
