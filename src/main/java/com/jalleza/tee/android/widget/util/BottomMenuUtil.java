/*
 * Builds the parts of a vertical bottom menu: a container that draws dividers between its
 * children, and centred text items to put in it. Callers create the container and then add items
 * made from string resource ids.
 */
package com.jalleza.tee.android.widget.util;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;

public class BottomMenuUtil {

	private BottomMenuUtil() {
	}
	
	public static LinearLayout getBottomMenuLl(Activity context) {
		LinearLayout bottomMenuLl = new LinearLayout(context);
		// A newly created view may have no layout params yet. In that case this block is skipped
		// and the size comes from the parent the view is added to.
		LayoutParams params = (LayoutParams) bottomMenuLl.getLayoutParams();
		if(null != params) {
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.CENTER;
			bottomMenuLl.setLayoutParams(params);
		}
		// These padding values are raw pixels, while the item text size below is in sp.
		bottomMenuLl.setPadding(0, 10, 0, 10);
		bottomMenuLl.setOrientation(LinearLayout.VERTICAL);
		bottomMenuLl.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		bottomMenuLl.setDividerDrawable(context.getResources().getDrawable(R.drawable.comm_divider_v));
		return bottomMenuLl;
	}
	
	public static TextView getBottomMenuItem(Activity context, int name) {
		TextView bottomMenuItem = new TextView(context);
		ViewGroup.LayoutParams params = bottomMenuItem.getLayoutParams();
		if(null != params) {
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.WRAP_CONTENT;
			bottomMenuItem.setLayoutParams(params);
		}
		bottomMenuItem.setGravity(Gravity.CENTER);
		bottomMenuItem.setPadding(0, 20, 0, 20);
		bottomMenuItem.setBackgroundResource(R.drawable.comm_menu_item_bg_selector);
		bottomMenuItem.setTextColor(context.getResources().getColor(R.color.comm_txt_color));
		bottomMenuItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		// The name is a string resource id, so the int overload of setText is used.
		bottomMenuItem.setText(name);
		return bottomMenuItem;
	}

}
