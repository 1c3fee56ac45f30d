/*
 * Registration screen that collects email, password, confirmation, name and gender, checks them in
 * vertify, and sends a RegisterReq whose password is DES-encrypted with Config.APPKEY.
 * registerType starts as "normal"; after a Tencent authorization through the AuthAct base,
 * setTencentUserInfo switches it to "qq", prefills name, gender and avatar and reveals the extra
 * info block, and register then adds the QQ picture, gender and open id. On success the LoginResp
 * is returned to the caller as an extra with RESULT_OK; an ACCOUNT_CONFLICT reply shows an
 * account-exists toast.
 */
package com.jalleza.tee.android.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Config;
import com.jalleza.tee.android.base.DictitemConstants;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.net.req.RegisterReq;
import com.jalleza.tee.android.net.resp.LoginResp;
import com.jalleza.tee.android.share.AuthAct;
import com.jalleza.tee.android.share.tencent.TencentAccessTokenKeeper;
import com.jalleza.tee.android.widget.PopupMenuDialog;
import com.jalleza.tee.android.widget.util.BottomMenuUtil;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.security.EncryptionUtil;
import com.jalleza.util.android.string.StringUtil;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONObject;

public class RegisterAct extends AuthAct implements View.OnClickListener {

    /**
     * Log tag, used when password encryption throws.
     */
    private static final String TAG = RegisterAct.class.getName();
    @AutoInject(R.id.procotol_tv)
    private TextView protocolTv;
    @AutoInject(R.id.procotol_tips_tv)
    private TextView protocolTipsTv;
    @AutoInject(R.id.agree_rbtn)
    private RadioButton agreeBtn;
    @AutoInject(R.id.submit_btn)
    private Button registerBtn;
    @AutoInject(R.id.email_tv)
    private TextView emailTv;
    @AutoInject(R.id.passwd_tv)
    private TextView passwdTv;
    @AutoInject(R.id.confirm_passwd_tv)
    private TextView confirmTv;
    @AutoInject(R.id.register_btn_ll)
    private View registerLl;
    @AutoInject(R.id.register_info_ll)
    private View moreInfoLl;
    @AutoInject(R.id.header_img)
    private ImageView headerImg;
    @AutoInject(R.id.name_tv)
    private TextView nameTv;
    @AutoInject(R.id.gender_tv)
    private TextView genderTv;
    @AutoInject(R.id.sina_btn)
    private TextView sinaBtn;
    @AutoInject(R.id.qq_btn)
    private TextView qqBtn;
    /** 注册的请求taskid */
    private String registerTaskId;
    /** 注册来源 */
    private String registerType = "normal";
    /** 图片载入的options */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(null)
            .showImageForEmptyUri(null).showImageOnFail(null).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300))
            .build();

    /**
     * Last non-null Tencent user info; register reads figureurl_qq_2 from it when registerType is
     * "qq".
     */
    private JSONObject tencentInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);
        initListener();
    }

    private void initListener() {
        // The protocol tips text is registered so that tapping it toggles agreeBtn.
        protocolTipsTv.setOnClickListener(this);
        protocolTv.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        sinaBtn.setOnClickListener(this);
        qqBtn.setOnClickListener(this);
        genderTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        hideKeyBoard();
        switch (v.getId()) {
        case R.id.submit_btn:
            register();
            break;
        case R.id.sina_btn:
            sinaAuth();
            break;
        case R.id.qq_btn:
            tencentAuth();
            break;
        case R.id.gender_tv:
            chooseGender();
            break;
        case R.id.agree_rbtn:
        case R.id.procotol_tips_tv:
            // Flips agreeBtn, whose checked state vertify requires before anything is sent.
            if (agreeBtn.isChecked()) {
                agreeBtn.setChecked(false);
            } else {
                agreeBtn.setChecked(true);
            }
            break;
        case R.id.procotol_tv:
            startActivity(new Intent(this, ProtocolAct.class));
            break;
        default:
            break;
        }
    }

    /**
     * 注册
     */
    private void register() {
        // Nothing is sent unless vertify passes; it has already shown the toast for the first
        // failed check.
        if (vertify()) {
            RegisterReq req = new RegisterReq();
            req.setRegisterType(registerType);
            req.setAccount(emailTv.getText().toString().trim());
            req.setUserName(nameTv.getText().toString().trim());
            try {
                // The trimmed password is DES-encrypted with Config.APPKEY before sending; if
                // encryption throws, the error is logged and registration continues.
                req.setPasswd(EncryptionUtil.DESEncrypt(passwdTv.getText().toString().trim(),
                        Config.APPKEY));
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
            if ("sina".equals(registerType)) {

            } else if ("qq".equals(registerType)) {
                // For a QQ registration the avatar URL comes from the stored Tencent info, the
                // gender text is mapped to a code, and the stored open id is sent as both authId
                // and authAccount.
                req.setUserPic(tencentInfo.optString("figureurl_qq_2"));
                req.setUserGender(getUserGender(genderTv.getText().toString()));
                req.setAuthId(TencentAccessTokenKeeper.loadAccessToken(this).getOpenId());
                req.setAuthAccount(req.getAuthId());
            } else if (!"normal".equals(registerType)) {
                showToast("unknow register type!");
                return;
            }
            // The reply is parsed as LoginResp, which updateSuccess hands back to the caller.
            registerTaskId = launchRequest(new RequestBean(new ParamsBean(req), LoginResp.class));
            showDialog(registerTaskId);
        }
    }

    /**
     * 获取用户性别
     */
    private int getUserGender(String str) {
        // Compares against two fixed literals, returning MALE or FEMALE on an exact match and 0
        // for anything else, including an empty field.
        if ("\u7537".equals(str)) {
            return DictitemConstants.Gender.MALE;
        } else if ("\u5973".equals(str)) {
            return DictitemConstants.Gender.FEMALE;
        } else {
            return 0;
        }
    }

    @Override
    public void updateSuccess(String taskid, ResponseBean response) {
        super.updateSuccess(taskid, response);
        if (taskid.equals(registerTaskId)) {
            LoginResp resp = (LoginResp) response.getBody();
            Intent i = new Intent();
            // The LoginResp is keyed by its simple class name, so the caller must read it with the
            // same key.
            i.putExtra(LoginResp.class.getSimpleName(), resp);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    @Override
    public void updateError(String taskid, ResponseBean resp) {
        // Only ACCOUNT_CONFLICT on the register request gets its own toast; the dialog is
        // dismissed here because super.updateError is skipped, and all other errors go to the base
        // class.
        if (taskid.equals(registerTaskId)
                && DictitemConstants.ACCOUNT_CONFLICT == resp.getResponseHeader().getRspcode()) {
            dismissDialog(taskid);
            showToast(R.string.register_account_exists_tips);
        } else {
            super.updateError(taskid, resp);
        }
    }

    /**
     * 完整性及合法性校验
     * 
     * @return true 成功； false 用户信息有问题
     */
    private boolean vertify() {
        boolean flag = false;
        // Checks run in order and stop at the first failure, showing only its toast: required
        // email and password, password length 6 to 16 after trimming, matching confirmation,
        // agreement checked, email format, name at most 10 characters, email at most 50. For
        // example a 5-character password stops at the short-password tip even if the confirmation
        // differs.
        if (StringUtil.isEmpty(emailTv.getText().toString().trim())) {
            showToast(R.string.email_need_tips);
        } else if (StringUtil.isEmpty(passwdTv.getText().toString().trim())) {
            showToast(R.string.passwd_need_tips);
        } else {
            String passwd = passwdTv.getText().toString().trim();
            if (passwd.length() < 6) {
                showToast(R.string.short_passwd_tips);
            } else if (passwd.length() > 16) {
                showToast(R.string.long_passwd_tips);
            } else if (!passwd.equals(confirmTv.getText().toString().trim())) {
                showToast(R.string.passwd_not_same_tips);
            } else if (!agreeBtn.isChecked()) {
                showToast(R.string.protocol_need_agree_tips);
            } else if (!StringUtil.isEmailAddress(emailTv.getText().toString())) {
                showToast(R.string.error_email_address);
            } else if (nameTv.getText().toString().trim().length() > 10) {
                showToast(R.string.name_too_long_tips);
            } else if (emailTv.getText().toString().trim().length() > 50) {
                showToast(R.string.email_too_long_tips);
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 选择性别
     */
    private void chooseGender() {
        // Builds a two-item bottom menu inside a PopupMenuDialog; both items share one listener.
        ViewGroup vg = BottomMenuUtil.getBottomMenuLl(this);
        final View man = BottomMenuUtil.getBottomMenuItem(this, R.string.gender_male);
        vg.addView(man);
        final View female = BottomMenuUtil.getBottomMenuItem(this, R.string.gender_female);
        vg.addView(female);

        final Dialog dialog = new PopupMenuDialog(this);
        dialog.setContentView(vg);

        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Identity with the male item picks male; any other click, which can only be the
                // female item, picks female, and the dialog closes either way.
                if (v.equals(man)) {
                    genderTv.setText(R.string.gender_male);
                } else {
                    genderTv.setText(R.string.gender_female);
                }
                dialog.dismiss();
            }
        };
        man.setOnClickListener(l);
        female.setOnClickListener(l);
        dialog.show();
    }

    @Override
    public String getTitleStr() {
        return getResources().getString(R.string.register);
    }

    @Override
    public IBinder getBinder() {
        // Returns the window token of the first focused field among email, password, confirmation
        // and name, or null if none has focus.
        return emailTv.isFocused() ? emailTv.getApplicationWindowToken() : passwdTv.isFocused()
                ? passwdTv.getApplicationWindowToken()
                : confirmTv.isFocused() ? confirmTv.getApplicationWindowToken()
                        : nameTv.isFocused() ? nameTv.getApplicationWindowToken() : null;
    }

    @Override
    protected void setTencentUserInfo(JSONObject info) {
        // A null info object leaves the screen and registerType unchanged.
        if (info != null) {
            showMoreIfo();
            registerType = "qq";
            // The avatar loads asynchronously with the options above: memory and disk caching,
            // EXIF orientation and a 300 ms fade-in.
            ImageLoader.getInstance().displayImage(info.optString("figureurl_qq_2"),
                    headerImg, options);
            nameTv.setText(info.optString("nickname"));
            // The gender text from Tencent is shown as it comes and later mapped by getUserGender.
            genderTv.setText(info.optString("gender"));
            tencentInfo = info;
        }
    }

    /**
     * 显示更多的信息
     */
    private void showMoreIfo() {
        headerImg.setVisibility(View.VISIBLE);
        moreInfoLl.setVisibility(View.VISIBLE);
        registerLl.setVisibility(View.GONE);
        // Setting a background resource can replace the view's padding, so the horizontal padding
        // is copied back from passwdTv with zero top and bottom.
        confirmTv.setBackgroundResource(R.drawable.comm_input_mid_bg);
        confirmTv.setPadding(passwdTv.getPaddingLeft(), 0, passwdTv.getPaddingRight(), 0);

    }
}
