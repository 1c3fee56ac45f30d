/*
 * Builds list rows for TeeInfo items. Each row is inflated once and its views are found through an
 * annotated holder stored in the view tag. Recycled rows reuse that holder, while the icon and
 * name are bound again for the current position.
 */
package com.jalleza.tee.android.design;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.TeeInfo;
import com.jalleza.tee.android.utils.TeeUtils;
import com.jalleza.util.android.widget.adapter.BaseAdapter;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.jalleza.util.android.widget.base.VHolder;

import java.util.List;

/**
 * Rows of the template chooser: the tee type icon and the tee name.
 */
public class TeeTypeAdapter extends BaseAdapter<TeeInfo> {

	public TeeTypeAdapter(Context context, List<TeeInfo> infos) {
		super(context, infos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// Passing parent gives the row its layout params, and attachToRoot is false because
			// the list attaches the row itself.
			convertView = mInflater.inflate(R.layout.layout_tee_type_item, parent, false);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row carries the Holder that was set as its tag when it was first inflated
			// here.
			holder = (Holder) convertView.getTag();
		}
		TeeInfo info = getItem(position);
		// Rebinds every time, so a reused row shows this position's item rather than the one it
		// last held.
		TeeUtils.showTeeTypeIcon(holder.teeTypeImg, info);
		holder.teeTypeTv.setText(info.getTeeName());
		return convertView;
	}

	static class Holder extends VHolder {
		@AutoInject(R.id.tee_type_img)
		ImageView teeTypeImg;
		@AutoInject(R.id.tee_type_tv)
		TextView teeTypeTv;

		public Holder(View v) {
			super(v);
		}
	}
}
