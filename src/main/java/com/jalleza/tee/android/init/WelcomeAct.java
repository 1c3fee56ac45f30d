/*
 * Splash screen that shows a full-screen picture while database setup and a version check run,
 * then opens either the guide or the home screen. next() works as a two-step gate: the first call
 * only sets nextSign and the second one navigates. Leaving the splash therefore needs both the
 * database init callback and the end of the version check, in either order. The check ends with a
 * response that needs no prompt, a failure, an error, or a choice in the optional update dialog.
 * Once the database is ready, tee and filter data are also requested, and their responses go to
 * InfoUtil.
 */
package com.jalleza.tee.android.init;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.bean.FilterInfo;
import com.jalleza.tee.android.bean.TeeInfo;
import com.jalleza.tee.android.bean.WorkInfo;
import com.jalleza.tee.android.home.HomeAct;
import com.jalleza.tee.android.net.req.FilterInfoReq;
import com.jalleza.tee.android.net.req.TeeInfoReq;
import com.jalleza.tee.android.net.req.VersionInfoReq;
import com.jalleza.tee.android.net.req.WorkListReq;
import com.jalleza.tee.android.net.resp.VersionInfoResp;
import com.jalleza.tee.android.net.task.VersionUpdateTask;
import com.jalleza.tee.android.utils.InfoUtil;
import com.jalleza.util.android.base.SharePreferencesUtil;
import com.jalleza.util.android.date.DateUtil;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.system.SystemManager;
import com.jalleza.util.android.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

public class WelcomeAct extends Activity implements DataBaseHelper.DBInitFinishListener {

	/**
	 * Stays false until the first of the two awaited events has happened.
	 */
	private boolean nextSign = false;
	/**
	 * Ids returned by launchRequest; updateSuccess, updateFail and updateError compare against
	 * them to tell responses apart.
	 */
	private String updateTaskId;
	private String teeInfoTaskId;
	private String filterInfoTaskId;
	private String preLoadTaskId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView view = new ImageView(this);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		view.setLayoutParams(params);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setImageResource(R.drawable.welcome_icon_1);
		setContentView(view);
		
		// This activity is passed in and implements the init-finish listener, so initFinish runs
		// once the database is ready.
		DataBaseHelper.getInstance().init(this);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		
		MobclickAgent.updateOnlineConfig(this);
		
