/*
 * Shows one bill, either for settlement or, once paid, as a read-only detail view, and takes
 * payment through the Alipay SDK. The BillInfo comes in as a Serializable extra keyed by its
 * class's simple name and is saved back under the same key. showInfo renders the bill and fills
 * its item list from the local database, or, if that yields nothing, from a network request whose
 * result is cached back. Paying needs a receiver, which can be edited through AddressInputAct.
 * When Alipay credentials are not yet set, they are fetched, decrypted and stored, and the pay
 * call then runs on a worker thread. The handler takes the pay result on the main thread, marks
 * the bill paid, stores it and renders it again.
 */
package com.jalleza.tee.android.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alipay.sdk.app.PayTask;
import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.base.Config;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.bean.AddressInfo;
import com.jalleza.tee.android.bean.BillDetail;
import com.jalleza.tee.android.bean.BillInfo;
import com.jalleza.tee.android.net.req.AliPayInfoReq;
import com.jalleza.tee.android.net.req.BillInfoReq;
import com.jalleza.tee.android.pay.ali.AliInfo;
import com.jalleza.tee.android.pay.ali.AliPayRequest;
import com.jalleza.tee.android.pay.ali.PayResult;
import com.jalleza.tee.android.user.AddressInputAct;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.util.android.date.DateUtil;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.net.framework.json.GsonUtil;
import com.jalleza.util.android.security.EncryptionUtil;
import com.jalleza.util.android.string.StringUtil;
import com.jalleza.util.android.widget.adapter.BaseAdapter;
import com.jalleza.util.android.widget.annotation.AutoInject;

import java.util.List;

/**
 * 支付结算界面
 * 
 */
public class SettlementAct extends Activity implements View.OnClickListener {
	private static final String TAG = SettlementAct.class.getSimpleName();

	/**
	 * Request code for AddressInputAct; onActivityResult copies the returned address into the
	 * bill.
	 */
	private static final int REQ_ADRESS_EDIT = 1;

	@AutoInject(R.id.bottom_vs)
	private ViewSwitcher bottomVs;

	@AutoInject(R.id.bill_no_tv)
	private TextView billNoTv;
	@AutoInject(R.id.bill_time_tv)
	private TextView billTimeTv;
	@AutoInject(R.id.receiver_addr_tv)
	private TextView addressTv;
	@AutoInject(R.id.receiver_tele_tv)
	private TextView teleTv;
	@AutoInject(R.id.receiver_name_tv)
	private TextView nameTv;
	@AutoInject(R.id.transport_expanse_price_tv)
	private TextView transportTv;
	@AutoInject(R.id.total_expanse_tv)
	private TextView totalTv;
	@AutoInject(R.id.show_lv)
	private ListView showLv;
	@AutoInject(R.id.pay_info_ll)
	private View payInfoLl;
	@AutoInject(R.id.transaction_no_tv)
	private TextView transactionNoTv;
	@AutoInject(R.id.pay_time_tv)
	private TextView payTimeTv;
	@AutoInject(R.id.pay_method_rg)
	private RadioGroup payRg;
	@AutoInject(R.id.ali_pay_rbtn)
	private RadioButton aliPayRbtn;
	@AutoInject(R.id.microchat_pay_rbtn)
	private RadioButton microchatPayRbtn;
	@AutoInject(R.id.pay_method_img)
	private ImageView payMethodImg;
	@AutoInject(R.id.address_relat)
	private View addressRelat;
	@AutoInject(R.id.ali_pay_ll)
	private View aliPayLl;
	@AutoInject(R.id.microchat_pay_ll)
	private View microchatLl;
	@AutoInject(R.id.more_sign_img)
	private View moreImg;
	@AutoInject(R.id.submit_btn)
	private Button submitBtn;

	/**
	 * Bill shown here; address edits and a successful payment change it in place, and it is then
	 * written back with "updateBillInfo".
	 */
	BillInfo info;
	private BaseAdapter adapter;

