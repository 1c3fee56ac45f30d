/*
 * Covers the settlement screen of a fresh bill: choosing the delivery address, either from the
 * buyer's recent addresses or typed in, and paying through Alipay. Each test reaches SettlementAct
 * through Shop.settlement. It then launches AddressInputAct by hand from the intent the settlement
 * screen started, and hands the result back with receiveResult, because Robolectric does not
 * deliver results between activities by itself. Assertions read both the screens and the backend
 * Store, whose bill objects show the edits as they happen.
 */
package com.jalleza.tee.android.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alipay.sdk.app.PayTask;
import com.jalleza.tee.android.R;
import com.jalleza.tee.android.user.AddressInputAct;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 27: settlement, the address (recent or typed) and the Alipay payment. */
@RunWith(RobolectricTestRunner.class)
public class SettlementTest {
    @Before
    public void setUp() {
        Screens.backend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void pickRecentAddressAfterTypedOneWithoutPhoneIsRefused() throws Exception {
        Store.User buyer = Shop.user("Addr");
        Store.Work w = Shop.work(Shop.user("Art"));
        // Two earlier bills give the buyer two saved addresses. The older bill gets Gran at 1 Mill
        // Road, then old gets Mum at 2 River Lane, so Mum is the most recent.
        Store.Bill older = Shop.order(buyer, w, 1), old = Shop.order(buyer, w, 1);
        Shop.api(buyer.userId, "editBill", "{\"userId\":" + buyer.userId + ",\"billId\":" + older.billId
                + ",\"editType\":\"editAddr\",\"addrId\":0,\"receiverName\":\"Gran\",\"receiverPhone\":\"13900000001\","
                + "\"receiverAddr\":\"1 Mill Road\",\"receiverEmail\":\"\",\"addrZip\":\"200000\"}");
        Shop.api(buyer.userId, "editBill", "{\"userId\":" + buyer.userId + ",\"billId\":" + old.billId
                + ",\"editType\":\"editAddr\",\"addrId\":0,\"receiverName\":\"Mum\",\"receiverPhone\":\"13900000002\","
                + "\"receiverAddr\":\"2 River Lane\",\"receiverEmail\":\"\",\"addrZip\":\"200000\"}");
        SettlementAct settle = Shop.settlement(buyer, w);
        Store.Bill bill = Shop.store().bills.get(settle.info.getBillId());
        ListView lines = settle.findViewById(R.id.show_lv);
        // The new bill was made from one cart record, so the settlement list shows exactly one
        // line.
        assertTrue(Shop.await(() -> lines.getChildCount() == 1, 5000));
        Shop.assertRowsWhole(lines);

        // No address is set yet, so submitting is refused with a tip.
        settle.findViewById(R.id.submit_btn).performClick();
        assertEquals(settle.getString(R.string.need_address_tips), Shop.toast());

        settle.findViewById(R.id.address_relat).performClick();
        Intent started = Screens.nextStarted(3000);
        Activity addr = Screens.launch(AddressInputAct.class, started);
        ListView recent = addr.findViewById(R.id.show_lv);
        // Both saved addresses are offered, with Mum, the one saved last, at the top.
        assertTrue(Shop.await(() -> recent.getAdapter() != null && recent.getAdapter().getCount() == 2, 5000));
        Shop.pause(300);
        Shop.assertRowsWhole(recent);
        assertEquals("Mum", Shop.text(recent.getChildAt(0), R.id.name_tv));

        // A name and an address without a phone are refused, and the bill keeps no receiver.
        type(addr, R.id.receiver_name_tv, "Dad");
        type(addr, R.id.address_tv, "3 Hill Street");
        addr.findViewById(R.id.confirm_btn).performClick();
        assertEquals(addr.getString(R.string.phone_needs_tips), Shop.toast());
        assertNull(bill.receiverName);

        // Picking the recent row fills the form, and the activity is recreated before its phone
        // field is read. Confirming then writes Mum's saved address to the bill, with the same
        // addressId as old.
        recent.performItemClick(recent.getChildAt(0), 0, 0);
        addr = Screens.recreate(addr);
        assertEquals("13900000002", Shop.text(addr, R.id.telephone_tv));
        addr.findViewById(R.id.confirm_btn).performClick();
        assertTrue(Shop.await(addr::isFinishing, 5000));
        assertEquals("Mum", bill.receiverName);
        assertEquals(old.addressId, bill.addressId);

        // The address screen's result is passed back by hand, and the settlement screen then shows
        // the chosen receiver and address.
        shadowOf(settle).receiveResult(started, Activity.RESULT_OK, shadowOf(addr).getResultIntent());
        assertEquals("Mum", Shop.text(settle, R.id.receiver_name_tv));
        assertEquals("2 River Lane", Shop.text(settle, R.id.receiver_addr_tv));
    }

    @Test
    public void typedAddressThenAlipayRefusedThenPaid() throws Exception {
        Store.User buyer = Shop.user("Payer");
        Store.User painter = Shop.user("Painter");
        Store.Work w = Shop.work(painter);
        SettlementAct settle = Shop.settlement(buyer, w);
        Store.Bill bill = Shop.store().bills.get(settle.info.getBillId());

        settle.findViewById(R.id.address_relat).performClick();
        Intent started = Screens.nextStarted(3000);
        Activity addr = Screens.launch(AddressInputAct.class, started);
        Shop.pause(500);
        type(addr, R.id.receiver_name_tv, "Payer");
        type(addr, R.id.telephone_tv, "13700000003");
        type(addr, R.id.address_tv, "4 Lake Road");
        // A typed address that includes a phone is accepted. It is stored on the bill and also as
        // a new saved address of the buyer.
        addr.findViewById(R.id.confirm_btn).performClick();
        assertTrue(Shop.await(addr::isFinishing, 5000));
        shadowOf(settle).receiveResult(started, Activity.RESULT_OK, shadowOf(addr).getResultIntent());
        assertEquals("4 Lake Road", bill.receiverAddr);
        assertTrue(Shop.store().addresses.values().stream()
                .anyMatch(a -> a.userId == buyer.userId && a.receiverAddr.equals("4 Lake Road")));

        // PayTask reports no payment unless its test switch is set, so the first submit ends in
        // the fail tip and the bill stays unpaid.
        settle.findViewById(R.id.submit_btn).performClick();
        assertTrue(Shop.await(() -> settle.getString(R.string.pay_fail_tips).equals(Shop.toast()), 10000));
        assertFalse(bill.paySign);

        // The switch makes PayTask report a payment. It is reset in finally so that later tests
        // see refusals again.
        PayTask.setPaidForTest(true);
        try {
            settle.findViewById(R.id.submit_btn).performClick();
            assertTrue(Shop.await(() -> settle.getString(R.string.pay_success_tips).equals(Shop.toast()), 10000));
        } finally {
            PayTask.setPaidForTest(false);
        }
        assertTrue(bill.paySign);
        assertEquals("aliPay", bill.payType);
        // 5.9 is one tenth of the 59.0 price of the single shirt bought, and it is added to the
        // painter's accumulation.
        assertEquals(5.9f, painter.userAccumulation, 0.001);
        // After paying, the bottom switcher shows its second child, the title turns to the bill
        // detail, and the activity's result is OK.
        assertEquals(1, ((ViewSwitcher) settle.findViewById(R.id.bottom_vs)).getDisplayedChild());
        assertEquals(settle.getString(R.string.bill_detail_title), Shop.text(settle, R.id.comm_title_middle_tv));
        assertEquals(Activity.RESULT_OK, shadowOf(settle).getResultCode());
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}
