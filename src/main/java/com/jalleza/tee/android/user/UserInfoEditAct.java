/*
 * Lets the logged-in user edit their profile. It loads the stored user from the local database
 * into the views, picks gender and birthday through popup dialogs, and replaces the avatar via
 * camera or album followed by a crop. A chosen picture goes through onActivityResult, then a
 * worker thread that copies and rotates it, then the handler, which starts the crop. On confirm, a
 * new picture is uploaded first and the returned picture id is passed into the profile edit
 * request; with no new picture, the edit request goes out directly. When the edit succeeds, the
 * user object is refreshed from the views, written back to the database, and the activity finishes
 * with RESULT_OK.
 */
package com.jalleza.tee.android.user;

import android.app.Dialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.base.Config;
import com.jalleza.tee.android.base.DictitemConstants;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.bean.UserInfo;
import com.jalleza.tee.android.net.UrlResolver;
import com.jalleza.tee.android.net.req.EditUserReq;
import com.jalleza.tee.android.net.req.UploadPicReq;
import com.jalleza.tee.android.net.resp.UploadPicResp;
import com.jalleza.tee.android.net.task.UploadPicTask;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.tee.android.widget.DatePicker;
import com.jalleza.tee.android.widget.ImageOperationUtil;
import com.jalleza.tee.android.widget.PopupMenuDialog;
import com.jalleza.tee.android.widget.util.BottomMenuUtil;
import com.jalleza.util.android.date.DateUtil;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.file.FileUtil;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.security.EncryptionUtil;
import com.jalleza.util.android.string.StringUtil;
import com.jalleza.util.android.widget.CustomDialog;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.springframework.util.FileCopyUtils;

/**
 * 用户信息编辑界面
 */
public class UserInfoEditAct extends Activity implements OnClickListener {

	private static final String TAG = UserInfoEditAct.class.getSimpleName();

	/**
	 * Request codes double as handler message codes: REQ_CAMERA and REQ_ALBUM are both posted to
	 * the handler and used as activity request codes, while RESOLVING_IMG is only a handler
	 * message and the id of the progress dialog.
	 */
	private static final int REQ_CAMERA = 1;
	private static final int REQ_ALBUM = 2;
	private static final int REQ_CROP = 3;
	private static final int RESOLVING_IMG = 4;

	@AutoInject(R.id.header_img)
	private ImageView headerImg;

	@AutoInject(R.id.account_tv)
	private TextView accountTv;

	@AutoInject(R.id.name_tv)
	private TextView nameTv;

	@AutoInject(R.id.gender_tv)
	private TextView genderTv;

	@AutoInject(R.id.tele_tv)
	private TextView teleTv;

	@AutoInject(R.id.birthday_tv)
	private TextView birthdayTv;

	@AutoInject(R.id.confirm_btn)
	private Button confirmBtn;

	/**
	 * Stays null if the database has no row for the logged-in id, and checkInfoChange then returns
	 * false, so confirm does nothing.
	 */
	private UserInfo user;

	private String tmpPath; // 头像上传路径
	private String cameraPath; // the camera's file, which becomes tmpPath once a photo comes back

	/**
	 * Hold the ids returned by launchRequest so updateSuccess can tell the upload reply from the
	 * edit reply.
	 */
	private String uploadTaskId;
	private String changeUserTaskId;

