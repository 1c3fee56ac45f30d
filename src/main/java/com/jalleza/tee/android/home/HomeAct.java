/*
 * Home screen that pages through popular works in a ViewPager and shows the current work's tee
 * name and author. The list comes from saved state, from the database cache, or from a network
 * request whose result replaces it. initShow runs after a short delay once layout exists and again
 * when the response arrives; it sizes the pager and rebuilds the adapter. Clicks open search,
 * cart, user center, template choice and work detail, and activity results chain template choice
 * into the design screen.
 */
package com.jalleza.tee.android.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.bean.TeeInfo;
import com.jalleza.tee.android.bean.TeeItem;
import com.jalleza.tee.android.bean.UserInfo;
import com.jalleza.tee.android.bean.WorkInfo;
import com.jalleza.tee.android.design.DesignMainAct;
import com.jalleza.tee.android.design.TeeTemplateChooseAct;
import com.jalleza.tee.android.design.WorkInfoAct;
import com.jalleza.tee.android.home.adapter.HomeAdapter;
import com.jalleza.tee.android.net.UrlResolver;
import com.jalleza.tee.android.net.req.WorkListReq;
import com.jalleza.tee.android.purchase.CartListAct;
import com.jalleza.tee.android.search.CommSearchAct;
import com.jalleza.tee.android.user.UserCenterAct;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.tee.android.utils.InfoUtil;
import com.jalleza.tee.android.utils.TeeUtils;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.system.IntentUtil;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.jalleza.util.android.widget.interfac.OnEntrustListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

public class HomeAct extends Activity implements View.OnClickListener, OnEntrustListener {
	private static final String TAG = HomeAct.class.getSimpleName();
	
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the returning screen apart
	 * by them.
	 */
	private static final int REQ_WORK_INFO = 2;
	private static final int REQ_TEE_TEMPLATE = 3;
	private static final int REQ_DESIGN_WORK = 4;
	
	private static final int INIT_SIGN = 1;
	
