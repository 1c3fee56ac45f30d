package com.jalleza.tee.android.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.alipay.sdk.app.PayTask;
import com.jalleza.tee.android.base.Config;
import com.jalleza.tee.android.bean.BillInfo;
import com.jalleza.tee.android.pay.ali.AliPayRequest;
import com.jalleza.tee.android.pay.ali.PayResult;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/** The rules the purchase jobs rest on: order pricing, the order signature, pay results, earnings. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {
    @Before
    public void setUp() {
        Screens.backend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void ordersArePricedByTheServerWithTheCountsSentAndFreeExpressFrom200() throws Exception {
        Store.User buyer = Shop.user("Price"), designer = Shop.user("Tag");
        Store.Work red = Shop.work(designer);
        Store.Work blue = Shop.store().addWork(designer.userId, "Blue", "", "tee02_blue", true);
        Shop.api(buyer.userId, "addCartRecord", "{\"userId\":" + buyer.userId + ",\"workId\":" + red.workId
                + ",\"teeIdentity\":\"tee01_red\",\"teeSize\":\"M\",\"teeCount\":1,\"teePrice\":0.01}");
        Shop.api(buyer.userId, "addCartRecord", "{\"userId\":" + buyer.userId + ",\"workId\":" + blue.workId
                + ",\"teeIdentity\":\"tee02_blue\",\"teeSize\":\"S\",\"teeCount\":5}");
        int[] ids = Shop.store().carts.values().stream().filter(c -> c.userId == buyer.userId).mapToInt(c -> c.cartId).toArray();
        assertEquals(59f, Shop.store().carts.get(ids[0]).teePrice, 0.001);

        String bill = Shop.api(buyer.userId, "createOrder", "{\"userId\":" + buyer.userId + ",\"cartIds\":\"" + ids[0]
                + "\",\"counts\":\"2\"}");
        assertTrue(bill, bill.contains("\"billTotal\":128.0") && bill.contains("\"expressCost\":10.0"));
        assertTrue(bill, bill.contains("\"list\":[{") && bill.contains("\"teeCount\":2"));
        assertFalse(Shop.store().carts.containsKey(ids[0]));

        bill = Shop.api(buyer.userId, "createOrder", "{\"userId\":" + buyer.userId + ",\"cartIds\":\"" + ids[1]
                + "\",\"counts\":\"3\"}");
        assertTrue(bill, bill.contains("\"billTotal\":207.0") && bill.contains("\"expressCost\":0.0"));
    }

    @Test
    public void orderStringIsSignedWithThePrivateKeyTheAppWasGiven() throws Exception {
        Store store = Shop.store();
        BillInfo info = new BillInfo();
        info.setBillNo("20150501120000123");
        info.setBillTotal(187f);
        String[] sent = new String[1];
        PayTask capture = new PayTask(null) {
            @Override
            public String pay(String orderInfo) {
                sent[0] = orderInfo;
                return "resultStatus={6001};memo={};result={}";
            }
        };
        try {
            AliPayRequest.setAliInfo(store.alipayPartner, store.alipaySeller, store.alipayPrivateKey(), store.alipayPublicKey());
            assertEquals("6001", new PayResult(AliPayRequest.getPayResult(capture, null, 1, info, Config.BILL_NOTIFY_URL))
                    .getResultStatus());
            int at = sent[0].indexOf("&sign=\"");
            String content = sent[0].substring(0, at);
            assertTrue(content, content.contains("out_trade_no=\"20150501120000123\"") && content.contains("total_fee=\"187.0\"")
                    && content.contains("notify_url=\"http://127.0.0.1:18080/bill/notify\""));
            assertTrue(sent[0].endsWith("\"&sign_type=\"RSA\""));
            String sign = URLDecoder.decode(sent[0].substring(at + 7, sent[0].indexOf('"', at + 7)), "UTF-8");
            Signature v = Signature.getInstance("SHA1WithRSA");
            v.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(store.alipayPublicKey()))));
            v.update(content.getBytes(StandardCharsets.UTF_8));
            assertTrue(v.verify(Base64.getDecoder().decode(sign)));

            AliPayRequest.setAliInfo("p", "s", "not a key", "x");
            assertEquals("4000", new PayResult(AliPayRequest.getPayResult(capture, null, 1, info, null)).getResultStatus());
        } finally {
            AliPayRequest.setAliInfo(null, null, null, null);
        }
    }

    @Test
    public void payResultsAreParsedByPart() {
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\"}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("", paid.getMemo());
        assertEquals("partner=\"2088\"&success=\"true\"", paid.getResult());
        PayResult cancelled = new PayResult("resultStatus={6001};memo={用户取消 {code}};result={}");
        assertEquals("6001", cancelled.getResultStatus());
        assertEquals("用户取消 {code}", cancelled.getMemo());
        assertNull(new PayResult(null).getResultStatus());
    }
}
