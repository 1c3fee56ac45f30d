/*
 * Draws an ImageView clipped to a rounded rectangle covering the whole view, with an optional
 * stroked border. The radius and border width come from fixed dimension attributes or, when those
 * are 0, from weights times the shorter side, worked out in onLayout. draw then masks the image by
 * compositing it with SRC_IN over an anti-aliased white rounded rectangle held in saved layers.
 */
package com.jalleza.util.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalleza.util.android.R;

public class RoundedCornerImageView extends ImageView {
    /**
     * View bounds in local coordinates, set on each layout and used for the mask, the layers and
     * the border.
     */
    private final RectF roundRect = new RectF();
    private float rectRadius = 0;
    private float rectRadiusWeight = 0;
    private float borderSize = 0;
    private float borderSizeWeight = 0;
    private int borderColor = 0;

    public RoundedCornerImageView(Context context) {
        super(context);
        // Without attributes every value stays 0, so draw does no masking and no border.
        init(context, null, 0);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (null != attrs) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerImageView, defStyle, 0);
            rectRadius = a.getDimension(R.styleable.RoundedCornerImageView_roundRadius, 0);
            rectRadiusWeight = a.getFloat(R.styleable.RoundedCornerImageView_radiusWeight, 0.0f);
            borderSize = a.getDimension(R.styleable.RoundedCornerImageView_borderWidth, 0);
            borderSizeWeight = a.getFloat(R.styleable.RoundedCornerImageView_borderWidthWeight, 0);
            // Transparent by default, so a border width without a color draws nothing visible.
            borderColor = a.getColor(R.styleable.RoundedCornerImageView_borderColor, Color.TRANSPARENT);
            a.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int size = getWidth() > getHeight() ? getHeight() : getWidth();
        // A weight only applies while the radius is 0; for example, a 200×120 view with
        // radiusWeight 0.25 uses 120 × 0.25 = 30. Once nonzero, the value is kept on later layouts
        // even if the size changes.
        if (0 == rectRadius) {
            rectRadius = size * rectRadiusWeight;
        }
        if (0 == borderSize) {
            borderSize = size * borderSizeWeight;
        }
        roundRect.set(0, 0, getWidth(), getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        final Paint p = new Paint();

        if (rectRadius > 0) {
            {
                p.reset();
                p.setAntiAlias(true);
                p.setColor(Color.WHITE);
                // The first layer holds the white rounded rectangle that serves as the mask.
                canvas.saveLayer(roundRect, p, Canvas.ALL_SAVE_FLAG);
                canvas.drawRoundRect(roundRect, rectRadius, rectRadius, p);
            }
            {
                p.reset();
                p.setAntiAlias(true);
                // SRC_IN keeps this second layer's pixels only where the mask layer below is
                // opaque, so when it is restored the image appears only inside the rounded shape.
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.saveLayer(roundRect, p, Canvas.ALL_SAVE_FLAG);
            }
        }

        // Everything ImageView draws lands in the SRC_IN layer when rounding is on.
        super.draw(canvas);

        if (borderSize > 0) {
            p.reset();
            p.setColor(borderColor);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(borderSize);
            canvas.drawRoundRect(roundRect, rectRadius, rectRadius, p);
        }
        // Restore is reached only when layers were saved above: the SRC_IN layer, then the mask.
        if (rectRadius > 0) {
            canvas.restore();
            canvas.restore();
        }
    }
}
