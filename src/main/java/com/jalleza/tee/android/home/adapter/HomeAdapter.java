/*
 * Pages a list of WorkInfo items, one inflated item layout per page. getChildView stores a Holder
 * as the page's tag and a position-carrying click listener as the container's tag; show reads both
 * back to rebind the page for position i. When the work image loads, fails or is cancelled, both
 * images get a width derived from their measured height and the loading bar is hidden. A tap on
 * the container passes the position and item to the hosting context if it is an OnEntrustListener.
 */
package com.jalleza.tee.android.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.WorkInfo;
import com.jalleza.tee.android.net.UrlResolver;
import com.jalleza.tee.android.utils.TeeUtils;
import com.jalleza.util.android.widget.adapter.BasePagerAdapter;
import com.jalleza.util.android.widget.base.ClickListener;
import com.jalleza.util.android.widget.interfac.OnEntrustListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class HomeAdapter extends BasePagerAdapter<WorkInfo> {

	/**
	 * Shared load options: no placeholder images, caching in memory and on disk, EXIF orientation
	 * applied, and a zero-length fade-in.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(0)
			.showImageForEmptyUri(0)
			.showImageOnFail(0)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(0))
			.build();

	
	public HomeAdapter(Context context, List<WorkInfo> workInfos) {
		super(context, workInfos);
	}

	@Override
	protected void show(View view, int i) {
		// Both images are cleared and the bar shown first, so a reused page does not keep the
		// previous item's pictures while the new ones load.
		final Holder holder = (Holder) view.getTag();
		holder.workImg.setImageResource(0);
		holder.teeImg.setImageResource(0);
		holder.bar.setVisibility(View.VISIBLE);
		final WorkInfo cache = getItem(i);
		TeeUtils.showWorkTee(holder.teeImg, cache);
		holder.workImg.setImageDrawable(null);
		ImageLoader.getInstance().displayImage(UrlResolver.resolveImage(cache.getWorkPic()),
				holder.workImg, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// All three end-of-load callbacks size the images and hide the bar in the
						// same way, so the bar goes away whether or not the picture arrived.
						setWidth(view, false);
						setWidth(holder.teeImg, true);
						hidePb(holder);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						setWidth(view, false);
						setWidth(holder.teeImg, true);
						hidePb(holder);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setWidth(view, false);
						setWidth(holder.teeImg, true);
						hidePb(holder);
					}
				});
		// The container's listener then takes position i, so a later tap reports this page.
		holder.likeTv.setText(cache.getLikeCount() + "");
		holder.buyTv.setText(cache.getBuyCount() + "");
		((ClickListener)holder.showRelat.getTag()).setPosition(i);
	}

	/**
	 * Sizes a view once, using its tag as a done marker that is set only after a width is written.
	 * Width is 665/857 of the measured height for the tee image and 317/558 for the work image; a
	 * height of 857 gives 665, and a height of 558 gives 317. With no layout params or a height of
	 * 0, the tag stays null and a later call tries again.
	 */
	private void setWidth(View view, boolean isteeImg) {
		if (view.getTag() == null) {
			int oriHeight = view.getMeasuredHeight();
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params != null && oriHeight != 0) {
				params.width = (int) (isteeImg ? (oriHeight * 665f / 857f) : (oriHeight * 317f / 558f));
				view.setTag(true);
			}
		}
	}

	@Override
	protected View getChildView() {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_home_item, null);
		Holder holder = new Holder(view);
		view.setTag(holder);
		ClickListener oListener = new ClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof OnEntrustListener) {
					((OnEntrustListener)context).onEntrust(getPosition(), getItem(getPosition()));
				}
			}
		};
		holder.showRelat.setOnClickListener(oListener);
		holder.showRelat.setTag(oListener);
		return view;
	}

	private void hidePb(Holder holder) {
		holder.bar.setVisibility(View.GONE);
	}
}
