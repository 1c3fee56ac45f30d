/*
 * Shows the logged-in user's profile and two pageable lists of works: the user's own works and the
 * works they like. It also routes taps to the follow, fans, points, bill, settings and work-detail
 * screens. Each list is first filled from the local database and then replaced when the server
 * replies. updateSuccess tells the replies apart by comparing the task id with the ids saved when
 * each request was launched, redraws the views, and writes the data back to the database on a
 * background thread. The selected state of the two tab labels decides which adapter the ViewPager
 * holds, and refreshPreAndNextBtn keeps the arrow buttons in step with the current page.
 */
package com.jalleza.tee.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.base.DictitemConstants;
import com.jalleza.tee.android.base.RuleUtil;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.bean.BillInfo;
import com.jalleza.tee.android.bean.RelationInfo;
import com.jalleza.tee.android.bean.UserInfo;
import com.jalleza.tee.android.bean.WorkInfo;
import com.jalleza.tee.android.design.WorkInfoAct;
import com.jalleza.tee.android.net.UrlResolver;
import com.jalleza.tee.android.net.req.BillListReq;
import com.jalleza.tee.android.net.req.EditWorkInfoReq;
import com.jalleza.tee.android.net.req.UserInfoReq;
import com.jalleza.tee.android.net.req.WorkListReq;
import com.jalleza.tee.android.purchase.AccListAct;
import com.jalleza.tee.android.purchase.BillListAct;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.tee.android.utils.InfoUtil;
import com.jalleza.tee.android.widget.UnderlinePageIndicator;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.string.StringUtil;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.jalleza.util.android.widget.interfac.OnEntrustListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks from all the header views itself. It implements OnEntrustListener because
 * UserCenterAdapter casts its context to that interface to report delete and detail taps.
 */
public class UserCenterAct extends Activity implements View.OnClickListener, OnEntrustListener {

	@AutoInject(R.id.focus_count_ll)
	private View focusLl;
	@AutoInject(R.id.fans_count_ll)
	private View fansLl;
	@AutoInject(R.id.accumulation_count_ll)
	private View accumulationLl;
	@AutoInject(R.id.order_count_ll)
	private View orderLl;

	/**
	 * 事件的操作对象
	 */
	protected enum Events {
		/*** 删除 */
		DELETE,
		/*** 详情 */
		DETAIL
	}

	@AutoInject(R.id.focus_count_tx)
	private TextView focusTv;
	@AutoInject(R.id.fans_count_tx)
	private TextView fansTv;
	@AutoInject(R.id.accumulation_count_tx)
	private TextView accumulationTv;
	@AutoInject(R.id.order_count_tx)
	private TextView orderTv;

	@AutoInject(R.id.user_header_img)
	private ImageView headerImg; // 用户头像
	@AutoInject(R.id.user_name_tv)
	private TextView nameTv; // 用户的名称
	@AutoInject(R.id.user_account_tv)
	private TextView accountTv; // 用户账号的邮箱
	@AutoInject(R.id.user_level_tv)
	private TextView levelTv; // 用户的等级
	@AutoInject(R.id.works_tv)
	private TextView workCollectionTv; // 我的作品

	@AutoInject(R.id.likes_tv)
	private TextView likeCollectionTv; // 我的收藏

	@AutoInject(R.id.preview_img)
	private View previousImg;

	@AutoInject(R.id.next_img)
	private View nextImg;

	@AutoInject(R.id.indicator)
	private UnderlinePageIndicator indicator;

	@AutoInject(R.id.show_vp)
	private ViewPager showVp;

	/**
	 * Ids returned by launchRequest, matched in updateSuccess to tell which reply arrived.
	 * Launching a new request of the same kind overwrites the id.
	 */
	private String userInfoTaskId;
	private String myWorkTaskId;
	private String likeWorkTaskId;
	/**
	 * Stays null until the database or the server supplies a row; showUserInfo does nothing for
	 * null.
	 */
	private UserInfo user;
	// 我的创作
	private List<WorkInfo> myWorks;
	// 我喜欢的
	private List<WorkInfo> likeWorks;
	/**
	 * Rebuilt whenever its list is replaced, so the ViewPager must be handed the new adapter
	 * before it shows new data.
	 */
	private UserCenterAdapter myWorkAdapter;
	private UserCenterAdapter likeWorkAdapter;

