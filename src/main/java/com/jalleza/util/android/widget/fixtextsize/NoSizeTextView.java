/*
 * A TextView that reads three pixel sizes (small, middle, large) from the textSizes styleable. It
 * switches among them when given a size level from TextSizeChangeSubject. Every constructor runs
 * init. If the sizes are missing or out of order, the view ignores setTextSize and keeps the size
 * TextView gave it.
 */
package com.jalleza.util.android.widget.fixtextsize;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.jalleza.util.android.R;

public class NoSizeTextView extends TextView implements ITextSizeChangeView {

    public NoSizeTextView(Context context) {
        super(context);
        init(context, null);
    }

    public NoSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NoSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private float midSize;
    private float minSize;
    private float maxSize;

    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.textSizes);
        minSize = array.getDimensionPixelSize(R.styleable.textSizes_smallTextSize, -1);
        midSize = array.getDimensionPixelSize(R.styleable.textSizes_middleTextSize, -1);
        maxSize = array.getDimensionPixelSize(R.styleable.textSizes_largeTextSize, -1);
        array.recycle();
        // All three sizes must be present and ordered small <= middle <= large. Otherwise all
        // three become -1, which setTextSize treats as disabled.
        if (minSize > midSize || midSize > maxSize || minSize < 0 || midSize < 0 || maxSize < 0) {
            minSize = -1;
            midSize = -1;
            maxSize = -1;
        } else {
            // Starts the text at the middle size by writing straight to the paint.
            getPaint().setTextSize(midSize);
        }
    }

    @Override
    public void setTextSize(int selectedId) {
        // Also rejects a size of exactly 0, which init lets through.
        if (minSize <= 0 || midSize <= 0 || maxSize <= 0) {
            return;
        }
        float textSize = midSize;
        // Unknown ids fall back to the middle size. With 12, 14 and 18 px, MAXTEXTSIZE (3) gives
        // 18 px and an id of 7 gives 14 px.
        switch (selectedId) {
            case TextSizeChangeSubject.MINTEXTSIZE:
                textSize = minSize;
                break;
            case TextSizeChangeSubject.MIDTEXTSIZE:
                textSize = midSize;
                break;
            case TextSizeChangeSubject.MAXTEXTSIZE:
                textSize = maxSize;
                break;
            default:
                textSize = midSize;
                break;
        }
        // TextView's own setter resets the text layout and asks for a new layout pass.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        invalidate();
    }

}
