/*
 * Builds a dialog from a fixed layout using the values a Builder collected. The Builder only
 * stores the title, message, content view, three button labels and listeners, cancel flag, dismiss
 * and cancel listeners, and theme. The dialog constructor sets the layout, and init() then
 * inflates the title and button stubs only for the parts that were set, fills in the message, and
 * swaps in any custom content view. show() resizes the root view against the screen size before
 * displaying. The dialog keeps its Builder and reads the button listeners again on every click, so
 * changes made to the builder after create() affect those clicks.
 */
package com.jalleza.util.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.jalleza.util.android.R;

/**
 * a clone reimplement of android dialog
 * 
 * @file name : CustomDialog.java
 * @class name: CustomDialog
 * 
 */
public class CustomDialog extends Dialog {
    private Builder mBuilder;

    public CustomDialog(Builder builder) {
        // A theme id of 0 or less, which is what the one-argument Builder constructor gives, falls
        // back to R.style.Comm_Custon_Dialog.
        this(builder, builder.mTheme > 0 ? builder.mTheme : R.style.Comm_Custon_Dialog);
    }

    public CustomDialog(Builder builder, int themeResId) {
        super(builder.mContext, themeResId);
        this.mBuilder = builder;
        // init() must run after setContentView because it looks up stubs and views inside this
        // layout.
        setContentView(R.layout.custom_dialog_layout);
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init() {
        // A single flag controls both the back key and touches outside the dialog.
        this.setCanceledOnTouchOutside(mBuilder.mCancelable);
        this.setCancelable(mBuilder.mCancelable);
        this.setOnDismissListener(mBuilder.mDismissListener);
        this.setOnCancelListener(mBuilder.mCancelListener);

        if (null != mBuilder.mTitle) {
            // A ViewStub can be inflated only once and then leaves the hierarchy. init() runs once
            // per dialog, from the constructor.
            ViewStub titleStub = (ViewStub) findViewById(R.id.comm_dialog_title_vs);
            View titleView = titleStub.inflate();
            TextView tv = (TextView) titleView.findViewById(R.id.comm_dialog_title_tv);
            tv.setText(mBuilder.mTitle);
        }

        // The bottom bar is inflated only if at least one button has a label or a listener. With
        // none set, the bar never appears.
        if (null != mBuilder.negativeTxt || null != mBuilder.negativeListener ||
                null != mBuilder.neutralTxt || null != mBuilder.neutralListener ||
                null != mBuilder.positiveListener || null != mBuilder.positiveTxt) {
            View v = ((ViewStub) findViewById(R.id.comm_dialog_bottom_vs)).inflate();
            // A button is shown when it has a label or a listener. With only a listener, its label
            // is empty.
            if (null != mBuilder.negativeTxt || null != mBuilder.negativeListener) {
                Button btn = (Button) v.findViewById(R.id.comm_dialog_negative_btn);
                btn.setVisibility(View.VISIBLE);
                btn.setText(null == mBuilder.negativeTxt ? "" : mBuilder.negativeTxt);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mBuilder.negativeListener) {
                            mBuilder.negativeListener.onClick(CustomDialog.this,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                        // Every button dismisses the dialog after its listener runs, so a listener
                        // cannot keep the dialog open.
                        CustomDialog.this.dismiss();
                    }
                });
            }

            if (null != mBuilder.neutralTxt || null != mBuilder.neutralListener) {
                Button btn = (Button) v.findViewById(R.id.comm_dialog_neutral_btn);
                btn.setVisibility(View.VISIBLE);
                btn.setText(null == mBuilder.neutralTxt ? "" : mBuilder.neutralTxt);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mBuilder.neutralListener) {
                            mBuilder.neutralListener.onClick(CustomDialog.this,
                                    DialogInterface.BUTTON_NEUTRAL);
                        }
                        CustomDialog.this.dismiss();
                    }
                });
            }

            if (null != mBuilder.positiveTxt || null != mBuilder.positiveListener) {
                Button btn = (Button) v.findViewById(R.id.comm_dialog_positive_btn);
                btn.setVisibility(View.VISIBLE);
                btn.setText(null == mBuilder.positiveTxt ? "" : mBuilder.positiveTxt);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mBuilder.positiveListener) {
                            mBuilder.positiveListener.onClick(CustomDialog.this,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                        CustomDialog.this.dismiss();
                    }
                });
            }
        }

        // The message goes into a TextView inside the content container. A custom content view
        // removes all the children, message view included, so it replaces any message.
        ViewGroup content = (ViewGroup) findViewById(R.id.comm_dialog_content_ll);
        if (null != mBuilder.mMsg) {
            TextView tv = (TextView) content.findViewById(R.id.comm_dialog_content_messages);
            tv.setText(mBuilder.mMsg);
        }

        if (null != mBuilder.mContent) {
            content.removeAllViews();
            content.addView(mBuilder.mContent);
        }
    }

    @Override
    public void show() {
        // The size is recomputed on every show from the current display metrics.
        resetHeight();
        super.show();
    }

    /**
     * 设置dialog的宽高
     */
    @SuppressWarnings("deprecation")
    private void resetHeight() {
        View view = findViewById(R.id.custom_dialog_parent);
        // The width is capped at 90% of the screen width. For example, on a screen 1080 px wide,
        // maxWidth is 972.
        int maxWidth = (int) (mBuilder.mContext.getResources().getDisplayMetrics().widthPixels * 0.9);
        // An AT_MOST width with an UNSPECIFIED height measures the natural content height at that
        // width.
        view.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.UNSPECIFIED);
        int oldheight = view.getMeasuredHeight();
        int oldwidth = view.getMeasuredWidth();

        int minHeight = (int) (mBuilder.mContext.getResources().getDisplayMetrics().heightPixels
                * 0.3);
        int maxHeight = (int) (mBuilder.mContext.getResources().getDisplayMetrics().heightPixels
                * 0.8);

        // The height is clamped to 30–80% of the screen height. With a 1920 px screen, a measured
        // 300 becomes 576 and a measured 1800 becomes 1536.
        int height = Math.max(oldheight, minHeight);
        height = Math.min(height, maxHeight);

        // The minimum width is 80% of the screen width in portrait and 40% in landscape. On a
        // portrait screen 1080 px wide, a 500 px layout is widened to 864, still below the 972
        // cap.
        float ratio = 0.8f;
        if (mBuilder.mContext.getResources().getDisplayMetrics().widthPixels > mBuilder.mContext
                .getResources().getDisplayMetrics().heightPixels) {
            ratio = 0.4f;
        }
        int minWidth = (int) (mBuilder.mContext.getResources().getDisplayMetrics().widthPixels * ratio);

        int width = Math.max(oldwidth, minWidth);
        width = Math.min(width, maxWidth);

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        lp.width = width;
        // The new size takes effect through the layout params of custom_dialog_parent before
        // super.show() lays out the window.
        view.setLayoutParams(lp);
    }

    /**
     * Builder class for constructing Dialog instances.
     */
    public static class Builder {
        private Context mContext;
        /**
         * Dialogs are cancelable unless setCancelable(false) is called.
         */
        private boolean mCancelable = true;
        private String mTitle;
        private String mMsg;
        private View mContent;
        private String negativeTxt;
        private OnClickListener negativeListener;
        private String neutralTxt;
        private OnClickListener neutralListener;
        private String positiveTxt;
        private OnClickListener positiveListener;
        private OnDismissListener mDismissListener;
        private OnCancelListener mCancelListener;
        /**
         * A value of 0 lets the dialog pick its default style.
         */
        private int mTheme;

        /**
         * 
         * @param context
         *            need an activity context object
         */
        public Builder(Context context) {
            this.mContext = context;
            mTheme = 0;
        }

        public Builder(Context context, int custonTheme) {
            this.mContext = context;
            mTheme = custonTheme;
        }

        public Builder setTitle(int ResId) {
            // The int overloads resolve their strings through mContext at the moment they are
            // called.
            return setTitle(mContext.getString(ResId));
        }

        public Builder setMessage(int ResId) {
            return setMessage(mContext.getString(ResId));
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.mMsg = message;
            return this;
        }

        public Builder setNegativeButton(int ResId, OnClickListener negativeListener) {
            return setNegativeButton(mContext.getString(ResId), negativeListener);
        }

        public Builder setNegativeButton(String negativeTxt, OnClickListener negativeListener) {
            // Passing null for both the label and the listener hides this button again.
            this.negativeTxt = negativeTxt;
            this.negativeListener = negativeListener;
            return this;
        }

        public Builder setNeutralButton(int ResId, OnClickListener neutralListener) {
            return setNeutralButton(mContext.getString(ResId), neutralListener);
        }

        public Builder setNeutralButton(String neutralTxt, OnClickListener neutralListener) {
            this.neutralTxt = neutralTxt;
            this.neutralListener = neutralListener;
            return this;
        }

        public Builder setPositiveButton(int ResId, OnClickListener positiveListener) {
            return setPositiveButton(mContext.getString(ResId), positiveListener);
        }

        public Builder setPositiveButton(String positiveTxt, OnClickListener positiveListener) {
            this.positiveTxt = positiveTxt;
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            this.mDismissListener = listener;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            this.mCancelListener = listener;
            return this;
        }

        public Builder setContentView(View v) {
            // A view set here replaces the whole content area, message included.
            this.mContent = v;
            return this;
        }

        public Builder setCancelable(boolean c) {
            this.mCancelable = c;
            return this;
        }

        /**
         * Creates a {@link CustomDialog} with the arguments supplied to this
         * builder. It does not {@link Dialog#show()} the dialog. This allows the
         * user to do any extra processing before displaying the dialog.
         */
        public Dialog create() {
            // Each call builds a new dialog over this same builder, so dialogs created from one
            // builder share its listeners.
            return new CustomDialog(this);
        }
    }

}
