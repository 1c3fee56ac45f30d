/*
 * Shows a user's accumulation records in a list whose first row is a summary header, and lets the
 * user ask for a cash payout. On a fresh start it reads the logged-in user and the cached records
 * from the local database, then asks the server for records newer than the last stored request
 * time. New server records replace the stored ones on a background thread, and the handler then
 * reloads the list on the main thread. After a restore, records and user come from the saved
 * bundle instead. The header's button reaches onEntrust, which checks the balance and a stored pay
 * account before sending a fixed cash request.
 */
package com.jalleza.tee.android.purchase;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.base.DictitemConstants;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.bean.AccRecord;
import com.jalleza.tee.android.bean.PayAccountBean;
import com.jalleza.tee.android.bean.UserInfo;
import com.jalleza.tee.android.net.req.AccumulationRecordListReq;
import com.jalleza.tee.android.net.req.CashRequestReq;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.util.android.date.DateUtil;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.widget.adapter.BaseAdapter;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.jalleza.util.android.widget.interfac.OnEntrustListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccListAct extends Activity implements OnEntrustListener{
	private BaseAdapter adapter;
	@AutoInject(R.id.show_lv)
    private ListView showLv;
	@AutoInject(R.id.top_btn)
	private Button topBtn;
	/**
	 * This is the same list object the adapter holds, so the handler clears and refills it in
	 * place instead of replacing it.
	 */
	private List<AccRecord> records;
	
	/**
	 * The two task ids let updateSuccess and updateError tell the record load from the cash
	 * request.
	 */
	private String loadTaskId;
	private String requestTaskId;
	
	private UserInfo user;
	private static final int SIGN_LOAD_FINISH = 1;
	
	/**
	 * Created while the activity is built on the main thread, so messages are handled there and
	 * the adapter is only touched on that thread.
	 */
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SIGN_LOAD_FINISH:
				records.clear();
				// Reloads the whole stored set instead of merging the server list, so rows appear
				// in the order the query returns them.
				records.addAll((List<AccRecord>) DataBaseHelper.getInstance().select("getAccRecordsByOwner", user.getUserId()));
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comm_list_view);
		initView();
		initListener();
		initShow(getIntent().getExtras());
	}
	
	private void initView(){
		// Gives a transparent 10-pixel gap between rows.
		showLv.setDivider(new ColorDrawable(0));
		showLv.setDividerHeight(10);
		showLv.setBackgroundResource(0);
		((ViewGroup)showLv.getParent()).setBackgroundColor(getResources().getColor(R.color.comm_window_background_color));
	}
	
	private void initListener(){
		showLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The top button appears only when the list is longer than the screen and the
				// first row has scrolled away. For example, 20 rows with 8 visible and row 3 at
				// the top shows it.
				if(visibleItemCount<totalItemCount&&firstVisibleItem!=0){
					topBtn.setVisibility(View.VISIBLE);
				}else{
					topBtn.setVisibility(View.GONE);
				}
			}
		});
		topBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				topBtn.setVisibility(View.GONE);
				showLv.setSelection(0);
			}
		});
	}
	
	private void initShow(Bundle extras){
		// Without a bundle and without login, records is an empty list and user stays null, so the
		// header row shows no values.
		if(extras==null){
			if (LoginInfoUtil.getLoginInfo()!=null) {
				user = (UserInfo) DataBaseHelper.getInstance().selectOne("getUserByIdInt", LoginInfoUtil.getLoginInfo().getUserId());
				records = (List<AccRecord>) DataBaseHelper.getInstance().select("getAccRecordsByOwner", user.getUserId());
				// The loading dialog appears only when nothing is cached, so refreshing over
				// existing records happens silently.
				getAccRecords(records.isEmpty());
			}else{
				records = new ArrayList<AccRecord>();
			}
		}else{
			records = (List<AccRecord>) extras.getSerializable(AccRecord.class.getSimpleName());
			user = (UserInfo) extras.getSerializable(UserInfo.class.getSimpleName());
		}
		// A new adapter is built on the first call and on every restore, because records and user
		// are new objects then. Otherwise the existing adapter is just refreshed.
		if(adapter==null||extras!=null){
			adapter = new AccRecordListAdapter(this, records, user);
			showLv.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void getAccRecords(boolean load){
		// When no request time is stored, an empty time string is sent.
		Date lastTime = (Date) DataBaseHelper.getInstance().selectOne("getLastRequestTime", user.getUserId());
		final AccumulationRecordListReq req = new AccumulationRecordListReq(user.getUserId(), lastTime==null?"":DateUtil.getDateTime(lastTime));
		loadTaskId = launchRequest(new RequestBean(new ParamsBean(req), AccRecord.class));
		if(load){
			showDialog(loadTaskId, false);
		}
	}

	@Override
	protected void updateSuccess(String taskid, ResponseBean out) {
		if(taskid.equals(loadTaskId)){
			// A null or empty body skips the database work and the reload.
			final List<AccRecord> tmpList = (List<AccRecord>) out.getBody();
			if(tmpList!=null&&!tmpList.isEmpty()){
				new Thread(){
					@Override
					public void run() {
						// Runs off the main thread. The same list is deleted before it is
						// inserted, so a record sent again replaces its stored copy, and the
						// reload message is sent only after both steps.
						DataBaseHelper.getInstance().delete("deleteAccRecordById", tmpList);
						DataBaseHelper.getInstance().insert("addAccRecord", tmpList);
						handler.sendEmptyMessage(SIGN_LOAD_FINISH);
					}
				}.start();
			}
		}else if (taskid.equals(requestTaskId)) {
			showToast(R.string.cash_request_allow_tips);
		}
		super.updateSuccess(taskid, out);
	}
	
	@Override
	protected void updateError(String taskid, ResponseBean httpOut) {
		// Two response codes of the cash request get their own messages after its dialog closes.
		// Any other code, and every error of the record load, goes to the base handling.
		if(taskid.equals(requestTaskId)){
			dismissDialog(requestTaskId);
			if(DictitemConstants.REQUEST_REPEAT== httpOut.getResponseHeader().getRspcode()){
				showToast(R.string.cash_request_not_deal_tips);
			}else if (DictitemConstants.ACCOUNT_ERROR== httpOut.getResponseHeader().getRspcode()) {
				showToast(R.string.pay_account_need_tips);
			}else{
				super.updateError(taskid, httpOut);
			}
		}else{
			super.updateError(taskid, httpOut);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (records!=null) {
			// Saved under the class simple names that initShow reads back.
			outState.putSerializable(AccRecord.class.getSimpleName(), (Serializable) records);
		}
		if(user!=null){
			outState.putSerializable(UserInfo.class.getSimpleName(), user);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Re-runs initShow with the saved bundle, which always builds a fresh adapter.
		initShow(savedInstanceState);
	}
	@Override
	public String getTitleStr() {
		return getString(R.string.acc_title_str);
	}

	@Override
	public IBinder getBinder() {
		return null;
	}

	@Override
	public void onEntrust(Object... objs) {
		if(LoginInfoUtil.loginJudge(this)){
			// The user is loaded here when the activity started without login, since initShow left
			// it null then.
			if (user==null) {
				user = (UserInfo) DataBaseHelper.getInstance().selectOne("getUserByIdInt", LoginInfoUtil.getLoginInfo().getUserId());
			}
			// A cash request needs an accumulation of at least 100 and always asks for exactly
			// 100. A balance of 99 shows the refusal toast; 250 sends a request for 100.
			if(user.getUserAccumulation()<100){
				showToast(R.string.not_allow_request_cash_tips);
			}else{
				final PayAccountBean bean = (PayAccountBean) DataBaseHelper.getInstance().selectOne("getUserPayAccountById", LoginInfoUtil.getLoginInfo().getUserId());
				// A missing bean, a null account list and an empty one all count as having no pay
				// account.
				if (bean==null||bean.getAccounts()==null||bean.getAccounts().isEmpty()) {
					showToast(R.string.pay_account_need_tips);
				}else{
					final CashRequestReq req = new CashRequestReq();
					req.setUserId(user.getUserId());
					req.setRequestAmount(100f);
					requestTaskId = launchRequest(new RequestBean(new ParamsBean(req), null));
					showDialog(requestTaskId, false);
				}
			}
		}
		
	}
}