	/**
	 * Created with the activity, so its messages run on the thread that built it; the picker menu
	 * and the image worker thread both post here to start the camera, album and crop intents.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQ_CAMERA:
				// Stored before the camera is launched so that onActivityResult can take it over
				// as tmpPath.
				cameraPath = FileUtil.ICON_CACHE_PATH + DateUtil.getCurrentDT() + ".png"; // 拍照默认生成的图片名称
				ImageOperationUtil.takePhoto(UserInfoEditAct.this, REQ_CAMERA, cameraPath);
				break;

			case REQ_ALBUM:
				ImageOperationUtil.choosePhoto(UserInfoEditAct.this, REQ_ALBUM);
				break;

			case RESOLVING_IMG:
				// Closes the progress dialog that onActivityResult opened under the same id
				// string.
				dismissDialog(String.valueOf(RESOLVING_IMG));
				// Source and destination are both tmpPath, so the crop overwrites the working file
				// that the REQ_CROP result then decodes.
				ImageOperationUtil.cropPhoto(UserInfoEditAct.this, REQ_CROP, tmpPath, tmpPath, 1, 1, 100, 100);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_userinfo_edit);

		initListener();
		initShow();
	}

	@Override
	protected void setCustomTitle() {
		super.setCustomTitle();

		mTitleHelper.setLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 此处需要隐藏键盘
				hideKeyBoard(getBinder());

				// The discard prompt appears only when something differs from the stored user;
				// otherwise the screen closes at once.
				if (checkInfoChange()) {
					new CustomDialog.Builder(UserInfoEditAct.this, R.style.comm_alert_dialog_style).setTitle(R.string.tip_title)
							.setMessage(R.string.give_up_edit_tips).setNegativeButton(R.string.no, null)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).create().show();
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * 
	 * 功能描述：检查信息是否修改
	 * 
	 * @return
	 * 
	 */
	private boolean checkInfoChange() {
		boolean changed = false;

		if (user != null) {
			String genderStr = "";
			// Rebuilds the label the screen would show for the stored gender, so it can be
			// compared as text with genderTv; any other gender value gives an empty string.
			if (DictitemConstants.Gender.MALE == user.getUserGender()) {
				genderStr = getString(R.string.gender_male);
			} else if (DictitemConstants.Gender.FEMALE == user.getUserGender()) {
				genderStr = getString(R.string.gender_female);
			}

			// Any new picture path counts as a change, even when every text field is the same as
			// the stored user.
			// A null field shows as empty text.
			if (StringUtil.isNotEmpty(tmpPath) || !nameTv.getText().toString().equals(user.getUserName() != null ? user.getUserName() : "")
					|| !genderStr.equals(genderTv.getText().toString()) || !teleTv.getText().toString().equals(user.getUserTel() != null ? user.getUserTel() : "")
					|| !birthdayTv.getText().toString().equals(user.getUserBirthday() != null ? user.getUserBirthday() : "")) {
				changed = true;
			}
		}

		return changed;
	}

	/**
	 * 功能描述：检查参数是否合法
	 * 
	 * @return
	 */
	private boolean checkParams() {
		// A name of 11 characters or more, or a phone longer than 20, shows a toast and returns
		// false; for example, an 11-character name stops the save.
		int MAX_LENGTH = 10;
		if (nameTv.getText().toString().length() > MAX_LENGTH) {
			showToast(R.string.user_name_too_long_tips);
		} else if (teleTv.getText().toString().length() > 20) {
			showToast(R.string.telephone_too_long_tips);
		} else {
			return true;
		}

		return false;
	}

	/**
	 * 功能描述：修改用户信息
	 */
	private void changeUserInfo() {

		// A pending picture is uploaded first; its reply carries the picture id that the edit
		// request needs.
		if (StringUtil.isNotEmpty(tmpPath)) {
			UploadPicReq req = new UploadPicReq();
			req.setUploadPic(tmpPath);
			req.setUserId(user.getUserId());
			File tmp = new File(tmpPath);
			// MD5 and SHA digests of the same file are sent along with the upload.
			req.setMd5(EncryptionUtil.getFileCode(tmp, "MD5"));
			req.setSha(EncryptionUtil.getFileCode(tmp, "SHA"));

			RequestBean request = new RequestBean(new ParamsBean(req), UploadPicResp.class);
			request.setUrl(Config.UPLOAD_URL);
			request.setRequestTask(UploadPicTask.class);
			uploadTaskId = launchRequest(request);
			showDialog(uploadTaskId, false);
		} else {
			// Picture id 0 is sent when no new picture was chosen.
			changeUserInfo(0);
		}
	}

	/**
	 * 
	 * 功能描述： change user,whtether has upload pic or not
	 * 
	 * @param picId
	 * 
	 */
	private void changeUserInfo(int picId) {
		EditUserReq req = new EditUserReq();
		req.setUserId(user.getUserId());
		req.setUserBirthday(birthdayTv.getText().toString());
		req.setUserName(nameTv.getText().toString());
		req.setUserTel(teleTv.getText().toString().trim());
		req.setUserPic(picId);
		String genderStr = genderTv.getText().toString();
		// Maps the shown label back to a gender code; any text other than the two labels becomes
		// 0.
		req.setUserGender(genderStr.equals(getString(R.string.gender_male))
				? DictitemConstants.Gender.MALE
				: genderStr.equals(getString(R.string.gender_female)) ? DictitemConstants.Gender.FEMALE : 0);

		RequestBean request = new RequestBean(new ParamsBean(req), null);
		changeUserTaskId = launchRequest(request);
		showDialog(changeUserTaskId, false);
	}

