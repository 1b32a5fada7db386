/*
 * Builds the bar in code from three TextViews placed by RelativeLayout rules, so no layout file is
 * needed. The setStyle variants reset the bar each time: every call makes the back control visible
 * and hides the right button. The right-button variants then show it again with new text, icon and
 * listener.
 */
package com.example.aipay.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar: back control on the left, title in the middle, optional text or icon button on the
 * right. Back finishes the host activity unless a Back is set.
 */
public class CustomActionBar extends RelativeLayout {

    private TextView mBack;
    private TextView mTitle;
    private TextView mRight;
    private Back mBackListener;

    public interface Back {
        void backIntent();
    }

    public CustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#3F7CF6"));
        mBack = addText(ALIGN_PARENT_LEFT);
        mBack.setText("〈");
        mBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a Back listener the bar treats its context as an Activity and finishes
                // it.
                if (mBackListener != null) {
                    mBackListener.backIntent();
                } else {
                    ((Activity) getContext()).finish();
                }
            }
        });
        mTitle = addText(CENTER_HORIZONTAL);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mRight = addText(ALIGN_PARENT_RIGHT);
        mRight.setVisibility(GONE);
    }

    private TextView addText(int rule) {
        TextView tv = new TextView(getContext());
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setGravity(Gravity.CENTER);
        // 15dp converted to pixels with the screen density, e.g. 15 × 2.0 = 30 px on a density-2
        // screen.
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, 0, pad, 0);
        // Gives all three views the same 48dp height, so their touch areas match.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (48 * getResources().getDisplayMetrics().density));
        lp.addRule(rule);
        addView(tv, lp);
        return tv;
    }

    public void setStyle(String title) {
        mTitle.setText(title);
        mBack.setVisibility(VISIBLE);
        mRight.setVisibility(GONE);
    }

    public void setStyle(String title, String rightText, OnClickListener onRight) {
        setRight(title, rightText, 0, onRight);
    }

    public void setStyle(String title, int rightIcon, OnClickListener onRight) {
        setRight(title, null, rightIcon, onRight);
    }

    private void setRight(String title, String text, int icon, OnClickListener onRight) {
        setStyle(title);
        // In the icon style the text is null, which clears any earlier right text.
        mRight.setText(text);
        // Passing icon 0 removes any left drawable, so the text style clears an icon set by an
        // earlier icon call.
        mRight.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        mRight.setOnClickListener(onRight);
        mRight.setVisibility(VISIBLE);
    }

    // No back control: the bar only shows the title.
    public void setStyleNoBack(String title) {
        setStyle(title);
        // Runs after setStyle, which would otherwise make the back control visible again.
        mBack.setVisibility(GONE);
    }

    public void setBack(Back back) {
        mBackListener = back;
    }
}
