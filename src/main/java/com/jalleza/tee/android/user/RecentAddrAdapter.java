/*
 * List adapter that fills each row of the recent-address list from one AddressInfo. It reuses
 * recycled row views together with the holder stored on them.
 */
package com.jalleza.tee.android.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.AddressInfo;
import com.jalleza.util.android.widget.adapter.BaseAdapter;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.jalleza.util.android.widget.base.VHolder;

import java.util.List;

/**
 * Rows of the recent addresses: receiver name, phone and address.
 */
public class RecentAddrAdapter extends BaseAdapter<AddressInfo> {

	public RecentAddrAdapter(Context context, List<AddressInfo> infos) {
		super(context, infos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddrHolder holder;
		// A new row is inflated with attachToRoot false because the ListView adds the returned
		// view itself. The holder goes into the tag, so a recycled row skips building it again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_recent_addr_item, parent, false);
			holder = new AddrHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AddrHolder) convertView.getTag();
		}
		// All three texts are set on every call, so a recycled row never keeps text from the
		// address it showed before.
		AddressInfo info = getItem(position);
		holder.nameTv.setText(info.getReceiverName());
		holder.phoneTv.setText(info.getReceiverPhone());
		holder.addrTv.setText(info.getReceiverAddr());
		return convertView;
	}

	static class AddrHolder extends VHolder {
		@AutoInject(R.id.name_tv)
		TextView nameTv;
		@AutoInject(R.id.phone_tv)
		TextView phoneTv;
		@AutoInject(R.id.addr_tv)
		TextView addrTv;

		public AddrHolder(View v) {
			super(v);
		}
	}
}
