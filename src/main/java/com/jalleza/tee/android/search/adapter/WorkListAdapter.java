/*
 * Binds a list of WorkInfo items to recycled list rows. Each row shows a tee image, a work image
 * loaded from a resolved URL, the work name (or a fallback text when it is null), the like and buy
 * counts, and a detail button. Each Holder creates one ClickListener for its button and keeps it
 * as the button's tag. getView updates that listener's position every time the row is rebound, so
 * a click reports the item the row is showing. Clicks go to the context when it implements
 * OnEntrustListener and are ignored otherwise.
 */
package com.jalleza.tee.android.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.WorkInfo;
import com.jalleza.tee.android.net.UrlResolver;
import com.jalleza.tee.android.utils.TeeUtils;
import com.jalleza.util.android.widget.adapter.BaseAdapter;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.jalleza.util.android.widget.base.ClickListener;
import com.jalleza.util.android.widget.base.VHolder;
import com.jalleza.util.android.widget.interfac.OnEntrustListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WorkListAdapter extends BaseAdapter<WorkInfo> {

	/**
	 * Set only when the constructing context implements OnEntrustListener; while it stays null,
	 * detail button clicks do nothing.
	 */
	private OnEntrustListener entrustListener = null;
	
	/**
	 * Read once from resources and shown in place of a null work name.
	 */
	private String notSettingStr = "";
	
	public WorkListAdapter(Context context, List<WorkInfo> data) {
		super(context, data);
		notSettingStr = context.getString(R.string.no_set_tips);
		if (context instanceof OnEntrustListener) {
			entrustListener = (OnEntrustListener)context;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_work_list_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		WorkInfo item = getItem(position);
		TeeUtils.showWorkTee(holder.clothImg, item);
		// Clears the picture of a recycled row before the asynchronous load, so the previous
		// item's image is not left showing while the new one loads.
		holder.workImg.setImageDrawable(null);
		ImageLoader.getInstance().displayImage(UrlResolver.resolveImage(item.getWorkPic()), holder.workImg);
		holder.nameTv.setText(item.getWorkName() != null ? item.getWorkName() : notSettingStr);
		// The "" + concatenation turns the count into a String, because passing an int to setText
		// is read as a resource id.
		holder.likeTv.setText("" + item.getLikeCount());
		holder.buyTv.setText("" + item.getBuyCount());
		// Holder stored this listener as the button's tag. Updating its position here makes a
		// reused row report the item it now displays.
		ClickListener click = (ClickListener)holder.detailBtn.getTag();
		click.setPosition(position);
		return convertView;
	}
	
	class Holder extends VHolder {
		
		@AutoInject(R.id.show_tee_img) ImageView clothImg;
		@AutoInject(R.id.show_work_img) ImageView workImg;
		@AutoInject(R.id.name_tv) TextView nameTv;
		@AutoInject(R.id.like_count_tv) TextView likeTv;
		@AutoInject(R.id.buy_count_tv) TextView buyTv;
		@AutoInject(R.id.detail_btn) Button detailBtn;
		
		public Holder(View view) {
			super(view);
			
			// Created once per inflated row. It reads its position at click time, not when it is
			// created.
			View.OnClickListener listener = new ClickListener() {
				
				@Override
				public void onClick(View v) {
					if (entrustListener != null) {
						entrustListener.onEntrust(getPosition(), getItem(getPosition()));
					}
				}
			};
			detailBtn.setOnClickListener(listener);
			detailBtn.setTag(listener);
		}
		
	}
	
}
