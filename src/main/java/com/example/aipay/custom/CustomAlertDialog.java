/*
 * A confirmation dialog with a message and two buttons, built from its own layout in onCreate
 * using the message and listener passed to the constructor. The confirm button calls the
 * listener's clickPositive, and the cancel button dismisses the dialog.
 */
package com.example.aipay.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.aipay.R;

public class CustomAlertDialog extends AlertDialog {

    private AlertDialogClickListener dialogClickListener;
    private TextView mAlertMsg;
    private TextView mSure;
    private TextView mCancel;
    private String msg;

    public interface AlertDialogClickListener {
        void clickPositive();
        void clickNegative();
    }

    public CustomAlertDialog(Context context, String msg, AlertDialogClickListener dialogClickListener) {
        // Applies the CustomDialog theme to the dialog window.
        super(context, R.style.CustomDialog);
        this.msg = msg;
        this.dialogClickListener = dialogClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_alert_dialog);
        // Touches outside the dialog are ignored, but the back key still cancels it.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        mAlertMsg = findViewById(R.id.alert_message);
        mSure = findViewById(R.id.sure);
        mCancel = findViewById(R.id.cancel);

        mAlertMsg.setText(msg);
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is not dismissed here, so closing it after a confirm is left to the
                // listener, which must be non-null.
                dialogClickListener.clickPositive();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

}
