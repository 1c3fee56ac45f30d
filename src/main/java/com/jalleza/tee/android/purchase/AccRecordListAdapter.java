/*
 * Feeds the accumulation list with one summary row at position 0, followed by one row per record.
 * The summary shows the user's current and historical accumulation, and passes its button click to
 * the hosting context when that context implements OnEntrustListener. Record rows show purchase
 * details for "in" records, and one formatted line for any other type. Because position 0 is an
 * extra row, count, item lookup and view type are all shifted by one against the backing list.
 * Unit strings and formats are read from resources once, in the constructor.
 */
package com.jalleza.tee.android.purchase;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.AccRecord;
import com.jalleza.tee.android.bean.UserInfo;
import com.jalleza.tee.android.net.UrlResolver;
import com.jalleza.tee.android.utils.TeeUtils;
import com.jalleza.util.android.date.DateUtil;
import com.jalleza.util.android.widget.adapter.BaseAdapter;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.jalleza.util.android.widget.base.VHolder;
import com.jalleza.util.android.widget.interfac.OnEntrustListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

class AccRecordListAdapter extends BaseAdapter<AccRecord>{
    private final String PRICE_UNIT;
    private final String CLOTH_UNIT;
    
    private final String ACC_FORMAT;
    private final SimpleDateFormat TIME_FORMAT;

    private UserInfo user;
	public AccRecordListAdapter(Context context, List<AccRecord> list,UserInfo user) {
		super(context, list);
		this.user = user;
		PRICE_UNIT = context.getResources().getString(R.string.tee_price_unit);
		CLOTH_UNIT = context.getResources().getString(R.string.tee_count_unit);
		ACC_FORMAT = context.getResources().getString(R.string.out_acc_format_str);
		// The resource pattern is used only for records that are not "in"; "in" records use the
		// fixed BUY_TIME_FORMAT.
		TIME_FORMAT = new SimpleDateFormat(context.getResources().getString(R.string.out_acc_time_format), Locale.getDefault());
	}
	@Override
	public int getCount() {
		// An empty list still yields one row, the header.
		return super.getCount()+1;
	}
	@Override
	public AccRecord getItem(int position) {
		// Position 3 maps to list index 2. The header returns null, and getView never reads a
		// record for it.
		return position==0?null:super.getItem(position-1);
	}
	@Override
	public int getItemViewType(int position) {
		return position==0?1:2;
	}
	@Override
	public int getViewTypeCount() {
		// Adds two to the base count so that types 1 and 2 stay below the total the list view
		// allows.
		return super.getViewTypeCount()+2;
	}
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Recycled views come back by view type, so a Holder1 tag only ever reaches this branch.
		int type = getItemViewType(position);if(1==type){
			Holder1 holder1;
			if (v==null) {
				v = mInflater.inflate(R.layout.layout_acc_list_item1, null);
				holder1 = new Holder1(v);
				// The listener is attached once, when the view is inflated; the host check happens
				// at click time.
				holder1.requestBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mContext instanceof OnEntrustListener) {
							((OnEntrustListener) mContext).onEntrust();
						}
					}
				});
				v.setTag(holder1);
			}else{
				holder1 = (Holder1) v.getTag();
			}
			// With a null user the header keeps the text the layout or a recycled view already
			// holds.
			if(user!=null){
				holder1.currentTv.setText(user.getUserAccumulation()+"");
				holder1.historyTv.setText(user.getAccHistory()+"");
			}
		}else{
			Holder2 holder2;
			if (v==null) {
				v = mInflater.inflate(R.layout.layout_acc_list_item2, null);
				holder2 = new Holder2(v);
				v.setTag(holder2);
			}else{
				holder2 = (Holder2) v.getTag();
			}
			final AccRecord cache = getItem(position);
			if ("in".equals(cache.getAccType())) {
				holder2.inLl.setVisibility(View.VISIBLE);
				holder2.outTv.setVisibility(View.GONE);
				// Each image is cleared before it loads, so a recycled row does not show the
				// previous record's picture while waiting.
				holder2.teeImg.setImageBitmap(null);
				TeeUtils.showWorkTee(holder2.teeImg, cache.getTeeIdentity());
				holder2.workImg.setImageBitmap(null);
				ImageLoader.getInstance().displayImage(UrlResolver.resolveImage(cache.getWorkPic()), holder2.workImg);
				holder2.nameTv.setText(cache.getBuyerName());
				// The createTime text is parsed by DateUtil, then printed as yyyy.MM.dd.
				holder2.timeTv.setText(BUY_TIME_FORMAT.format(DateUtil.formatDateTime(cache.getCreateTime())));
				holder2.countTv.setText(cache.getTeeCount()+CLOTH_UNIT);
				// The total is count times price; 3 pieces at 25 gives 75 followed by PRICE_UNIT.
				holder2.totalTv.setText(cache.getTeeCount()*cache.getTeePrice()+PRICE_UNIT);
				holder2.accTv.setText(cache.getAccAmount()+PRICE_UNIT);
			}else{
				holder2.inLl.setVisibility(View.GONE);
				holder2.outTv.setVisibility(View.VISIBLE);
				// ACC_FORMAT receives the formatted time first and the amount as text second.
				holder2.outTv.setText(String.format(ACC_FORMAT, TIME_FORMAT.format(cache.getCreateT()),cache.getAccAmount()+""));
			}
		}
		return v;
	}
	class Holder1 extends VHolder{
		@AutoInject(R.id.request_cash_btn)
		Button requestBtn;
		@AutoInject(R.id.current_acc_tv)
		TextView currentTv;
		@AutoInject(R.id.history_acc_tv)
		TextView historyTv;
		public Holder1(View parent) {
			super(parent);
		}
	}
	class Holder2 extends VHolder{
		@AutoInject(R.id.in_ll)
		View inLl;
		@AutoInject(R.id.out_tv)
		TextView outTv;
		@AutoInject(R.id.show_tee_img)
		ImageView teeImg;
		@AutoInject(R.id.show_work_img)
		ImageView workImg;
		@AutoInject(R.id.name_tv)
		TextView nameTv;
		@AutoInject(R.id.time_tv)
		TextView timeTv;
		@AutoInject(R.id.tee_count_tv)
		TextView countTv;
		@AutoInject(R.id.total_tv)
		TextView totalTv;
		@AutoInject(R.id.return_tv)
		TextView accTv;
		public Holder2(View parent) {
			super(parent);
		}
	}
	/**
	 * Shared by all adapter instances and used only for "in" records.
	 */
	private static final SimpleDateFormat BUY_TIME_FORMAT = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

}
