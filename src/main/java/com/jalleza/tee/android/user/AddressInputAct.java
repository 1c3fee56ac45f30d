/*
 * Edits the delivery address of a bill. The text fields start from the BillInfo extra. A list of
 * recent addresses fills the fields when an item is tapped, and confirm validates the fields and
 * sends an EditBillReq. On success the activity returns the address to its caller. The recent list
 * comes from the local database or from the saved state. The server is asked only when the
 * logged-in user differs from the static userId, and its answer replaces the stored rows for that
 * owner.
 */
package com.jalleza.tee.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.bean.AddressInfo;
import com.jalleza.tee.android.bean.BillInfo;
import com.jalleza.tee.android.net.req.EditBillReq;
import com.jalleza.tee.android.net.req.GetRecentAddrReq;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.string.StringUtil;
import com.jalleza.util.android.widget.adapter.BaseAdapter;
import com.jalleza.util.android.widget.annotation.AutoInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddressInputAct extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Static, so it is shared by every instance in the process. The server fetch happens once per
	 * user switch; a later open by the same user relies on the database.
	 */
	private static int userId = 0;

	// Saved-state key for the recent address list, kept apart from the selected address
	private static final String ADDR_LIST_KEY = "addrList";

	@AutoInject(R.id.receiver_name_tv)
	private TextView receiverNameTv;

	@AutoInject(R.id.email_tv)
	private TextView emailTv;

	@AutoInject(R.id.telephone_tv)
	private TextView telephoneTv;

	@AutoInject(R.id.address_tv)
	private TextView addressTv;

	@AutoInject(R.id.post_zip_tv)
	private TextView postZipTv;

	@AutoInject(R.id.confirm_btn)
	private Button confirmBtn;

	@AutoInject(R.id.show_lv)
	private ListView showLv;

	private BaseAdapter adapter;

	private BillInfo info;

	private List<AddressInfo> addrList;

	private AddressInfo chosenAddr = null;

	private String updateTaskId, recentTaskId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_address_input_info);
		initListener();
		initData(getIntent().getExtras());
		// initData has already run, so the list may be showing database rows; the server answer
		// replaces them in updateSuccess.
		if (userId != LoginInfoUtil.getLoginInfo().getUserId()) {
			userId = LoginInfoUtil.getLoginInfo().getUserId();
			getRecentAddress();
		}

	}

	private void initListener() {
		confirmBtn.setOnClickListener(this);
		showLv.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			updateAddress();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Kept, so that checkParams can reuse this address and its addrId while the fields stay
		// unchanged.
		chosenAddr = (AddressInfo) adapter.getItem(position);
		receiverNameTv.setText(chosenAddr.getReceiverName());
		emailTv.setText(chosenAddr.getReceiverEmail());
		telephoneTv.setText(chosenAddr.getReceiverPhone());
		postZipTv.setText(chosenAddr.getAddrZip());
		addressTv.setText(chosenAddr.getReceiverAddr());
	}

	@SuppressWarnings("unchecked")
	private void initData(Bundle extras) {
		// The bundle is either the intent extras or the saved state passed in from
		// onRestoreInstanceState. Both use the same keys.
		if (extras != null) {
			info = (BillInfo) extras.getSerializable(BillInfo.class.getSimpleName());
			chosenAddr = (AddressInfo) extras.getSerializable(AddressInfo.class.getSimpleName());
			if (null != extras.getSerializable(ADDR_LIST_KEY)) {
				addrList = (List<AddressInfo>) extras.getSerializable(ADDR_LIST_KEY);
			}
		}
		// Without a bill nothing is filled in, and no adapter is created here.
		if (null != info) {
			initShow();
		}

	}

	@SuppressWarnings("unchecked")
	private void initShow() {
		receiverNameTv.setText(info.getReceiverName());
		emailTv.setText(info.getReceiverEmail());
		telephoneTv.setText(info.getReceiverPhone());
		postZipTv.setText(info.getAddrZip());
		addressTv.setText(info.getReceiverAddr());
		// An addressId below 1 (for example 0) means the bill has no stored address, so the e-mail
		// defaults to the logged-in user's e-mail.
		if (1 > info.getAddressId()) {
			emailTv.setText(LoginInfoUtil.getLoginInfo().getUserEmail());
		}
		// A list restored from the bundle is used as is; otherwise the rows stored for this owner
		// are loaded.
		if (null == addrList) {
			addrList = (List<AddressInfo>) DataBaseHelper.getInstance().select(
					"getAddressByOwner", LoginInfoUtil.getLoginInfo().getUserId());
		}
		adapter = new RecentAddrAdapter(this, addrList);
		showLv.setAdapter(adapter);
	}

	private void getRecentAddress() {
		GetRecentAddrReq req = new GetRecentAddrReq();
		req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
		recentTaskId = launchRequest(new RequestBean(new ParamsBean(req), AddressInfo.class));
		showDialog(recentTaskId, false);
	}

	/**
	 * Checks run in order: name, phone and address must be non-blank after trimming, and the
	 * e-mail may be blank but must be valid if given. The first failure shows its toast and
	 * returns false. When true, chosenAddr is always non-null.
	 */
	private boolean checkParams() {
		boolean result = false;
		if (StringUtil.isEmpty(receiverNameTv.getText().toString().trim())) {
			// 请先填写收货人姓名
			showToast(R.string.name_needs_tips);
		} else if (StringUtil.isEmpty(telephoneTv.getText().toString().trim())) {
			// 请先填写收货人联系电话
			showToast(R.string.phone_needs_tips);
		} else if (StringUtil.isEmpty(addressTv.getText().toString().trim())) {
			// 请先填写收货人地址
			showToast(R.string.address_needs_tips);
		} else if (StringUtil.isNotEmpty(emailTv.getText().toString().trim())
				&& !StringUtil.isEmailAddress(emailTv.getText().toString().trim())) {
			// 邮箱格式错误
			showToast(R.string.error_email_address);
		} else if (null != chosenAddr
				&& receiverNameTv.getText().toString().equals(chosenAddr.getReceiverName())
				&& telephoneTv.getText().toString().equals(chosenAddr.getReceiverPhone())
				&& addressTv.getText().toString().equals(chosenAddr.getReceiverAddr())
				&& emailTv
						.getText()
						.toString()
						.equals(null == chosenAddr.getReceiverEmail() ? "" : chosenAddr.getReceiverEmail())
				&& postZipTv.getText().toString()
						.equals(null == chosenAddr.getAddrZip() ? "" : chosenAddr.getAddrZip())) {
			// All fields still match the picked address, so chosenAddr and its addrId are kept. A null
			// e-mail or zip counts as the empty text shown for it.
			result = true;
		} else {
			// Any edit discards the picked address, so the request carries the typed values and
			// the addrId default of a fresh AddressInfo.
			chosenAddr = new AddressInfo();
			chosenAddr.setReceiverName(receiverNameTv.getText().toString());
			chosenAddr.setReceiverEmail(emailTv.getText().toString().trim());
			chosenAddr.setReceiverPhone(telephoneTv.getText().toString().trim());
			chosenAddr.setAddrZip(postZipTv.getText().toString().trim());
			chosenAddr.setReceiverAddr(addressTv.getText().toString().trim());
			result = true;
		}
		return result;
	}

	private void updateAddress() {
		// Nothing is sent unless checkParams passes; it also sets chosenAddr, which the lines
		// below read.
		if (checkParams()) {
			EditBillReq req = new EditBillReq();

			req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
			req.setBillId(info.getBillId());
			req.setEditType("editAddr");
			req.setAddrId(chosenAddr.getAddrId());
			req.setReceiverName(chosenAddr.getReceiverName());
			req.setReceiverPhone(chosenAddr.getReceiverPhone());
			req.setReceiverAddr(chosenAddr.getReceiverAddr());
			req.setReceiverEmail(chosenAddr.getReceiverEmail());
			req.setAddrZip(chosenAddr.getAddrZip());

			// A null response class means no body is parsed for this request.
			updateTaskId = launchRequest(new RequestBean(new ParamsBean(req), null));
			showDialog(updateTaskId, false);
		}
	}

	@Override
	protected void updateSuccess(String taskid, ResponseBean response) {
		super.updateSuccess(taskid, response);
		// Responses are matched by task id, because both requests report through this one
		// callback.
		if (taskid.equals(recentTaskId)) {
			addrList = (List<AddressInfo>) response.getBody();
			// A null body becomes an empty list, so the cache is still cleared and the list shows
			// empty.
			if (null == addrList) {
				addrList = new ArrayList<AddressInfo>();
			}
			// Delete before insert: the owner's rows are replaced rather than duplicated, and the
			// reverse order would wipe the new rows.
			DataBaseHelper.getInstance().delete("cleanAddressByOwner",
					LoginInfoUtil.getLoginInfo().getUserId());
			DataBaseHelper.getInstance().insert("addAddressInfo", addrList);
			adapter = new RecentAddrAdapter(this, addrList);
			showLv.setAdapter(adapter);
		} else if (taskid.equals(updateTaskId)) {
			Intent intent = new Intent();
			// The caller reads the address under AddressInfo's simple name.
			intent.putExtra(AddressInfo.class.getSimpleName(), chosenAddr);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are the ones initData reads, so a restore goes through the same path as the
		// intent.
		if (null != info) {
			outState.putSerializable(BillInfo.class.getSimpleName(), info);
		}
		if (null != addrList) {
			// List is not Serializable as a type, so the list in use must be a serializable
			// implementation for this cast to hold.
			outState.putSerializable(ADDR_LIST_KEY, (Serializable) addrList);
		}
		if (null != chosenAddr) {
			outState.putSerializable(AddressInfo.class.getSimpleName(), chosenAddr);
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The fields are filled from the bill first, so the texts restored by super win.
		initData(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public String getTitleStr() {
		return getResources().getString(R.string.address_input_title);
	}

	@Override
	public IBinder getBinder() {
		// Returns the window token of whichever field has focus, or null when none does.
		return receiverNameTv.isFocused() ? receiverNameTv.getApplicationWindowToken()
				: emailTv.isFocused() ? emailTv.getApplicationWindowToken()
						: telephoneTv.isFocused() ? telephoneTv.getApplicationWindowToken()
								: postZipTv.isFocused() ? postZipTv.getApplicationWindowToken()
										: addressTv.isFocused() ? addressTv
												.getApplicationWindowToken() : null;
	}

}
