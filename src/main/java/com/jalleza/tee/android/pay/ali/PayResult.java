/*
 * Keeps only the resultStatus part of a pay result string and ignores memo and result. A null or
 * non-matching string leaves the status null.
 */
package com.jalleza.tee.android.pay.ali;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Result string of PayTask.pay: "resultStatus={9000};memo={...};result={...}".
 * 9000 = paid, 8000 = being processed, anything else = failed or cancelled.
 */
public class PayResult {

	/**
	 * The reluctant (.*?) stops at the first closing brace, so "resultStatus={9000};memo={x}"
	 * yields "9000" and not everything up to the last brace.
	 */
	private static final Pattern STATUS = Pattern.compile("resultStatus=\\{(.*?)\\}");

	private String resultStatus;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher m = STATUS.matcher(rawResult);
		if (m.find()) {
			resultStatus = m.group(1);
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