	@Override
	protected void updateSuccess(String taskid, ResponseBean response) {
		if (taskid.equals(uploadTaskId)) {
			UploadPicResp resp = (UploadPicResp) response.getBody();
			// Upload success chains straight into the edit request. The new picture URL is set on
			// the user here but reaches the database only after the edit succeeds.
			changeUserInfo(resp.getPicId());
			user.setUserPic(resp.getPicUrl());
		} else if (taskid.equals(changeUserTaskId)) {
			// Cleared so the uploaded picture no longer counts as a pending change.
			tmpPath = "";
			user.setUserBirthday(birthdayTv.getText().toString());
			user.setUserName(nameTv.getText().toString());
			user.setUserTel(teleTv.getText().toString().trim());
			String genderStr = genderTv.getText().toString();
			user.setUserGender(genderStr.equals(getString(R.string.gender_male))
					? DictitemConstants.Gender.MALE
					: genderStr.equals(getString(R.string.gender_female)) ? DictitemConstants.Gender.FEMALE : 0);
			// Keeps the local copy in line with what was sent, so a later initShow shows the new
			// values.
			DataBaseHelper.getInstance().update("updateUserInfo", user);
			setResult(RESULT_OK);
			finish();
		}

		super.updateSuccess(taskid, response);
	}

	private void initListener() {
		headerImg.setOnClickListener(this);
		genderTv.setOnClickListener(this);
		birthdayTv.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}

	private void initShow() {
		user = new UserInfo();
		// The lookup is keyed only by the logged-in user id; selectOne's result replaces this
		// probe object and may be null.
		user.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
		user = (UserInfo) DataBaseHelper.getInstance().selectOne("getUserById", user);

		if (user != null) {
			if (StringUtil.isNotEmpty(user.getUserPic())) {
				ImageLoader.getInstance().displayImage(UrlResolver.resolveImage(user.getUserPic()), headerImg);
			}

			accountTv.setText(user.getUserEmail());
			// A missing name shows the not-set text as a hint, so it is never saved as the name.
			nameTv.setText(user.getUserName());
			if (user.getUserName() == null) {
				nameTv.setHint(R.string.no_set_tips);
			}
			// Stored gender codes other than male and female show the null_string resource.
			genderTv.setText(DictitemConstants.Gender.MALE == user.getUserGender()
					? R.string.gender_male
					: DictitemConstants.Gender.FEMALE == user.getUserGender() ? R.string.gender_female : R.string.null_string);
			teleTv.setText(user.getUserTel());
			birthdayTv.setText(user.getUserBirthday());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (user != null) {
			// The user object and the picture paths are saved. The task ids are lost if the
			// activity is recreated.
			outState.putSerializable(UserInfo.class.getSimpleName(), user);
		}
		// The paths are saved even when null, so a pending picture survives recreation.
		outState.putString("tmpPath", tmpPath);
		outState.putString("cameraPath", cameraPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			user = (UserInfo) savedInstanceState.getSerializable(UserInfo.class.getSimpleName());
			tmpPath = savedInstanceState.getString("tmpPath");
			cameraPath = savedInstanceState.getString("cameraPath");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			// Confirm acts only when something changed and the lengths pass; an unchanged form
			// does nothing.
			if (checkInfoChange()) {
				if (checkParams()) {
					changeUserInfo();
				}
			}
			break;

		case R.id.header_img:
			changeHeader();
			break;

		case R.id.gender_tv:
			chooseGender();
			break;

		case R.id.birthday_tv:
			chooseBirthday();
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, leaving tmpPath as it was.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			// The camera already wrote to the cameraPath set before it was launched, so the result
			// intent has nothing to read.
			case REQ_CAMERA:
				tmpPath = cameraPath;
				break;

			case REQ_ALBUM: {
				// 从相册选取
				String albumPath = null;
				if (data != null) {
					Uri uri = data.getData();

					String[] proj = { MediaStore.Images.Media.DATA };

					CursorLoader cl = new CursorLoader(this, uri, null, null, null, null);
					Cursor cursor = cl.loadInBackground();
					// If the query returns no cursor, no row or no data column, albumPath stays null and
					// the result is ignored.
					if (cursor != null && cursor.moveToFirst()) {
						int column_index = cursor.getColumnIndex(proj[0]);
						albumPath = column_index < 0 ? null : cursor.getString(column_index);
					}
					if (cursor != null) {
						cursor.close();
					}
				}

				// Returning here also skips the copy-and-rotate step below.
				if (StringUtil.isEmpty(albumPath)) {
					return;
				}
				tmpPath = albumPath;

				break;
			}

			// The crop wrote to tmpPath, so the decoded file is the cropped image; returning
			// avoids processing it a second time.
			case REQ_CROP:
				if (StringUtil.isNotEmpty(tmpPath)) {
					Bitmap showBitmap = BitmapFactory.decodeFile(tmpPath);
					headerImg.setImageBitmap(showBitmap);
				}
				return;

			default:
				return;
			}

			// Camera and album results both reach this point; the file work runs on a new thread
			// with a progress dialog shown.
			if (StringUtil.isNotEmpty(tmpPath)) {
				showDialog(String.valueOf(RESOLVING_IMG), false);

				final Thread thread = new Thread() {
					@Override
					public void run() {
						// 如果是从相册选取，则将其拷贝到缓存目录
						if (REQ_ALBUM == requestCode) {
							// The album file is copied into the icon cache under a date-time name,
							// so rotation and cropping act on the copy; if the copy fails, tmpPath
							// falls back to the original path.
							String path = tmpPath;
							tmpPath = FileUtil.ICON_CACHE_PATH + DateUtil.getCurrentDT() + ".png";

							try {
								FileCopyUtils.copy(new File(path), new File(tmpPath));
							} catch (IOException e) {
								LogUtil.e(TAG, e.getMessage(), e);
								tmpPath = path;
							}
						}

						// 矫正图片方向
						ImageOperationUtil.revolvePicture(tmpPath);

						// The message carries the path, but the handler reads the tmpPath field
						// instead.
						handler.sendMessage(handler.obtainMessage(RESOLVING_IMG, tmpPath));

					}
				};
				thread.start();
			}
		}
	}

