/*
 * Supplies EffectLinearLayout with one ColorSelectedView per tee item, painted with that item's
 * colour value.
 */
package com.jalleza.tee.android.design.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalleza.tee.android.bean.TeeItem;
import com.jalleza.tee.android.design.widget.EffectLinearLayout;
import com.jalleza.tee.android.widget.ColorSelectedView;

import java.util.List;

public class TeeColorsAdapter implements EffectLinearLayout.Adapter<TeeItem> {
	private Context context;
	private List<TeeItem> items;

	public TeeColorsAdapter(Context context, List<TeeItem> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getSize() {
		return items == null ? 0 : items.size();
	}

	@Override
	public View getView(ViewGroup parent, int position) {
		ColorSelectedView view = new ColorSelectedView(context);
		// Layout params are a fixed 5 by 5 pixels.
		view.setLayoutParams(new ViewGroup.LayoutParams(5, 5));
		view.setColor(getItem(position).getColorValue());
		return view;
	}

	@Override
	public TeeItem getItem(int position) {
		// With a null list this returns null instead of indexing.
		return items!=null?items.get(position):null;
	}

}
