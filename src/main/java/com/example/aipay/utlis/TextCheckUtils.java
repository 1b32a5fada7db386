/*
 * Watches several text views with one watcher and reports through one listener whether all of them
 * hold text. The constructor registers this object on every view. After any change in any of them,
 * afterTextChanged checks the views in order and reports false at the first empty one, or true
 * otherwise.
 */
package com.example.aipay.utlis;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * 检测所有控件是否都有内容: reports on every text change (typed or setText) whether all views are filled.
 */
public class TextCheckUtils implements TextWatcher {
    private final TextView[] views;
    private OnCompleteListener listener;

    public TextCheckUtils(TextView... views) {
        // The varargs array is kept by reference.
        this.views = views;
        for (TextView view : views) {
            view.addTextChangedListener(this);
        }
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Changes made before a listener is set are not reported, and nothing is reported until
        // some text changes.
        if (listener == null) return;
        for (TextView view : views) {
            // Whitespace counts as content: " " is not empty.
            if (TextUtils.isEmpty(view.getText())) {
                listener.isComplete(false);
                return;
            }
        }
        // With no views at all, the result is true at once.
        listener.isComplete(true);
    }

    public interface OnCompleteListener {
        void isComplete(boolean complete);
    }
}
