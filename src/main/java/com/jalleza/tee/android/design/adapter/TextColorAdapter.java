/*
 * Supplies EffectLinearLayout with one plain View per colour int, filled with that colour and
 * given a minimum width.
 */
package com.jalleza.tee.android.design.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.design.widget.EffectLinearLayout;

public class TextColorAdapter implements EffectLinearLayout.Adapter<Integer> {
	private Context context;
	private int[] colors;

	public TextColorAdapter(Context context, int[] colors) {
		super();
		this.context = context;
		this.colors = colors;
	}

	@Override
	public int getSize() {
		return colors!=null?colors.length:0;
	}

	@Override
	public View getView(ViewGroup parent, int position) {
		View v=new View(context);
		// The colour int is used directly as the background colour.
		v.setBackgroundColor(getItem(position));
		// getDimension gives pixels as a float, which is truncated to int for the minimum width.
		v.setMinimumWidth((int) context.getResources().getDimension(R.dimen.text_color_width));
		return v;
	}

	@Override
	public Integer getItem(int position) {
		return colors!=null?Integer.valueOf(colors[position]):null;
	}

}
