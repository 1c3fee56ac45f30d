/*
 * Supplies EffectLinearLayout with one text preview per style string, so each entry shows sample
 * text in its own typeface.
 */
package com.jalleza.tee.android.design.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.jalleza.tee.android.design.widget.EffectLinearLayout;
import com.jalleza.util.android.widget.customfont.CustomFontTextView;

public class TextStyleAdapter implements EffectLinearLayout.Adapter<String> {

	private Context context;
	private String[] styles;

	public TextStyleAdapter(Context context, String[] styles) {
		super();
		this.context = context;
		this.styles = styles;
	}

	@Override
	public int getSize() {
		return styles != null ? styles.length : 0;
	}

	@Override
	public View getView(ViewGroup parent, int position) {
		// Every entry shows the same white sample text "abc" at size 18, so only the typeface
		// differs between entries.
		CustomFontTextView v = new CustomFontTextView(context);
		v.setGravity(Gravity.CENTER);
		v.setText("abc");
		v.setTextSize(18);
		v.setTextColor(Color.WHITE);
		// Passes the style string at this position to setTypeface.
		v.setTypeface(getItem(position));
		// Minimum width of 100 and padding of 10 on each side, both in pixels.
		v.setMinimumWidth(100);
		v.setPadding(10, 10, 10, 10);
		return v;
	}

	@Override
	public String getItem(int position) {
		return styles != null ? styles[position] : null;
	}

}
