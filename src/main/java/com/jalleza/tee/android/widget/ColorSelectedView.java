/*
 * Replaces a RadioButton's look with a drawn colour swatch but keeps its checked state, so a
 * RadioGroup still allows only one choice. The constructor clears the button image, background and
 * text; setColor stores the fill and redraws; onDraw paints the fill and the rim, and the outer
 * ring only while checked.
 */
package com.jalleza.tee.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A round colour swatch for a RadioGroup: a filled circle of the colour, with a grey rim, and a
 * ring around it while checked.
 */
public class ColorSelectedView extends RadioButton {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;

    public ColorSelectedView(Context context) {
        this(context, null);
    }

    public ColorSelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // no radio circle and no text: the swatch is drawn in onDraw
        setButtonDrawable(null);
        setBackgroundColor(Color.TRANSPARENT);
        setText(null);
        setMinimumWidth((int) (24 * density));
        setMinimumHeight((int) (24 * density));
        fillPaint.setStyle(Paint.Style.FILL);
        rimPaint.setStyle(Paint.Style.STROKE);
        // The max calls keep the strokes visible on low-density screens: at density 0.75 the rim
        // stays 1 px and the ring 2 px.
        rimPaint.setStrokeWidth(Math.max(1f, density));
        rimPaint.setColor(Color.LTGRAY);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(Math.max(2f, 2 * density));
        ringPaint.setColor(Color.rgb(0xFF, 0x88, 0x00));
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float outer = Math.min(w, h) / 2f;
        // Nothing is drawn when the padding leaves no space, so no circle gets a zero or negative
        // radius.
        if (outer <= 0) {
            return;
        }
        float ring = ringPaint.getStrokeWidth();
        // The fill stops 1.5 ring widths inside the edge, so the checked ring, centred half a
        // stroke in from outer, stays clear of it. Example: a 48 px view at density 2 has outer 24
        // and ring 4, so the fill radius is 18 and the ring covers 20 to 24.
        float r = Math.max(1f, outer - ring * 1.5f);
        fillPaint.setColor(color);
        canvas.drawCircle(cx, cy, r, fillPaint);
        canvas.drawCircle(cx, cy, r, rimPaint);
        if (isChecked()) {
            canvas.drawCircle(cx, cy, outer - ring / 2f, ringPaint);
        }
    }
}