	/**
	 * Posting INIT_SIGN defers initShow to the main thread after onCreate, since initShow needs
	 * the pager's measured size.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case INIT_SIGN: initShow();break;
			}
		}
		
	};
	
	@AutoInject(R.id.previous_btn) private View previousImg;
	@AutoInject(R.id.next_btn) private View nextImg;
	@AutoInject(R.id.show_vp) private ViewPager showVp;
	@AutoInject(R.id.create_ll) private View createLl;
	@AutoInject(R.id.template_tv) private TextView nameTv;
	@AutoInject(R.id.author_img) private ImageView headerImg;
	@AutoInject(R.id.author_tv) private TextView authorTv;
	@AutoInject(R.id.user_center_ll) private View userCenterLl;
	
	private HomeAdapter adapter;
	private List<WorkInfo> infos;
	private long lastTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home);
		
		// A restored list is kept, so initShow skips the database read, though the network request
		// below still replaces it.
		if(savedInstanceState != null) {
			infos = (List<WorkInfo>) savedInstanceState.getSerializable(WorkInfo.class.getSimpleName());
		}
		
		// Listeners must be set before initShow: setOnClickListener makes a view clickable again,
		// which would undo showAuthInfo disabling the end buttons.
		initListener();
		initData();
		
		// The 100 ms delay gives the first layout pass time to run so the measured width and
		// height are not zero.
		handler.sendMessageDelayed(handler.obtainMessage(INIT_SIGN), 100L);
	}
	
	private void initData() {
		WorkListReq req = new WorkListReq();
		req.setTeeType("popularList");
		
		// teeTaskId is matched in updateSuccess to pick this response out of others delivered to
		// the activity.
		teeTaskId = launchRequest(new RequestBean(new ParamsBean(req), WorkInfo.class));
	}
	
	/**
	 * Shrinks one side of the pager so width/height equals rate: 800x900 gives 0.889, above rate,
	 * so width becomes 698; 600x900 gives 0.667, so height becomes 773.
	 */
	private void initShow() {
		// width / height ratio of the shown works
		float rate = 0.77596265f;
		
		float width = showVp.getMeasuredWidth();
		float height = showVp.getMeasuredHeight();
		
		if(width/height > rate) {
			width = rate * height;
		} else if(width/height < rate) {
			height = width / rate;
		}
		
		ViewGroup.LayoutParams lp = showVp.getLayoutParams();
		if(lp == null) {
			lp = new ViewGroup.LayoutParams((int)width, (int)height);
		} else {
			lp.width = (int)width;
			lp.height = (int)height;
		}
		
		showVp.setLayoutParams(lp);
		
		// Falls back to the database cache only when neither saved state nor the network has
		// provided a list.
		if(infos == null) {
			infos = (List<WorkInfo>) DataBaseHelper.getInstance().select("getWorkByType", "popular");
		}
		
		if(adapter == null) {
			adapter = new HomeAdapter(this, infos);
			
			showVp.setAdapter(adapter);
			
			if(!infos.isEmpty()) {
				showAuthInfo(0);
			}
		} else {
			// On a rebuild the current page is kept, or clamped to the last item when the new list
			// is shorter (on page 4, new list of 3 gives page 2), and 0 for an empty list.
			int index;
			
			if(showVp.getCurrentItem() >= infos.size()) {
				index = Math.max(infos.size() - 1, 0);
			} else {
				index = showVp.getCurrentItem();
			}
			
			// A new adapter is set rather than reusing the old one, so the pager drops its pages
			// built for the old list.
			adapter = new HomeAdapter(this, infos);
			showVp.setAdapter(adapter);
			showVp.setCurrentItem(index, false);
			
			showAuthInfo(index);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Disables previous on the first page and next on the last; for an empty list index >= -1
	 * holds, so next stays disabled and the labels are left unchanged.
	 */
	private void showAuthInfo(int index) {
		if(index == 0) {
			previousImg.setClickable(false);
		} else {
			previousImg.setClickable(true);
		}
		
		if(index >= infos.size() - 1) {
			nextImg.setClickable(false);
		} else {
			nextImg.setClickable(true);
		}
		
		if(!infos.isEmpty()) {
			WorkInfo info = infos.get(index);
			
			// Slot 0 holds the TeeInfo and slot 1 the TeeItem; the label is the color and name
			// when both are found, the name alone when only slot 0 is set, else empty.
			Object[] infoAttr = TeeUtils.getTeeInfoByIdentity(info.getTeeIdentity());
			if(infoAttr[0] != null) {
				if(infoAttr[1] != null) {
					nameTv.setText(((TeeItem)infoAttr[1]).getColor() + " " + ((TeeInfo)infoAttr[0]).getTeeName());
				} else {
					nameTv.setText(((TeeInfo)infoAttr[0]).getTeeName());
				}
			} else {
				nameTv.setText("");
			}
			
			ImageLoader.getInstance().displayImage(UrlResolver.resolveImage(info.getUserPic()), headerImg);
			authorTv.setText(info.getUserName()==null?getString(R.string.no_set_tips):info.getUserName());
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// infos must be a Serializable list, such as an ArrayList, or this cast throws.
		outState.putSerializable(WorkInfo.class.getSimpleName(), (Serializable)infos);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		if(savedInstanceState != null) {
			infos = (List<WorkInfo>) savedInstanceState.getSerializable(WorkInfo.class.getSimpleName());
		}
	}

	private String teeTaskId;

	@Override
	public void updateSuccess(String taskId, ResponseBean res) {
		super.updateSuccess(taskId, res);
		
		// Responses for other tasks are ignored here; only the popular-list request replaces
		// infos.
		if(taskId.equals(teeTaskId)) {
			infos = (List<WorkInfo>) res.getBody();
			
			// updateUserWork runs off the UI thread with the same list object that initShow goes
			// on to use.
			new Thread() {

				@Override
				public void run() {
					InfoUtil.updateUserWork(0, "popular", infos);
				}
				
			}.start();
			
			initShow();
		}
	}

	private void initListener() {
		createLl.setOnClickListener(this);
		previousImg.setOnClickListener(this);
		nextImg.setOnClickListener(this);
		userCenterLl.setOnClickListener(this);
		findViewById(R.id.author_ll).setOnClickListener(this);
		
		showVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				showAuthInfo(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public String getTitleStr() {
		return getResources().getString(R.string.home_title);
	}

	@Override
	public IBinder getBinder() {
		return null;
	}

	
	@Override
	protected void setCustomTitle() {
		super.setCustomTitle();
		
		mTitleHelper.setLeftBtnBackground(R.drawable.home_search_selector);
		mTitleHelper.setRightBtnBackground(R.drawable.home_cart_selector);
		mTitleHelper.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeAct.this, CommSearchAct.class);
				startActivity(intent);
			}
		});
		
		mTitleHelper.setRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(LoginInfoUtil.loginJudge(HomeAct.this)) {
					Intent intent = new Intent(HomeAct.this, CartListAct.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// showAuthInfo makes the end buttons non-clickable, and ViewPager clamps an out-of-range
		// item, so these steps do not leave the list.
		case R.id.previous_btn : showVp.setCurrentItem(showVp.getCurrentItem()-1, true);break;
		case R.id.next_btn : showVp.setCurrentItem(showVp.getCurrentItem()+1, true);break;
		case R.id.author_ll : {
			if(infos == null || infos.isEmpty()) {
				showToast(R.string.no_data_tips);
				
				return;
			}
			
			// Builds a UserInfo from the shown work's author so the user center opens for that
			// author.
			WorkInfo info = infos.get(showVp.getCurrentItem());
			UserInfo u = new UserInfo();
			u.setUserId(info.getUserId());
			u.setUserPic(info.getUserPic());
			u.setUserName(info.getUserName());
			
			InfoUtil.jumpToUserCenter(u, this, 0);
			break;
		}
		case R.id.create_ll : startActivityForResult(new Intent(this, TeeTemplateChooseAct.class), REQ_TEE_TEMPLATE);break;
		case R.id.user_center_ll : if(LoginInfoUtil.loginJudge(this)) startActivity(new Intent(this, UserCenterAct.class));break;
		default : ;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(RESULT_OK == resultCode) {
			switch(requestCode) {
			case REQ_TEE_TEMPLATE : 
			{
				Intent i = new Intent(this, DesignMainAct.class);
				// Forwards the TeeInfo chosen in the template screen to the design screen; data
				// must carry that extra.
				i.putExtra(TeeInfo.class.getSimpleName(), data.getExtras().getSerializable(TeeInfo.class.getSimpleName()));
				this.startActivityForResult(i, REQ_DESIGN_WORK);
				
				break;
			}
			case REQ_WORK_INFO : {
				// After the work detail screen, reload from the database and stay on the same
				// page, or on the last one when the list has shrunk.
				infos = (List<WorkInfo>) DataBaseHelper.getInstance().select("getWorkByType", "popular");
				
				adapter = new HomeAdapter(this, infos);
				
				int index = Math.min(showVp.getCurrentItem(), Math.max(infos.size() - 1, 0));
				showVp.setAdapter(adapter);
				showVp.setCurrentItem(index, false);
				
				adapter.notifyDataSetChanged();
				
				showAuthInfo(index);
				break;
			}
			}
		} else if(REQ_DESIGN_WORK == requestCode && LoginInfoUtil.REQ_USER_CENTER == resultCode) {
			// the design screen asks to open the user center
			startActivity(new Intent(HomeAct.this, UserCenterAct.class));
		}
	}

	@Override
	public void onEntrust(Object... objs) {
		// objs[1] must be the WorkInfo to show; its detail screen returns under REQ_WORK_INFO, so
		// the list is reloaded when it finishes with RESULT_OK.
		Intent i = new Intent(this, WorkInfoAct.class);
		i.putExtra(WorkInfo.class.getSimpleName(), (Serializable)objs[1]);
		startActivityForResult(i, REQ_WORK_INFO);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press shows a hint and records the time; a second within 1000 ms exits the
		// app, so presses at 0 and 600 ms exit, while presses at 0 and 1500 ms only hint again.
		// Other keys go to the superclass.
		boolean outter = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(System.currentTimeMillis() - lastTime > 1000) {
				showToast(R.string.exit_tips);
				lastTime = System.currentTimeMillis();
			} else {
				IntentUtil.getInstance().appExit();
			}
		} else {
			outter = super.onKeyDown(keyCode, event);
		}
		
		return outter;
	}
}
