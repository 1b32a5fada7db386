/*
 * Draws one row's part of a vertical timeline: a grey line of 2 dp above and below a marker
 * drawable centred in the view. A list adapter picks each row's line type with
 * getTimeLineViewType(position, count) and passes it to initLine. The type decides which of the
 * two line segments is drawn.
 */
package com.example.aipay.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Step marker of a vertical timeline: the marker in the middle with line segments above and
 * below. The first row has no line above, the last none below, a single row neither.
 */
public class VerticalLineView extends View {

    /**
     * The four line types. initLine takes a plain int, so callers should pass a value from
     * getTimeLineViewType. Any other value draws no lines.
     */
    private static final int NORMAL = 0;
    private static final int BEGIN = 1;
    private static final int END = 2;
    private static final int ONLY_ONE = 3;

    private Drawable mMarker;
    private int mLineType = NORMAL;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerticalLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#DDDDDD"));
        // The stroke width is 2 dp in pixels, for example 6 px at density 3.
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Maps a row position to its line type. With 3 rows, position 0 gives BEGIN, 1 gives NORMAL
     * and 2 gives END.
     */
    public static int getTimeLineViewType(int position, int itemCount) {
        // The single-row case is tested first, so a list of one row gets ONLY_ONE, not BEGIN, and
        // draws no lines.
        if (itemCount == 1) {
            return ONLY_ONE;
        } else if (position == 0) {
            return BEGIN;
        } else if (position == itemCount - 1) {
            return END;
        }
        return NORMAL;
    }

    public void setMarker(Drawable marker) {
        mMarker = marker;
        invalidate();
    }

    /**
     * Stores the type and redraws. The type only affects drawing, not the view's size.
     */
    public void initLine(int lineType) {
        mLineType = lineType;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        // The marker's radius is half of the smaller of the view width and 20 dp. A 60 px wide
        // view at density 2 gives min(60, 40) / 2 = 20 px.
        int r = Math.min(getWidth(), (int) (20 * getResources().getDisplayMetrics().density)) / 2;
        // The upper segment runs from the top edge to the marker's top edge, and the lower one
        // from the marker's bottom edge down, so neither line crosses the marker.
        if (mLineType == NORMAL || mLineType == END) {
            canvas.drawLine(cx, 0, cx, cy - r, mPaint);
        }
        if (mLineType == NORMAL || mLineType == BEGIN) {
            canvas.drawLine(cx, cy + r, cx, getHeight(), mPaint);
        }
        // With no marker set, only the line segments are drawn, still leaving the gap where the
        // marker would be.
        if (mMarker != null) {
            mMarker.setBounds(cx - r, cy - r, cx + r, cy + r);
            mMarker.draw(canvas);
        }
    }
}
