/*
 * Lets the logged-in user change their password: it shows the account email, checks the three
 * fields when confirm is pressed, then sends the new and old passwords, each DES-encrypted with
 * Config.APPKEY, in an EditUserReq. The screen closes when the request whose task id is held in
 * changeTaskId succeeds.
 */
package com.jalleza.tee.android.user;

import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.base.Config;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.net.req.EditUserReq;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.security.EncryptionUtil;
import com.jalleza.util.android.string.StringUtil;
import com.jalleza.util.android.widget.annotation.AutoInject;

public class PasswdChangeAct extends Activity implements View.OnClickListener{
	
	private static final String TAG = PasswdChangeAct.class.getSimpleName();
	
	@AutoInject(R.id.account_tv)
	private TextView accountTv;
	
	@AutoInject(R.id.old_passwd_tv)
	private TextView oldPasswdTv;
	
	@AutoInject(R.id.new_passwd_tv)
	private TextView newPasswdTv;
	
	@AutoInject(R.id.confirm_passwd_tv)
	private TextView confirmPasswdTv;
	
	@AutoInject(R.id.confirm_btn)
	private Button confirmBtn;
	private String changeTaskId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_passwd_change);
		initShow();
	}
	
	private void initShow(){
		accountTv.setText(LoginInfoUtil.getLoginInfo().getUserEmail());
		confirmBtn.setOnClickListener(this);
	}
	
	@Override
	public String getTitleStr() {
		return getResources().getString(R.string.passwd_change_title);
	}

	@Override
	public IBinder getBinder() {
		// Returns the window token of whichever password field has focus, checked in old, new,
		// confirm order, or null when none does.
		return oldPasswdTv.isFocused()?oldPasswdTv.getApplicationWindowToken():(newPasswdTv.isFocused()
				?newPasswdTv.getApplicationWindowToken():(confirmPasswdTv.isFocused()
				?confirmPasswdTv.getApplicationWindowToken():null));
	}
	
	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every click, before validation.
		hideKeyBoard();
		switch(v.getId()){
		case R.id.confirm_btn:
			if(verfity()){changePasswd();}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks run in order, and the first failure shows its toast and returns false. Emptiness and
	 * equality use the raw text, so "secret1 " and "secret1" do not match. Length uses the trimmed
	 * new password and must be 6 to 16 characters: 5 gives the short toast, 17 the long one.
	 */
	private boolean verfity(){
		boolean result=false;
		if(StringUtil.isEmpty(oldPasswdTv.getText().toString())){
			showToast(R.string.old_passwd_tips);
		}else if(StringUtil.isEmpty(newPasswdTv.getText().toString())){
			showToast(R.string.new_passwd_tips);
		}else if(StringUtil.isEmpty(confirmPasswdTv.getText().toString())){
			showToast(R.string.confirm_passwd_tips);
		}else if(!newPasswdTv.getText().toString().equals(confirmPasswdTv.getText().toString())){
			showToast(R.string.not_same_passwd_tips);
		}else if(newPasswdTv.getText().toString().trim().length()>=17){
			showToast(R.string.long_passwd_tips);
		}else if(newPasswdTv.getText().toString().trim().length()<6){
			showToast(R.string.short_passwd_tips);
		}else{
			result=true;
		}
		return result;
	}
	
	private void changePasswd(){
		EditUserReq req = new EditUserReq();
		req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
		try{
			// Only the new password is trimmed before encryption. If either encryption throws,
			// launchRequest is never reached; the error is logged and dismissDialog gets whatever
			// changeTaskId already holds.
			req.setPasswd(EncryptionUtil.DESEncrypt(newPasswdTv.getText().toString().trim(),Config.APPKEY));
			req.setOldPasswd(EncryptionUtil.DESEncrypt(oldPasswdTv.getText().toString(),Config.APPKEY));
			changeTaskId = this.launchRequest(new RequestBean(new ParamsBean(req), null));
			this.showDialog(changeTaskId, false);
		}catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(),e);
			this.dismissDialog(changeTaskId);
		}
	}
	
	@Override
	protected void updateSuccess(String taskid,ResponseBean response) {
		// The base handler runs first; then, for the password task, a success toast shows and the
		// screen closes.
		super.updateSuccess(taskid, response);
		if(taskid.endsWith(changeTaskId)){
			showToast(R.string.change_passwd_success_tips);
			finish();
		}
	}
	
	@Override
	protected void updateError(String taskid, ResponseBean response) {
		super.updateError(taskid, response);
		if(taskid.equals(changeTaskId)){
			
		}
	}
}
