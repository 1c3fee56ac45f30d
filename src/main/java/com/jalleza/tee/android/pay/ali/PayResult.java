package com.jalleza.tee.android.pay.ali;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Result string of PayTask.pay: "resultStatus={9000};memo={...};result={...}".
 * 9000 = paid, 8000 = being processed, anything else = failed or cancelled.
 */
public class PayResult {

	private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|;?$)", Pattern.DOTALL);

	private String resultStatus;

	private String result;

	private String memo;

	public PayResult(String rawResult) {
		if (rawResult == null || rawResult.length() == 0) {
			return;
		}
		Matcher m = ITEM.matcher(rawResult.trim());
		while (m.find()) {
			String key = m.group(1);
			if ("resultStatus".equals(key)) {
				resultStatus = m.group(2);
			} else if ("result".equals(key)) {
				result = m.group(2);
			} else if ("memo".equals(key)) {
				memo = m.group(2);
			}
		}
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
