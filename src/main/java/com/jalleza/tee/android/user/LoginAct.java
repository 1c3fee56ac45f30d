/*
 * Runs the login screen. It checks the email and password, sends an encrypted login request, and
 * also logs in through QQ when setTencentUserInfo is called with an open id. After a successful
 * login it caches the user and records the session through LoginInfoUtil. It then starts follow-up
 * requests for fans, follows and pay accounts. Every request is tracked by its own task id field,
 * and updateSuccess and updateError branch on that id. After each callback the activity finishes
 * only when isDialogShowing is false, so closing depends on the dialogs opened for the requests it
 * launched.
 */
package com.jalleza.tee.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Config;
import com.jalleza.tee.android.base.DictitemConstants;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.bean.PayAccount;
import com.jalleza.tee.android.bean.PayAccountBean;
import com.jalleza.tee.android.bean.UserInfo;
import com.jalleza.tee.android.net.req.LoginReq;
import com.jalleza.tee.android.net.req.PayAccountListReq;
import com.jalleza.tee.android.net.req.UserInfoReq;
import com.jalleza.tee.android.net.resp.LoginResp;
import com.jalleza.tee.android.share.AuthAct;
import com.jalleza.tee.android.share.tencent.TencentAccessTokenKeeper;
import com.jalleza.tee.android.user.bean.LoginInfo;
import com.jalleza.tee.android.user.exception.AlreadyLoginException;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.tee.android.utils.InfoUtil;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.security.EncryptionUtil;
import com.jalleza.util.android.string.StringUtil;
import com.jalleza.util.android.widget.annotation.AutoInject;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class LoginAct extends AuthAct implements View.OnClickListener{
    /**
     * Request code used when starting RegisterAct; onActivityResult matches it to handle a
     * finished registration.
     */
    private static final int REQ_REGISTER = 1;

    private static final String TAG = LoginAct.class.getName();
    
    /**
     * Views bound by AutoInject to these layout ids; initListener and onClick use them directly.
     */
    @AutoInject(R.id.register_tv)
    private View registerTv;
    @AutoInject(R.id.forgot_tv)
    private View forgotTv;
    @AutoInject(R.id.sina_btn)
    private Button sinaBtn;
    @AutoInject(R.id.qq_btn)
    private Button qqBtn;
    @AutoInject(R.id.email_tv)
    private TextView emailTv;
    @AutoInject(R.id.passwd_tv)
    private TextView passwdTv;
    @AutoInject(R.id.login_btn)
    private Button loginBtn;
    
    /**
     * Ids returned by launchRequest. The callbacks compare the incoming taskid against each one to
     * tell responses apart, and an id that was never set never matches.
     */
    private String loginTaskID;
    /**
     * Read by updateError to pick the account-not-found message; login and setTencentUserInfo set
     * it before each login request.
     */
    private String loginType = "normal";
    private String followTaskId;
    private String fansTaskId;
    private String payAccountTaskId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        initListener();
    }
    
    private void initListener(){
        registerTv.setOnClickListener(this);
        forgotTv.setOnClickListener(this);
        sinaBtn.setOnClickListener(this);
        qqBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
    }

    @Override
    public String getTitleStr() {
        return getResources().getString(R.string.login_title);
    }

    @Override
    public IBinder getBinder() {
        // Returns the window token of whichever input has focus, or null when neither has, so
        // onClick can skip hiding the keyboard.
        if(emailTv.isFocused()){
            return emailTv.getApplicationWindowToken();
        }else if(passwdTv.isFocused()){
            return passwdTv.getApplicationWindowToken();
        }else{
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any button action, including ones that open another
        // screen.
        IBinder binder = getBinder();
        if(binder != null){
            hideKeyBoard(binder);
        }
        switch(v.getId()){
            case R.id.register_tv:
                Intent i = new Intent(this, RegisterAct.class);
                startActivityForResult(i, REQ_REGISTER);
                break;
            case R.id.forgot_tv:
                Intent j = new Intent(this, PasswdForgotAct.class);
                startActivity(j);
                break;
            case R.id.login_btn:
                if(vertify()){
                    login();
                }
                break;
            case R.id.sina_btn:
                sinaAuth();
                break;
            case R.id.qq_btn:
                tencentAuth();
                break;
        }
        
    }
    
    /**
     * Checks the fields in order and toasts only the first problem: an email of only spaces shows
     * need_email_tips and returns false without checking the password.
     */
    private boolean vertify(){
        if(StringUtil.isEmpty(emailTv.getText().toString().trim())){
            showToast(R.string.need_email_tips);
        }else if(StringUtil.isEmpty(passwdTv.getText().toString().trim())){
            showToast(R.string.need_passwd_tips);
        }else{
            return true;
        }
        return false;
    }

    private void login(){
        loginType = "normal";
        LoginReq req = new LoginReq();
        req.setLoginType(loginType);
        // The account is sent as typed, while the password is trimmed before encryption.
        req.setAccount(emailTv.getText().toString());
        try {
            // If encryption throws, the error is only logged and the request is still sent without
            // a password set.
            req.setPasswd(EncryptionUtil.DESEncrypt(passwdTv.getText().toString().trim(), Config.APPKEY));
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
        req.setGuestType(DictitemConstants.GUEST_TYPE);
        loginTaskID = launchRequest(new RequestBean(new ParamsBean(req), LoginResp.class));
        showDialog(loginTaskID,false);
    }
    
    @Override
    protected void updateSuccess(String taskid, ResponseBean response) {
        // On a login response the result is set first, then the user is stored. The two follow-up
        // calls each launch more requests that come back through this same method.
        if(taskid.equals(loginTaskID)){
            setResult(RESULT_OK);
            LoginResp resp = (LoginResp)response.getBody();
            loginSuccess(resp);
            getRelationalInfo();
            getPayAccount();
        }else if(taskid.equals(fansTaskId)){
            // Fans: the user id goes in the second argument with 0 in the first; the follow branch
            // swaps them. The list is final so the background thread can use it.
            final List<UserInfo> tmpList = (List<UserInfo>)response.getBody();
            new Thread()
            {
                @Override
                public void run() {
                    InfoUtil.updateUserRelation(0, LoginInfoUtil.getLoginInfo().getUserId(), tmpList);
                }
                
            }.start();
        }else if(taskid.equals(followTaskId)){
            final List<UserInfo> tmpList = (List<UserInfo>)response.getBody();
            new Thread()
            {
                @Override
                public void run() {
                    InfoUtil.updateUserRelation(LoginInfoUtil.getLoginInfo().getUserId(), 0, tmpList);
                }
                
            }.start();
        }else if(taskid.equals(payAccountTaskId)){
            // Replaces the user's stored pay accounts by deleting and then inserting, so only the
            // latest list remains, stamped with the current time.
            PayAccountBean bean = new PayAccountBean(LoginInfoUtil.getLoginInfo().getUserId(), (List<PayAccount>)response.getBody(), new Date());
            DataBaseHelper.getInstance().delete("deletePayAccount", bean);
            DataBaseHelper.getInstance().insert("addPayAccount", bean);
        }
        // Runs for every task id. The screen then closes only when no dialog is still showing.
        super.updateSuccess(taskid, response);
        if(!isDialogShowing()){
            finish();
        }
    }
    
    private void loginSuccess(LoginResp resp){
        // Inserts the user cache row if none exists for this response, otherwise updates it.
        if(DataBaseHelper.getInstance().selectOne("getUserCache", resp) == null){
            DataBaseHelper.getInstance().insert("addUserCache", resp);
        }
        else{
            DataBaseHelper.getInstance().update("updateUserCache", resp);
        }
        
        LoginInfo info = new LoginInfo();
        info.setUserId(resp.getUserId());
        info.setUserEmail(resp.getUserEmail());
        info.setUserToken(resp.getUserToken());
        info.setTokenExpiry(resp.getTokenExpiry());
        try {
            // An AlreadyLoginException is only logged, so the login flow goes on to the follow-up
            // requests.
            LoginInfoUtil.login(info);
        } catch (AlreadyLoginException e) {
            LogUtil.e(TAG, e.toString());
        }
    }
    
    private void getPayAccount() {
        // When pay accounts for this user id are already stored, no request is made and no dialog
        // is opened for it.
        final PayAccountBean bean = (PayAccountBean)DataBaseHelper.getInstance().selectOne("getUserPayAccountById", Integer.valueOf(LoginInfoUtil.getLoginInfo().getUserId()));
        if(bean != null)
            return;
        PayAccountListReq req = new PayAccountListReq();
        req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
        req.setLastTime("");
        payAccountTaskId = launchRequest(new RequestBean(new ParamsBean(req), PayAccount.class));
        showDialog(payAccountTaskId,false);
    }
    
    private void getRelationalInfo() {
        UserInfoReq req = new UserInfoReq();
        req.setUserType("fans");
        req.setUserIds(""+LoginInfoUtil.getLoginInfo().getUserId());
        fansTaskId = launchRequest(new RequestBean(new ParamsBean(req), UserInfo.class));
        showDialog(fansTaskId,false);
        
        // Cloning keeps the same user ids for the follow request; only the type changes.
        UserInfoReq req1 = req.clone();
        req1.setUserType("follow");
        followTaskId = launchRequest(new RequestBean(new ParamsBean(req1), UserInfo.class));
        showDialog(followTaskId,false);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful registration is handled. Its LoginResp arrives under the class's
        // simple name, and the screen closes right away without fetching fans, follows or pay
        // accounts.
        if(RESULT_OK == resultCode){
            switch(requestCode)
            {
                case REQ_REGISTER:
                    loginSuccess((LoginResp)data.getSerializableExtra(LoginResp.class.getSimpleName()));
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void updateError(String taskid, ResponseBean responseBean) {
        if(taskid.equals(loginTaskID)){
            // Wrong-password and unknown-account codes show their own toast, dismiss the dialog
            // and return before super.updateError; any other code falls through to it.
            switch(responseBean.getResponseHeader().getRspcode()){
            case DictitemConstants.ERROR_PASSWD:
                showToast(R.string.error_passwd_tips);
                dismissDialog(taskid);
                return;
            case DictitemConstants.ACCOUNT_ERROR:
                // An unknown account on an email login gets a different message than on a QQ
                // login.
                if("normal".equals(loginType)){
                    showToast(R.string.account_not_found_tips);
                }else{
                    showToast(R.string.account_not_found);
                }
                dismissDialog(taskid);
                return;
            }
        }else if(taskid.equals(fansTaskId) || taskid.equals(followTaskId)){
            // If a fans or follow request fails, the screen can still close when no dialog is
            // showing, and super.updateError runs afterwards.
            if(!isDialogShowing()){
                finish();
            }
        }
        super.updateError(taskid, responseBean);
    }

    @Override
    protected void setTencentUserInfo(JSONObject info) {
        // QQ login sends the open id from the stored Tencent access token as the auth id instead
        // of an account and password; its result goes through the same loginTaskID path as an
        // email login.
        loginType = "qq";
        LoginReq req = new LoginReq();
        req.setLoginType(loginType);
        req.setAuthId(TencentAccessTokenKeeper.loadAccessToken(this).getOpenId());
        req.setGuestType(DictitemConstants.GUEST_TYPE);
        loginTaskID = launchRequest(new RequestBean(new ParamsBean(req), LoginResp.class));
        showDialog(loginTaskID,false);
    }
}
