/*
 * Dialog pinned to the bottom of the screen, centred horizontally, and sized in setContentView to
 * the full width and the height of its content.
 */
package com.jalleza.tee.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.jalleza.tee.android.R;

public class PopupMenuDialog extends Dialog {
 
    public PopupMenuDialog(Context context, boolean hasBackgroundDimEnabled) {  
        // The flag picks comm_popup_dialog when dimming is wanted and comm_popup_dialog1
        // otherwise. init runs in the delegated constructor and once more here.
        this(context, hasBackgroundDimEnabled ? R.style.comm_popup_dialog : R.style.comm_popup_dialog1);
        init();
    }

    public PopupMenuDialog(Context context) {
        this(context, R.style.comm_popup_dialog);
        init();
    }
    
    public PopupMenuDialog(Context context, int theme) {
        super(context, theme);
        init();
    }
    
    protected PopupMenuDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }
    
    private void init() {
        // Edits the window's current attributes and passes them to onWindowAttributesChanged so
        // the bottom gravity takes effect.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; 
        onWindowAttributesChanged(lp);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Both overridden setContentView forms force full width and content height once the
        // content is set.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
