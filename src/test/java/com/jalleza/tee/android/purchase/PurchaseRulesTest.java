/*
 * Checks the order string that AliPayRequest builds and hands to PayTask.pay. A PayTask subclass
 * captures that string instead of paying, and the test verifies its RSA signature against the
 * store's public key. A second call with an unusable private key shows the failure status that
 * comes back instead. The keys AliPayRequest holds are static, so the finally block clears them
 * before later tests run.
 */
package com.jalleza.tee.android.purchase;

import static org.junit.Assert.assertEquals;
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

/** The rule the payment rests on: the order string the app signs for Alipay. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {
    @Before
    public void setUp() {
        Screens.backend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void orderStringIsSignedWithThePrivateKeyTheAppWasGiven() throws Exception {
        Store store = Shop.store();
        BillInfo info = new BillInfo();
        info.setBillNo("20150501120000123");
        info.setBillTotal(187f);
        String[] sent = new String[1];
        // Records the order string and answers with a fixed result string, whose status PayResult
        // must read back as 6001.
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
            // Everything before the sign field is the signed content. The sign value starts 7
            // characters later, just past &sign=" with its quote, and runs to the next quote. It
            // is then URL-decoded and Base64-decoded before it is verified.
            int at = sent[0].indexOf("&sign=\"");
            String content = sent[0].substring(0, at);
            // The float 187f formats as 187.0, which is the total_fee the content must carry.
            assertTrue(content, content.contains("out_trade_no=\"20150501120000123\"") && content.contains("total_fee=\"187.0\"")
                    && content.contains("notify_url=\"" + Config.BILL_NOTIFY_URL + "\""));
            // The sign type must come last, after the sign, so it lies outside the signed content.
            assertTrue(sent[0].endsWith("\"&sign_type=\"RSA\""));
            String sign = URLDecoder.decode(sent[0].substring(at + 7, sent[0].indexOf('"', at + 7)), "UTF-8");
            Signature v = Signature.getInstance("SHA1WithRSA");
            v.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(store.alipayPublicKey()))));
            v.update(content.getBytes(StandardCharsets.UTF_8));
            assertTrue(v.verify(Base64.getDecoder().decode(sign)));

            // With a private key that cannot be parsed, getPayResult still returns a result rather
            // than throwing, and its status is 4000.
            AliPayRequest.setAliInfo("p", "s", "not a key", "x");
            assertEquals("4000", new PayResult(AliPayRequest.getPayResult(capture, null, 1, info, null)).getResultStatus());
        } finally {
            AliPayRequest.setAliInfo(null, null, null, null);
        }
    }
}
