/*
 * Settings screen that routes each row to its screen, checks for updates and logs out. The
 * new-version badge is driven by the newest VersionInfoResp cached in the database: initView
 * compares it with the installed version code, and a manual check compares the server reply,
 * offers an update dialog, and caches the reply when it is newer than the cached one. A successful
 * result from the info edit screen and a logout are both reported to this screen's caller through
 * setResult.
 */
package com.jalleza.tee.android.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.net.req.VersionInfoReq;
import com.jalleza.tee.android.net.resp.VersionInfoResp;
import com.jalleza.tee.android.net.task.VersionUpdateTask;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.system.SystemManager;
import com.jalleza.util.android.widget.CustomDialog;
import com.jalleza.util.android.widget.annotation.AutoInject;

public class SettingAct extends Activity implements View.OnClickListener {
    @AutoInject(R.id.info_edit_ll)
    private View editInfoLl;
    @AutoInject(R.id.accumulation_ll)
    private View accumulationLl;
    @AutoInject(R.id.feedback_ll)
    private View feedbackLl;
    @AutoInject(R.id.passwd_ll)
    private View passwdLl;
    @AutoInject(R.id.check_update_ll)
    private View updateLl;
    @AutoInject(R.id.protocol_ll)
    private View protocolLl;
    @AutoInject(R.id.about_us_ll)
    private View aboutUsLl;
    @AutoInject(R.id.logout_btn)
    private View logoutBtn;
    @AutoInject(R.id.new_sign)
    private ImageView updateSignImg;
    /**
     * Request code for the info edit screen, matched in onActivityResult.
     */
    private static final int REQ_EDIT_INFO = 1;
    /**
     * Id of the running version check, compared in updateSuccess.
     */
    private String updateTaskId;

    @Override
    protected void onCreate(Bundle data) {
        super.onCreate(data);
        setContentView(R.layout.act_my_setting);
        initListener();
        initView();
    }

    private void initListener() {
        editInfoLl.setOnClickListener(this);
        accumulationLl.setOnClickListener(this);
        feedbackLl.setOnClickListener(this);
        passwdLl.setOnClickListener(this);
        updateLl.setOnClickListener(this);
        protocolLl.setOnClickListener(this);
        aboutUsLl.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Reads the newest cached version; with none cached, or an installed version code at or
        // above it, the badge is cleared with resource 0. For example a cached code 14 over an
        // installed 12 shows the badge.
        VersionInfoResp resp = (VersionInfoResp) DataBaseHelper.getInstance().selectOne(
                "getLastVersion", null);
        // 判断是否显示新版本标志
        if (resp != null && SystemManager.getAppVersionCode() < resp.getVersionCode()) {
            updateSignImg.setImageResource(R.drawable.new_version_sign);
        } else {
            updateSignImg.setImageResource(0);
        }
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.setting_title);
    }

    @Override
    public IBinder getBinder() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.info_edit_ll:
            // Only the info edit screen is started for a result, so its outcome can be passed up
            // in onActivityResult.
            Intent i = new Intent(this, UserInfoEditAct.class);
            startActivityForResult(i, REQ_EDIT_INFO);
            break;
        case R.id.accumulation_ll:
            i = new Intent(this, PayAccountSettingAct.class);
            startActivity(i);
            break;
        case R.id.feedback_ll:
            i = new Intent(this, FeedbackAct.class);
            startActivity(i);
            break;
        case R.id.passwd_ll:
            i = new Intent(this, PasswdChangeAct.class);
            startActivity(i);
            break;
        case R.id.check_update_ll:
            // The version request has no fields set here; its reply is parsed as VersionInfoResp.
            VersionInfoReq req = new VersionInfoReq();
            updateTaskId = launchRequest(new RequestBean(new ParamsBean(req),
                    VersionInfoResp.class));
            showDialog(updateTaskId);
            break;
        case R.id.protocol_ll:
            startActivity(new Intent(this, ProtocolAct.class));
            break;
        case R.id.about_us_ll:
            i = new Intent(this, AboutUsAct.class);
            startActivity(i);
            break;
        case R.id.logout_btn:
            // Logout ends the screen with LoginInfoUtil.REQ_LOGOUT as its result code, replacing
            // any RESULT_OK set earlier by an info edit.
            LoginInfoUtil.logout();
            setResult(LoginInfoUtil.REQ_LOGOUT);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void updateSuccess(String taskid, ResponseBean resp) {
        super.updateSuccess(taskid, resp);
        if (taskid.equals(updateTaskId)) {
            final VersionInfoResp version = (VersionInfoResp) resp.getBody();
            // 有新版本时提示升级
            if (version != null && SystemManager.getAppVersionCode() < version.getVersionCode()) {
                // A newer server version sets the badge and offers a dialog; both buttons share
                // one listener, and only the positive one starts VersionUpdateTask.update.
                updateSignImg.setImageResource(R.drawable.new_version_sign);
                CustomDialog.Builder builder = new CustomDialog.Builder(this,
                        R.style.comm_alert_dialog_style).setTitle(R.string.found_new_version);
                // version_tips is formatted with the version name first, then the update
                // description.
                builder.setMessage(String.format(getString(R.string.version_tips),
                        version.getVersionName(), version.getUpdateDesc()));
                DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            VersionUpdateTask.update(version);
                        }
                    }
                };
                builder.setPositiveButton(R.string.update_now_tips, l);
                builder.setNegativeButton(R.string.update_next_time_tips, l);
                builder.create().show();
            } else {
                // No body, or a code not above the installed one, clears the badge and shows the
                // up-to-date toast.
                updateSignImg.setImageResource(0);
                showToast(R.string.newest_version_tips);
            }
            // The reply is cached only when none is cached or it is newer: with a cached code 12,
            // a reply of 14 is inserted while a reply of 12 is not.
            VersionInfoResp lastV = (VersionInfoResp) DataBaseHelper.getInstance().selectOne(
                    "getLastVersion", null);
            // 信息入库
            if (version != null
                    && (lastV == null || lastV.getVersionCode() < version.getVersionCode())) {
                DataBaseHelper.getInstance().insert("addVersion", version);
            }
        }
    }

    /**
     * 启动Activity回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
            case REQ_EDIT_INFO:
                // Passes the info edit screen's RESULT_OK on to this screen's caller; other
                // results and request codes are ignored.
                setResult(RESULT_OK);
                break;
            default:
                break;
            }
        }
    }

}
