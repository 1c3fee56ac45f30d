/*
 * Produces the Base64 RSA signature of an order string from a Base64 PKCS8 private key. A single
 * static call decodes the key, builds it, signs the text and encodes the result; every failure
 * ends in the catch and gives null.
 */
package com.jalleza.tee.android.pay.ali;

import android.util.Base64;

import com.jalleza.util.android.log.LogUtil;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA signature of the Alipay order string.
 */
public class SignUtils {

	private static final String TAG = SignUtils.class.getSimpleName();

	private static final String ALGORITHM = "RSA";

	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * Signs content (UTF-8 bytes) with SHA1withRSA.
	 * 
	 * @param content
	 *            order string
	 * @param privateKey
	 *            PKCS8 private key, Base64
	 * @return the signature, Base64 (no line breaks), or null if the key is not usable
	 */
	public static String sign(String content, String privateKey) {
		try {
			// A key that is not valid Base64 or not a PKCS8 RSA key throws here or in
			// generatePrivate, so it falls to the catch and sign returns null instead of throwing.
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(priKey);
			// The text is encoded as UTF-8 explicitly, so non-ASCII order text gives the same
			// bytes, and the same signature, whatever the device's default charset is.
			signature.update(content.getBytes(DEFAULT_CHARSET));

			byte[] signed = signature.sign();
			return Base64.encodeToString(signed, Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString(), e);
		}
		return null;
	}
}
