/*
 * Read-only holder for the partner and seller ids and an RSA key pair. There are no setters, so
 * values arrive only through deserialization and are then read through the getters; rsaPrivate has
 * the same format that SignUtils.sign takes as its key.
 */
package com.jalleza.tee.android.pay.ali;

import java.io.Serializable;

/**
 * Alipay merchant keys sent by the server (aliPayInfo, DES-encrypted JSON read by Gson with these
 * field names).
 */
public class AliInfo implements Serializable {

	private String partner;

	private String seller;

	/**
	 * PKCS8 RSA private key, Base64.
	 */
	private String rsaPrivate;

	private String rsaPublic;

	public String getPartner() {
		return partner;
	}

	public String getSeller() {
		return seller;
	}

	public String getRsaPrivate() {
		return rsaPrivate;
	}

	public String getRsaPublic() {
		return rsaPublic;
	}
}
