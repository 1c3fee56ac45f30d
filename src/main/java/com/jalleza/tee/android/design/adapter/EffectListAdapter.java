/*
 * Supplies EffectLinearLayout with one RadioButton per special effect tool. Each button uses the
 * tool's effect resource as its background and a shared selector drawable as its button image.
 */
package com.jalleza.tee.android.design.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.design.tools.SpecialEffectTools;
import com.jalleza.tee.android.design.widget.EffectLinearLayout;

import java.util.List;

public class EffectListAdapter implements EffectLinearLayout.Adapter<SpecialEffectTools> {
	private Context context;
	private List<SpecialEffectTools> tools;

	public EffectListAdapter(Context context, List<SpecialEffectTools> tools) {
		super();
		this.context = context;
		this.tools = tools;
	}

	@Override
	public int getSize() {
		// A null list counts as zero items.
		return tools == null ? 0 : tools.size();
	}

	@Override
	public View getView(ViewGroup parent, int position) {
		RadioButton btn = new RadioButton(context);
		btn.setBackgroundResource(getItem(position).getEffectResId());
		btn.setButtonDrawable(R.drawable.design_template_bg_selector);
		btn.setGravity(Gravity.CENTER);
		return btn;
	}

	@Override
	public SpecialEffectTools getItem(int position) {
		return tools.get(position);
	}

}