	/**
	 * Ids of pending requests, compared in updateSuccess to route each response to the item list
	 * or to payment setup.
	 */
	private String detailTaskId;
	private String aliTaskId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_settlement_center);
		initListener();
		initData(getIntent().getExtras());
	}

	private void initListener() {
		addressRelat.setOnClickListener(this);
		aliPayRbtn.setOnClickListener(this);
		aliPayLl.setOnClickListener(this);
		microchatPayRbtn.setOnClickListener(this);
		microchatLl.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	private void initData(Bundle saved) {
		if (saved != null) {
			info = (BillInfo) saved.getSerializable(BillInfo.class.getSimpleName());
		}
		showInfo();
	}

	private void showInfo() {
		if (info != null) {
			if (info.isPaySign()) {
				mTitleHelper.setTitle(R.string.bill_detail_title);
			} else {
				mTitleHelper.setTitle(R.string.settlement_title);
			}
			billNoTv.setText(info.getBillNo());
			// Only the first ten characters of the bill time are shown, and a null time shows as
			// empty text.
			billTimeTv.setText(info.getBillTime() != null ? info.getBillTime().substring(0, 10) : "");
			// A paid bill shows the second ViewSwitcher child and the payment details and hides
			// the more sign; an unpaid bill shows the first child and hides the payment details.
			if (info.isPaySign()) {
				bottomVs.setDisplayedChild(1);
				payInfoLl.setVisibility(View.VISIBLE);
				transactionNoTv.setText(info.getTransactionNo());
				payTimeTv.setText(info.getPayTime().substring(0, 10));
				moreImg.setVisibility(View.GONE);
				// "aliPay" is the value the handler writes after payment; any unknown pay type
				// clears the icon with resource 0.
				if ("aliPay".equals(info.getPayType())) {
					payMethodImg.setImageResource(R.drawable.ali_pay_icon);
				} else if ("wechatPay".equals(info.getPayType())) {
					payMethodImg.setImageResource(R.drawable.wechat_pay_icon);
				} else {
					payMethodImg.setImageResource(0);
				}
			} else {
				bottomVs.setDisplayedChild(0);
				payInfoLl.setVisibility(View.GONE);
				moreImg.setVisibility(View.VISIBLE);
			}
			addressTv.setText(info.getReceiverAddr());
			teleTv.setText(info.getReceiverPhone());
			nameTv.setText(info.getReceiverName());
			transportTv.setText(info.getExpressCost() + "");
			totalTv.setText(info.getBillTotal() + "");
			// The item list is filled lazily: first from the database query "getBillDetail" by
			// bill id, and only if that leaves it null or empty is it requested from the server.
			if (info.getList() == null) {
				info.setList((List<BillDetail>) DataBaseHelper.getInstance().select(
						"getBillDetail", info.getBillId()));
			}
			adapter = new BillInfoAdapter(this, info.getList());
			showLv.setAdapter(adapter);
			if (info.getList() == null || info.getList().isEmpty()) {
				getBillDetail();
			}
		}
	}

	/**
	 * Asks the server for the bill's items for the logged-in user; the body is parsed as
	 * BillDetail and handled in updateSuccess under detailTaskId.
	 */
	private void getBillDetail() {
		BillInfoReq req = new BillInfoReq();
		req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
		req.setBillId(info.getBillId());
		detailTaskId = launchRequest(new RequestBean(new ParamsBean(req),
				BillDetail.class));
		showDialog(detailTaskId, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void updateSuccess(String taskid, ResponseBean response) {
		if (taskid.equals(detailTaskId)) {
			info.setList((List<BillDetail>) response.getBody());
			if (info.getList() != null) {
				adapter = new BillInfoAdapter(this, info.getList());
				showLv.setAdapter(adapter);
				// The cache refresh runs off the main thread; the bill's old rows are deleted
				// before the new list is inserted, so repeated fetches do not pile up duplicate
				// rows.
				new Thread() {
					@Override
					public void run() {
						DataBaseHelper.getInstance().delete("deleteDetailByBill",
								info);
						DataBaseHelper.getInstance().insert("addBillDetail",
								info.getList());
					}
				}.start();
			}
		} else if (taskid.equals(aliTaskId)) {
			// Credentials arrive as a DES-encrypted JSON string, which is decrypted with
			// Config.APPKEY and parsed into AliInfo; an empty body, a null parse result or any
			// exception only shows the failure toast.
			String str = (String) response.getBody();
			if (StringUtil.isNotEmpty(str)) {
				try {
					str = EncryptionUtil.DESDecrypt(str, Config.APPKEY);
					AliInfo ali = (AliInfo) GsonUtil.fromJson(str, AliInfo.class);
					if (ali == null) {
						showToast(R.string.get_ali_info_fail_tips);
					} else {
						// Passing the parsed AliInfo stores it in AliPayRequest and starts payment
						// at once.
						aliPay(ali);
					}
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage(), e);
					showToast(R.string.get_ali_info_fail_tips);
				}
			} else {
				showToast(R.string.get_ali_info_fail_tips);
			}
		}
		super.updateSuccess(taskid, response);
	}

	@Override
	protected void onSaveInstanceState(Bundle saved) {
		super.onSaveInstanceState(saved);
		if (info != null) {
			saved.putSerializable(BillInfo.class.getSimpleName(), info);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle saved) {
		super.onRestoreInstanceState(saved);
		initData(saved);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			// Payment needs either an address id of 1 or more or a non-empty receiver name, and a
			// paid bill ignores the button; WeChat is used when its radio button is checked or
			// selected, otherwise Alipay.
			if (1 <= info.getAddressId() || StringUtil.isNotEmpty(info.getReceiverName())) {
				if (!info.isPaySign()){
					if (microchatPayRbtn.isChecked() || microchatPayRbtn.isSelected()){
						wechatPay();
					} else {
						aliPay(null);
					}
				}
			} else {
				showToast(R.string.need_address_tips);
			}
			break;
		case R.id.address_relat:
			// The address editor opens only for an unpaid bill, with the bill passed as an extra
			// under its class's simple name.
			if (!info.isPaySign()) {
				Intent i = new Intent(this, AddressInputAct.class);
				i.putExtra(BillInfo.class.getSimpleName(), info);
				startActivityForResult(i, REQ_ADRESS_EDIT);
			}
			break;
		case R.id.ali_pay_ll:
			// Tapping either row checks its radio button, the same as tapping the button itself.
			aliPayRbtn.setChecked(true);
			break;
		case R.id.microchat_pay_ll:
			microchatPayRbtn.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with a non-null AddressInfo changes the bill: the receiver fields and
		// address id are copied, the visible fields refreshed, the bill saved, and RESULT_OK set
		// so the caller sees the change.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQ_ADRESS_EDIT:
				AddressInfo tmp = (AddressInfo) data
						.getSerializableExtra(AddressInfo.class.getSimpleName());
				if (tmp != null) {
					info.setReceiverName(tmp.getReceiverName());
					info.setReceiverAddr(tmp.getReceiverAddr());
					info.setReceiverPhone(tmp.getReceiverPhone());
					info.setAddressId(tmp.getAddrId());
					info.setAddrZip(tmp.getAddrZip());
					info.setReceiverEmail(tmp.getReceiverEmail());
					addressTv.setText(info.getReceiverAddr());
					teleTv.setText(info.getReceiverPhone());
					nameTv.setText(info.getReceiverName());
					DataBaseHelper.getInstance().update("updateBillInfo", info);
					setResult(RESULT_OK);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Message code shared by AliPayRequest.getPayResult and the handler for the pay result.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private void aliPay(AliInfo ali) {
		if (ali != null) {
			// 初始化支付信息，并存放在 AliPayRequest.class里
			AliPayRequest.setAliInfo(ali.getPartner(), ali.getSeller(),
					ali.getRsaPrivate(), ali.getRsaPublic());
		}
		// Payment starts when credentials are already set or were just supplied; otherwise they
		// are requested from the server, and updateSuccess calls back into this method with the
		// parsed AliInfo.
		if (AliPayRequest.isInited() || ali != null) {
			
			Runnable run = new Runnable() {
	 
				@Override
				public void run() {
					// The pay call runs on a new thread, and its result string is posted to
					// handler as an SDK_PAY_FLAG message so it is handled on the main thread.
					PayTask alipay = new PayTask(SettlementAct.this);
					String result = AliPayRequest.getPayResult(alipay,
		        			handler, SDK_PAY_FLAG, info, Config.BILL_NOTIFY_URL);
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			};
			new Thread(run).start();
		} else {
			AliPayInfoReq req = new AliPayInfoReq();
			req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
			aliTaskId = launchRequest(new RequestBean(new ParamsBean(req), String.class));
			showDialog(aliTaskId);
		}
	}

	/**
	 * The handler is built during construction on the main thread, so the pay thread's messages
	 * are handled there and may touch views.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult result = new PayResult((String) msg.obj);
				// Status "9000" marks the bill paid now with type "aliPay", saves it, sets
				// RESULT_OK and renders the paid view; "8000" only shows the waiting toast and
				// leaves the bill unpaid; anything else shows the failure toast.
				if ("9000".equals(result.getResultStatus())) {
					showToast(R.string.pay_success_tips);
					info.setPaySign(true);
					info.setPayTime(DateUtil.getCurrentDateTime());
					info.setPayType("aliPay");
					DataBaseHelper.getInstance().update("updateBillInfo", info);
					setResult(RESULT_OK);
					showInfo();
				} else if ("8000".equals(result.getResultStatus())) {
					showToast(R.string.pay_waiting_tips);
				} else {
					showToast(R.string.pay_fail_tips);
				}
				break;
			}
			default:
				break;
			}
		};
	};
	
	private void wechatPay() {
		// TODO wechat pay
	}

	@Override
	public String getTitleStr() {
		return getResources().getString(R.string.settlement_title);
	}
	
	@Override
	public IBinder getBinder() {
		return null;
	}
}
