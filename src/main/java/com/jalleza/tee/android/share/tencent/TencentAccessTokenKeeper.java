/*
 * Stores a QQ login's access token, expiry and open id in one preferences file, and builds a
 * Tencent client from them. saveAccessToken writes the three values, loadAccessToken reads them
 * into a new instance, and clearAccessToken empties the file. All three open the same file through
 * the Application singleton, so they share that state whichever context the caller holds.
 */
package com.jalleza.tee.android.share.tencent;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Application;
import com.tencent.tauth.Tencent;

public class TencentAccessTokenKeeper {

	/**
	 * 保存在SharedPreferences里access_token字段
	 */
	private static final String KEY_TOKEN = "accessToken";

	/**
	 * 保存在SharedPreferences里expires_in字段
	 */
	private static final String KEY_EXPIRY = "expiry";

	private static final String KEY_OPENID = "openId";

	/**
	 * 保存在手机里的SharePreferenced文件的名字
	 */
	private static final String PREF_NAME = "tencent_info";

	private static final String TAG = TencentAccessTokenKeeper.class.getName();

	/**
	 * Private, because the class is only used through its static methods.
	 */
	private TencentAccessTokenKeeper() {
	}

	/**
	 * 保存 Token 对象到 SharedPreferences。
	 * 
	 * @param qq
	 *            Token对象
	 */
	static public void saveAccessToken(Tencent qq) {
		SharedPreferences pref = Application.getInstance()
				.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_TOKEN, qq.getAccessToken());
		editor.putLong(KEY_EXPIRY, qq.getExpiresIn());
		editor.putString(KEY_OPENID, qq.getOpenId());
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a later loadAccessToken in the same process sees the new values.
		editor.apply();
	}

	/**
	 * 从SharedPreferences读取Token信息。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @return 返回Token对象
	 */
	static public Tencent loadAccessToken(Context context) {
		SharedPreferences pref = Application.getInstance()
				.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
		Tencent qq = Tencent.createInstance(
				context.getString(R.string.qq_app_id), context);
		// If nothing was saved, the token is empty and the expiry is "0". The stored long is
		// turned into text by string concatenation, so 3600 becomes "3600".
		qq.setAccessToken(pref.getString(KEY_TOKEN, ""), "" + pref.getLong(KEY_EXPIRY, 0));
		qq.setOpenId(pref.getString(KEY_OPENID, ""));
		return qq;
	}

	/**
	 * 清空SharedPreferences中 Token信息。
	 */
	static public void clearAccessToken() {
		SharedPreferences pref = Application.getInstance()
				.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		// clear removes every key in this preferences file, not only the three written by
		// saveAccessToken.
		editor.clear();
		editor.apply();
	}
}
