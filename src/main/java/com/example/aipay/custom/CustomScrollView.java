/*
 * Extends ScrollView to pass each scroll offset change, with the new and old positions, on to one
 * listener that a caller registers, so outside code can react to scrolling.
 */
package com.example.aipay.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll position change to its listener.
 */
public class CustomScrollView extends ScrollView {

    /**
     * Only one listener is kept; a second setScrollViewListener call replaces the first, and null
     * switches reporting off.
     */
    private ScrollViewListener mListener;

    public interface ScrollViewListener {
        void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The base class runs first, so the view's own scroll handling is done before the listener
        // hears of the change.
        super.onScrollChanged(x, y, oldx, oldy);
        if (mListener != null) {
            mListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
