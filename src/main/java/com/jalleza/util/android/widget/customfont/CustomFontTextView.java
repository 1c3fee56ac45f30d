/*
 * A TextView that applies a typeface looked up by name through CustomFontUtil. The name comes from
 * the fontType attribute when the view is inflated, or later from setTypeface(String). Both
 * inflation constructors call init, which reads the attribute and hands it to setTypeface(String).
 * The one-argument constructor skips init, so a view created in code keeps the default font until
 * setTypeface is called.
 */
package com.jalleza.util.android.widget.customfont;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalleza.util.android.R;

/**
 * A TextView whose font is one of assets/fonts, chosen by file name without extension, either in
 * XML (attr fontType) or with setTypeface(String).
 */
public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is passed so that a style can also supply fontType.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customFontType, defStyle, 0);
        String fontType = a.getString(R.styleable.customFontType_fontType);
        a.recycle();
        // Without the attribute, the inherited font stays.
        if (null != fontType) {
            setTypeface(fontType);
        }
    }

    /**
     * Uses the font assets/fonts/&lt;fontName&gt;.ttf (or .otf). An unknown name keeps the current
     * font.
     */
    public void setTypeface(String fontName) {
        // Overloads TextView.setTypeface(Typeface); a String argument selects this version, which
        // then calls that one.
        Typeface font = CustomFontUtil.getFontTypeface(fontName);
        // A null lookup leaves the current typeface as it is instead of resetting it.
        if (null != font) {
            setTypeface(font);
        }
    }
}
