/*
 * Builds a title-less dialog whose whole content is a spinning progress bar above a message, drawn
 * on the dark rounded panel that WezToast.panel produces.
 */
package com.example.aipay.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Modal loading indicator with a message.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(WezToast.panel(context, new ProgressBar(context), message));
        // A transparent window background means only the panel's rounded shape shows, not the
        // dialog's default frame behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
