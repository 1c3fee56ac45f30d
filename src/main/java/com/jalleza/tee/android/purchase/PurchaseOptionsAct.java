/*
 * Lets the user pick a size and quantity for one designed tee and add it to the shopping cart. The
 * WorkInfo arrives as a Serializable extra keyed by its class's simple name. It fills the images,
 * title and price, and is saved back under the same key when the screen is recreated. The plus and
 * minus buttons keep the quantity at one or more and recompute the total from the displayed unit
 * price. Submitting checks login and size, then sends an AddCartRecordReq. On success a dialog
 * offers the cart list, and that screen's result is passed back to this screen's caller before it
 * closes.
 */
package com.jalleza.tee.android.purchase;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;
import com.jalleza.tee.android.base.bean.ParamsBean;
import com.jalleza.tee.android.base.bean.RequestBean;
import com.jalleza.tee.android.base.bean.ResponseBean;
import com.jalleza.tee.android.bean.TeeInfo;
import com.jalleza.tee.android.bean.TeeItem;
import com.jalleza.tee.android.bean.WorkInfo;
import com.jalleza.tee.android.net.UrlResolver;
import com.jalleza.tee.android.net.req.AddCartRecordReq;
import com.jalleza.tee.android.user.util.LoginInfoUtil;
import com.jalleza.tee.android.utils.TeeUtils;
import com.jalleza.util.android.widget.CustomDialog;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 购买选项Act
 *
 */
public class PurchaseOptionsAct extends Activity implements View.OnClickListener {
	/**
	 * Request code for the cart list opened from the success dialog; onActivityResult matches on
	 * it to forward the result.
	 */
	private static final int REQ_CART_LIST = 2;

	@AutoInject(R.id.show_tee_img)
	private ImageView teeImg;
	@AutoInject(R.id.show_work_img)
	private ImageView worksImg;
	@AutoInject(R.id.tee_title_tv)
	private TextView teeTitleTv;
	@AutoInject(R.id.tee_price_tv)
	private TextView priceTv;
	@AutoInject(R.id.tee_template_tv)
	private TextView teeTemplateTv;
	@AutoInject(R.id.tee_size_rbt)
	private RadioGroup sizeRg;
	
	@AutoInject(R.id.sub_count_btn)
	private Button subBtn;
	@AutoInject(R.id.add_count_btn)
	private Button addBtn;
	@AutoInject(R.id.tee_count_tv)
	private TextView countTv;
	@AutoInject(R.id.tee_total_tv)
	private TextView totalTv;
	@AutoInject(R.id.submit_btn)
	private Button submitBtn;
	@AutoInject(R.id.tee_size_info_relat)
	private View teeInfoV;
	
