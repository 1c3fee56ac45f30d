/*
 * Feedback form. On submit it hides the keyboard, requires a login, validates the title and
 * content, and sends a FeedbackReq with the user id and both texts. When that task succeeds it
 * shows a toast and closes.
 */
package com.jalleza.tee.android.user;

import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.net.req.FeedbackReq;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.util.android.string.StringUtil;
import com.jalleza.util.android.widget.annotation.AutoInject;

public class FeedbackAct extends Activity {

	@AutoInject(R.id.title_tv)
	private EditText	titleTv;

	@AutoInject(R.id.content_tv)
	private EditText	contentTv;

	@AutoInject(R.id.submit_btn)
	private Button		submitBtn;

	private String		feedbackTaskId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_feedback);
		initListener();
	}

	private void initListener() {
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyBoard();
				// If loginJudge returns false, nothing is validated or sent.
				if (!LoginInfoUtil.loginJudge(FeedbackAct.this)) {
					return;
				}
				if (!checkParams()) {
					return;
				}
				FeedbackReq req = new FeedbackReq();
				req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
				req.setFeedbackTitle(titleTv.getText().toString());
				req.setFeedbackMsg(contentTv.getText().toString());
				// The request is sent with no response class, because success is all the callback
				// checks.
				feedbackTaskId = launchRequest(new RequestBean(new ParamsBean(req), null));
				showDialog(feedbackTaskId);
			}
		});
	}

	@Override
	protected void updateSuccess(String taskid, ResponseBean resp) {
		super.updateSuccess(taskid, resp);
		// Only the feedback task's success triggers the toast and close; other task ids just pass
		// through super.
		if (taskid.equals(feedbackTaskId)) {
			showToast(R.string.feedback_success_tips);
			finish();
		}
	}

	/**
	 * The title must be non-blank after trimming and at most 20 characters counted untrimmed. The
	 * content may be empty but may have at most 100 characters. For example, a title of three
	 * spaces fails the first check, and a 21-character title fails the second.
	 */
	private boolean checkParams() {
		if (StringUtil.isEmpty(titleTv.getText().toString().trim())) {
			showToast(R.string.feedback_title_need_tips);
			return false;
		}
		if (20 < titleTv.getText().toString().length()) {
			showToast(R.string.feedback_title_too_long_tips);
			return false;
		}
		if (100 < contentTv.getText().toString().length()) {
			showToast(R.string.feedback_content_too_long_tips);
			return false;
		}
		return true;
	}

	@Override
	public String getTitleStr() {
		return getString(R.string.feedback_title);
	}

	@Override
	public IBinder getBinder() {
		// Returns the focused field's window token, or null when neither field has focus.
		return titleTv.isFocused() ? titleTv.getApplicationWindowToken()
				: contentTv.isFocused() ? contentTv.getApplicationWindowToken() : null;
	}

}
