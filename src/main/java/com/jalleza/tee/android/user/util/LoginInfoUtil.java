/*
 * Holds the current login record in a static field and keeps Config.TOKEN in step with it. The
 * record is loaded once from the local database when the class initializes, and dropped if its
 * expiry is missing or already past. isUserLogin validates the record and throws on expiry.
 * loginJudge builds on it, either returning true or showing a dialog that opens LoginAct for
 * result. login replaces the record and inserts or updates its database row by email, while logout
 * deletes the row and clears both record and token.
 */
package com.jalleza.tee.android.user.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Config;
import com.jalleza.tee.android.user.LoginAct;
import com.jalleza.tee.android.user.bean.LoginInfo;
import com.jalleza.tee.android.user.exception.AlreadyLoginException;
import com.jalleza.tee.android.user.exception.TokenExpiryException;
import com.jalleza.util.android.date.DateUtil;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.string.StringUtil;
import com.jalleza.util.android.widget.CustomDialog;

import java.util.Date;
import java.util.List;

public class LoginInfoUtil {
	private LoginInfoUtil() {
	}

	private static final String TAG = LoginInfoUtil.class.getSimpleName();

	private static LoginInfo LOGIN_INFO;// 从本地数据加载的登录历史信息
	/**
	 * Request codes count down from 0xFF: 255 for login, 254 for logout, 253 for user center, so
	 * each stays distinct in onActivityResult.
	 */
	public static final int REQ_LOGIN = 0xFF;
	public static final int REQ_LOGOUT = 0xFF - 1;
	public static final int REQ_USER_CENTER = REQ_LOGOUT - 1;

	static {
		// Runs once, on first use of the class, so the stored token is in Config.TOKEN before any
		// other method here runs.
		LOGIN_INFO = (LoginInfo) DataBaseHelper.getInstance().selectOne("getLastLogin",
				null);
		// Example: an expiry parsed as one minute ago is before now, so the record is discarded
		// and the token set to an empty string.
		if (LOGIN_INFO == null
				|| StringUtil.isEmpty(LOGIN_INFO.getTokenExpiry())
				|| StringUtil.isEmpty(LOGIN_INFO.getTokenExpiry())
				|| DateUtil
						.formatDateTime(LOGIN_INFO.getTokenExpiry())
						.before(new Date())) {
			LOGIN_INFO = null;
			Config.TOKEN = "";
		} else {
			Config.TOKEN = LOGIN_INFO.getUserToken();
		}
	}

	/**
	 * Accepts an Activity or a support Fragment. Anything else, or a Fragment with no activity,
	 * logs an error and returns false without a dialog.
	 */
	public static boolean loginJudge(final Object o) {
		Context context = null;
		if (o instanceof Activity) {
			context = (Activity) o;
		} else if (o instanceof Fragment) {
			context = ((Fragment) o).getActivity();
		}
		if (context == null) {
			LogUtil.e(TAG, "context can not be null!!!");
			return false;
		}
		// The dialog is prepared up front; its message depends on whether the user is simply not
		// logged in or the token expired.
		CustomDialog.Builder builder = new CustomDialog.Builder(context,
				R.style.comm_alert_dialog_style).setTitle(R.string.tip_title)
				.setNegativeButton(R.string.no, null);
		try {
			if (isUserLogin()) {
				return true;
			} else {
				builder = builder.setMessage(R.string.not_logined_tips);
			}
		} catch (TokenExpiryException e) {
			LogUtil.i(TAG, e.getMessage());
			builder = builder.setMessage(R.string.token_expiry_tips);
		}
		// The positive button starts LoginAct from the same Activity or Fragment with REQ_LOGIN,
		// so the login result comes back to that caller.
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (o instanceof Activity) {
					((Activity) o).startActivityForResult(new Intent((Context)o,LoginAct.class), REQ_LOGIN);
				}else if(o instanceof Fragment){
					((Fragment)o).startActivityForResult(new Intent(((Fragment)o).getActivity(),LoginAct.class), REQ_LOGIN);
				}
			}
		}).create().show();
		// Returns false right after showing the dialog; the caller learns about a later login only
		// through the activity result.
		return false;
	}

	/**
	 * 判断用户是否登录，需要抛出异常
	 * 
	 * @return
	 * @throws TokenExpiryException
	 */
	public static boolean isUserLogin() throws TokenExpiryException {
		boolean isLogined = false;
		// If any of the id, email, token or expiry is missing, the user counts as not logged in
		// and no exception is thrown.
		if (LOGIN_INFO != null && LOGIN_INFO.getUserId() > 0
				&& StringUtil.isNotEmpty(LOGIN_INFO.getUserEmail())
				&& StringUtil.isNotEmpty(LOGIN_INFO.getUserToken())
				&& StringUtil.isNotEmpty(LOGIN_INFO.getTokenExpiry())) {
			// Expiry throws instead of returning false, so callers can tell an expired token apart
			// from no login.
			if (DateUtil.formatDateTime(LOGIN_INFO.getTokenExpiry()).before(
					new Date())) {
				throw new TokenExpiryException();
			}
			isLogined = true;
		}
		return isLogined;
	}

	/**
	 * 用户已经登录后，将登录信息更新到本地，以LOGIN_INFO的userEmail为基准
	 * 
	 * @throws AlreadyLoginException
	 */
	public static void login(LoginInfo loginInfo)
			throws AlreadyLoginException {
		// The field is replaced before the email check, so it already holds the new record when
		// the NullPointerException is thrown.
		LOGIN_INFO = loginInfo.clone();
		if (!StringUtil.isNotEmpty(LOGIN_INFO.getUserEmail())) {
			throw new NullPointerException(
					"the userEmail should not be null");
		}
		Config.TOKEN = LOGIN_INFO.getUserToken();
		// The email is the key: an existing row for it is updated, otherwise a new row is
		// inserted.
		List<?> infos = DataBaseHelper.getInstance().select(
				"getLoginByEmail", LOGIN_INFO);
		if (infos.size() > 0) {
			DataBaseHelper.getInstance().update("updateLogin",
					LOGIN_INFO);
		} else {
			DataBaseHelper.getInstance().insert("addLoginInfo",
					LOGIN_INFO);
		}
	}

	/**
	 * 用户登出，处理了未登录异常，以LOGIN_INFO的userEmail为基准
	 */
	public static void logout() {
		// Without a record or email, nothing is deleted and the token is left as it is.
		if (LOGIN_INFO != null
				&& StringUtil.isNotEmpty(LOGIN_INFO.getUserEmail())) {
			DataBaseHelper.getInstance().delete("logout",
					LOGIN_INFO);
			Config.TOKEN = "";
			LOGIN_INFO = null;
		}
	}

	public static LoginInfo getLoginInfo() {
		return LOGIN_INFO != null ? LOGIN_INFO.clone() : null;
	}
}