	/**
	 * Set by every onEntrust call, DETAIL included. A successful delete removes myWorks at this
	 * index, so it must still point at the deleted work when the reply arrives.
	 */
	private int lastOptIndex;

	// 用户可能做的操作
	private String deleteTaskId;

	// 请求的request code
	private static final int REQ_EDIT_INFO = 1;
	private static final int REQ_DETAIL = 2;
	/**
	 * Codes 1 to 5 are startActivityForResult request codes. SIGN_SHOW_INFO is a Handler message
	 * code that shares the numbering.
	 */
	private static final int REQ_FOCUS_LIST = 3;
	private static final int REQ_FANS_LIST = 4;
	private static final int REQ_BILL_LIST = 5;
	private static final int SIGN_SHOW_INFO = 6;

	/**
	 * Also a guard: showUserInfo launches the bill request only while this is empty, so bills are
	 * requested once per activity instance.
	 */
	private String orderTaskId;

	/**
	 * Created with the activity on the UI thread, so the bill-saving thread can post
	 * SIGN_SHOW_INFO here to redraw the counts from the database.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SIGN_SHOW_INFO:
				showUserInfo(user);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The cached user and the works are shown right away, and their requests run in the
		// background; server replies later overwrite them through updateSuccess.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_center);

		// 注册各种监听
		initListener();
		// 初始化用户信息
		initShow();
		// 初始化我的作品的相关数据
		initWorkShow(true);
	}

	/**
	 * 注册各种监听
	 */
	private void initListener() {
		// All eight views share onClick, which branches on the view id.
		focusLl.setOnClickListener(this);
		fansLl.setOnClickListener(this);
		accumulationLl.setOnClickListener(this);
		orderLl.setOnClickListener(this);
		previousImg.setOnClickListener(this);
		nextImg.setOnClickListener(this);
		workCollectionTv.setOnClickListener(this);
		likeCollectionTv.setOnClickListener(this);

		// 注册用于指示第几页的view的监听
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Listens on the indicator rather than the pager, so swipes also update the arrow
			// buttons, not just arrow taps.
			@Override
			public void onPageSelected(int position) {
				refreshPreAndNextBtn(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * 初始化用户信息：请求最新数据，并先显示本地数据库中的信息
	 */
	private void initShow() {
		UserInfoReq req = new UserInfoReq();
		req.setUserType("define");
		req.setUserIds("" + LoginInfoUtil.getLoginInfo().getUserId());
		// The request is launched first and the local copy is shown afterwards. If the database
		// has no row, user stays null and the screen waits for the server reply.
		userInfoTaskId = launchRequest(new RequestBean(new ParamsBean(req), UserInfo.class));

		UserInfo localUser = new UserInfo();
		localUser.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
		user = (UserInfo) DataBaseHelper.getInstance().selectOne("getUserById", localUser);
		showUserInfo(user);
	}

	/**
	 * 初始化作品信息
	 * 
	 * @param isFirstLaunch
	 *            是否是第一次启动
	 */
	private void initWorkShow(boolean isFirstLaunch) {
		// Both lists come from the database, and both adapters are rebuilt on every call. Liked
		// works are selected by a "like" relation for the current user.
		myWorks = (List<WorkInfo>) DataBaseHelper.getInstance().select("getWorkById",
				Integer.valueOf(LoginInfoUtil.getLoginInfo().getUserId()));

		myWorkAdapter = new UserCenterAdapter(UserCenterAct.this, myWorks, true);

		likeWorks = (List<WorkInfo>) DataBaseHelper.getInstance().select("getWorkByRelation",
				new RelationInfo(LoginInfoUtil.getLoginInfo().getUserId(), 0, "like", null));
		likeWorkAdapter = new UserCenterAdapter(UserCenterAct.this, likeWorks, false);

		// On first launch neither tab is selected yet, so switchWorkInfos selects "my works". The
		// else branch runs after returning from the detail screen and keeps the page in view.
		if (isFirstLaunch) {
			// 默认显示我的作品
			switchWorkInfos();

			requestData();
		} else {
			int tmp = 0;
			int current = showVp.getCurrentItem();
			// 显示我喜欢的作品
			if (!workCollectionTv.isSelected()) {
				showVp.setAdapter(likeWorkAdapter);
				// Clamps the old page to the new list: page 4 with 3 liked works becomes 2, and an
				// empty list gives -1.
				tmp = current < likeWorks.size() ? current : (likeWorks.size() - 1);
			} else {
				showVp.setAdapter(myWorkAdapter);
				tmp = current < myWorks.size() ? current : (myWorks.size() - 1);
			}
			showVp.setCurrentItem(tmp);
			refreshPreAndNextBtn(tmp);
		}
	}

	/**
	 * 请求数据
	 */
	private void requestData() {
		/* 我的作品 */
		WorkListReq req = new WorkListReq();
		req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
		req.setTeeType("userTeeList");
		myWorkTaskId = launchRequest(new RequestBean(new ParamsBean(req), WorkInfo.class));

		// The loading dialog appears only when there is no cached data, so cached works stay
		// visible without blocking while the refresh runs.
		if (myWorks == null || myWorks.isEmpty()) {
			this.showDialog(myWorkTaskId, false);
		}

		// 喜欢的作品
		WorkListReq likeReq = new WorkListReq();
		likeReq.setTeeType("likeTeeList");
		likeReq.setUserId(req.getUserId());
		likeWorkTaskId = launchRequest(new RequestBean(new ParamsBean(likeReq), WorkInfo.class));

		if (likeWorks == null || likeWorks.isEmpty()) {
			this.showDialog(likeWorkTaskId, false);
		}

	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.works_tv:
			// switchWorkInfos toggles between the tabs, so it is called only when the tapped tab
			// is not already selected.
			if (!workCollectionTv.isSelected()) {
				switchWorkInfos();
			}
			break;
		case R.id.likes_tv:
			if (workCollectionTv.isSelected()) {
				switchWorkInfos();
			}
			break;

		case R.id.preview_img: {
			// 先使用一次adapter
			showVp.getAdapter().notifyDataSetChanged();

			// The index is not bounded here. It stays in range because refreshPreAndNextBtn
			// disables this button on the first page.
			int tmp = showVp.getCurrentItem() - 1;
			showVp.setCurrentItem(tmp);

			refreshPreAndNextBtn(tmp);
		}
			break;
		case R.id.next_img: {
			showVp.getAdapter().notifyDataSetChanged();

			// Stays in range because the next button is disabled on the last page.
			int tmp = showVp.getCurrentItem() + 1;
			showVp.setCurrentItem(tmp);

			refreshPreAndNextBtn(tmp);
		}
			break;
		case R.id.focus_count_ll: {
			// Passes the current user and the list type as the enum's name string.
			Intent i = new Intent(UserCenterAct.this, UserListAct.class);
			i.putExtra(UserInfo.class.getSimpleName(), user);
			i.putExtra(UserListAct.ShowType.class.getSimpleName(), UserListAct.ShowType.FOCUS.name());
			startActivityForResult(i, REQ_FOCUS_LIST);
		}
			break;
		case R.id.fans_count_ll: {
			Intent i = new Intent(UserCenterAct.this, UserListAct.class);
			i.putExtra(UserInfo.class.getSimpleName(), user);
			i.putExtra(UserListAct.ShowType.class.getSimpleName(), UserListAct.ShowType.FANS.name());
			startActivityForResult(i, REQ_FANS_LIST);
		}
			break;
		case R.id.accumulation_count_ll: {
			Intent i = new Intent(this, AccListAct.class);
			startActivity(i);
		}
			break;
		case R.id.order_count_ll:
			startActivityForResult(new Intent(UserCenterAct.this, BillListAct.class), REQ_BILL_LIST);
			break;
		default:
			break;
		}

	}


	/**
	 * Expects params in adapter order: [0] an Events value, [1] the Integer page position, [2]
	 * that page's WorkInfo.
	 */
	@Override
	public void onEntrust(Object... params) {
		Events ev = (Events) params[0];
		lastOptIndex = (Integer) params[1];
		WorkInfo workInfo = (WorkInfo) params[2];

		if (Events.DETAIL == ev) {
			// 进入详情
			Intent i = new Intent(UserCenterAct.this, WorkInfoAct.class);
			i.putExtra(WorkInfo.class.getSimpleName(), workInfo);
			startActivityForResult(i, REQ_DETAIL);
		} else if (Events.DELETE == ev) {
			// 删除作品
			EditWorkInfoReq req = new EditWorkInfoReq();
			req.setEditType("delete");
			req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
			req.setWorkId(workInfo.getWorkId());

			// No response class is given because updateSuccess uses only the task id for deletes.
			// The dialog blocks further taps until the reply arrives.
			deleteTaskId = launchRequest(new RequestBean(new ParamsBean(req), null));
			showDialog(deleteTaskId, false);
		}
	}

	/**
	 * 切换显示
	 */
	private void switchWorkInfos() {
		// Toggles both tab labels and swaps the adapter to match. The indicator is rebound because
		// the pager's adapter changed, and the buttons are reset for page 0, the page a newly set
		// adapter starts on.
		if (workCollectionTv.isSelected()) {
			workCollectionTv.setSelected(false);

			likeCollectionTv.setSelected(true);
			showVp.setAdapter(likeWorkAdapter);
		} else {
			workCollectionTv.setSelected(true);
			likeCollectionTv.setSelected(false);
			showVp.setAdapter(myWorkAdapter);
		}

		indicator.setViewPager(showVp);
		indicator.setFades(false);

		refreshPreAndNextBtn(0);
	}

	@Override
	protected void onSaveInstanceState(Bundle saved) {
		super.onSaveInstanceState(saved);

		if (user != null) {
			saved.putSerializable(UserInfo.class.getSimpleName(), user);
		}

		if (myWorks != null) {
			// The lists are cast to Serializable, so the list type returned by the database or the
			// response must implement it.
			saved.putSerializable("MyWorks", (Serializable) myWorks);
		}
		if (likeWorks != null) {
			saved.putSerializable("LikeWorks", (Serializable) likeWorks);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle saved) {
		super.onRestoreInstanceState(saved);

		if (saved != null) {
			user = (UserInfo) saved.getSerializable(UserInfo.class.getSimpleName());

			myWorks = (List<WorkInfo>) saved.getSerializable("MyWorks");
			likeWorks = (List<WorkInfo>) saved.getSerializable("LikeWorks");
		}

		// Only the fields are restored here; with no saved user, showUserInfo does nothing.
		showUserInfo(user);
	}

	@Override
	public void updateSuccess(String taskid, ResponseBean response) {
		// Each branch matches one saved task id. super.updateSuccess runs afterwards for every
		// task.
		if (taskid.equals(userInfoTaskId)) {
			@SuppressWarnings("unchecked")
			List<UserInfo> users = (List<UserInfo>) response.getBody();
			// Only the first user in the body is used. It is then updated in the database if its
			// id already exists, otherwise inserted.
			if (users != null && users.isEmpty() == false) {
				user = users.get(0);

				if (user != null) {
					// 存入数据库
					if (DataBaseHelper.getInstance().selectOne("getUserById", user) != null) {
						DataBaseHelper.getInstance().update("updateUserInfo", user);
					} else {
						DataBaseHelper.getInstance().insert("addUserInfo", user);
					}

					showUserInfo(user);
				}
			}
		} else if (taskid.equals(myWorkTaskId)) {
			myWorks = (List<WorkInfo>) response.getBody();
			// The thread stores a copy, so deleting a work meanwhile does not disturb it.
			final List<WorkInfo> saving = myWorks == null ? null : new ArrayList<WorkInfo>(myWorks);

			new Thread() {
				@Override
				public void run() {
					InfoUtil.updateUserWork(LoginInfoUtil.getLoginInfo().getUserId(), "own", saving);
				}
			}.start();

			// The page is read before setAdapter, because a new adapter starts at page 0.
			int current = showVp.getCurrentItem();

			// The adapter is rebuilt even while the liked tab is shown, so switching to "my works"
			// later shows the new data.
			myWorkAdapter = new UserCenterAdapter(UserCenterAct.this, myWorks, true);
			if (workCollectionTv.isSelected()) {
				showVp.setAdapter(myWorkAdapter);

				int tmp = current < myWorks.size() ? current : (myWorks.size() - 1);
				showVp.setCurrentItem(tmp);
				refreshPreAndNextBtn(tmp);
			}
		} else if (taskid.equals(likeWorkTaskId)) {
			likeWorks = (List<WorkInfo>) response.getBody();

			new Thread() {
				@Override
				public void run() {
					InfoUtil.updateUserWork(LoginInfoUtil.getLoginInfo().getUserId(), "like", likeWorks);
				}
			}.start();

			int current = showVp.getCurrentItem();

			// Rebuilt in every case, but the pager receives it only while the liked tab is
			// selected.
			likeWorkAdapter = new UserCenterAdapter(UserCenterAct.this, likeWorks, false);
			// 显示我喜欢的作品
			if (!workCollectionTv.isSelected()) {
				showVp.setAdapter(likeWorkAdapter);
				current = current < likeWorks.size() ? current : (likeWorks.size() - 1);
				showVp.setCurrentItem(current);
				refreshPreAndNextBtn(current);
			}
		} else if (taskid.equals(orderTaskId)) {
			final List<BillInfo> tmpList = (List<BillInfo>) response.getBody();
			if (tmpList != null) {
				// The count from the server is shown at once. The thread then replaces this
				// owner's stored bills and posts SIGN_SHOW_INFO, so showUserInfo redraws the
				// counts from the database.
				orderTv.setText("" + tmpList.size());

				new Thread() {
					@Override
					public void run() {
						DataBaseHelper.getInstance().delete("deleteBillByOwner", Integer.valueOf(user.getUserId()));

						DataBaseHelper.getInstance().insert("addBillInfo", tmpList);
						handler.sendEmptyMessage(SIGN_SHOW_INFO);
					}
				}.start();
			}

		} else if (taskid.equals(deleteTaskId)) {
			// 删除作品
			WorkInfo info = myWorks.remove(lastOptIndex);
			// The page is removed from the list and the pager first, then the user's relation row
			// for that work is deleted from the database.
			myWorkAdapter.notifyDataSetChanged();

			DataBaseHelper.getInstance().delete("deleteWorkByRelation", new RelationInfo(LoginInfoUtil.getLoginInfo().getUserId(),
					info.getWorkId(), null));
			showToast(R.string.delete_works_success_tips);

		}

		super.updateSuccess(taskid, response);
	}

	/**
	 * 刷新前后按钮的状态
	 * 
	 * @param current
	 */
	private void refreshPreAndNextBtn(int current) {

		// With 3 pages, page 0 disables "previous" and page 2 disables "next". With 0 pages
		// (index -1), both are disabled.
		int count = showVp.getAdapter().getCount();

		// An index of -1, from clamping an empty list, also lands here. The count is read from the
		// adapter currently set, so this must run after any setAdapter.
		if (current <= 0) {
			previousImg.setEnabled(false);
		} else {
			previousImg.setEnabled(true);
		}

		if (current >= count - 1) {
			nextImg.setEnabled(false);
		} else {
			nextImg.setEnabled(true);
		}
	}

	/**
	 * 显示用户信息
	 * 
	 * @param user
	 */
	private void showUserInfo(UserInfo user) {
		// Name, email, level, points and gender come from the UserInfo object. The follow and fans
		// counts it carries are overwritten just below by database counts.
		if (user != null) {
			// 显示用户头像
			if (StringUtil.isNotEmpty(user.getUserPic())) {
				ImageLoader.getInstance().displayImage(UrlResolver.resolveImage(user.getUserPic()), headerImg);
			}
			// 显示用户姓名
			nameTv.setText(StringUtil.isNotEmpty(user.getUserName()) ? user.getUserName() : getString(R.string.set_name_tips) + " ");
			// 显示邮箱
			accountTv.setText(user.getUserEmail());
			// 显示用户等级
			RuleUtil.setLevel(levelTv, user.getUserScore());

			// 显示关注的人
			focusTv.setText("" + user.getFollowCount());
			// 显示关注我的人
			fansTv.setText("" + user.getFansCount());
			// 显示积分
			accumulationTv.setText("" + user.getUserAccumulation());
			// The gender icon is drawn to the right of the name; 0 means no icon for any other
			// gender value.
			nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					DictitemConstants.Gender.MALE == user.getUserGender() ? R.drawable.icon_male : DictitemConstants.Gender.FEMALE == user.getUserGender() ? R.drawable.icon_female : 0, 0);

			Integer count = (Integer) DataBaseHelper.getInstance().selectOne("getFocusCount", Integer.valueOf(user.getUserId()));
			// A null or non-positive count is shown as "0".
			if (count != null && count > 0) {
				focusTv.setText("" + count);
			} else {
				focusTv.setText("0");
			}

			count = (Integer) DataBaseHelper.getInstance().selectOne("getFansCount", Integer.valueOf(user.getUserId()));
			if (count != null && count > 0) {
				fansTv.setText("" + count);
			} else {
				fansTv.setText("0");
			}

			count = (Integer) DataBaseHelper.getInstance().selectOne("getBillCount", Integer.valueOf(user.getUserId()));
			// When the query returns null, the bill count keeps its previous text, such as the
			// server count set in updateSuccess.
			if (count != null && count >= 0) {
				orderTv.setText("" + count);
			}

			// Only the first call with a non-null user launches the bill request; later calls,
			// including those from the handler, just redraw.
			if (StringUtil.isEmpty(orderTaskId)) {
				// 请求订单的数据
				BillListReq req = new BillListReq();
				req.setUserId(user.getUserId());
				orderTaskId = launchRequest(new RequestBean(new ParamsBean(req), BillInfo.class));
				showDialog(orderTaskId);
			}
		}
	}

	@Override
	protected void setCustomTitle() {
		super.setCustomTitle();
		this.mTitleHelper.setRightBtnBackground(R.drawable.setting_icon_selector);

		// The settings button opens SettingAct with REQ_EDIT_INFO, and that result re-reads the
		// user.
		this.mTitleHelper.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置
				startActivityForResult(new Intent(UserCenterAct.this, SettingAct.class), REQ_EDIT_INFO);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQ_EDIT_INFO:
				// A key-only UserInfo is built when no user is loaded, because the lookup needs
				// the user id. The lookup can return null, and then nothing is shown.
				if (user == null) {
					user = new UserInfo();
					user.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
				}
				user = (UserInfo) DataBaseHelper.getInstance().selectOne("getUserById", user);
				showUserInfo(user);
				return;
			case REQ_DETAIL:
				// 重新刷新我的作品
				initWorkShow(false);
				break;
			case REQ_FOCUS_LIST:
			case REQ_FANS_LIST:
			case REQ_BILL_LIST:
				break;
			default:
				// Unknown request codes skip the redraw. The focus, fans and bill codes fall
				// through to showUserInfo.
				return;
			}
			showUserInfo(user);
		} else if (LoginInfoUtil.REQ_LOGOUT == resultCode) {
			finish();
		}
	}

	@Override
	public String getTitleStr() {
		return getResources().getString(R.string.user_center_title);
	}

	@Override
	public IBinder getBinder() {
		return null;
	}
}
