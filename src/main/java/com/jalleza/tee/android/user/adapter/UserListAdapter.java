/*
 * Binds a list of UserInfo rows to list item views showing avatar, name, level and a relation
 * button. The button is hidden on the row whose id equals userId. Otherwise its background comes
 * from whether that id is in focusIds and fansIds. Each recycled view keeps one ClickListener as
 * the button's tag, and getView sets that listener's position on every bind so a click resolves to
 * the item now shown. Clicks go to the context only when it implements OnEntrustListener.
 */
package com.jalleza.tee.android.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.RuleUtil;
import com.jalleza.tee.android.bean.UserInfo;
import com.jalleza.tee.android.net.UrlResolver;
import com.jalleza.util.android.widget.adapter.BaseAdapter;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.jalleza.util.android.widget.base.ClickListener;
import com.jalleza.util.android.widget.base.VHolder;
import com.jalleza.util.android.widget.interfac.OnEntrustListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Set;

public class UserListAdapter extends BaseAdapter<UserInfo> {
	/**
	 * Both sets are kept by reference and read at bind and click time, so caller changes show up
	 * after notifyDataSetChanged.
	 */
	private Set<Integer> focusIds, fansIds;
	private int userId;
	private OnEntrustListener entrustListener = null;

	public void setUserId(int userId) {
		this.userId = userId;
		// Rebinds the visible rows so the button is hidden on the new current user's row and shown
		// again on the old one.
		notifyDataSetChanged();
	}

	public UserListAdapter(Context context, List<UserInfo> infos,
			Set<Integer> focusIds, Set<Integer> fansIds, int userId) {
		super(context, infos);
		this.fansIds = fansIds;
		this.focusIds = focusIds;
		this.userId = userId;
		// When the context does not implement OnEntrustListener the field stays null and relation
		// button clicks do nothing.
		if (context instanceof OnEntrustListener) {
			entrustListener = (OnEntrustListener) context;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_user_list_item,
					null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		UserInfo cache = getItem(position);
		ImageLoader.getInstance().displayImage(
				UrlResolver.resolveImage(cache.getUserPic()), holder.headImg);
		holder.nameTv.setText(cache.getUserName());
		RuleUtil.setLevel(holder.levelTv, holder.levelImg, cache.getUserScore());
		// Example: with userId 7, the row for user 7 gets no relation button at all.
		if (userId == cache.getUserId()) {
			holder.relationBtn.setVisibility(View.GONE);
		} else {
			holder.relationBtn.setVisibility(View.VISIBLE);
			// Checks run in order: not followed gives the add style; followed and also in fansIds
			// gives the mutual style; followed only gives the cancel style.
			if (!focusIds.contains(cache.getUserId())) {
				holder.relationBtn
						.setBackgroundResource(R.drawable.focus_add_btn_selector);
			} else if (fansIds.contains(cache.getUserId())) {
				holder.relationBtn
						.setBackgroundResource(R.drawable.focus_each_btn_selector);
			} else {
				holder.relationBtn
						.setBackgroundResource(R.drawable.focus_cancel_btn_selector);
			}
		}
		((ClickListener) holder.relationBtn.getTag()).setPosition(position);
		return convertView;
	}

	class Holder extends VHolder {
		@AutoInject(R.id.head_img)
		ImageView headImg;
		@AutoInject(R.id.name_tv)
		TextView nameTv;
		@AutoInject(R.id.level_tv)
		TextView levelTv;
		@AutoInject(R.id.level_img)
		ImageView levelImg;
		@AutoInject(R.id.relation_btn)
		Button relationBtn;

		public Holder(View v) {
			super(v);
			View.OnClickListener listener = new ClickListener() {

				@Override
				public void onClick(View v) {
					if (entrustListener != null) {
						UserInfo tmp = getItem(getPosition());
						// The flag is true when the row's user is already in focusIds, letting the
						// receiver choose between following and unfollowing.
						entrustListener.onEntrust(
								focusIds.contains(tmp.getUserId()), tmp);
					}
				}
			};
			// The tag lets getView reach this listener to update its position each time the
			// recycled view is bound to another item.
			relationBtn.setTag(listener);
			relationBtn.setOnClickListener(listener);
		}
	}
}
