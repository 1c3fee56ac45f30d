/*
 * Shows the user's cart records in a swipe list inside a ScrollView, keeping the total count and
 * cost in sync after each change. Records come from the saved state or, when the user is logged
 * in, from a server request. Count buttons in the adapter change counts locally through onEntrust,
 * while delete sends a request and removes the row only on success. Submitting sends the cart ids
 * and counts to create a bill, caches it in the database and opens SettlementAct. The screen then
 * finishes with that screen's result code.
 */
package com.jalleza.tee.android.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.bean.BillInfo;
import com.jalleza.tee.android.bean.CartRecord;
import com.jalleza.tee.android.net.req.CartRecordListReq;
import com.jalleza.tee.android.net.req.CreateOrderReq;
import com.jalleza.tee.android.net.req.EditCartRecordReq;
import com.jalleza.tee.android.purchase.adapter.CartListAdapter;
import com.jalleza.tee.android.purchase.adapter.CartListAdapter.OPT;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.tee.android.widget.SwipeListView;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.system.SystemManager;
import com.jalleza.util.android.widget.adapter.BaseAdapter;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.jalleza.util.android.widget.interfac.OnEntrustListener;
import com.jalleza.util.android.widget.swipelistview.BaseSwipeListViewListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CartListAct extends Activity implements OnEntrustListener,
		OnClickListener {

	private static final int REQ_SETTLEMENT = 2;
	@AutoInject(R.id.root_scroll)
	private ScrollView rootScroll;
	@AutoInject(R.id.show_lv)
	private SwipeListView showLv;
	@AutoInject(R.id.tee_count_tv)
	private TextView teeCountTv;
	@AutoInject(R.id.tee_total_tv)
	private TextView totalTv;
	@AutoInject(R.id.submit_btn)
	private Button submitBtn;
	@SuppressWarnings("rawtypes")
	private BaseAdapter adapter;
	private List<CartRecord> records;
	private String loadTaskId, removeTaskId, createBillTaskId;
	/**
	 * Position from the latest onEntrust call; a delete reply removes the record at this position.
	 */
	private int tmpPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_cart_list);

		// Listeners and the swipe offset are set before initData, which may set an adapter and
		// refresh the totals.
		initListener();
		initShow();
		initData(savedInstanceState);
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		rootScroll.setOnTouchListener(new OnTouchListener() {

			private float lastX = 0F, lastY = 0F;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float curX = event.getX(), curY = event.getY();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_MOVE:
					// A move that is more vertical than horizontal by over 10 pixels closes open
					// swipe rows; for example, dy 30 with dx 15 closes them (30 > 25), but dy 20
					// with dx 15 does not.
					if (Math.abs(curY - lastY) > Math.abs(curX - lastX) + 10) {
						showLv.closeOpenedItems();
					}
					break;
				}
				// The last point is updated on every event, including down, so the first move
				// compares against the touch-down point.
				lastX = curX;
				lastY = curY;
				// Returning false leaves the event to the ScrollView, so it still scrolls.
				return false;
			}
		});

		submitBtn.setOnClickListener(this);
		// An empty subclass supplies the listener's default behaviour.
		showLv.setSwipeListViewListener(new BaseSwipeListViewListener() {
		});
	}

	/**
	 * 初始化显示
	 */
	private void initShow() {
		float width = getResources().getDimension(R.dimen.comm_swipe_width);
		// The offset is the first value of the screen size minus comm_swipe_width; for example,
		// 1080 and 240 give 840.
		showLv.setOffsetLeft(SystemManager.getScreenSize()[0] - width);
	}

	/**
	 * 初始化数据
	 */
	@SuppressWarnings("unchecked")
	private void initData(Bundle data) {
		// On recreation this runs twice, from onCreate and from onRestoreInstanceState, and each
		// run rebuilds the list from the same bundle.
		if (null != data) {
			records = (List<CartRecord>) data
					.getSerializable(CartRecord.class.getSimpleName());
		}
		if (null != records) {
			adapter = new CartListAdapter(this, records);
			showLv.setAdapter(adapter);
			refreshShow();
		} else {
			// If loginJudge returns false, records stays null and nothing is shown; submitting
			// then shows the empty-cart tip.
			if (LoginInfoUtil.loginJudge(this))
				getCartRecords();
		}
	}

	/**
	 * 获取购物车记录
	 */
	private void getCartRecords() {
		CartRecordListReq req = new CartRecordListReq();
		req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());

		loadTaskId = launchRequest(new RequestBean(new ParamsBean(req),
				CartRecord.class));
		showDialog(loadTaskId, false);
	}

	private void createBill() {
		// The empty check also guarantees both builders are non-empty before their trailing comma
		// is removed.
		if (null == records || records.isEmpty()) {
			showToast(R.string.empty_cart_list_tips);
		} else {
			CreateOrderReq req = new CreateOrderReq();
			req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
			StringBuilder cartids = new StringBuilder(), counts = new StringBuilder();
			for (CartRecord record : records) {
				// Ids and counts are written in the same order so they pair by index; for example,
				// carts 5 and 9 with counts 2 and 1 give "5,9" and "2,1".
				cartids.append(record.getCartId()).append(',');
				counts.append(record.getTeeCount()).append(',');
			}
			cartids.deleteCharAt(cartids.length() - 1);
			counts.deleteCharAt(counts.length() - 1);
			req.setCartIds(cartids.toString());
			req.setCounts(counts.toString());

			createBillTaskId = launchRequest(new RequestBean(new ParamsBean(req),
					BillInfo.class));
			showDialog(createBillTaskId, false);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void updateSuccess(String taskid, ResponseBean response) {
		// Unlike the bill list, the base class handles the reply before this screen does.
		super.updateSuccess(taskid, response);

		if (taskid.equals(loadTaskId)) {
			records = (List<CartRecord>) response.getBody();
			// A null body becomes an empty list, so refreshShow and later size checks never see
			// null.
			if (null == records) {
				records = new ArrayList<CartRecord>();
			}
			adapter = new CartListAdapter(this, records);
			showLv.setAdapter(adapter);
			refreshShow();
		} else if (taskid.equals(removeTaskId)) {
			// The bounds check skips the removal if the list was replaced or shrank while the
			// request ran.
			if (tmpPosition >= 0 && tmpPosition < records.size()) {
				records.remove(tmpPosition);
				adapter.notifyDataSetChanged();
				refreshShow();
			}
		} else if (taskid.equals(createBillTaskId)) {
			BillInfo info = (BillInfo) response.getBody();
			// The new bill and its detail rows are cached so the bill list can read them locally.
			DataBaseHelper.getInstance().insert("addBillInfo", info);
			DataBaseHelper.getInstance().insert("addBillDetail", info.getList());

			Intent i = new Intent(this, SettlementAct.class);
			i.putExtra(BillInfo.class.getSimpleName(), info);
			startActivityForResult(i, REQ_SETTLEMENT);
			// RESULT_OK tells the caller the cart changed; onActivityResult later replaces it with
			// the settlement's result code.
			setResult(RESULT_OK);
		}
	}

	/**
	 * 刷新显示
	 */
	private void refreshShow() {
		int count = 0;
		float cost = 0;
		for (CartRecord tmp : records) {
			count += tmp.getTeeCount();
			// Cost is a float sum of price times count; for example, 12.5 × 2 plus 8 × 1 gives
			// count 3 and cost 33.0, shown as "33.0".
			cost += tmp.getTeePrice() * tmp.getTeeCount();
		}
		teeCountTv.setText("" + count);
		totalTv.setText("" + cost);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEntrust(Object... params) {
		// params come from the adapter as (operation, position, record), and open swipe rows are
		// closed before any operation.
		OPT opt = (OPT) params[0];
		tmpPosition = (Integer) params[1];
		CartRecord record = (CartRecord) params[2];

		showLv.closeOpenedItems();

		// Count changes are made on the record in place and sent to no server; they reach the
		// server only through createBill's counts.
		if (OPT.ADD_COUNT == opt) {
			record.setTeeCount(record.getTeeCount() + 1);
			adapter.notifyDataSetChanged();
			refreshShow();
		} else if (OPT.SUB_COUNT == opt) {
			int tmp = record.getTeeCount();
			// The count never drops below 1 here; removing an item goes through DELETE instead.
			if (tmp > 1) {
				record.setTeeCount(tmp - 1);
				adapter.notifyDataSetChanged();
				refreshShow();
			}
		} else if (OPT.DELETE == opt) {
			// The row stays in the list until the delete reply arrives.
			adapter.notifyDataSetChanged();

			EditCartRecordReq req = new EditCartRecordReq();
			req.setEditType("delete");
			req.setCartId(record.getCartId());
			req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
			removeTaskId = launchRequest(new RequestBean(new ParamsBean(req),
					null));
			showDialog(removeTaskId, false);
		}
	}

	@Override
	public IBinder getBinder() {
		return null;
	}

	@Override
	public String getTitleStr() {
		return getString(R.string.cart_list_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			createBill();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQ_SETTLEMENT:
			// The settlement's result code is passed on, and this screen finishes whatever that
			// code is.
			setResult(resultCode);
			finish();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onSaveInstanceState(Bundle saved) {
		super.onSaveInstanceState(saved);
		if (null != records)
			saved.putSerializable(CartRecord.class.getSimpleName(),
					(Serializable) records);
		// The pending position is saved as an Integer alongside the records.
		saved.putSerializable("position", tmpPosition);
	}

	@Override
	protected void onRestoreInstanceState(Bundle saved) {
		super.onRestoreInstanceState(saved);
		initData(saved);
	}

}
