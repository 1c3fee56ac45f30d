/*
 * Wraps a title bar that already exists in an Activity's layout and offers setters for the title's
 * text and background and for the left and right buttons' label, background and click listener.
 * The constructor looks up the views once. The Activity must therefore already have a content view
 * containing the comm_title ids, or later setters fail on null views.
 */
package com.jalleza.util.android.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalleza.util.android.R;

import java.io.Serializable;

public class CustomTitleHelper implements Serializable {
    private static final long serialVersionUID = -1915359711757913885L;
    protected Activity mContext;
    protected ViewGroup titleRelat;
    protected Button leftBtn;
    protected TextView titleTv;
    protected Button rightBtn;

    public CustomTitleHelper(Context context) {
        // The Context must be an Activity. Any other Context fails this cast with
        // ClassCastException.
        mContext = (Activity) context;
        // The views are protected so that subclasses can work on the title root and the buttons
        // directly.
        titleRelat = (ViewGroup) mContext.findViewById(R.id.comm_title_root_relat);
        leftBtn = (Button) mContext.findViewById(R.id.comm_title_left_btn);
        titleTv = (TextView) mContext.findViewById(R.id.comm_title_middle_tv);
        rightBtn = (Button) mContext.findViewById(R.id.comm_title_right_btn);
    }

    public void setTitle(int strId) {
        // String resources are resolved through the Activity at the time of the call.
        setTitle(mContext.getString(strId));
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    /**
     * set title textview background 实现自定义属性 background
     * @param bg
     */
    public void setTitleBackground(int bg) {
        // Only the middle text view's background changes. The title root and buttons keep theirs.
        titleTv.setBackgroundResource(bg);
    }

    public void setLeftBtnTxt(int strid) {
        setLeftBtnTxt(mContext.getString(strid));
    }

    public void setLeftBtnTxt(String str) {
        leftBtn.setText(str);
    }

    public void setRightBtnTxt(int strid) {
        setRightBtnTxt(mContext.getString(strid));
    }

    public void setRightBtnTxt(String str) {
        rightBtn.setText(str);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }

    public void setLeftBtnBackground(int drawable) {
        leftBtn.setBackgroundResource(drawable);
    }

    public void setRightBtnBackground(int drawable) {
        rightBtn.setBackgroundResource(drawable);
    }

}
