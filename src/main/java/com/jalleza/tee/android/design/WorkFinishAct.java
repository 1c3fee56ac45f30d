/*
 * Final screen after a work is made, offering buy, share and back actions. The WorkInfo and image
 * path arrive in the launch extras and are kept across recreation under the same keys. Sharing
 * decodes the saved image and combines it with the loaded tee on a worker thread. It then passes
 * the result through a Handler to the share overload that takes a media, text and bitmap.
 */
package com.jalleza.tee.android.design;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.WorkInfo;
import com.jalleza.tee.android.design.utils.BitmapUtils;
import com.jalleza.tee.android.purchase.PurchaseOptionsAct;
import com.jalleza.tee.android.share.CommShareAct;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.tee.android.utils.TeeUtils;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 作品制作完成
 */
public class WorkFinishAct extends CommShareAct implements View.OnClickListener {
	@AutoInject(R.id.buy_tv)
	private View buyTv;
	@AutoInject(R.id.share_tv)
	private View shareTv;
	@AutoInject(R.id.back_tv)
	private View backTv;

	private WorkInfo info;
	private String workPath;

	private static final int REQ_BUY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_work_finish);

		initListener();
		initShow();
		// If the extras are missing, info and workPath stay null, and buying or sharing then works
		// with null values.
		init(getIntent().getExtras());
	}

	private void init(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			info = (WorkInfo) savedInstanceState
					.getSerializable(WorkInfo.class.getSimpleName());
			// The key is String.class.getSimpleName(), which is "String". The launching code must
			// store the path under that exact key.
			workPath = savedInstanceState.getString(String.class
					.getSimpleName());
		}
	}

	private void initShow() {
		mTitleHelper.setLeftBtnBackground(0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (info != null) {
			outState.putSerializable(WorkInfo.class.getSimpleName(), info);
		}

		if (workPath != null) {
			outState.putString(String.class.getSimpleName(), workPath);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		init(savedInstanceState);
	}

	private void initListener() {
		buyTv.setOnClickListener(this);
		shareTv.setOnClickListener(this);
		backTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buy_tv:
			Intent intent = new Intent(this, PurchaseOptionsAct.class);
			intent.putExtra(WorkInfo.class.getSimpleName(), info);
			// The purchase screen gets the same WorkInfo and replies under request code 1.
			startActivityForResult(intent, REQ_BUY);
			break;

		case R.id.share_tv:
			showShareDialog();
			break;

		case R.id.back_tv:
			// The caller opens the user centre on this result when the user leaves through back_tv.
			setResult(LoginInfoUtil.REQ_USER_CENTER);
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * A Handler built with no Looper argument binds to the creating thread's Looper. Because this
	 * field is set while the activity is constructed, handleMessage runs on that thread and may
	 * touch dialogs and views.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissDialog("ShareInit");
			switch (msg.what) {
			case 1:
				// The array order must match what share(media) builds. Index 0 is the enum name,
				// which valueOf turns back into SHARE_MEDIA, index 1 is the text and index 2 is
				// the combined bitmap.
				share(SHARE_MEDIA.valueOf((String) ((Object[]) msg.obj)[0]),
						(String) ((Object[]) msg.obj)[1],
						(Bitmap) ((Object[]) msg.obj)[2]);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void share(final SHARE_MEDIA media) {
		showDialog("ShareInit");

		// Decoding the file and combining bitmaps are done off the calling thread. Only the
		// finished array is handed back through the handler.
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage(1);
				// The enum is passed by name and restored with valueOf.
				msg.obj = new Object[] {
						media.name(),
						getString(R.string.share_myself_content),
						BitmapUtils.combineLastEffect(
								TeeUtils.loadTee(info),
								BitmapFactory.decodeFile(workPath)) };

				handler.sendMessage(msg);
			};
		}.start();
	}

	@Override
	public String getTitleStr() {
		return "";
	}

	@Override
	public IBinder getBinder() {
		return null;
	}
}
