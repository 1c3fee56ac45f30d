/*
 * Base class for the app's screens: it builds the title bar with a back button, reports page start
 * and end to Umeng analytics, and runs network requests. launchRequest registers this activity as
 * the Observer with RequestHelper, which then calls update; update sorts each callback into one of
 * the hook methods. The hooks share one progress dialog, which stays open while any task id that
 * called showDialog is still tracked. Subclasses supply the title text and the window token used
 * to hide the keyboard.
 */
package com.jalleza.tee.android.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.user.LoginAct;
import com.jalleza.util.android.base.BaseActivity;
import com.jalleza.util.android.net.framework.RequestHelper;
import com.jalleza.util.android.net.framework.bean.BaseProcess;
import com.jalleza.util.android.net.framework.bean.BaseRequest;
import com.jalleza.util.android.net.framework.interfac.Observer;
import com.jalleza.util.android.string.StringUtil;
import com.jalleza.util.android.widget.CustomDialog;
import com.jalleza.util.android.widget.RequestingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public abstract class Activity extends BaseActivity implements Observer {
	/**
	 * Maps each task id that opened the progress dialog to whether that task allows the user to
	 * cancel the dialog; the dialog is dismissed only when this map is empty.
	 */
	private Map<String, Boolean> taskIds = new HashMap<String, Boolean>();

	private RequestingDialog mDialog;
	public abstract String getTitleStr();
	public abstract IBinder getBinder();
	@Override
	protected boolean isNeedCustomTitle() {
		return true;
	}
	@Override
	protected int getTitleLayoutId() {
		return R.layout.layout_comm_title;
	}
	@Override
	protected void setCustomTitle() {
		super.setCustomTitle();
		mTitleHelper.setTitle(getTitleStr());
		mTitleHelper.setLeftBtnBackground(R.drawable.comm_back_btn_selector);
        // The back button hides the keyboard before finishing, so the token from getBinder is
        // still valid when it is used.
        mTitleHelper.setLeftClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hideKeyBoard();
				finish();
			}
        });
	}

	

	@Override
	public void onResume() {
		super.onResume();
		// The simple class name is the page name, so each subclass is tracked as its own page, and
		// onPageEnd in onPause closes the same name.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * Makes a fresh serial id and returns it, so the caller can pass the same id to showDialog,
	 * cancelRequest and dismissDialog and match it in update.
	 */
	protected String launchRequest(BaseRequest request) {
		String taskid = StringUtil.getSerialNumber();
		RequestHelper.getInstance().launchRequest(taskid, this, request);
		return taskid;
	}

	protected void launchRequest(String taskid, BaseRequest request) {
		RequestHelper.getInstance().launchRequest(taskid, this, request);
	}

	/**
	 * Only response[0] is checked: no arguments means the request is starting; a null first item
	 * is a network failure; a ResponseBean with rspcode 200 is a success, and one with any other
	 * code or no header is an error (a 402 goes to updateError); a BaseProcess reports progress.
	 * Any other type is ignored.
	 */
	public void update(String taskid, Object... response) {
		if (response == null || response.length == 0) {
			preRequest(taskid);
		} else if (response[0] == null) {
			updateFail(taskid);
		} else if (response[0] != null
				&& response[0] instanceof ResponseBean) {
			ResponseBean resp = (ResponseBean) response[0];
			if (resp.getResponseHeader() != null
					&& DictitemConstants.SUCCESS == resp.getResponseHeader()
							.getRspcode()) {
				updateSuccess(taskid, resp);
			} else {
				updateError(taskid, resp);
			}
		} else if (response[0] instanceof BaseProcess) {
			requesting(taskid, (BaseProcess) response[0]);
		}
	}

	protected void showDialog(String taskId){
		showDialog(taskId, true);
	}

	protected boolean isDialogShowing(){
		return mDialog!=null && mDialog.isShowing();
	}
	protected void dismissDialog(String taskId) {
		// A non-null flag means showDialog ran, so mDialog already exists. When the last task that
		// did not allow cancelling is removed, the dialog can be cancelled again.
		Boolean cancel = taskIds.remove(taskId);
		if (cancel != null && !cancel.booleanValue()) {
			if (!taskIds.containsValue(false)) {
				mDialog.setCancelable(true);
			}
		}
		if (mDialog != null && mDialog.isShowing() && taskIds.isEmpty())
			mDialog.dismiss();
	}

	protected void showDialog(String taskid, boolean cancelable) {
		// A repeated id overwrites its earlier flag, so it is still counted once.
		taskIds.put(taskid, cancelable);
		if (mDialog == null) {
			mDialog = new RequestingDialog(this);
			mDialog.setCancelable(true);
			// Dismissing the dialog, by the user as well, clears every tracked id, so later
			// dismissDialog calls find nothing to remove.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					taskIds.clear();
				}
			});
		}
		// A cancelable task leaves the current setting alone, so one task that does not allow
		// cancelling keeps the dialog uncancelable until dismissDialog restores it.
		if (!cancelable)
			mDialog.setCancelable(cancelable);
		if (!mDialog.isShowing())
			mDialog.show();
	}

	protected void cancelRequest(String taskid) {
		RequestHelper.getInstance().cancelRequest(this, taskid);
	}

	protected void preRequest(String taskid) {
	}

	protected void requesting(String taskid, BaseProcess process) {
	}

	/**
	 * Overrides that skip super leave the task tracked and the dialog open.
	 */
	protected void updateSuccess(String taskid, ResponseBean response) {
		dismissDialog(taskid);
	}

	/**
	 * A 402 (token expiry) asks the user to log in again; choosing yes starts LoginAct with
	 * request code 255. Any other code shows the server's rspdesc. If the response or its header
	 * is null, only the dialog is closed.
	 */
	protected void updateError(String taskid, ResponseBean response) {
		dismissDialog(taskid);
		if (response != null && response.getResponseHeader() != null) {
			if (DictitemConstants.TOKEN_EXPIRY == response.getResponseHeader()
					.getRspcode()) {
				CustomDialog.Builder builder = new CustomDialog.Builder(this,
						R.style.comm_alert_dialog_style)
						.setTitle(R.string.tip_title)
						.setNegativeButton(R.string.no, null)
						.setMessage(R.string.token_expiry_tips)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										startActivityForResult(new Intent(
												Activity.this, LoginAct.class),
												255);
									}
								});
				builder.create().show();
			} else {
				showToast(response.getResponseHeader().getRspdesc());
			}
		}
	}

	protected void updateFail(String taskid) {
		dismissDialog(taskid);
		showToast(R.string.error_network_tips);
	}

	/**
	 * Builds a toast with its own view, white text centred on black with 10px padding, shown near
	 * the top of the screen with a 10px offset.
	 */
	protected void showToast(String msg) {
		TextView tv = new TextView(this, null, R.style.comm_input_style);
		tv.setText(msg);
		tv.setBackgroundColor(Color.BLACK);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(10, 10, 10, 10);
		Toast t = new Toast(this);
		t.setDuration(Toast.LENGTH_SHORT);
		t.setGravity(Gravity.TOP, 0, 10);
		t.setView(tv);
		t.show();
	}

	protected void showToast(int resid) {
		showToast(getString(resid));
	}


	@Override
	public void finish() {
		super.finish();
		// The keyboard is hidden only when the subclass supplies a window token.
		IBinder b = getBinder();
		if(b != null){
			hideKeyBoard(b);
		}
	}
	
	protected void hideKeyBoard(){
		super.hideKeyBoard(getBinder());
	}
}
