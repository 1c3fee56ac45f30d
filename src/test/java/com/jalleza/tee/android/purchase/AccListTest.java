/*
 * Covers the earnings list that a designer opens from the user centre: a header with the current
 * balance and a cash-request button, then one row per income. earnings() sets the scene with a
 * paid 20-tee order and opens the list. The tests then request cash, try a request without a pay
 * account, recreate the screen after a new order, or open the list with nobody logged in.
 */
package com.jalleza.tee.android.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 29: a designer's earnings after a paid order, and the cash request. */
@RunWith(RobolectricTestRunner.class)
public class AccListTest {
    @Before
    public void setUp() {
        Screens.backend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void earningsThenCashRequestThenPendingRefused() throws Exception {
        Store.User designer = Shop.user("Earner");
        // Registers a pay account for the designer through the backend API; without one the cash
        // request is refused, as the second test shows.
        Shop.api(designer.userId, "editPayAccount", "{\"userId\":" + designer.userId
                + ",\"cardId\":0,\"cardNo\":\"earner@alipay.test\",\"cardType\":\"aliPay\",\"optType\":3}");
        ListView lv = earnings(designer);

        // Child 0 is the header and child 1 is the income from the Fan order.
        View head = lv.getChildAt(0), in = lv.getChildAt(1);
        // The 20-tee order leaves a balance of 118.0.
        assertEquals("118.0", Shop.text(head, R.id.current_acc_tv));
        assertEquals(View.VISIBLE, in.findViewById(R.id.in_ll).getVisibility());
        assertTrue(Shop.text(in, R.id.name_tv).startsWith("Fan"));
        assertTrue(Shop.text(in, R.id.return_tv).startsWith("118.0"));

        head.findViewById(R.id.request_cash_btn).performClick();
        Activity acc = (Activity) lv.getContext();
        // The toast appears only after the request is answered, so it is polled for up to five
        // seconds.
        assertTrue(Shop.await(() -> acc.getString(R.string.cash_request_allow_tips).equals(Shop.toast()), 5000));
        assertEquals(1, Shop.store().cashRequests.stream().filter(c -> c.userId == designer.userId).count());
        // After the request the designer's accumulation falls from 118 to 18, and exactly one cash
        // request is recorded.
        assertEquals(18f, designer.userAccumulation, 0.001);

        // A second request while the first is still pending is refused with
        // cash_request_not_deal_tips and adds no record.
        head.findViewById(R.id.request_cash_btn).performClick();
        assertTrue(Shop.await(() -> acc.getString(R.string.cash_request_not_deal_tips).equals(Shop.toast()), 5000));
        assertEquals(1, Shop.store().cashRequests.stream().filter(c -> c.userId == designer.userId).count());
    }

    @Test
    public void cashRequestRefusedWithoutPayAccount() throws Exception {
        Store.User designer = Shop.user("Nocard");
        ListView lv = earnings(designer);
        Activity acc = (Activity) lv.getContext();
        lv.getChildAt(0).findViewById(R.id.request_cash_btn).performClick();
        // A fixed pause gives the refusal toast time to appear before it is read.
        Shop.pause(300);
        assertEquals(acc.getString(R.string.pay_account_need_tips), Shop.toast());
        assertTrue(Shop.store().cashRequests.stream().noneMatch(c -> c.userId == designer.userId));
    }

    @Test
    public void aRecreatedListShowsRecordsThatArriveAfterwards() throws Exception {
        Store.User designer = Shop.user("Turner");
        ListView lv = earnings(designer);
        // A one-tee order is paid after the list has loaded; the recreated list must show it as a
        // third child, after the header and the first income.
        Store.Bill more = Shop.order(Shop.user("Fan"), Shop.work(designer), 1);
        assertTrue(Shop.store().payBill(more.billNo, null));
        ListView again = Screens.recreate((Activity) lv.getContext()).findViewById(R.id.show_lv);
        assertTrue(Shop.await(() -> again.getChildCount() == 3, 5000));
    }

    @Test
    public void openedWithNobodyLoggedInShowsOnlyTheHeader() {
        // With no login, the list must show only its header row.
        LoginInfoUtil.logout();
        ListView lv = Screens.launch(AccListAct.class, null).findViewById(R.id.show_lv);
        assertTrue(Shop.await(() -> lv.getChildCount() == 1, 5000));
    }

    /** Someone buys 20 of the designer's tees and pays; the designer opens earnings from the centre. */
    private static ListView earnings(Store.User designer) throws Exception {
        Store.Work w = Shop.work(designer);
        Store.Bill bill = Shop.order(Shop.user("Fan"), w, 20);
        // payBill is called directly on the Store with no transaction number, which makes the
        // order count as paid.
        assertTrue(Shop.store().payBill(bill.billNo, null));
        Activity centre = Shop.userCenter(designer);
        centre.findViewById(R.id.accumulation_count_ll).performClick();
        Activity acc = Screens.follow(5000);
        assertTrue(String.valueOf(acc), acc instanceof AccListAct);
        ListView lv = acc.findViewById(R.id.show_lv);
        assertTrue(Shop.await(() -> lv.getChildCount() == 2, 5000));
        return lv;
    }
}