	/**
	 * 功能描述：改变头像
	 * 
	 */
	private void changeHeader() {
		// 解析当前选择
		ViewGroup vg = BottomMenuUtil.getBottomMenuLl(this);
		// Two menu rows are built; the shared listener tells them apart by identity, and any row
		// other than the camera row counts as album.
		final View cameraV = BottomMenuUtil.getBottomMenuItem(this, R.string.choose_from_camera_tips);
		vg.addView(cameraV);

		final View photoV = BottomMenuUtil.getBottomMenuItem(this, R.string.choose_from_photos_tips);
		vg.addView(photoV);

		final Dialog dialog = new PopupMenuDialog(this);
		dialog.setContentView(vg);
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.equals(cameraV)) {
					// The intent starts 300 ms later through the handler instead of inside the
					// click.
					handler.sendEmptyMessageDelayed(REQ_CAMERA, 300);
				} else {
					handler.sendEmptyMessageDelayed(REQ_ALBUM, 300);
				}

				dialog.dismiss();
			}
		};

		cameraV.setOnClickListener(listener);
		photoV.setOnClickListener(listener);

		dialog.show();
	}

	/**
	 * 功能描述：选择生日
	 * 
	 */
	private void chooseBirthday() {
		// An empty birthday defaults to today. If the text fails to parse as yyyy-MM-dd, the
		// exception is swallowed and the calendar stays at the current time.
		String date = birthdayTv.getText().toString().trim();
		if (StringUtil.isEmpty(date)) {
			date = DateUtil.getCurrentDate();
		}

		View v = LayoutInflater.from(this).inflate(R.layout.layout_birthday_chooser, null);
		final DatePicker picker = (DatePicker) v.findViewById(R.id.date_picker);
		Calendar cal = Calendar.getInstance();

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			cal.setTime(sdf.parse(date));
		} catch (Exception ex) {
		}

		picker.setCalendar(cal);
		final Dialog dialog = new PopupMenuDialog(this);
		dialog.setContentView(v);
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// The picker's date is written on every dismissal, however the dialog is closed.
				birthdayTv.setText(new SimpleDateFormat("yyyy-MM-dd").format(picker.getDate()));
			}
		});
		dialog.show();
	}

	/**
	 * 功能描述：性别选择
	 * 
	 */
	private void chooseGender() {
		ViewGroup vg = BottomMenuUtil.getBottomMenuLl(this);
		final View man = BottomMenuUtil.getBottomMenuItem(this, R.string.gender_male);
		vg.addView(man);

		final View female = BottomMenuUtil.getBottomMenuItem(this, R.string.gender_female);
		vg.addView(female);

		final Dialog dialog = new PopupMenuDialog(this);
		dialog.setContentView(vg);
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen label is written straight into genderTv; it becomes a gender code
				// only when the form is saved.
				if (v.equals(man)) {
					genderTv.setText(R.string.gender_male);
				} else {
					genderTv.setText(R.string.gender_female);
				}

				dialog.dismiss();
			}
		};

		man.setOnClickListener(listener);
		female.setOnClickListener(listener);

		dialog.show();
	}

	@Override
	public String getTitleStr() {
		return getResources().getString(R.string.edit_user_info_title);
	}

	@Override
	public IBinder getBinder() {
		// Gives hideKeyBoard the window token of whichever editable field has focus, or null when
		// neither does.
		if (nameTv.isFocused()) {
			return nameTv.getApplicationWindowToken();
		} else if (teleTv.isFocused()) {
			return teleTv.getApplicationWindowToken();
		}

		return null;
	}
}
