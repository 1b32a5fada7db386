/*
 * An EditText whose input filters are fixed to one AmountFilter, whatever filters are set on it.
 */
package com.example.aipay.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class AmountEditText extends EditText {

    private Context mContext;

    public AmountEditText(Context context) {
        super(context);
        init(context);
    }

    public AmountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AmountEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        // Ignores the filters passed in, so any filters a caller sets, such as a length limit, are
        // replaced rather than added.
        super.setFilters(new InputFilter[] { new AmountFilter() });
    }

}
