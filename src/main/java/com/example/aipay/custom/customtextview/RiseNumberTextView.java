package com.example.aipay.custom.customtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Shows a number: a float as money with two decimals ("1234.50"), an int as a whole number.
 * start() displays the value set by withNumber.
 */
public class RiseNumberTextView extends TextView {

    private String mText;

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView withNumber(float number) {
        mText = new DecimalFormat("0.00").format(number);
        return this;
    }

    public RiseNumberTextView withNumber(int number) {
        mText = String.valueOf(number);
        return this;
    }

    public void start() {
        setText(mText);
    }
}
