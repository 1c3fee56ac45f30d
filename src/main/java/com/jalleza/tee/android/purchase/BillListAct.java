/*
 * Shows the logged-in user's bills in a ListView built in code. The list comes first from the
 * local database cache, then from a server request whose reply replaces both the list and the
 * cache. Tapping a bill opens SettlementAct, and a RESULT_OK return reloads the list from the
 * cache. The adapter's delete button calls onEntrust, which sends a delete request. On success the
 * bill is removed from the list and the database, and RESULT_OK is set for the caller.
 */
package com.jalleza.tee.android.purchase;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.bean.BillInfo;
import com.jalleza.tee.android.net.req.BillListReq;
import com.jalleza.tee.android.net.req.EditBillReq;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.widget.adapter.BaseAdapter;
import com.jalleza.util.android.widget.interfac.OnEntrustListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BillListAct extends Activity implements OnItemClickListener,
		OnEntrustListener {

	private static final int REQ_BILL_DETAIL = 2;
	private ListView showLv;
	private List<BillInfo> bills;
	private BaseAdapter adapter;
	private String billTaskId, deleteTaskId;
	/**
	 * Row of the delete request in flight; -1 means none, and it is reset to -1 after a successful
	 * delete.
	 */
	private int lastOptPos = -1;

	@Override
	protected void onCreate(Bundle save) {
		super.onCreate(save);

		showLv = new ListView(this, null, R.style.AppTheme);
		showLv.setCacheColorHint(0x000000);
		showLv.setScrollBarSize(0);
		// Divider height and padding are in pixels; the transparent divider leaves a 20-pixel gap
		// between bills.
		showLv.setDivider(new ColorDrawable(Color.TRANSPARENT));
		showLv.setDividerHeight(20);
		showLv.setBackgroundColor(getResources().getColor(
				R.color.comm_window_background_color));
		showLv.setPadding(0, 20, 0, 20);
		setContentView(showLv);

		showLv.setOnItemClickListener(this);

		// Passing null loads from the cache and starts a server refresh. On recreation
		// onRestoreInstanceState later calls initData again with the saved list, which replaces
		// the displayed one without a second request.
		initData(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent i = new Intent(this, SettlementAct.class);
		// The bill travels as a Serializable extra keyed by the simple class name, the same key
		// used for the saved list.
		i.putExtra(BillInfo.class.getSimpleName(),
				(Serializable) adapter.getItem(position));
		startActivityForResult(i, REQ_BILL_DETAIL);
	}

	@SuppressWarnings("unchecked")
	private void initData(Bundle data) {

		// A saved list is reused as it is; otherwise the getBillInfo query returns the cached
		// bills for the current user id.
		if (null != data)
			bills = (List<BillInfo>) data
					.getSerializable(BillInfo.class.getSimpleName());
		else
			bills = (List<BillInfo>) DataBaseHelper
					.getInstance()
					.select("getBillInfo",
							LoginInfoUtil.getLoginInfo().getUserId());

		adapter = new BillListAdapter(this, bills);
		showLv.setAdapter(adapter);

		if (null == data) {
			BillListReq req = new BillListReq();
			req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
			billTaskId = launchRequest(new RequestBean(new ParamsBean(req),
					BillInfo.class));
			showDialog(billTaskId);
		}
	}

	@Override
	protected void updateSuccess(String taskid, ResponseBean response) {

		if (taskid.equals(billTaskId)) {
			bills = (List<BillInfo>) response.getBody();
			// A null body becomes an empty list, so the adapter, the bounds check on delete and
			// the cache copy never see null.
			if (null == bills) {
				bills = new ArrayList<BillInfo>();
			}

			// A new adapter is built because bills now points to a different list object than the
			// old adapter holds.
			adapter = new BillListAdapter(this, bills);
			showLv.setAdapter(adapter);

			// The cache is replaced off the UI thread. All of the owner's rows are deleted before
			// the new ones go in, so bills removed on the server do not stay cached. The thread
			// writes a copy, so a delete on the list meanwhile does not disturb it.
			final List<BillInfo> cached = new ArrayList<BillInfo>(bills);
			new Thread() {
				@Override
				public void run() {
					DataBaseHelper.getInstance().delete(
							"deleteBillByOwner",
							LoginInfoUtil.getLoginInfo().getUserId());
					DataBaseHelper.getInstance().insert("addBillInfo", cached);
				}
			}.start();
		} else if (taskid.equals(deleteTaskId)) {

			// The bounds check skips the removal if the list shrank or was replaced while the
			// request ran; for example, lastOptPos 3 with two bills removes nothing.
			if (lastOptPos >= 0 && lastOptPos < bills.size()) {
				BillInfo tmp = bills.remove(lastOptPos);
				// Both the bill row and its detail rows are dropped from the cache, so a later
				// getBillInfo reload does not bring the bill back.
				DataBaseHelper.getInstance().delete("deleteBillById",
						tmp.getBillId());
				DataBaseHelper.getInstance().delete("deleteDetailByBill", tmp);

				adapter.notifyDataSetChanged();
				lastOptPos = -1;
				// RESULT_OK tells the launching screen that the bill list changed.
				setResult(RESULT_OK);
			}
		}

		// The base class gets the reply only after this screen has updated its list.
		super.updateSuccess(taskid, response);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQ_BILL_DETAIL:
				// The settlement screen may have changed the cache, so the list is reloaded from
				// it. Clear and addAll keep the same list object the adapter holds, so
				// notifyDataSetChanged is enough, and a null result keeps the current list.
				List<BillInfo> tmpList = (List<BillInfo>) DataBaseHelper
						.getInstance()
						.select("getBillInfo",
								LoginInfoUtil.getLoginInfo().getUserId());
				if (null != tmpList) {
					bills.clear();
					bills.addAll(tmpList);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	@Override
	public void onEntrust(Object... params) {
		// params come from the adapter's delete button as (position, bill); the position is kept
		// until the reply arrives.
		lastOptPos = (Integer) params[0];
		BillInfo info = (BillInfo) params[1];
		EditBillReq req = new EditBillReq();
		req.setEditType("delete");
		req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
		req.setBillId(info.getBillId());
		deleteTaskId = launchRequest(new RequestBean(new ParamsBean(req), null));
		showDialog(deleteTaskId, false);
	}

	@Override
	protected void onSaveInstanceState(Bundle data) {
		super.onSaveInstanceState(data);

		// The cast throws ClassCastException if the list's class is not Serializable.
		if (null != bills)
			data.putSerializable(BillInfo.class.getSimpleName(),
					(Serializable) bills);
	}

	@Override
	protected void onRestoreInstanceState(Bundle data) {
		super.onRestoreInstanceState(data);
		initData(data);
	}

	@Override
	public String getTitleStr() {
		return getString(R.string.bill_list_title);
	}

	@Override
	public IBinder getBinder() {
		return null;
	}

}
