/*
 * A dialog with no title bar, styled Comm_Custon_Dialog, that shows comm_request_dialog_layout and
 * ignores taps outside it.
 */
package com.jalleza.util.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.jalleza.util.android.R;

/**
 * The waiting dialog shown while a request runs: a spinner and a short text.
 */
public class RequestingDialog extends Dialog {

    public RequestingDialog(Context context) {
        super(context, R.style.Comm_Custon_Dialog);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.comm_request_dialog_layout);
        // Only cancelling on outside touch is turned off, so the back key still cancels the
        // dialog.
        setCanceledOnTouchOutside(false);
    }
}