		checkUpdate();
	}

	private void getTeeInfo() {
		Date lastDate = (Date)DataBaseHelper.getInstance().selectOne("getLastTime", null);
		TeeInfoReq oTeeInfoReq = new TeeInfoReq();
		// With no stored time an empty string is sent, while getFilterInfo passes its Date as is,
		// null included.
		oTeeInfoReq.setLastTime(lastDate == null ? "" : DateUtil.getDateTime(lastDate));
		RequestBean bean = new RequestBean(new ParamsBean(oTeeInfoReq), TeeInfo.class);
		teeInfoTaskId = launchRequest(bean);
	}

	private void getFilterInfo() {
		Date lastDate = (Date)DataBaseHelper.getInstance().selectOne("getLastUpdateTime", null);
		FilterInfoReq oFilterInfoReq = new FilterInfoReq();
		oFilterInfoReq.setLastTime(lastDate);
		RequestBean bean = new RequestBean(new ParamsBean(oFilterInfoReq), FilterInfo.class);
		filterInfoTaskId = launchRequest(bean);
	}

	private void next() {
		if (nextSign) {
			// The splash is finished, so Back from the next screen does not return to it.
			finish();
			Intent intent = null;
			try {
				// A stored true opens home; any other result, a read exception included, leaves
				// intent null and opens the guide.
				boolean readFlag = SharePreferencesUtil.get("tee", BootstrapAct.FIRST_TIME_SIGN, boolean.class, false);
				if (readFlag) {
					intent = new Intent(this, HomeAct.class);
				}
			} catch (SharePreferencesUtil.NotSupportTypeException e) {
				intent = new Intent(this, BootstrapAct.class);
			} finally {
				if (intent == null) {
					intent = new Intent(this, BootstrapAct.class);
				}
			}
			startActivity(intent);
		} else {
			nextSign = true;
		}
	}
	
	private void checkUpdate() {
		VersionInfoReq req = new VersionInfoReq();
		RequestBean bean = new RequestBean(new ParamsBean(req)
				, VersionInfoResp.class);
		updateTaskId = launchRequest(bean);
	}
	@Override
	protected boolean isNeedCustomTitle() {
		return false;
	}
	@Override
	protected int getTitleLayoutId() {
		return 0;
	}
	@Override
	public String getTitleStr() {
		return null;
	}
	@Override
	public IBinder getBinder() {
		return null;
	}
	
	@Override
	public void initFinish() {
//		初始化完成后回调
		next();
		getTeeInfo();
		getFilterInfo();
	}
	
	private void preLoadTeeWork() {
//		热门作品预加载，暂时不用
		WorkListReq req = new WorkListReq();
		req.setTeeType("popularList");
		RequestBean bean = new RequestBean(new ParamsBean(req), WorkInfo.class);
		preLoadTaskId = launchRequest(bean);
	}
	
	@Override
	protected void updateSuccess(String taskUUID, ResponseBean response) {
		if (taskUUID.equals(updateTaskId)) {
			VersionInfoResp resp = (VersionInfoResp)response.getBody();
			if (resp != null && SystemManager.getAppVersionCode() < resp.getVersionCode()) {  
				// 只有服务器返回的版本号大于当前版本号才进行提示更新
				VersionInfoResp oDBVersionInfo = (VersionInfoResp) DataBaseHelper.getInstance().selectOne("getLastVersion", null);
				// Prompts when nothing is stored, when the stored version is older than the
				// server's, or when its guest type is 2. A stored version that is the same or
				// newer with another guest type, such as 1 from skipVersion, is passed over.
				// Example: app 10, server 12, stored 12 with type 1 goes straight to next();
				// stored 11 shows the dialog.
				if (oDBVersionInfo == null 
						|| oDBVersionInfo.getVersionCode() < resp.getVersionCode() 
						|| 2 == oDBVersionInfo.getGuestType()) {
					showUpdateTips(resp);
				} else {
					next();
				}
			} else {
				// No body or no newer version counts as the check having finished.
				next();
			}
		} else if (taskUUID.equals(preLoadTaskId)) {
			List<WorkInfo> workInfos = (List<WorkInfo>) response.getBody();
		} else if (taskUUID.equals(teeInfoTaskId)) {
			List<TeeInfo> teeInfos = (List<TeeInfo>) response.getBody();
			// Tee and filter lists go to InfoUtil with null as the second argument; these
			// responses never call next().
			InfoUtil.updateTeeInfo(teeInfos, null);
		} else if (taskUUID.equals(filterInfoTaskId)) {
			List<FilterInfo> filterInfos = (List<FilterInfo>) response.getBody();
			InfoUtil.updateFilterInfo(filterInfos, null);
		}
	}
	
	private void showUpdateTips(final VersionInfoResp resp) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this, R.style.comm_alert_dialog_style)
				.setTitle(R.string.found_new_version);
		{
			String format = getString(R.string.version_tips);
			builder.setMessage(String.format(format, resp.getVersionName(), resp.getUpdateDesc()));
		}
		
		// Forced path, e.g. installed 5 and minimum 5: the dialog cannot be dismissed, and both
		// buttons close the activity, the positive one after starting the update, so next() is
		// never reached.
		if (SystemManager.getAppVersionCode() <= resp.getMinVersionCode()) 
		{
			{
				builder.setMessage(R.string.version_too_old_tips);
			}
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (DialogInterface.BUTTON_POSITIVE == which ) {
						 VersionUpdateTask.update(resp);
					}
					finish();
				}
			};
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.update_now_tips, listener);
			builder.setNegativeButton(R.string.cancel, listener);
		} 
		else 
		{
			// Optional path: positive starts the update, neutral records the skip and negative
			// does neither; each then ends the check through next(), and cancelling the dialog
			// does the same.
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (DialogInterface.BUTTON_POSITIVE == which ) {
						 VersionUpdateTask.update(resp);
					} else if (DialogInterface.BUTTON_NEUTRAL == which) {
						skipVersion(resp);
					}
					next();
				}
			};
			builder.setPositiveButton(R.string.update_now_tips, listener);
			builder.setNegativeButton(R.string.update_next_time_tips, listener);
			builder.setNeutralButton(R.string.skip_version_tips, listener);
			builder.setCancelable(true);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					next();
				}
			});
		}
		builder.create().show();
	}
	
	private void skipVersion(VersionInfoResp resp) {
		// Guest type 1 marks the version as skipped, which stops the check in updateSuccess from
		// prompting for it again. A version newer than the stored one is inserted; otherwise the
		// stored row is updated.
		resp.setGuestType(1);
		VersionInfoResp oDBVersionInfo = (VersionInfoResp) DataBaseHelper.getInstance().selectOne("getLastVersion", null);
		if (oDBVersionInfo == null || oDBVersionInfo.getVersionCode() < resp.getVersionCode()) {
			DataBaseHelper.getInstance().insert("addVersion", resp);
		} else {
			DataBaseHelper.getInstance().update("updateVersion", resp);
		}
	}
	
	@Override
	protected void updateFail(String taskUUID) {
		super.updateFail(taskUUID);
		// A failed version check still calls next(), so the splash does not wait on it forever.
		if (taskUUID.equals(updateTaskId)) {
			next();
		} else if (taskUUID.equals(preLoadTaskId)) {
		}
	}
	@Override
	protected void updateError(String taskUUID, ResponseBean response) {
		super.updateError(taskUUID, response);
		// An error on the version check also lets the splash move on, as in updateFail.
		if (taskUUID.equals(updateTaskId)) {
			next();
		} else if (taskUUID.equals(preLoadTaskId)) {
			
		}
	}
}
