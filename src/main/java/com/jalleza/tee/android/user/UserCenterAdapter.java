/*
 * A pager adapter that shows one work per page, with its tee name, like and buy counts, work image
 * and tee image. It reports delete and detail taps to the hosting context when that context
 * implements OnEntrustListener. getChildView builds each page with a Holder and stores the click
 * listeners in view tags. show rebinds a reused page by updating each stored listener's position
 * instead of creating new listeners. The delete button is shown only when self is true.
 */
package com.jalleza.tee.android.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.TeeInfo;
import com.jalleza.tee.android.bean.TeeItem;
import com.jalleza.tee.android.bean.WorkInfo;
import com.jalleza.tee.android.net.UrlResolver;
import com.jalleza.tee.android.utils.TeeUtils;
import com.jalleza.util.android.widget.adapter.BasePagerAdapter;
import com.jalleza.util.android.widget.base.ClickListener;
import com.jalleza.util.android.widget.interfac.OnEntrustListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

class UserCenterAdapter extends BasePagerAdapter<WorkInfo> {

	/**
	 * Stays true when the two-argument constructor is used; true shows the delete button.
	 */
	private boolean self = true;

	private OnEntrustListener entrustListener;

	public UserCenterAdapter(Context context, List<WorkInfo> list) {
		super(context, list);

		// Any other context leaves entrustListener null, and then taps on a page do nothing.
		if (context instanceof OnEntrustListener) {
			entrustListener = (OnEntrustListener) context;
		}
	}

	public UserCenterAdapter(Context context, List<WorkInfo> list, boolean isSelf) {
		this(context, list);
		self = isSelf;
	}

	@Override
	protected void show(View v, final int position) {
		// Assumes the view came from getChildView, which stores the Holder in its tag.
		final Holder holder = (Holder) v.getTag();

		ClickListener deleteListener = (ClickListener) holder.deleteBtn.getTag();
		// When self is true, getChildView has already stored a delete listener, so only its
		// position is updated here.
		if (deleteListener != null) {
			deleteListener.setPosition(position);
		} else {

			if (self) {
				holder.deleteBtn.setVisibility(View.VISIBLE);
				deleteListener = new ClickListener() {
					@Override
					public void onClick(View v) {
						if (entrustListener != null) {
							entrustListener.onEntrust(UserCenterAct.Events.DELETE, getPosition(), getItem(getPosition()));
						}
					}
				};

				holder.deleteBtn.setOnClickListener(deleteListener);
				holder.deleteBtn.setTag(deleteListener);
			} else {
				holder.deleteBtn.setVisibility(View.GONE);
			}

		}

		ClickListener showWorkDetailListener = (ClickListener) holder.showRelat.getTag();
		// The detail listener is always set in getChildView, so the tag is not null here.
		showWorkDetailListener.setPosition(position);

		final WorkInfo cache = getItem(position);

		Object[] tmp = TeeUtils.getTeeInfoByIdentity(cache.getTeeIdentity());
		// [0] holds the TeeInfo and [1] an optional TeeItem whose color is put in front of the tee
		// name; with no TeeInfo the name is blank.
		if (tmp[0] != null) {

			if (tmp[1] != null) {
				holder.teeNameTv.setText(((TeeItem) tmp[1]).getColor() + " " + ((TeeInfo) tmp[0]).getTeeName());
			} else {
				holder.teeNameTv.setText(((TeeInfo) tmp[0]).getTeeName());
			}
		} else {
			holder.teeNameTv.setText("");
		}

		holder.likeCountTv.setText("" + cache.getLikeCount());
		holder.buyCountTv.setText("" + cache.getBuyCount());

		TeeUtils.showWorkTee(holder.teeImg, cache);

		// 显示作品的图片
		holder.workImg.setImageDrawable(null);
		ImageLoader.getInstance().displayImage(UrlResolver.resolveImage(cache.getWorkPic()), holder.workImg, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				// Every load outcome sizes both images, and setWidth acts only once for each view.
				setWidth(view, false);
				setWidth(holder.teeImg, true);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				setWidth(view, false);
				setWidth(holder.teeImg, true);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

				setWidth(view, false);
				setWidth(holder.teeImg, true);
			}
		});
	}

	/**
	 * 按高度设定图片的宽度，每个view只设定一次
	 * 
	 * @param view
	 * @param isTee
	 *            是否是tee图片
	 */
	private void setWidth(View view, boolean isTee) {
		// A non-null tag marks the view as done. Tee images take a width of height × 665/857
		// (height 857 gives 665); work images take height × 317/558 (height 558 gives 317). The
		// tag is set even when the height is 0, so such a view is not resized later.
		if (null == view.getTag()) {
			int height = view.getMeasuredHeight();

			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params != null && height != 0) {
				params.width = (int) (isTee ? height * 665f / 857 : height * 317 / 558f);
			}

			view.setTag(true);
		}
	}

	@Override
	protected View getChildView() {
		View v = LayoutInflater.from(context).inflate(R.layout.layout_user_center_work_list, null);
		Holder holder = new Holder(v);

		// Delete and detail listeners read their position when tapped, which lets show move them
		// to a new page by calling setPosition.
		if (self) {
			holder.deleteBtn.setVisibility(View.VISIBLE);
			ClickListener listener = new ClickListener() {
				@Override
				public void onClick(View v) {
					if (entrustListener != null) {
						entrustListener.onEntrust(UserCenterAct.Events.DELETE, getPosition(), getItem(getPosition()));
					}
				}
			};

			holder.deleteBtn.setOnClickListener(listener);
			holder.deleteBtn.setTag(listener);
		} else {
			holder.deleteBtn.setVisibility(View.GONE);
		}

		ClickListener listener = new ClickListener() {
			@Override
			public void onClick(View v) {
				if (entrustListener != null) {
					entrustListener.onEntrust(UserCenterAct.Events.DETAIL, getPosition(), getItem(getPosition()));
				}
			}
		};

		holder.showRelat.setOnClickListener(listener);
		holder.showRelat.setTag(listener);
		v.setTag(holder);

		return v;
	}
}
