/*
 * Drives the purchase-options screen of one new work the way a buyer would, then checks the cart
 * record the backend ends up holding. The steps run in a fixed order: the price, the size chart,
 * the count, a submit refused for want of a size, a size choice with a submit that succeeds, and
 * the dialog that leads on to the cart list. Shop supplies the users, the work and the navigation,
 * while Screens supplies the backend and the hand-offs between activities.
 */
package com.jalleza.tee.android.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.RadioButton;

import com.jalleza.tee.android.R;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 25: from a work, purchase options (size, count, size chart) and add to cart. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseOptionsTest {
    /**
     * Each test starts with the backend up and external storage reported as mounted.
     */
    @Before
    public void setUp() {
        Screens.backend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void sizeCountChartThenAddToCart() throws Exception {
        Store.User buyer = Shop.user("Buyer");
        Store.Work w = Shop.work(Shop.user("Designer"));
        PurchaseOptionsAct opts = Shop.options(buyer, w);
        assertEquals("59.0", Shop.text(opts, R.id.tee_price_tv));

        opts.findViewById(R.id.tee_size_info_relat).performClick();
        Activity chart = Screens.follow(3000);
        assertTrue(String.valueOf(chart), chart instanceof TeeSizeAct);

        // Two increments and one decrement leave a count of 2, so the count started at 1. The
        // total is then 2 × 59.0 = 118.0.
        opts.findViewById(R.id.add_count_btn).performClick();
        opts.findViewById(R.id.add_count_btn).performClick();
        opts.findViewById(R.id.sub_count_btn).performClick();
        assertEquals("2", Shop.text(opts, R.id.tee_count_tv));
        assertEquals("118.0", Shop.text(opts, R.id.tee_total_tv));

        // With no size checked, the submit is refused with a tip, and no cart record for this work
        // may appear.
        opts.findViewById(R.id.submit_btn).performClick();
        assertEquals(opts.getString(R.string.tee_size_select_tips), Shop.toast());
        assertTrue(Shop.store().carts.values().stream().noneMatch(c -> c.workId == w.workId));

        ((RadioButton) opts.findViewById(R.id.size_xl_rb)).setChecked(true);
        opts.findViewById(R.id.submit_btn).performClick();
        assertTrue(Screens.waitUntil(() -> Shop.store().carts.values().stream().anyMatch(c -> c.workId == w.workId), 5000));
        Store.Cart cart = Shop.store().carts.values().stream().filter(c -> c.workId == w.workId).findFirst().get();
        assertEquals(buyer.userId, cart.userId);
        assertEquals("XL", cart.teeSize);
        assertEquals(2, cart.teeCount);
        assertEquals(59f, cart.teePrice, 0.001);
        // The record keeps the unit price, not the 118.0 total, and it keeps the shirt identity
        // that Shop.work gave the work.
        assertEquals("tee01_red", cart.teeIdentity);

        Screens.settle(300);
        Shop.clickDialog(R.id.comm_dialog_positive_btn);
        Activity list = Screens.follow(3000);
        assertTrue(String.valueOf(list), list instanceof CartListAct);
    }
}
