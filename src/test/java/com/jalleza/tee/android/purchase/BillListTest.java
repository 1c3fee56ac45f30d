/*
 * Checks the buyer's bill list opened from the user centre. One paid and one unpaid bill are
 * listed newest first, and the paid one opens as a SettlementAct detail. Deleting the unpaid one
 * removes it from the screen, from the backend's Store and from the local database cache, while
 * the paid bill stays.
 */
package com.jalleza.tee.android.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.BillInfo;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Screens;
import com.jalleza.util.android.db.framework.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

/** Job 28: bills from the own centre, list, open one, delete one. */
@RunWith(RobolectricTestRunner.class)
public class BillListTest {
    @Before
    public void setUp() {
        Screens.backend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void listOpenAndDelete() throws Exception {
        Store.User buyer = Shop.user("Bills");
        Store.Work w = Shop.work(Shop.user("Seller"));
        Store.Bill paid = Shop.order(buyer, w, 2);
        // Only this bill is paid, and its transaction number must show in both the list and the
        // detail.
        Shop.store().payBill(paid.billNo, "T2015000001");
        Store.Bill unpaid = Shop.order(buyer, w, 1);

        Activity centre = Shop.userCenter(buyer);
        centre.findViewById(R.id.order_count_ll).performClick();
        Activity bills = Screens.follow(5000);
        assertTrue(String.valueOf(bills), bills instanceof BillListAct);
        // The bill list is the content view's first child, so it is found without an id.
        ListView lv = (ListView) ((android.view.ViewGroup) bills.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(Shop.await(() -> lv.getChildCount() == 2, 5000));
        // Newest first: the unpaid bill, created second, is row 0.
        View newest = lv.getChildAt(0), oldest = lv.getChildAt(1);
        assertEquals(unpaid.billNo, Shop.text(newest, R.id.bill_no_tv));
        assertEquals(bills.getString(R.string.not_pay_str), Shop.text(newest, R.id.pay_status_tv));
        assertEquals(paid.billNo, Shop.text(oldest, R.id.bill_no_tv));
        assertEquals(bills.getString(R.string.pay_str), Shop.text(oldest, R.id.pay_status_tv));
        assertEquals("T2015000001", Shop.text(oldest, R.id.transaction_no_tv));
        assertEquals("128.0", Shop.text(oldest, R.id.total_expanse_tv));

        // Clicking the paid row at position 1 must open its detail in SettlementAct under the bill
        // detail title.
        lv.performItemClick(oldest, 1, lv.getItemIdAtPosition(1));
        Activity detail = Screens.follow(5000);
        assertTrue(String.valueOf(detail), detail instanceof SettlementAct);
        assertEquals(bills.getString(R.string.bill_detail_title), Shop.text(detail, R.id.comm_title_middle_tv));
        assertEquals("T2015000001", Shop.text(detail, R.id.transaction_no_tv));
        ListView lines = detail.findViewById(R.id.show_lv);
        assertTrue(Shop.await(() -> lines.getChildCount() == 1, 5000));
        Shop.assertRowsWhole(lines);
        // Only the digits of the count text are compared with the 2 tees ordered, so other
        // characters in it don't matter.
        assertEquals("2", Shop.text(lines.getChildAt(0), R.id.tee_count_tv).replaceAll("\\D", ""));

        newest.findViewById(R.id.delete_bill_btn).performClick();
        // Deleting the unpaid row drops the adapter to one bill.
        assertTrue(Shop.await(() -> lv.getAdapter().getCount() == 1, 5000));
        assertFalse(Shop.store().bills.containsKey(unpaid.billId));
        // The buyer's local cache, read through getBillInfo, must keep only the paid bill, with
        // its pay sign set.
        List<?> cached = DataBaseHelper.getInstance().select("getBillInfo", buyer.userId);
        assertEquals(1, cached.size());
        assertEquals(paid.billNo, ((BillInfo) cached.get(0)).getBillNo());
        assertTrue(((BillInfo) cached.get(0)).isPaySign());
        assertTrue(Shop.store().bills.containsKey(paid.billId));
        // The paid bill moves up to row 0.
        assertEquals(paid.billNo, Shop.text(lv.getChildAt(0), R.id.bill_no_tv));
    }
}
