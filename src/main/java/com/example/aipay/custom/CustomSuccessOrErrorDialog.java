package com.example.aipay.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Popup with an icon above a message. dismiss() may be called from any thread.
 */
public class CustomSuccessOrErrorDialog extends Dialog {

    public CustomSuccessOrErrorDialog(Context context, String text, int iconRes) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(WezToast.panel(context, WezToast.icon(context, iconRes), text));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
