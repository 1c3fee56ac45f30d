/*
 * Lets a user ask for a password reset: a click on the submit button checks that the email field
 * is not empty, sends a PasswdForgotReq with that text as the account, and keeps the returned task
 * id. The base Activity's updateSuccess and updateError callbacks are matched against that id,
 * closing the screen after a success toast or showing an account-not-found toast on an
 * ACCOUNT_ERROR reply.
 */
package com.jalleza.tee.android.user;

import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.base.DictitemConstants;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.net.req.PasswdForgotReq;
import com.jalleza.util.android.string.StringUtil;
import com.jalleza.util.android.widget.annotation.AutoInject;

public class PasswdForgotAct extends Activity implements View.OnClickListener {

    @AutoInject(R.id.email_tv)
    private TextView emailTv;
    @AutoInject(R.id.submit_btn)
    private Button submitBtn;
    /** 忘记密码的请求taskid */
    private String forgotTaskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_forgot_passwd);
        initListener();
    }

    private void initListener() {
        submitBtn.setOnClickListener(this);
    }

    @Override
    public String getTitleStr() {
        return getResources().getString(R.string.passwd_forgot_title);
    }

    @Override
    public IBinder getBinder() {
        // Returns the email field's window token only while it has focus, otherwise null.
        return emailTv.isFocused() ? emailTv.getApplicationWindowToken() : null;
    }

    @Override
    public void onClick(View v) {
        hideKeyBoard(emailTv.isFocused() ? emailTv.getApplicationWindowToken() : null);
        switch (v.getId()) {
        case R.id.submit_btn:
            // No request is sent, and no dialog shown, unless vertify passes.
            if (vertify()) {
                passwdForgot();
            }
            break;

        default:
            break;
        }
    }

    /**
     * 完整性及合法性校验
     * 
     * @return true 成功； false 用户信息有问题
     */
    private boolean vertify() {
        boolean flag = true;
        // Only emptiness is checked, on the raw text without trimming.
        if (StringUtil.isEmpty(emailTv.getText().toString())) {
            showToast(R.string.vertify_email_tips);
            flag = false;
        }
        return flag;
    }

    /**
     * 忘记密码
     */
    private void passwdForgot() {
        PasswdForgotReq req = new PasswdForgotReq();
        req.setAccount(emailTv.getText().toString());
        // The stored id is what updateSuccess and updateError compare against; the reply body is
        // never read, and null is passed as the response class.
        forgotTaskId = launchRequest(new RequestBean(new ParamsBean(req), null));
        showDialog(forgotTaskId, false);
    }

    @Override
    protected void updateSuccess(String taskid, ResponseBean response) {
        super.updateSuccess(taskid, response);
        if (taskid.equals(forgotTaskId)) {
            showToast(R.string.forgot_request_success_tips);
            finish();
        }
    }

    @Override
    protected void updateError(String taskid, ResponseBean response) {

        // Only an ACCOUNT_ERROR reply to this request is handled here, and the dialog opened under
        // forgotTaskId is dismissed by hand because super.updateError is skipped on this path;
        // every other error goes to the base class.
        if (taskid.equals(forgotTaskId)
                && response.getResponseHeader().getRspcode() == DictitemConstants.ACCOUNT_ERROR) {
            dismissDialog(forgotTaskId);
            showToast(R.string.account_not_found);
        } else {
            super.updateError(taskid, response);
        }
    }
}
