/*
 * Builds a dark, rounded, padded panel with any view above a line of white text. It uses that
 * panel as the view of a short toast centred on screen. The panel and icon helpers are
 * package-visible, so the dialogs in this package draw the same panel.
 */
package com.example.aipay.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Centered toast showing an icon (success or error) above the text. Call on the UI thread.
 */
public class WezToast {

    /**
     * The toast is created with makeText and then given the custom panel as its view, replacing
     * the default look. It appears centred with no offset.
     */
    public static void show(Context context, String text, int iconRes) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setView(panel(context, icon(context, iconRes), text));
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Wraps a drawable resource id in a new ImageView for the panel's top slot.
     */
    static ImageView icon(Context context, int iconRes) {
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        return icon;
    }

    /** Dark rounded panel with the given view above a white text; also used by the popups. */
    static LinearLayout panel(Context context, View top, String text) {
        // One 20 dp padding value sets the panel's spacing. For example, it is 40 px at density 2.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#CC000000"));
        // The corner radius is half the padding, so 10 dp.
        bg.setCornerRadius(pad / 2f);
        layout.setBackground(bg);
        layout.addView(top);
        TextView message = new TextView(context);
        message.setText(text);
        message.setTextColor(Color.WHITE);
        // Top padding of half the padding value keeps the text apart from the view above it.
        message.setPadding(0, pad / 2, 0, 0);
        layout.addView(message);
        return layout;
    }
}
