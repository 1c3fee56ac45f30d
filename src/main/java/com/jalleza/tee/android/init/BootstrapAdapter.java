/*
 * Pager adapter for the guide pages: each page shows one drawable resource, and only the last page
 * shows a next button. The button's listener is made once per page view and kept as the button's
 * tag so show can update its position. A click calls onEntrust with no arguments on the context if
 * it is an OnEntrustListener.
 */
package com.jalleza.tee.android.init;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jalleza.tee.android.R;
import com.jalleza.util.android.widget.adapter.BasePagerAdapter;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.jalleza.util.android.widget.base.ClickListener;
import com.jalleza.util.android.widget.base.VHolder;
import com.jalleza.util.android.widget.interfac.OnEntrustListener;

import java.util.List;

class BootstrapAdapter extends BasePagerAdapter<Integer> {
	public BootstrapAdapter(Context context, List<Integer> integers) {
		super(context, integers);
	}
	@Override
	protected void show(View view, int i) {
		Integer res = getItem(i);
		Hodler holder = (Hodler) view.getTag();
		holder.showImg.setImageResource(res);
		// getCount() - 1 is the last page, so with four pages only i == 3 shows the button.
		if (i == (getCount() - 1)) {
			holder.nextBtn.setVisibility(View.VISIBLE);
		} else {
			holder.nextBtn.setVisibility(View.GONE);
		}
		ClickListener listener = (ClickListener) holder.nextBtn.getTag();
		listener.setPosition(i);
	}
	@Override
	protected View getChildView() {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_bootstrap_item, null);
		Hodler holder = new Hodler(view);
		view.setTag(holder);
		View.OnClickListener listener = new ClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof OnEntrustListener) {
					((OnEntrustListener)context).onEntrust();
				}
			}
		};
		holder.nextBtn.setOnClickListener(listener);
		holder.nextBtn.setTag(listener);
		return view;
	}
	/**
	 * Holds the image and the next button of one guide page.
	 */
	class Hodler extends VHolder {
		@AutoInject(R.id.show_img)
		ImageView showImg;
		@AutoInject(R.id.next_btn)
		Button nextBtn;
		public Hodler(View view) {
			super(view);
		}
	}
}
