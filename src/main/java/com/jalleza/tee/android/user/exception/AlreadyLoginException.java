/*
 * Checked exception carrying a default message about an earlier login, or a given detail message.
 */
package com.jalleza.tee.android.user.exception;

public class AlreadyLoginException extends Exception {

	public AlreadyLoginException() {
		super("You had logined before");
	}

	public AlreadyLoginException(String detailMessage) {
		super(detailMessage);
	}

}
