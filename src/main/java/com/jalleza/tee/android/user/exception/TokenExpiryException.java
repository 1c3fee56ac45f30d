/*
 * Checked exception thrown by LoginInfoUtil.isUserLogin once the stored token expiry time has
 * passed.
 */
package com.jalleza.tee.android.user.exception;

public class TokenExpiryException extends Exception {

	public TokenExpiryException() {
		super("Token is expired.");
	}

	public TokenExpiryException(String detailMessage) {
		super(detailMessage);
	}

}
