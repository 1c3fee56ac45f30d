/*
 * Lets the user set a design work's title, tags and public or private choice, then either release
 * it as a new work or save edits to an existing one. The launch extras hold either a local image
 * path with tee info and item (a new design) or a WorkInfo (an existing work), and initData shows
 * whichever is present. For a new work, submit uploads the picture first. The upload's success
 * then triggers the release request, whose result is cached and passed to WorkFinishAct. For an
 * existing work, submit sends an edit request, updates the cached WorkInfo and finishes with
 * RESULT_OK. Each request's task id is kept in a field so updateSuccess can tell which reply
 * arrived.
 */
package com.jalleza.tee.android.design;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.base.Config;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.bean.TeeInfo;
import com.jalleza.tee.android.bean.TeeItem;
import com.jalleza.tee.android.bean.WorkInfo;
import com.jalleza.tee.android.net.UrlResolver;
import com.jalleza.tee.android.net.req.EditWorkInfoReq;
import com.jalleza.tee.android.net.req.ReleaseWorkReq;
import com.jalleza.tee.android.net.req.UploadPicReq;
import com.jalleza.tee.android.net.resp.UploadPicResp;
import com.jalleza.tee.android.net.task.UploadPicTask;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.tee.android.utils.TeeUtils;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.security.EncryptionUtil;
import com.jalleza.util.android.string.StringUtil;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 下一步作品信息设置
 */
public class WorkSettingAct extends Activity implements View.OnClickListener {
	/**
	 * Request code for WorkFinishAct; its result is handed back to this screen's caller in
	 * onActivityResult.
	 */
	private static final int REQ_SHARE = 9;

	/**
	 * Local image path; when non-empty, initData shows this file instead of the work's remote
	 * picture.
	 */
	private String workPath;
	private TeeInfo info;
	private TeeItem item;
	/**
	 * Existing work being edited; when it is non-null, submit calls editWork instead of
	 * releaseWork.
	 */
	private WorkInfo workInfo;

	/**
	 * Ids returned by launchRequest, compared in updateSuccess to route each reply; the upload id
	 * leads on to the release id.
	 */
	private String uploadTaskId;
	private String releaseTaskId;
	private String editTaskId;

	@AutoInject(R.id.work_img)
	private ImageView workImg;
	@AutoInject(R.id.clothes_img)
	private ImageView showImg;

