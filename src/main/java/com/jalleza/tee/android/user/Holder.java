/*
 * View holder for a list row with a container view, a work image, a tee name, like and buy counts,
 * a tee image and a delete button. Each field is bound by its @AutoInject id, and the constructor
 * passes the row view to VHolder.
 */
package com.jalleza.tee.android.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.jalleza.util.android.widget.base.VHolder;

class Holder extends VHolder {
	
	@AutoInject(R.id.show_relat)
	View showRelat;
	
	@AutoInject(R.id.show_work_img)
	ImageView workImg;
	
	@AutoInject(R.id.tee_name_tv)
	TextView teeNameTv;
	
	@AutoInject(R.id.like_count_tv)
	TextView likeCountTv;
	
	@AutoInject(R.id.buy_count_tv)
	TextView buyCountTv;
	
	@AutoInject(R.id.show_tee_img)
	ImageView teeImg;
	
	@AutoInject(R.id.delete_btn)
	View deleteBtn;

	public Holder(View convertView) {
		super(convertView);
	}

}
