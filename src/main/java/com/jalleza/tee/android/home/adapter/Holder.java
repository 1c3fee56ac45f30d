/*
 * View holder for one home page item: it keeps the work image, tee image, loading bar, like and
 * buy count labels and the clickable container, each field tagged with its layout view id for the
 * VHolder base.
 */
package com.jalleza.tee.android.home.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.jalleza.util.android.widget.base.VHolder;

class Holder extends VHolder {
	@AutoInject(R.id.show_work_img)
	ImageView workImg;
	@AutoInject(R.id.show_tee_img)
	ImageView teeImg;
	@AutoInject(R.id.loading_pb)
	ProgressBar bar;
	@AutoInject(R.id.work_like_count_tv)
	TextView likeTv;
	@AutoInject(R.id.work_buy_count_tv)
	TextView buyTv;
	@AutoInject(R.id.show_relat)
	ViewGroup showRelat;
	public Holder(View v) {
		super(v);
	}
}