	@AutoInject(R.id.work_title_tv)
	private TextView workTitleTv;
	@AutoInject(R.id.work_tags_tv)
	private TextView workTagsTv;
	@AutoInject(R.id.sell_negative_rbtn)
	private RadioButton negativeRbtn;
	@AutoInject(R.id.sell_positive_rbtn)
	private RadioButton positiveRbtn;
	@AutoInject(R.id.submit_btn)
	private Button submitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_work_setting);
		initListener();
		initData(getIntent().getExtras());
	}

	private void initListener() {
		submitBtn.setOnClickListener(this);
	}

	/**
	 * Keys are the simple class names ("String", "WorkInfo", "TeeInfo", "TeeItem"), the same keys
	 * onSaveInstanceState writes, so this reads both launch extras and restored state; a null
	 * bundle leaves the fields unchanged.
	 */
	private void initData(Bundle saved) {
		if (saved != null) {
			workPath = saved.getString(String.class.getSimpleName());
			workInfo = (WorkInfo) saved.getSerializable(WorkInfo.class.getSimpleName());
			info = (TeeInfo) saved.getSerializable(TeeInfo.class.getSimpleName());
			item = (TeeItem) saved.getSerializable(TeeItem.class.getSimpleName());
		}
		if (StringUtil.isNotEmpty(workPath)) {
			workImg.setImageBitmap(BitmapFactory.decodeFile(workPath));
			TeeUtils.showTee(showImg, info, item, null);
		} else {
			showWorkInfo();
		}
	}

	/**
	 * A missing title shows the no-set placeholder and missing tags show empty text; both radio
	 * buttons are set so exactly one is checked.
	 */
	private void showWorkInfo() {
		if (workInfo != null) {
			TeeUtils.showWorkTee(showImg, workInfo);
			ImageLoader.getInstance().displayImage(UrlResolver.resolveImage(workInfo.getWorkPic()), workImg);
			workTitleTv.setText(workInfo.getWorkName() != null ? workInfo.getWorkName() : getString(R.string.no_set_tips));
			workTagsTv.setText(workInfo.getWorkTags() != null ? workInfo.getWorkTags() : "");
			if (workInfo.isPublicSign()) {
				positiveRbtn.setChecked(true);
				negativeRbtn.setChecked(false);
			} else {
				positiveRbtn.setChecked(false);
				negativeRbtn.setChecked(true);
			}
		}
	}

	/**
	 * Only uploads here, because the release request needs the picture id from the upload reply;
	 * if the path is empty or the file is gone, a dialog offers to close with RESULT_CANCELED.
	 */
	private void releaseWork() {
		if (LoginInfoUtil.loginJudge(this)) {
			if (!StringUtil.isEmpty(workPath)) {
				File picFile = new File(workPath);
				if (picFile.exists()) {
					UploadPicReq req = new UploadPicReq();
					req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
					// MD5 and SHA digests of the file are sent along with its path.
					req.setMd5(EncryptionUtil.getFileCode(picFile, "MD5"));
					req.setSha(EncryptionUtil.getFileCode(picFile, "SHA"));
					req.setUploadPic(workPath);
					RequestBean request = new RequestBean(new ParamsBean(req), UploadPicResp.class);
					request.setRequestTask(UploadPicTask.class);
					request.setUrl(Config.UPLOAD_URL);
					uploadTaskId = launchRequest(request);
					showDialog(uploadTaskId, false);
					return;
				}
			}

			new AlertDialog.Builder(this, R.style.comm_alert_dialog_style).setTitle(R.string.tip_title).setMessage(R.string.work_pic_dismiss_tips)
					.setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							WorkSettingAct.this.setResult(Activity.RESULT_CANCELED);
							WorkSettingAct.this.finish();
						}
					}).create().show();
		}
	}

	/**
	 * Public flag is the inverse of the negative button; the reply body class is null, so
	 * updateSuccess builds the saved state from the form rather than from the reply.
	 */
	private void editWork() {
		if (LoginInfoUtil.loginJudge(this)) {
			EditWorkInfoReq req = new EditWorkInfoReq();
			req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
			req.setEditType("edit");
			req.setWorkId(workInfo.getWorkId());
			req.setWorkName(workTitleTv.getText().toString());
			req.setWorkTags(workTagsTv.getText().toString());
			req.setPublicSign(!negativeRbtn.isChecked());
			editTaskId = launchRequest(new RequestBean(new ParamsBean(req), null));
			showDialog(editTaskId, false);
		}
	}

	@Override
	protected void updateSuccess(String taskid, ResponseBean response) {
		if (taskid.equals(uploadTaskId)) {
			UploadPicResp resp = (UploadPicResp) response.getBody();
			ReleaseWorkReq req = new ReleaseWorkReq();

			req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
			req.setWorkName(workTitleTv.getText().toString());
			String tags = workTagsTv.getText().toString();
			req.setWorkTags(tags);
			// Tee identity is the item's icon name without ".png", e.g. "white.png" becomes
			// "white"; item is only set on the new-design path.
			req.setTeeIdentity(item.getIcon().replace(".png", ""));
			req.setWorkPic(resp.getPicId());
			req.setPublicSign(negativeRbtn.isChecked() ? false : true);
			releaseTaskId = launchRequest(new RequestBean(new ParamsBean(req), WorkInfo.class));
			showDialog(releaseTaskId, false);
		} else if (taskid.equals(releaseTaskId)) {
			WorkInfo info = (WorkInfo) response.getBody();
			// Only a non-null body is cached, but WorkFinishAct is opened either way with the work
			// info and the local path.
			if(info!=null){
				DataBaseHelper.getInstance().insert("addWorkInfoCache", info);
			}
			Intent intent = new Intent(this, WorkFinishAct.class);
			intent.putExtra(WorkInfo.class.getSimpleName(), info);
			intent.putExtra(String.class.getSimpleName(), workPath);
			startActivityForResult(intent, REQ_SHARE);
		}else if(taskid.equals(editTaskId)){
			// Copies the submitted form values into workInfo before updating the database, so the
			// cache matches what was sent.
			workInfo.setWorkName(workTitleTv.getText().toString());
			workInfo.setWorkTags(workTagsTv.getText().toString());
			workInfo.setPublicSign(negativeRbtn.isChecked()?false:true);
			DataBaseHelper.getInstance().update("updateWorkInfo", workInfo);
			setResult(Activity.RESULT_OK);
			finish();
		}
		super.updateSuccess(taskid, response);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_SHARE:
			setResult(resultCode, data);
			finish();
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle saved) {
		super.onSaveInstanceState(saved);
		if (workPath != null) {
			saved.putSerializable(String.class.getSimpleName(), workPath);
		}
		if (workInfo != null) {
			saved.putSerializable(WorkInfo.class.getSimpleName(), workInfo);
		}
		if (info != null) {
			saved.putSerializable(TeeInfo.class.getSimpleName(), info);
		}
		if (item != null) {
			saved.putSerializable(TeeItem.class.getSimpleName(), item);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle saved) {
		super.onRestoreInstanceState(saved);
		// Reuses initData so images and form are rebuilt from the saved values.
		initData(saved);
	}

	@Override
	public String getTitleStr() {
		return getResources().getString(R.string.work_setting_title);
	}

	@Override
	public IBinder getBinder() {
		return workTitleTv.isFocused() ? workTitleTv.getApplicationWindowToken() :
				workTagsTv.isFocused() ? workTagsTv.getApplicationWindowToken() : null;
	}

	@Override
	public void onClick(View v) {
		hideKeyBoard();
		switch (v.getId()) {
		case R.id.submit_btn:
			if (chechParams()) {
				if (workInfo == null) {
					releaseWork();
				} else {
					editWork();
				}
			}
			break;
		}
	}

	/**
	 * Title may be at most 20 characters and tags at most 50; a 21-character title shows the name
	 * toast and returns false, and tags are only checked once the title passes.
	 */
	private boolean chechParams() {
		if (workTitleTv.getText().toString().length() > 20) {
			showToast(R.string.work_name_too_long_tips);
		} else if (workTagsTv.getText().toString().length() > 50) {
			showToast(R.string.work_tags_too_long_tips);
		} else {
			return true;
		}
		return false;
	}
}
