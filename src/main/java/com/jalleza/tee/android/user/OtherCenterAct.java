/*
 * Shows another user's profile: name, level, gender icon, avatar, follower and following counts, a
 * follow/unfollow button, and two pageable collections of that user's own works and liked works.
 * Data comes first from the Intent extras or saved state, then from the local database, and is
 * then refreshed by requests started through launchRequest. Each returned task id is kept in a
 * field so that updateSuccess and updateError can tell which response has arrived. Successful
 * responses update info or the work lists, write them to the database (some in background threads)
 * and redraw through showUserInfo(false) or showWorksSet(false).
 */
package com.jalleza.tee.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.base.DictitemConstants;
import com.jalleza.tee.android.base.RuleUtil;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.bean.RelationInfo;
import com.jalleza.tee.android.bean.UserInfo;
import com.jalleza.tee.android.bean.WorkInfo;
import com.jalleza.tee.android.design.WorkInfoAct;
import com.jalleza.tee.android.net.UrlResolver;
import com.jalleza.tee.android.net.req.EditFocusInfoReq;
import com.jalleza.tee.android.net.req.UserInfoReq;
import com.jalleza.tee.android.net.req.WorkListReq;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.tee.android.utils.InfoUtil;
import com.jalleza.tee.android.widget.UnderlinePageIndicator;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.jalleza.util.android.widget.interfac.OnEntrustListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class OtherCenterAct extends Activity implements View.OnClickListener,OnEntrustListener {

	@AutoInject(R.id.fans_count_tx)
	private TextView fansCountTv;
	
	@AutoInject(R.id.focus_count_tx)
	private TextView focusCountTv;
	
	@AutoInject(R.id.works_tv)
	private TextView workCollectionTv;
	
	@AutoInject(R.id.likes_tv)
	private TextView likeCollectionTv;
	
	@AutoInject(R.id.user_header_img)
	private ImageView headImg;
	
	@AutoInject(R.id.user_name_tv)
	private TextView nameTv;
	
	@AutoInject(R.id.user_level_tv)
	private TextView levelTv;
	
	@AutoInject(R.id.indicator)
	private UnderlinePageIndicator indicator;
	
	@AutoInject(R.id.show_vp)
	private ViewPager showVp;
	
	@AutoInject(R.id.next_img)
    private View nextImg;
    
    @AutoInject(R.id.preview_img)
    private View previousImg;
    
    @AutoInject(R.id.focus_btn)
    private Button relationBtn;
	
	/**
	 * Request codes for activities started from this screen; onActivityResult acts only on the two
	 * list codes and on LoginInfoUtil.REQ_LOGIN, so a result for REQ_DETAIL causes no refresh.
	 */
	private static final int REQ_DETAIL=2;
	private static final int REQ_FOCUS_LIST=3;
	private static final int REQ_FANS_LIST=4;
	
	/**
	 * Created lazily in showWorksSet and replaced whenever a fresh work list arrives; the pager
	 * shows whichever adapter matches the selected tab.
	 */
	private UserCenterAdapter hisWorkAdapter; 
	private UserCenterAdapter likeWorkAdapter;
	private UserInfo info;
	private List<WorkInfo> workList;
	private List<WorkInfo> likeList;
	/**
	 * Task ids returned by launchRequest, one per request kind; updateSuccess compares each
	 * incoming id against them, and a field stays null until its request is launched, so it never
	 * matches.
	 */
	private String fansTaskId;
	private String focusTaskId;
	private String workTaskId;
	private String likeTaskId;
	private String relationTaskId;
	private String userInfoTaskId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_other_center);
		initListener();
		initData(getIntent().getExtras());
	}
	
	private void initListener(){
		focusCountTv.setOnClickListener(this);
		findViewById(R.id.focus_count_tips_tx).setOnClickListener(this);
		fansCountTv.setOnClickListener(this);
		findViewById(R.id.fans_count_tips_tx).setOnClickListener(this);
		relationBtn.setOnClickListener(this);
		this.previousImg.setOnClickListener(this);
		this.nextImg.setOnClickListener(this);
		workCollectionTv.setOnClickListener(this);
		likeCollectionTv.setOnClickListener(this);
		// Page changes reported through the indicator keep the enabled state of the previous/next
		// arrows in step with the page shown.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				refreshPreAndNextBtn(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
	
	/**
	 * Called from onCreate with the Intent extras and again from onRestoreInstanceState with the
	 * saved state, using the same keys onSaveInstanceState writes. A list missing from the bundle
	 * is loaded from the local database before the adapters are built, and showWorksSet(true) then
	 * requests fresh lists from the server.
	 */
	private void initData(Bundle bundle){
		if(null != bundle){
			info=(UserInfo) bundle.getSerializable(UserInfo.class.getSimpleName());
			workList=(List<WorkInfo>) bundle.getSerializable("Works");
			likeList=(List<WorkInfo>) bundle.getSerializable("Likes");
		}
		showUserInfo(true);
		// Selects the works tab only when neither tab is selected yet, so a second run of initData
		// keeps the tab already chosen.
		if(!workCollectionTv.isSelected()&&!likeCollectionTv.isSelected()){
			workCollectionTv.setSelected(true);
		}
		if(null==workList){
			workList=(List<WorkInfo>) DataBaseHelper.getInstance().select("getWorkById", info.getUserId());
		}
		if(null==likeList){
			likeList=(List<WorkInfo>) DataBaseHelper.getInstance().select("getWorkByRelation", new RelationInfo(info.getUserId(), 0,"like",null));
		}
		showWorksSet(true);
	}
	
	/**
	 * With init set it also launches network refreshes; responses call it with false so that
	 * redrawing never starts another request.
	 */
	private void showUserInfo(boolean init){
		if(null!=info){
			nameTv.setText(null!=info.getUserName()?info.getUserName():getString(R.string.no_set_tips));
			RuleUtil.setLevel(levelTv,info.getUserScore());
			Integer count=0;
			// Inside this branch the held count is 0, so with init set the condition is true for
			// any database result (null, nonzero or zero), and the fans list is always requested;
			// the database count is not otherwise used.
			if(0==info.getFansCount()){
				count=(Integer) DataBaseHelper.getInstance().selectOne("getFansCount",info.getUserId());
				if(init&&(null==count||count!=info.getFansCount()||0==count)){getUsersFans();}
			}
			if(0==info.getFollowCount()){
				count=(Integer) DataBaseHelper.getInstance().selectOne("getFocusCount",info.getUserId());
				if(init&&(null==count||count!=info.getFollowCount()||0==count)){getUsersFocus();}
			}
			if(init){getUserInfo();}
			String tmpStr;
			// A female value picks her_tips and the female icon, male picks his_tips and the male
			// icon, and any other value uses his_tips with no icon; the tips prefix the two
			// collection tab labels.
			if(DictitemConstants.Gender.FEMALE==info.getUserGender()){
				tmpStr=getString(R.string.her_tips);
				nameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_female, 0);
				nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_female, 0);
			}else if(DictitemConstants.Gender.MALE==info.getUserGender()){
				tmpStr=getString(R.string.his_tips);
				nameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
				nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
			}else{
				tmpStr=getString(R.string.his_tips);
				nameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
				nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			likeCollectionTv.setText(tmpStr+getString(R.string.like_clllotions_tips));
			workCollectionTv.setText(tmpStr+getString(R.string.work_collotions_tips));
			focusCountTv.setText(""+info.getFollowCount());
			fansCountTv.setText(""+info.getFansCount());
			ImageLoader.getInstance().displayImage(UrlResolver.resolveImage(info.getUserPic()), headImg);
			// The button's tag must always hold a Boolean, because focusOrCancel and the response
			// handlers unbox it. It is true only when the local database holds a relation row from
			// the logged-in user to this user. With nobody logged in it shows focus_tips and
			// false.
			if(null!=LoginInfoUtil.getLoginInfo()){
				RelationInfo tmp=new RelationInfo(LoginInfoUtil.getLoginInfo().getUserId(), info.getUserId(), null);
				Integer relationCount=(Integer) DataBaseHelper.getInstance().selectOne("judgeRelationOfTwo", tmp);
				if(null!=relationCount&&0<relationCount){
					relationBtn.setText(R.string.focused_state);
					relationBtn.setTag(true);
				}else{
					relationBtn.setText(R.string.focus_state);
					relationBtn.setTag(false);
				}
			}else{
				relationBtn.setText(R.string.focus_tips);
				relationBtn.setTag(false);
			}
		}
	}
	
	/**
	 * The userType value selects the request: "define" fetches this user's own record, while
	 * "follow" and "fans" below fetch lists whose sizes become the counts.
	 */
	private void getUserInfo(){
		UserInfoReq req=new UserInfoReq();
		req.setUserType("define");
		req.setUserIds(""+info.getUserId());
		userInfoTaskId=this.launchRequest(new RequestBean(new ParamsBean(req), UserInfo.class));
	}
	
	private void getUsersFocus(){
		UserInfoReq req=new UserInfoReq();
		req.setUserType("follow");
		req.setUserIds(""+info.getUserId());
		focusTaskId=this.launchRequest(new RequestBean(new ParamsBean(req), UserInfo.class));
	}
	
	private void getUsersFans(){
		UserInfoReq req=new UserInfoReq();
		req.setUserType("fans");
		req.setUserIds(""+info.getUserId());
		fansTaskId=this.launchRequest(new RequestBean(new ParamsBean(req), UserInfo.class));
	}
	
	/**
	 * Keeps the current page index across an adapter swap and reapplies it without animation. With
	 * init set, both lists are requested, and a blocking dialog appears only for a list whose
	 * cached copy is empty, so cached works stay in view while they refresh.
	 */
	private void showWorksSet(boolean init){
		if(null==hisWorkAdapter){hisWorkAdapter = new UserCenterAdapter(this,workList,false);}
		if(null==likeWorkAdapter){likeWorkAdapter = new UserCenterAdapter(this,likeList,false);}
		int current=showVp.getCurrentItem();
		if(workCollectionTv.isSelected()){
			showVp.setAdapter(hisWorkAdapter);
		}else{
			showVp.setAdapter(likeWorkAdapter);
		}
		showVp.setCurrentItem(current,false);
		refreshPreAndNextBtn(showVp.getCurrentItem());
		indicator.setViewPager(showVp);
		indicator.setFades(false);
		if(init){
			WorkListReq req = new WorkListReq();
			req.setTeeType("userTeeList");
			req.setUserId(info.getUserId());
			workTaskId = this.launchRequest(new RequestBean(new ParamsBean(req), WorkInfo.class));
			if(workList.isEmpty()){this.showDialog(workTaskId,false);}
			
			WorkListReq req1 = new WorkListReq();
			req1.setTeeType("likeTeeList");
			req1.setUserId(info.getUserId());
			likeTaskId = this.launchRequest(new RequestBean(new ParamsBean(req1), WorkInfo.class));
			if(likeList.isEmpty()){this.showDialog(likeTaskId,false);}
		}
	}
	
	/**
	 * The base updateSuccess runs after every branch, whatever the task.
	 */
	@Override
	protected void updateSuccess(String taskId,ResponseBean resp) {
		if(taskId.equals(fansTaskId)){
			final List<UserInfo> tmpList=(List<UserInfo>) resp.getBody();
			if(null!=tmpList){
				// The count is the size of the returned list. The relation rows are written on a
				// background thread. The user id goes in the second slot for fans and in the first
				// for follows, the same from/to order RelationInfo uses for the follow button.
				info.setFansCount(tmpList.size());
				DataBaseHelper.getInstance().update("updateUserRelationCount", info);
				new Thread(){
					public void run() {
						InfoUtil.updateUserRelation(0, info.getUserId(), tmpList);
					};
				}.start();
				showUserInfo(false);
			}
		}else if(taskId.equals(focusTaskId)){
			final List<UserInfo> tmpList=(List<UserInfo>) resp.getBody();
			if(null!=tmpList){
				info.setFollowCount(tmpList.size());
				DataBaseHelper.getInstance().update("updateUserRelationCount", info);
				new Thread(){
					public void run() {
						InfoUtil.updateUserRelation(info.getUserId(), 0, tmpList);
					};
				}.start();
				showUserInfo(false);
			}
		}else if(taskId.equals(relationTaskId)){
			// The tag still holds the state from before the request, so it is flipped to the new
			// state. A follow adds a local relation row and raises this user's fan count by one (5
			// becomes 6), and an unfollow does the reverse. The tag is not set here;
			// showUserInfo(false) recomputes the text and tag from the row just written.
			boolean focused=(Boolean) relationBtn.getTag();
			if(!focused){focused=true;}else{focused=false;}
			RelationInfo tmp=new RelationInfo(LoginInfoUtil.getLoginInfo().getUserId(), info.getUserId(),new Date());
			if(focused){
				DataBaseHelper.getInstance().insert("addRelation", tmp);
				info.setFansCount(info.getFansCount()+1);
			}else{
				DataBaseHelper.getInstance().delete("cancelFocus",tmp);
				info.setFansCount(info.getFansCount()-1);
			}
			DataBaseHelper.getInstance().update("updateUserRelationCount", info);
			showUserInfo(false);
		}else if(taskId.equals(workTaskId)){
			// The response replaces both list and adapter, and showWorksSet(false) reattaches the
			// pager without requesting again; the list is stored under "own" on a background
			// thread.
			workList = (List<WorkInfo>) resp.getBody();
			hisWorkAdapter = new UserCenterAdapter(this,workList,false);
			showWorksSet(false);
			new Thread(){
				public void run() {
					InfoUtil.updateUserWork(info.getUserId(), "own", workList);
				};
			}.start();
		}else if(taskId.equals(likeTaskId)){
			likeList = (List<WorkInfo>) resp.getBody();
			likeWorkAdapter = new UserCenterAdapter(this,likeList,false);
			showWorksSet(false);
			new Thread(){
				public void run() {
					InfoUtil.updateUserWork(info.getUserId(), "like", likeList);
				};
			}.start();
		}else if(taskId.equals(userInfoTaskId)){
			// The first returned record replaces info and is updated or inserted depending on
			// whether getUserByIdInt finds an existing row.
			List<UserInfo> tmpList=(List<UserInfo>) resp.getBody();
			if(null!=tmpList&&!tmpList.isEmpty()){
				info=tmpList.get(0);
				Object o=DataBaseHelper.getInstance().select("getUserByIdInt", info.getUserId());
				if(null!=o){
					DataBaseHelper.getInstance().update("updateUserInfo", info);
				}else{
					DataBaseHelper.getInstance().insert("addUserInfo", info);
				}
				showUserInfo(false);
			}
		}
		super.updateSuccess(taskId, resp);
	}
	
	@Override
	protected void updateError(String taskid,ResponseBean resp) {
		// When the relation request fails with DictitemConstants.OPERATION_REPEAT, the button is
		// flipped as though it had succeeded, but the database and counts are left unchanged. The
		// dialog is dismissed here because the base updateError is skipped in this case.
		if(taskid.equals(relationTaskId)&&DictitemConstants.OPERATION_REPEAT==resp.getResponseHeader().getRspcode()){
			boolean focused=(Boolean) relationBtn.getTag();
			if(!focused){focused=true;}else{focused=false;}
			relationBtn.setTag(focused);
			relationBtn.setText(focused?R.string.focused_state:R.string.focus_state);
			this.dismissDialog(taskid);
		}else{
			super.updateError(taskid, resp);
		}
	}
	
	/**
	 * Setting a new adapter returns the ViewPager to its first page, so the arrows are refreshed
	 * for index 0.
	 */
	private void switchWorkInfos(){
		if(workCollectionTv.isSelected()){
			workCollectionTv.setSelected(false);
			likeCollectionTv.setSelected(true);
			showVp.setAdapter(likeWorkAdapter);
		}else{
			workCollectionTv.setSelected(true);
			likeCollectionTv.setSelected(false);
			showVp.setAdapter(hisWorkAdapter);
		}
		indicator.setViewPager(showVp);
		indicator.setFades(false);
		refreshPreAndNextBtn(0);
	}
	
	/**
	 * Example: with 3 pages, index 0 disables previous, index 1 enables both, index 2 disables
	 * next. With an empty adapter, index 0 disables both, since 0 >= -1.
	 */
	private void refreshPreAndNextBtn(int current){
		int count=showVp.getAdapter().getCount();
		if(0==current){
			this.previousImg.setEnabled(false);
		}else{
			this.previousImg.setEnabled(true);
		}
		if(current>=count-1){
			this.nextImg.setEnabled(false);
		}else{
			this.nextImg.setEnabled(true);
		}
	}
	
	@Override
	public void onClick(View view) {
		Intent i=null;
		switch(view.getId()){
		case R.id.focus_count_tips_tx:
		case R.id.focus_count_tx:
			i = new Intent(this, UserListAct.class);
			i.putExtra(UserInfo.class.getSimpleName(), info);
			i.putExtra(UserListAct.ShowType.class.getSimpleName(),UserListAct.ShowType.FOCUS.name());
			startActivityForResult(i,REQ_FOCUS_LIST);
			break;
		case R.id.fans_count_tips_tx:
		case R.id.fans_count_tx:
			i = new Intent(this, UserListAct.class);
			i.putExtra(UserInfo.class.getSimpleName(), info);
			i.putExtra(UserListAct.ShowType.class.getSimpleName(),UserListAct.ShowType.FANS.name());
			startActivityForResult(i,REQ_FANS_LIST);
			break;
		case R.id.focus_btn:
			focusOrCancel();
			break;
		case R.id.works_tv:
			if(!workCollectionTv.isSelected()){
				switchWorkInfos();
			}
			break;
		case R.id.likes_tv:
			if(workCollectionTv.isSelected()){
				switchWorkInfos();
			}
			break;
		// The arrows are disabled at the ends, so the index stepped to here stays within the
		// adapter's range.
		case R.id.preview_img:
			showVp.getAdapter().notifyDataSetChanged();
			int tmp=showVp.getCurrentItem()-1;
			showVp.setCurrentItem(tmp);
			refreshPreAndNextBtn(tmp);
			break;
		case R.id.next_img:
			showVp.getAdapter().notifyDataSetChanged();
			tmp=showVp.getCurrentItem()+1;
			showVp.setCurrentItem(tmp);	
			refreshPreAndNextBtn(tmp);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Does nothing unless LoginInfoUtil.loginJudge passes. The tag picks "remove" or "add", and
	 * the request carries no response type because updateSuccess reads nothing from the body for
	 * this task.
	 */
	private void focusOrCancel(){
		if(LoginInfoUtil.loginJudge(this)){
			boolean focused=(Boolean) relationBtn.getTag();
			EditFocusInfoReq req=new EditFocusInfoReq();
			req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
			req.setTargetUserId(info.getUserId());
			if(focused){
				req.setEditType("remove");
			}else{
				req.setEditType("add");
			}
			relationTaskId = this.launchRequest(new RequestBean(new ParamsBean(req), null));
			this.showDialog(relationTaskId, false);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results count only with RESULT_OK, which is passed on to this screen's caller. If the
		// viewed user turns out to be the logged-in user (for example after logging in from here),
		// the screen is replaced by UserCenterAct; otherwise it redraws from the database.
		if(RESULT_OK==resultCode){
			switch(requestCode){
			case REQ_FOCUS_LIST:case REQ_FANS_LIST:case LoginInfoUtil.REQ_LOGIN:
				this.setResult(RESULT_OK);
				if(info.getUserId()==LoginInfoUtil.getLoginInfo().getUserId()){
					startActivity(new Intent(this,UserCenterAct.class));
					this.finish();
				}else{
					showUserInfo(false);
				}
				break;
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only when info is set; the lists are cast to Serializable, so the list objects
		// held must be serializable at run time.
		if(null!=info){
			outState.putSerializable(UserInfo.class.getSimpleName(), info);
			outState.putSerializable("Works", (Serializable)workList);
			outState.putSerializable("Likes", (Serializable)likeList);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs initData again, which also launches the user and work requests again.
		initData(savedInstanceState);
	}
	
	@Override
	public String getTitleStr() {
		return getResources().getString(R.string.user_center_title);
	}

	@Override
	public IBinder getBinder() {
		return null;
	}

	@Override
	public void onEntrust(Object... params) {
		UserCenterAct.Events ev=(UserCenterAct.Events) params[0];
		int position=(Integer) params[1];
		WorkInfo workInfo=(WorkInfo) params[2];
		Intent i = null;
		if(UserCenterAct.Events.DETAIL == ev)
		{
			i = new Intent(this, WorkInfoAct.class);
			i.putExtra(WorkInfo.class.getSimpleName(), workInfo);
			startActivityForResult(i,REQ_DETAIL);
		}
	}

}
