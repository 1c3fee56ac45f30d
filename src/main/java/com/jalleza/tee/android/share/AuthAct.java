/*
 * Runs a Tencent login and user-info fetch for subclasses and passes the resulting user JSON to
 * setTencentUserInfo. tencentAuth reuses a user that was already fetched. Otherwise it loads the
 * stored token, then either logs in or requests user info directly. A successful login sets the
 * token and open id, saves them through TencentAccessTokenKeeper, and then requests user info.
 * onActivityResult sends the login screen's result to the same auth listener.
 */
package com.jalleza.tee.android.share;

import android.content.Intent;

import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.share.tencent.TencentAccessTokenKeeper;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.string.StringUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AuthAct extends Activity {

	private static final String TAG = AuthAct.class.getName();
	protected abstract void setTencentUserInfo(JSONObject user);
	/**
	 * Cached user JSON. Once it is set, tencentAuth hands it over without any network call.
	 */
	private JSONObject tencentUser;
	private Tencent tencentToken;
	private UserInfo tencentUserInfo;
	
	private IUiListener tencentUserListener = new IUiListener() {
		
		@Override
		public void onError(UiError uiError) {
			showToast("Failed to get tencent info!");
			// Subclasses receive null on failure, so setTencentUserInfo has to accept null.
			setTencentUserInfo(null);
		}
		
		@Override
		public void onComplete(Object jsonObj) {
			tencentUser = (JSONObject)jsonObj;
			// A null result is ignored, and the subclass is not called at all.
			if (tencentUser != null) {
				setTencentUserInfo(tencentUser);
			}
		}
		
		@Override
		public void onCancel() {}
	};
	
	private IUiListener tencentAuthListener = new IUiListener() {
		
		@Override
		public void onError(UiError uiError) {
			showToast("Tencent Auth Error!");
		}
		
		@Override
		public void onComplete(Object jsonObj) {
			boolean authed = false;
			if (jsonObj != null) {
				JSONObject jObj = (JSONObject)jsonObj;
				// A null or empty JSON object counts as a failed login and ends in the error
				// toast.
				if (jObj.length() != 0) {
					try {
						// getString throws JSONException when a key is missing. That exception is
						// logged below, authed stays false, and the error toast is shown.
						String token = jObj.getString("access_token");
						String expires = jObj.getString("expires_in");
						String openid = jObj.getString("openid");
						// Only when all three fields are non-empty is the token stored and user
						// info requested. Otherwise authed stays false.
						if (StringUtil.isNotEmpty(token)
								&& StringUtil.isNotEmpty(expires)
								&& StringUtil.isNotEmpty(openid)) {
							tencentToken.setAccessToken(token, expires);
							tencentToken.setOpenId(openid);
							TencentAccessTokenKeeper.saveAccessToken(tencentToken);
							tencentUserInfo = new UserInfo(AuthAct.this, tencentToken.getQQToken());
							tencentUserInfo.getUserInfo(tencentUserListener);
							authed = true;
						}
					} catch (JSONException e) {
						LogUtil.e(TAG, e.toString());
					}
				}
			}
			if (!authed) {
				showToast("Tencent Auth Error!");
			}
		}
		
		@Override
		public void onCancel() {}
	};
	
	protected void tencentAuth() {
		if (tencentUser == null) {
			tencentToken = TencentAccessTokenKeeper.loadAccessToken(this);
			// tencentUserInfo is set only after a login or in the branch below. So on a new
			// activity instance the first call always logs in, even when the stored session is
			// valid.
			if (!tencentToken.isSessionValid() || tencentUserInfo == null) {
				tencentToken.login(this, "all", tencentAuthListener);
			} else {
				tencentUserInfo = new UserInfo(this, tencentToken.getQQToken());
				tencentUserInfo.getUserInfo(tencentUserListener);
			}
		} else {
			setTencentUserInfo(tencentUser);
		}
	}
	
	protected void sinaAuth() {
		
	}
	
	/**
	 * Null until a user-info request has completed with a result.
	 */
	protected JSONObject getTencentUser() {
		return tencentUser;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Tencent login request and result codes
		if (10100 == requestCode 
				&& 10101 == resultCode) {
			// Any other request or result code pair is left to the superclass only.
			Tencent.handleResultData(data, tencentAuthListener);
		}
	}
	
}
