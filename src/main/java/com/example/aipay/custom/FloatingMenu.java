/*
 * Shows a vertical column of image buttons built from a list of drawable resource ids. Each tap
 * calls the registered MenuListener with that icon's position in the list, so callers map
 * positions back to their own actions.
 */
package com.example.aipay.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Column of floating icon buttons; a tap reports the icon's index in the list given to setIcon.
 */
public class FloatingMenu extends LinearLayout {

    private MenuListener mListener;

    public interface MenuListener {
        void click(int id);
    }

    public FloatingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Each id in the list becomes one ImageView, added top to bottom in list order.
     */
    public void setIcon(List<Integer> drawableIds) {
        // Existing icons are removed first, so calling setIcon again replaces the menu instead of
        // adding to it.
        removeAllViews();
        for (int i = 0; i < drawableIds.size(); i++) {
            // A final copy of the loop counter is captured so each click handler reports its own
            // position; for three ids the taps report 0, 1 and 2.
            final int index = i;
            ImageView item = new ImageView(getContext());
            item.setImageResource(drawableIds.get(i));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read when the tap happens, not when the icon is built,
                    // so setMenuListener may be called before or after setIcon.
                    mListener.click(index);
                }
            });
            addView(item);
        }
    }

    public void setMenuListener(MenuListener listener) {
        mListener = listener;
    }
}
