/*
 * Binds each BillInfo to a recycled layout_bill_item row through a Holder stored in the row's tag,
 * showing payment details only for paid bills. Each row's delete button forwards its current
 * position and bill through onEntrust, but only if the context implements OnEntrustListener.
 */
package com.jalleza.tee.android.purchase;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.BillInfo;
import com.jalleza.util.android.string.StringUtil;
import com.jalleza.util.android.widget.adapter.BaseAdapter;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.jalleza.util.android.widget.base.ClickListener;
import com.jalleza.util.android.widget.base.VHolder;
import com.jalleza.util.android.widget.interfac.OnEntrustListener;

import java.util.List;

class BillListAdapter extends BaseAdapter<BillInfo> {

	private OnEntrustListener entrustListener;

	public BillListAdapter(Context context, List<BillInfo> list) {
		super(context, list);
		// Without this interface the delete listener field stays null and delete taps do nothing.
		if (context instanceof OnEntrustListener)
			entrustListener = (OnEntrustListener) context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.layout_bill_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		BillInfo info = getItem(position);

		holder.billNoTv.setText(info.getBillNo());
		// Only the first ten characters are shown; substring throws
		// StringIndexOutOfBoundsException if the time is shorter than ten characters.
		holder.billTimeTv.setText(info.getBillTime().substring(0, 10));
		if (info.isPaySign()) {
			holder.payInfoLl.setVisibility(View.VISIBLE);
			holder.transactionNoTv.setText(info.getTransactionNo());
			if (StringUtil.isNotEmpty(info.getPayTime())) {
				holder.payTimeTv.setText(info.getPayTime().substring(0, 10));
			} else {
				// Clearing the text keeps a recycled row from showing the previous bill's pay
				// time.
				holder.payTimeTv.setText("");
			}
			holder.payStatusTv.setText(mContext.getString(R.string.pay_str));
		} else {
			// The pay section is hidden for unpaid bills, so the stale texts left in it are not
			// seen.
			holder.payInfoLl.setVisibility(View.GONE);
			holder.payStatusTv.setText(mContext
					.getString(R.string.not_pay_str));
		}
		holder.totalTv.setText("" + info.getBillTotal());

		// One listener is made per delete button and kept in its tag, and each bind only updates
		// its position. A recycled button therefore reports the row it now shows; for example, a
		// view reused from row 0 for row 7 passes 7.
		ClickListener l = (ClickListener) holder.deleteBtn.getTag();
		if (l == null) {
			l = new ClickListener() {

				@Override
				public void onClick(View v) {
					if (null != entrustListener) {
						entrustListener.onEntrust(getPosition(),
								getItem(getPosition()));
					}
				}
			};
			holder.deleteBtn.setOnClickListener(l);
			holder.deleteBtn.setTag(l);
		}
		l.setPosition(position);

		return convertView;
	}

	class Holder extends VHolder {

		/**
		 * Each field names the id of its view inside the row layout, and the row view is handed to
		 * VHolder's constructor.
		 */
		@AutoInject(R.id.bill_no_tv)
		TextView billNoTv;
		@AutoInject(R.id.bill_time_tv)
		TextView billTimeTv;
		@AutoInject(R.id.total_expanse_tv)
		TextView totalTv;
		@AutoInject(R.id.pay_status_tv)
		TextView payStatusTv;
		@AutoInject(R.id.pay_info_ll)
		View payInfoLl;
		@AutoInject(R.id.transaction_no_tv)
		TextView transactionNoTv;
		@AutoInject(R.id.pay_time_tv)
		TextView payTimeTv;
		@AutoInject(R.id.delete_bill_btn)
		Button deleteBtn;

		public Holder(View v) {
			super(v);
		}

	}
}
