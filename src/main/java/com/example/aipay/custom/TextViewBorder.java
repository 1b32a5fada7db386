/*
 * Draws a rectangular outline around the whole TextView after its text is drawn. The border is one
 * dp wide and takes its colour from setBorderColor.
 */
package com.example.aipay.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView outlined by a border in the colour given to setBorderColor.
 */
public class TextViewBorder extends TextView {

    /**
     * The paint's colour is black until setBorderColor changes it.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextViewBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // A stroke width of density pixels is 1 dp, for example 3 px at density 3.
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setBorderColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the rectangle is inset by half the stroke width to
        // keep the whole line inside the view. With a 3 px stroke, the edges sit at 1.5 px from
        // each side.
        float half = mPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mPaint);
    }
}