	/**
	 * Work being bought; it stays null until initData finds it in the extras or in restored state,
	 * and submit reads it again to build the request.
	 */
	private WorkInfo workInfo;
	/**
	 * Id of the pending add-to-cart request, compared in updateSuccess so that responses to other
	 * tasks do not open the dialog.
	 */
	private String addCartTaskId;
	/**
	 * Size code written by checkParams just before submit copies it into the request; it is null
	 * when no size is checked.
	 */
	private String teeSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_pruchase_options);
		initListener();
		initData(getIntent().getExtras());
	}
	
	private void initData(Bundle data) {
		if (data != null) {
			workInfo = (WorkInfo) data.getSerializable(WorkInfo.class.getSimpleName());
		}
		if (workInfo != null) {
			TeeUtils.showWorkTee(teeImg, workInfo);
			ImageLoader.getInstance().displayImage(UrlResolver.resolveImage(workInfo.getWorkPic()), worksImg);
			teeTitleTv.setText(workInfo.getWorkName() != null ? workInfo.getWorkName() : getString(R.string.no_set_tips));
			teeTemplateTv.setText(workInfo.getTeeIdentity());
			// The returned array holds the TeeInfo in slot 0 when it is found, and submit also
			// reads slot 1 as a TeeItem; a null slot 0 leaves the price empty and shows an error
			// toast.
			Object[] tmp = TeeUtils.getTeeInfoByIdentity(workInfo.getTeeIdentity());
			if (tmp[0] != null) {
				TeeInfo info = (TeeInfo) tmp[0];
				teeTemplateTv.setText(info.getTeeName());
				// The total starts equal to the unit price; changeCount later parses priceTv back
				// as a float to rebuild the total.
				priceTv.setText(info.getTeePrice() + "");
				totalTv.setText(info.getTeePrice() + "");
			} else {
				showToast(R.string.error_get_price_tips);
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle saved) {
		super.onSaveInstanceState(saved);
		if (workInfo != null) {
			saved.putSerializable(WorkInfo.class.getSimpleName(), workInfo);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle saved) {
		super.onRestoreInstanceState(saved);
		// Restoring reruns initData with the saved bundle, so the WorkInfo stored in
		// onSaveInstanceState replaces the intent's copy and the views are filled again.
		initData(saved);
	}

	private void initListener() {
		subBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		teeInfoV.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submit_btn:
				submit();
				break;
			case R.id.tee_size_info_relat:
				startActivity(new Intent(this, TeeSizeAct.class));
				break;
			case R.id.sub_count_btn:
				changeCount(false);
				break;
			case R.id.add_count_btn:
				changeCount(true);
				break;
			default:
				break;
		}
	}

	private void submit() {
		// Because of the short-circuit, checkParams runs only for a logged-in user; it also stores
		// the chosen size in teeSize, which is used below.
		if (LoginInfoUtil.loginJudge(PurchaseOptionsAct.this) && checkParams()) {
			AddCartRecordReq req = new AddCartRecordReq();
			req.setUserId(LoginInfoUtil.getLoginInfo().getUserId());
			req.setWorkId(workInfo.getWorkId());
			req.setTeeIdentity(workInfo.getTeeIdentity());
			Object[] tmp = TeeUtils.getTeeInfoByIdentity(workInfo.getTeeIdentity());
			// Missing tee data falls back to an empty name and colour and a tee type of 1, so the
			// request is still sent.
			req.setTeeName(tmp[0] != null ? ((TeeInfo)tmp[0]).getTeeName() : "");
			req.setTeeColor(tmp[1] != null ? ((TeeItem)tmp[1]).getColor() : "");
			req.setTeeType(tmp[0] != null ? ((TeeInfo)tmp[0]).getTeeId() : 1);
			req.setTeeSize(teeSize);
			// The quantity is read back from the counter text that changeCount maintains.
			req.setTeeCount(Integer.valueOf(countTv.getText().toString().trim()));
			// The task id is kept so that updateSuccess can recognise this response, and the
			// progress dialog is tied to the same id.
			addCartTaskId = launchRequest(new RequestBean(new ParamsBean(req), null));
			showDialog(addCartTaskId);
		}
	}
	
	@Override
	protected void updateSuccess(String taskid, ResponseBean response) {
		super.updateSuccess(taskid, response);
		// Only the add-to-cart response opens this dialog: "no", or cancelling it, closes this
		// screen, while "yes" opens the cart list for a result.
		if (taskid.equals(addCartTaskId)) {
			new CustomDialog.Builder(this, R.style.comm_alert_dialog_style)
					.setTitle(R.string.tip_title)
					.setMessage(R.string.add_success_tips)
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 点击取消 
							// 关闭当前视图
							finish();
						}
					})
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivityForResult(new Intent(PurchaseOptionsAct.this, CartListAct.class), REQ_CART_LIST);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					})
					.create()
					.show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// pass the cart list result on and close this view
		if (REQ_CART_LIST == requestCode) {
			// The cart list's result code is passed unchanged to whoever started this screen, and
			// the screen then closes; other request codes do nothing here.
			setResult(resultCode);
			finish();
		}
	}
	
	private boolean checkParams() {
		// Maps the checked radio button to a size code; with nothing checked,
		// getCheckedRadioButtonId returns -1, so the default branch clears teeSize, shows a hint
		// and returns false.
		switch (sizeRg.getCheckedRadioButtonId()) {
		case R.id.size_s_rb:
			teeSize = "S";
			break;
		case R.id.size_m_rb:
			teeSize = "M";
			break;
		case R.id.size_l_rb:
			teeSize = "L";
			break;
		case R.id.size_xl_rb:
			teeSize = "XL";
			break;
		case R.id.size_xxl_rb:
			teeSize = "XXL";
			break;
		case R.id.size_xxxl_rb:
			teeSize = "XXXL";
			break;
		default:
			teeSize = null;
			showToast(R.string.tee_size_select_tips);
			return false;
		}
		return true;
	}


	private void changeCount(boolean add) {
		// Example: text "1" with minus gives 0, which is clamped back to 1; text "2" with plus and
		// a unit price of "59.0" gives 3 and a total of "177.0".
		int count = Integer.valueOf(countTv.getText().toString().trim());
		if (add) {
			count ++;
		} else {
			count --;
		}
		if (count >= 1) {
			countTv.setText(count + "");
		} else {
			countTv.setText("1");
			count = 1;
		}
		totalTv.setText(count * Float.valueOf(priceTv.getText().toString().trim()) + "");
	}

    @Override
    public String getTitleStr() {
        return getResources().getString(R.string.purchase_options_title);
    }
    
    @Override
    public IBinder getBinder() {
    	// A window token is returned only while the count field has focus; otherwise the result is
    	// null.
    	return countTv.isFocused() ?  countTv.getApplicationWindowToken() : null;
    }
}
