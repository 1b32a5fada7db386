/*
 * A refund dialog that shows a message and an amount field and passes the typed amount to a
 * listener on confirm. In onCreate the remaining refundable amount decides the mode. Zero locks
 * the field with a fully-refunded notice and gives confirm no handler, while any other value makes
 * confirm read the field. The window is then made transparent, centred and set to a fixed size.
 */
package com.example.aipay.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.aipay.R;

public class CustomEditAlertDialog extends AlertDialog {

    private AlertDialogClickListener dialogClickListener;
    private TextView mAlertMsg;
    private EditText mRefundMoney;
    private Button mSure;
    private Button mCancel;
    private String msg;
    private String refundMoney;

    public interface AlertDialogClickListener {
        void clickPositive(String money);
    }

    /**
     * refundMoney is parsed as a float in onCreate, so it must be a numeric string; null or any
     * other text makes parseFloat throw.
     */
    public CustomEditAlertDialog(Context context, String refundMoney, String msg, AlertDialogClickListener dialogClickListener) {
        super(context, R.style.CustomDialog);
        this.refundMoney = refundMoney;
        this.msg = msg;
        this.dialogClickListener = dialogClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_edit_dialog);
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        mAlertMsg = findViewById(R.id.alert_message);
        mRefundMoney = findViewById(R.id.refund_money);
        mSure = findViewById(R.id.sure);
        mCancel = findViewById(R.id.cancel);

        mAlertMsg.setText(msg);
        // Only an exact zero counts as fully refunded; for example "0" and "0.00" both parse to
        // 0.0f, while "0.01" allows a refund.
        if (Float.parseFloat(refundMoney) == 0.0f) {
            mRefundMoney.setText("该笔订单已全额退款");
            mRefundMoney.setEnabled(false);
            mSure.setClickable(false);
        } else {
            mSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The trimmed text is passed on unchecked and may be empty, and the dialog
                    // stays open after the call.
                    String money = mRefundMoney.getText().toString().trim();
                    dialogClickListener.clickPositive(money);
                }
            });
        }
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Window window = this.getWindow();
        // With a transparent window background, only what the inflated layout draws is visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        // allow the soft keyboard to appear for the edit field
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // These sizes are in pixels, so the dialog's physical size changes with screen density.
        lp.width = 600;
        lp.height = 450;
        window.setAttributes(lp);
    }

}
