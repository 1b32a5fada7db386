// Stand-in for the unserved StepView library: draws numbered steps joined by lines, with names, marking steps up to the selected one.
package com.githang.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StepView extends View {
    private static final int SELECTED = Color.parseColor("#3F8CFF");
    private static final int NORMAL = Color.parseColor("#CCCCCC");
    private static final int TEXT = Color.parseColor("#666666");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private List<String> steps = new ArrayList<>();
    private int currentStep = 1;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSteps(List<String> steps) {
        this.steps = steps;
        currentStep = 1;
        invalidate();
    }

    /** Steps count from 1; the value is kept within 1 and the number of steps. */
    public void selectedStep(int step) {
        currentStep = Math.max(1, Math.min(step, steps.size()));
        invalidate();
    }

    public int getCurrentStep() {
        return currentStep;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (60 * dp) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = steps.size();
        if (n == 0) return;
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) n;
        float radius = 12 * dp;
        float cy = getPaddingTop() + 4 * dp + radius;
        paint.setStrokeWidth(2 * dp);
        for (int i = 0; i < n; i++) {
            float cx = getPaddingLeft() + slot * (i + 0.5f);
            boolean done = i < currentStep;
            if (i + 1 < n) {
                paint.setColor(i + 1 < currentStep ? SELECTED : NORMAL);
                canvas.drawLine(cx + radius, cy, cx + slot - radius, cy, paint);
            }
            paint.setColor(done ? SELECTED : NORMAL);
            paint.setStyle(done ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(12 * dp);
            paint.setColor(done ? Color.WHITE : NORMAL);
            canvas.drawText(String.valueOf(i + 1), cx, cy + 4 * dp, paint);
            paint.setColor(i == currentStep - 1 ? SELECTED : TEXT);
            canvas.drawText(steps.get(i), cx, cy + radius + 20 * dp, paint);
        }
    }
}
