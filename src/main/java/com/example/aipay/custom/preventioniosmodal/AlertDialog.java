/*
 * Builds a modal, title-less confirm dialog in code: a white rounded column holding a title, a
 * message, and a row with a negative and a positive button. builder() creates every view and the
 * Dialog, so it must run before any setter or show(). Until then those fields are null. Both
 * buttons start hidden. Each setter makes its button visible and installs a handler that runs the
 * caller's listener and then closes the dialog.
 */
package com.example.aipay.custom.preventioniosmodal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Chainable confirm dialog: call builder() first, then title, message and the buttons wanted.
 * Only the buttons that were set are shown; each runs its listener and closes the dialog.
 */
public class AlertDialog {

    private Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private TextView btnNeg;
    private TextView btnPos;

    public AlertDialog(Context context) {
        this.context = context;
    }

    /**
     * All sizes come from a 15 dp padding. This is the text padding, and half of it is the corner
     * radius.
     */
    public AlertDialog builder() {
        int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The dialog is at least four fifths of the screen width. That is 864 px on a 1080 px wide
        // screen.
        layout.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(pad / 2f);
        layout.setBackground(bg);
        txtTitle = text(layout, "#333333", 18, pad);
        txtMsg = text(layout, "#666666", 15, pad);
        LinearLayout buttons = new LinearLayout(context);
        layout.addView(buttons);
        // The negative button is added before the positive one, so it sits on the left of the
        // horizontal row.
        btnNeg = text(buttons, "#999999", 16, pad);
        btnPos = text(buttons, "#3F7CF6", 16, pad);
        // Both buttons start as GONE, so a dialog with no buttons set shows just the title and
        // message.
        btnNeg.setVisibility(View.GONE);
        btnPos.setVisibility(View.GONE);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    /**
     * Makes a centred TextView with the given colour, size in sp and padding on all sides. It adds
     * the view to the parent and returns it.
     */
    private TextView text(LinearLayout parent, String color, int sp, int pad) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.parseColor(color));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(pad, pad, pad, pad);
        // A weight of 1 splits the button row's width evenly between the visible buttons. A GONE
        // button takes no space, so a lone button fills the row.
        parent.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return tv;
    }

    public AlertDialog setTitle(String title) {
        txtTitle.setText(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        button(btnPos, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        button(btnNeg, text, listener);
        return this;
    }

    /**
     * Calling a button setter again replaces its text and its click handler.
     */
    private void button(TextView btn, String text, final View.OnClickListener listener) {
        btn.setText(text);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs first and the dialog closes after it. The listener
                // runs while the dialog is still showing.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
    }

    /**
     * Only builder() creates the dialog, so it must have been called before this.
     */
    public void show() {
        dialog.show();
    }
}
