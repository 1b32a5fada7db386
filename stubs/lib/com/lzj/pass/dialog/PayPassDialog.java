// Stand-in for the unserved pay-password dialog library (com.lzj.pass.dialog): shows a PayPassView in a support AlertDialog.
package com.lzj.pass.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.view.WindowManager;

public class PayPassDialog {
    private final Context context;
    private final int themeResId;
    private final PayPassView payView;
    private AlertDialog dialog;

    public PayPassDialog(Context context, int themeResId) {
        this.context = context;
        this.themeResId = themeResId;
        payView = new PayPassView(context);
    }

    /** Creates and shows the dialog; the other settings apply to it afterwards. */
    public PayPassDialog setAlertDialog(boolean cancelable) {
        dialog = new AlertDialog.Builder(context, themeResId).setView(payView).setCancelable(cancelable).show();
        return this;
    }

    public PayPassDialog setWindowSize(int width, int height, float dimAmount) {
        Window window = dialog.getWindow();
        window.setLayout(width, height);
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = dimAmount;
        window.setAttributes(params);
        return this;
    }

    public PayPassDialog setOutColse(boolean cancelOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return this;
    }

    public PayPassDialog setGravity(int animStyle, int gravity) {
        dialog.getWindow().setWindowAnimations(animStyle);
        dialog.getWindow().setGravity(gravity);
        return this;
    }

    public PayPassView getPayViewPass() {
        return payView;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
