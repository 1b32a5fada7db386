/*
 * Clips its own measured height to a limit while collapsed and lets it grow to full content height
 * when expanded. A bound ImageView flips the expanded flag, swaps between the two given images and
 * requests a new layout. When the panel expands, the registered StageNum callback runs before the
 * re-layout, so the host can refresh the content first.
 */
package com.example.aipay.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Panel cut to a limit height while collapsed. The bound icon toggles it and swaps its image;
 * expanding asks the host to fill in the stage amounts first.
 */
public class ReceivingLinearLayout extends LinearLayout {

    private int mLimitHeight;
    /**
     * Starts false, so the panel is collapsed until the bound icon is first tapped.
     */
    private boolean mExpanded;
    private StageNum mStageNum;

    public interface StageNum {
        void setStageNum();
    }

    public ReceivingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The icon starts on the collapsed image.
     */
    public void bindExpandButton(final ImageView icon, final int collapsedIcon, final int expandedIcon) {
        icon.setImageResource(collapsedIcon);
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the state, and the callback runs only on the change to expanded,
                // not on collapse.
                mExpanded = !mExpanded;
                if (mExpanded && mStageNum != null) {
                    mStageNum.setStageNum();
                }
                icon.setImageResource(mExpanded ? expandedIcon : collapsedIcon);
                requestLayout();
            }
        });
    }

    /** Collapsed height in dp. */
    public void setLimitHeight(int limitHeight) {
        // Converts dp to pixels. At density 2, a limit of 100 dp becomes 200 px.
        mLimitHeight = (int) (limitHeight * getResources().getDisplayMetrics().density);
        requestLayout();
    }

    public void setStageNum(StageNum stageNum) {
        mStageNum = stageNum;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is cut only while collapsed, only when a limit above zero is set, and only
        // when the content is taller. A 350 px panel with a 200 px limit reports 200 px. A 150 px
        // panel keeps 150.
        if (!mExpanded && mLimitHeight > 0 && getMeasuredHeight() > mLimitHeight) {
            setMeasuredDimension(getMeasuredWidth(), mLimitHeight);
        }
    }
}
