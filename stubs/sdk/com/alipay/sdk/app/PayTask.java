/*
 * Stand-in for the Alipay SDK class com.alipay.sdk.app.PayTask (legacy
 * "mobile.securitypay.pay" order strings). No money moves and no Alipay app is used.
 *
 * By default every payment answers UNPAID, as if the user cancelled:
 *   resultStatus={6001};memo={用户取消};result={}
 * Only a test's own call PayTask.setPaidForTest(true) makes it pay. Then pay(...) first sends the
 * notify Alipay would send (HTTP POST, application/x-www-form-urlencoded, UTF-8) to the order's
 * notify_url with notify_time, notify_type=trade_status_sync, notify_id, sign_type=RSA, sign,
 * out_trade_no, subject, body, payment_type, trade_no (made up), trade_status=TRADE_SUCCESS,
 * seller_id, buyer_id, buyer_email, total_fee, gmt_create, gmt_payment; and answers
 *   resultStatus={9000};memo={};result={<order string>&success="true"}
 * The sign is SHA1withRSA over the other non-empty parameters sorted by name as k=v joined with
 * "&", made with a key pair of the stand-in's own, generated at run time; notifyKey() is its
 * public half, with which the backend replacement checks the notify.
 * A failed notify is only logged (the payment itself still answers 9000, as with Alipay).
 * pay(...) blocks on the network: call it off the UI thread.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

    private static final String TAG = "PayTask(stand-in)";

    private static final String BUYER_EMAIL = "buyer@example.com";

    private static final String BUYER_ID = "2088000000000001";

    private static volatile boolean paidForTest = false;

    private static final Random RANDOM = new Random();

    private static final KeyPair KEYS = newKeys();

    /**
     * The activity is ignored, so pay(...) never shows a screen, whereas the real PayTask opens
     * the Alipay payment pages from it.
     */
    public PayTask(Activity activity) {
    }

    /** Tests only: true makes every following pay(...) succeed, false (the default) cancel. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** The public half of the key that signs this stand-in's notifies. */
    public static PublicKey notifyKey() {
        return KEYS.getPublic();
    }

    private static KeyPair newKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String pay(String orderInfo) {
        if (!paidForTest) {
            return "resultStatus={6001};memo={用户取消};result={}";
        }
        // In the real flow the client never posts the notify, Alipay's servers do; here it is sent
        // on the calling thread, so pay(...) returns only after the POST ends or times out.
        sendNotify(orderInfo);
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
    }

    /** The value of key="value" in the order string, or "" when absent. */
    private static String field(String orderInfo, String key) {
        Matcher m = Pattern.compile("(?:^|&)" + Pattern.quote(key) + "=\"(.*?)\"(?=&|$)").matcher(orderInfo);
        return m.find() ? m.group(1) : "";
    }

    /** The text Alipay signs: the non-empty parameters but sign and sign_type, sorted, as k=v&k=v. */
    public static String signedContent(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (!"sign".equals(e.getKey()) && !"sign_type".equals(e.getKey()) && !e.getValue().isEmpty()) {
                text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return text.toString();
    }

    /** SHA1withRSA, Base64, over signedContent(params). */
    private static String sign(Map<String, String> params) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(KEYS.getPrivate());
            signature.update(signedContent(params).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendNotify(String orderInfo) {
        String notifyUrl = field(orderInfo, "notify_url");
        try {
            notifyUrl = URLDecoder.decode(notifyUrl, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            Log.w(TAG, "notify_url not decoded: " + notifyUrl);
        }
        if (notifyUrl.length() == 0) {
            Log.w(TAG, "order has no notify_url, no notify sent");
            return;
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String tradeNo = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())
                + String.format(Locale.US, "%020d", Math.abs(RANDOM.nextLong() % 100000000000000000L));
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("notify_time", now);
        params.put("notify_type", "trade_status_sync");
        params.put("notify_id", Long.toHexString(RANDOM.nextLong()));
        params.put("sign_type", "RSA");
        params.put("out_trade_no", field(orderInfo, "out_trade_no"));
        params.put("subject", field(orderInfo, "subject"));
        params.put("body", field(orderInfo, "body"));
        params.put("payment_type", field(orderInfo, "payment_type"));
        params.put("trade_no", tradeNo);
        params.put("trade_status", "TRADE_SUCCESS");
        params.put("seller_id", field(orderInfo, "seller_id"));
        params.put("buyer_id", BUYER_ID);
        params.put("buyer_email", BUYER_EMAIL);
        params.put("total_fee", field(orderInfo, "total_fee"));
        params.put("gmt_create", now);
        params.put("gmt_payment", now);
        params.put("sign", sign(params));

        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            byte[] data = form.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                byte[] buf = new byte[1024];
                while (in.read(buf) != -1) {
                    // Alipay expects "success"; the answer is read and dropped.
                }
                in.close();
            }
            if (code != 200) {
                Log.w(TAG, "notify to " + notifyUrl + " answered " + code);
            }
        } catch (IOException e) {
            Log.w(TAG, "notify to " + notifyUrl + " failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
