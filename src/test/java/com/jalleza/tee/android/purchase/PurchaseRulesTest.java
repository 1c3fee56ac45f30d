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

import java.net.HttpURLConnection;
import java.net.URL;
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

    @Test
    public void paidNotifyCreditsTheDesignerOnceAndEarningsComeAfterLastTime() throws Exception {
        Store.User designer = Shop.user("Rate");
        Store.Work w = Shop.work(designer);
        Store.Bill first = Shop.order(Shop.user("Buy"), w, 3);
        assertEquals("fail", notify(first.billNo, "1.0"));
        assertFalse(first.paySign);
        assertEquals("success", notify(first.billNo, "187.0"));
        assertEquals("success", notify(first.billNo, "187.0"));
        assertTrue(first.paySign);
        assertEquals(17.7f, designer.userAccumulation, 0.001);
        assertEquals(1, Shop.store().accRecords.values().stream().filter(r -> r.userId == designer.userId).count());

        String since = Shop.store().accRecords.values().stream().filter(r -> r.userId == designer.userId).findFirst().get().createTime;
        Thread.sleep(1100);
        Shop.store().payBill(Shop.order(Shop.user("Buy"), w, 1).billNo, null);
        String answer = Shop.api(designer.userId, "accumulationRecordList", "{\"userId\":" + designer.userId
                + ",\"lastTime\":\"" + since + "\"}");
        assertTrue(answer, answer.contains("\"accAmount\":5.9") && !answer.contains("\"accAmount\":17.7"));
        assertEquals(23.6f, designer.accHistory, 0.001);
    }

    /** The Alipay notify of a paid trade, as the PayTask stand-in posts it to Config.BILL_NOTIFY_URL. */
    private static String notify(String billNo, String total) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Config.BILL_NOTIFY_URL).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("out_trade_no=" + billNo + "&trade_status=TRADE_SUCCESS&trade_no=T1&total_fee="
                + total).getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
