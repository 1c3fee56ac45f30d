/*
 * Lets a logged-in user bind or change the payment account whose card type is "aliPay". On create,
 * the user's cached accounts are shown at once and the full list is requested; the reply replaces
 * the cached list and refills the field. Submitting sends an EditPayAccountReq, and the returned
 * account is merged into accounts and written back to the cache before the screen closes.
 * loadTaskId and bindTaskId tell the two requests apart in the shared callbacks.
 */
package com.jalleza.tee.android.user;

import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.base.DictitemConstants;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.bean.PayAccount;
import com.jalleza.tee.android.bean.PayAccountBean;
import com.jalleza.tee.android.net.req.EditPayAccountReq;
import com.jalleza.tee.android.net.req.PayAccountListReq;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.string.StringUtil;
import com.jalleza.util.android.widget.annotation.AutoInject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PayAccountSettingAct extends Activity implements View.OnClickListener {

    @AutoInject(R.id.account_tv)
    private EditText accountTv;
    @AutoInject(R.id.submit_btn)
    private Button submitBtn;
    /** 现在的账号 */
    private PayAccount current;
    /** 所有账号信息 */
    private List<PayAccount> accounts;
    /** 账号列表获取的taskid */
    private String loadTaskId;
    /** 绑定支付宝的taskid */
    private String bindTaskId;

    @Override
    protected void onCreate(Bundle data) {
        super.onCreate(data);
        setContentView(R.layout.act_pay_account_setting);
        initListener();
        init(true);
    }

    /**
     * 初始化界面
     * 
     * @param isTryLoad
     *            是否尝试加载
     */
    private void init(boolean isTryLoad) {
        // With no logged-in user nothing is read or requested, and the scan below only sees a list
        // set by an earlier call.
        if (LoginInfoUtil.getLoginInfo() != null) {
            if (isTryLoad) {
                // Cached accounts are looked up by user id; without a cached bean, accounts starts
                // empty so later merges never meet null.
                PayAccountBean tmp = (PayAccountBean) DataBaseHelper.getInstance().selectOne(
                        "getUserPayAccountById", LoginInfoUtil.getLoginInfo().getUserId());
                if (tmp != null) {
                    accounts = tmp.getAccounts();
                } else {
                    accounts = new ArrayList<PayAccount>();
                }
                // 加载最新的账户列表
                if (isTryLoad) {
                    PayAccountListReq req = new PayAccountListReq();
                    req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
                    // 获取全量账户数据
                    req.setLastTime("");
                    loadTaskId = launchRequest(new RequestBean(new ParamsBean(req),
                            PayAccount.class));
                    showDialog(loadTaskId, false);
                }

            }

        }
        // The first "aliPay" entry becomes current and fills the field; if none matches, both stay
        // as they were. With isTryLoad false, this scan is all init does.
        if (accounts != null) {
            for (PayAccount tmp : accounts) {
                if ("aliPay".equals(tmp.getCardType())) {
                    current = tmp;
                    accountTv.setText(tmp.getCardNo());
                    break;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void updateSuccess(String taskId, ResponseBean resp) {
        super.updateSuccess(taskId, resp);
        if (taskId.equals(loadTaskId)) {
            // A null body counts as an empty list, so the cache is still rewritten.
            accounts = (List<PayAccount>) resp.getBody();
            if (accounts == null) {
                accounts = new ArrayList<PayAccount>();
            }
            PayAccountBean bean = new PayAccountBean(LoginInfoUtil.getLoginInfo().getUserId(),
                    accounts, new Date());
            // 存入数据库
            DataBaseHelper.getInstance().delete("deletePayAccount", bean);
            DataBaseHelper.getInstance().insert("addPayAccount", bean);
            // Refreshes current and the field from the new list without launching another load.
            init(false);
        } else if (taskId.equals(bindTaskId)) {
            PayAccount tmp = (PayAccount) resp.getBody();
            // A bind reply without a body changes nothing here and the screen stays open.
            if (tmp != null) {
                // Entries equal to the returned account, by PayAccount.equals, are removed and the
                // returned one is appended; if none matched, the contains check below appends it.
                for (int i = 0; i < accounts.size(); i++) {
                    if (accounts.get(i).equals(tmp)) {
                        accounts.remove(i);
                        accounts.add(tmp);
                    }
                }
                if (!accounts.contains(tmp)) {
                    accounts.add(tmp);
                }
                PayAccountBean bean = new PayAccountBean(LoginInfoUtil.getLoginInfo().getUserId(),
                        accounts, new Date());
                // 存入数据库
                DataBaseHelper.getInstance().delete("deletePayAccount", bean);
                DataBaseHelper.getInstance().insert("addPayAccount", bean);
                showToast(R.string.bind_account_success_tips);
                finish();
            }
        }
    }

    @Override
    protected void updateError(String taskid, ResponseBean resp) {
        // Only ACCOUNT_CONFLICT on the bind request gets its own toast, with the dialog dismissed
        // here because super.updateError is skipped; other errors go to the base class.
        if (taskid.equals(bindTaskId) && DictitemConstants.ACCOUNT_CONFLICT == resp.getResponseHeader()
                .getRspcode()) {
            dismissDialog(taskid);
            showToast(R.string.pay_account_conflict_tips);
        } else {
            super.updateError(taskid, resp);
        }
    }

    private void initListener() {
        submitBtn.setOnClickListener(this);
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.pay_account_setting_title);
    }

    @Override
    public IBinder getBinder() {
        return accountTv.isFocused() ? accountTv.getApplicationWindowToken() : null;
    }

    @Override
    public void onClick(View v) {
        hideKeyBoard();
        // Nothing happens unless LoginInfoUtil.loginJudge returns true for this screen.
        if (LoginInfoUtil.loginJudge(this)) {
            // Resubmitting the trimmed number already bound as current is refused first; with no
            // current account an empty field falls through to the empty check.
            if (current != null && current.getCardNo().equals(accountTv.getText().toString().trim())) {
                showToast(R.string.same_account_tips);
            } else if (StringUtil.isEmpty(accountTv.getText().toString().trim())) {
                showToast(R.string.ali_pay_account_input_tips);
            } else {
                EditPayAccountReq req = new EditPayAccountReq();
                req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
                // cardId is 0 when there is no current account.
                req.setCardId(current == null ? 0 : current.getCardId());
                req.setCardNo(accountTv.getText().toString());
                req.setCardType("aliPay");
                // The option type is 2|1 = 3 without a current account and 4|1 = 5 when one
                // exists.
                req.setOptType((current == null ? 2 : 4)
                        | 1);
                bindTaskId = launchRequest(new RequestBean(new ParamsBean(req), PayAccount.class));
                showDialog(bindTaskId, false);
            }
        }
    }
}
