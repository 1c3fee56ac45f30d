/*
 * Builds the text-property panel and turns taps on its five buttons into TxtProperty values passed
 * to a SettingCallBack. getView builds a panel only for PROPERTY and returns null for COLOR and
 * FONTS. getColorView returns a new ViewPager with no adapter. The instance itself is the click
 * listener for every button, so the constructor's callback receives every change.
 */
package com.jalleza.tee.android.design.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.jalleza.tee.android.R;

public class TxtSettingView implements View.OnClickListener
{
	private TxtViewType type;

	private Context context;

	private SettingCallBack callBack;

	public TxtSettingView(Context context, TxtViewType type, SettingCallBack callback)
	{
		this.context = context;
		this.type = type;
		this.callBack = callback;
	}

	public View getView()
	{
		View v = null;
		// Only PROPERTY has a case, so any other type leaves v null.
		switch (type)
		{
			case PROPERTY:
				v = getPropertyView();
				break;
		}
		return v;
	}

	public View getColorView()
	{
		return new ViewPager(context);
	}

	private View getPropertyView()
	{
		View v = LayoutInflater.from(context).inflate(R.layout.layout_txt_property, null);
		v.findViewById(R.id.txt_size_add_img).setOnClickListener(this);
		v.findViewById(R.id.txt_size_small_img).setOnClickListener(this);
		v.findViewById(R.id.txt_left_align_img).setOnClickListener(this);
		v.findViewById(R.id.txt_center_align_img).setOnClickListener(this);
		v.findViewById(R.id.txt_right_align_img).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v)
	{
		// With no callback, taps are ignored.
		if (callBack != null)
		{
			TxtProperty p = null;
			switch (v.getId())
			{
				case R.id.txt_size_add_img:
					p = TxtProperty.BIGGER;
					break;
				case R.id.txt_size_small_img:
					p = TxtProperty.SMALLER;
					break;
				case R.id.txt_left_align_img:
					p = TxtProperty.LEFT;
					break;
				case R.id.txt_center_align_img:
					p = TxtProperty.CENTER;
					break;
				case R.id.txt_right_align_img:
					p = TxtProperty.RIGHT;
					break;
			}
			// An id outside the five buttons leaves p null, so nothing is sent.
			if (p != null)
			{
				callBack.txtPropertiesChange(p);
			}
		}
	}

	public enum TxtViewType
	{
		PROPERTY, COLOR, FONTS
	}

	public enum TxtProperty
	{
		BIGGER, SMALLER, LEFT, CENTER, RIGHT;
	}

	/**
	 * This class calls only txtPropertiesChange.
	 */
	public interface SettingCallBack
	{
		public void txtPropertiesChange(TxtProperty property);

		public void txtColorChange(int color);

		public void txtFontStyleChange(Typeface typeface);
	}
}
