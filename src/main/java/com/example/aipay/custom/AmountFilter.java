package com.example.aipay.custom;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts only text that stays a money amount: digits, at most one '.', at most two decimals.
 * A change that would break this is dropped.
 */
public class AmountFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        return result.matches("\\d*(\\.\\d{0,2})?") ? null : dest.subSequence(dstart, dend);
    }
}
