/*
 * Lays out a RadioGroup's children from an adapter. init reads the item margin, width and height
 * from layout attributes, and showAdapter rebuilds every child with those sizes and wires its
 * click to the single item listener. showAdapter first discards the old children, so it can be
 * called again whenever the data changes.
 */
package com.jalleza.tee.android.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.jalleza.tee.android.R;

public class EffectLinearLayout extends RadioGroup {
	// 每项前后外边距
	private int itemMargin = 0;
	// 每项的宽度及高度
	@ViewDebug.ExportedProperty(category = "item", mapping = {
			@ViewDebug.IntToString(from = LayoutParams.MATCH_PARENT,  to = "MATCH_PARENT"),
			@ViewDebug.IntToString(from = LayoutParams.WRAP_CONTENT,  to = "WRAP_CONTENT")
	})
	private int itemWidth = LayoutParams.WRAP_CONTENT;
	@ViewDebug.ExportedProperty(category = "item", mapping = {
			@ViewDebug.IntToString(from = LayoutParams.MATCH_PARENT,  to = "MATCH_PARENT"),
			@ViewDebug.IntToString(from = LayoutParams.WRAP_CONTENT,  to = "WRAP_CONTENT")
	})
	private int itemHeight = LayoutParams.WRAP_CONTENT;
	// 监听器
	private OnItemClickListener itemClickListener = null;
	
	public EffectLinearLayout(Context context) {
		super(context);
		init(context, null, 0);
	}
	
	public EffectLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}
	
	/**
	 * Each value comes through getLayoutDimension, so either a dimension or
	 * match_parent/wrap_content works; without attrs the field defaults stay.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		if (attrs != null) {
			final TypedArray a = context.obtainStyledAttributes(
	                attrs, R.styleable.EffectLinearLayout);
			// styleable indices: 0 = margin, 1 = width, 2 = height
			itemMargin = a.getLayoutDimension(0, itemMargin);
			itemHeight = a.getLayoutDimension(2, itemHeight);
			itemWidth = a.getLayoutDimension(1, itemWidth);
			a.recycle();
		}
	}
	
	public void showAdapter(final Adapter adapter) {
		removeAllViews();
		if (null != adapter) {
			for (int i = 0; i < adapter.getSize(); i++) {
				final int position = i;
				View v = adapter.getView(this, i);
				int direction = this.getOrientation();
				LayoutParams params = new LayoutParams(itemWidth, itemHeight);
				params.leftMargin = itemMargin;
				// Only the last item gets the trailing margin along the layout axis, so every gap
				// is one margin: with 3 horizontal items and margin 8 there is 8 before each item
				// and 8 after the last.
				params.rightMargin = (i == adapter.getSize() - 1) && HORIZONTAL == direction ? itemMargin : 0;
				params.topMargin = itemMargin;
				params.bottomMargin = (i == adapter.getSize() - 1) && VERTICAL == direction ? itemMargin : 0;
					
				// The listener field is read at click time, so setOnItemClickListener may be
				// called before or after showAdapter; position is captured per item.
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (null != itemClickListener) {
							itemClickListener.onItemClick(EffectLinearLayout.this, v, position,
									adapter.getItem(position));
						}
					}
				});
				
				addView(v, params);
			}
		}
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		itemClickListener = l;
	}
	
	public static interface OnItemClickListener {
		public void onItemClick(ViewGroup parent, View clickView, int position, Object clickItem);
	}
	
	public static interface Adapter<T> {
		
		public T getItem(int position);
		
		public int getSize();
		
		public View getView(ViewGroup parent, int position);
	}
}
