/*
 * Constants for the QQ SDK: the requested scope and the keys for open id, gender, nickname and
 * header.
 */
package com.jalleza.tee.android.share.tencent;

public class TencentUtil {

	public static final String SCOPE = "all";

	public static final String KEY_OPEN_ID = "openid";

	public static final String KEY_GENDER = "gender";

	public static final String KEY_NICK_NAME = "nickname";

	public static final String KEY_HEADER = "figureurl_qq_2";

}
