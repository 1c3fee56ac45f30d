/*
 * Builds the signed order string that the Alipay SDK's PayTask expects, and runs the payment for a
 * bill. Merchant credentials live in static fields that setAliInfo must fill before any request is
 * signed, and isInited reports whether all four hold text. getPayResult turns a BillInfo into an
 * instance, whose constructor rejects a blank order number or a non-positive price.
 * getRequestParams then joins quoted key=value pairs, signs them with the private key, and appends
 * the encoded signature and the sign type.
 */
package com.jalleza.tee.android.pay.ali;

import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.jalleza.tee.android.base.Config;
import com.jalleza.tee.android.bean.BillDetail;
import com.jalleza.tee.android.bean.BillInfo;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.string.StringUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AliPayRequest implements Serializable {
	private static String TAG = AliPayRequest.class.getSimpleName();
	/**
	 * These credentials stay null until setAliInfo runs, and they are shared by every instance, so
	 * one call configures all later requests.
	 */
	private static String PARTNER = null;
	private static String SELLER = null;

	private static String RSA_PRIVATE = null;

	private static String RSA_PUBLIC = null;

	private static final int PAYMENT_TYPE = 1;
	private static final String SERVICE = "mobile.securitypay.pay";

	private static final String _INPUT_CHARSET = "utf-8";
	

	/**
	 * Read once, when the class is initialised, and used as the default for every request's
	 * notifyUrl.
	 */
	private static final String NOTIFY_URL = Config.ALI_PAY_URL;

	private String orderNo;

	private String subject;

	private String body;

	/**
	 * Written into total_fee with Float's text form, so 25.5f becomes "25.5" and 30f becomes
	 * "30.0".
	 */
	private float price;

	/* 接收支付宝返回信息的地址, ALI_PAY_URL unless getPayResult is given another one */
	private String notifyUrl = NOTIFY_URL;

	public AliPayRequest(String orderNo, String subject, String body,
			float price) throws IllegalArgumentException {

		// The negated comparison also rejects NaN, because any comparison with NaN is false; a
		// price of 0 or -1 throws as well.
		if (StringUtil.isEmpty(orderNo) || !(price > 0f)) {
			throw new IllegalArgumentException(
					"orderNo can not be null and price must bigger than 0");
		}

		this.orderNo = orderNo;
		this.subject = subject;
		this.body = body;
		this.price = price;
	}

	/**
	 * Replaces all four values at once; a null or empty argument makes isInited return false.
	 */
	public static void setAliInfo(String partner, String seller, String ras_private, String ras_public) {
		PARTNER = partner;
		SELLER = seller;
		RSA_PRIVATE = ras_private;
		RSA_PUBLIC  = ras_public;
	}

	public static boolean isInited() {
		return StringUtil.isNotEmpty(PARTNER) && StringUtil.isNotEmpty(SELLER)
				&& StringUtil.isNotEmpty(RSA_PRIVATE)
				&& StringUtil.isNotEmpty(RSA_PUBLIC);
	}

	/**
	 * The signature covers exactly the pairs up to it_b_pay. sign and sign_type are appended after
	 * signing, so they are not part of the signed text. A null subject or body is sent as an empty
	 * quoted value.
	 */
	public String getRequestParams() {
		// 生成订单信息
		String orderInfo = new StringBuilder()
				.append("partner=\"")
				.append(PARTNER)
				.append("\"")
				.append("&seller_id=\"")
				.append(SELLER)
				.append("\"")
				.append("&out_trade_no=\"")
				.append(orderNo)
				.append("\"") /* 商户唯一订单号 */
				.append("&subject=\"")
				.append(subject != null ? subject : "")
				.append("\"") /* 商户网站商品名称 */
				.append("&body=\"")
				.append(body != null ? body : "")
				.append("\"") /* 商户网站商品简单描述 */
				.append("&total_fee=\"").append(price).append("\"") /* 商品金额 */
				.append("&notify_url=\"").append(notifyUrl).append("\"") /* 接收支付宝返回信息的地址 */

				.append("&service=\"").append(SERVICE).append("\"")
				.append("&payment_type=\"")
				.append(PAYMENT_TYPE)
				.append("\"")
				.append("&_input_charset=\"")
				.append(_INPUT_CHARSET)
				.append("\"")
				.append("&it_b_pay=\"30m\"") /* 该笔订单允许的最晚付款时间，逾期将关闭交易 */
				.toString();

		// 对订单做RSA 签名
		String sign = SignUtils.sign(orderInfo, RSA_PRIVATE);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
		// 仅需对sign 做URL编码
		orderInfo += "&sign=\"" + sign + "\"&" + getSignType();
		return orderInfo;
	}

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Builds and signs the order string of the bill and runs the Alipay payment (blocking: call it
	 * off the UI thread). The caller posts the returned string itself, so handler and what are
	 * not used here.
	 * 
	 * @return the PayTask result "resultStatus={...};memo={...};result={...}"; status 4000 when
	 *         the order could not be built or signed (a bad key makes the sign null and the URL
	 *         encoding throw)
	 */
	public static String getPayResult(PayTask payTask, Handler handler, int what, BillInfo info,
			String notifyUrl) {
		try {
			StringBuilder body = new StringBuilder();
			// A null detail list gives an empty body. Otherwise each detail becomes name, " x" and
			// count, joined by commas, e.g. "Red x2,Blue x1".
			if (info.getList() != null) {
				for (BillDetail detail : info.getList()) {
					if (body.length() > 0) {
						body.append(',');
					}
					body.append(detail.getTeeName()).append(" x").append(detail.getTeeCount());
				}
			}
			// The bill total is cast to float, so a total of zero or less makes the constructor
			// throw, and the catch below returns the failure string.
			AliPayRequest request = new AliPayRequest(info.getBillNo(), "Tee " + info.getBillNo(),
					body.toString(), (float) info.getBillTotal());
			// A null or empty notifyUrl leaves the Config default in place.
			if (StringUtil.isNotEmpty(notifyUrl)) {
				request.notifyUrl = notifyUrl;
			}
			return payTask.pay(request.getRequestParams());
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
			return "resultStatus={4000};memo={" + e.getMessage() + "};result={}";
		}
	}
}
