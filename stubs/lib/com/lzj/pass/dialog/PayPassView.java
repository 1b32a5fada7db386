// Stand-in for the unserved pay-password dialog library (com.lzj.pass.dialog): a six-digit password pad built in code.
package com.lzj.pass.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PayPassView extends LinearLayout {
    public interface OnPayClickListener {
        void onPassFinish(String passContent);

        void onPayClose();

        void onPayForget();
    }

    private static final int LENGTH = 6;
    private final float dp;
    private final TextView hint;
    private final TextView forget;
    private final TextView[] boxes = new TextView[LENGTH];
    private final StringBuilder pass = new StringBuilder();
    private OnPayClickListener listener;

    public PayPassView(Context context) {
        super(context);
        dp = getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        LinearLayout top = new LinearLayout(context);
        TextView close = text("×", 24);
        close.setOnClickListener(v -> {
            if (listener != null) listener.onPayClose();
        });
        top.addView(close, (int) (48 * dp), (int) (48 * dp));
        hint = text("请输入支付密码", 16);
        top.addView(hint, new LayoutParams(0, (int) (48 * dp), 1));
        top.addView(new TextView(context), (int) (48 * dp), (int) (48 * dp));
        addView(top);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < LENGTH; i++) {
            boxes[i] = text("", 20);
            GradientDrawable border = new GradientDrawable();
            border.setStroke((int) dp, Color.parseColor("#CCCCCC"));
            boxes[i].setBackground(border);
            row.addView(boxes[i], (int) (44 * dp), (int) (44 * dp));
        }
        addView(row);

        forget = text("忘记密码？", 13);
        forget.setGravity(Gravity.END);
        forget.setPadding((int) (16 * dp), (int) (8 * dp), (int) (16 * dp), (int) (8 * dp));
        forget.setOnClickListener(v -> {
            if (listener != null) listener.onPayForget();
        });
        addView(forget);

        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};
        for (int r = 0; r < 4; r++) {
            LinearLayout keyRow = new LinearLayout(context);
            for (int c = 0; c < 3; c++) {
                final String key = keys[r * 3 + c];
                TextView button = text(key, 22);
                button.setBackgroundColor(Color.parseColor("#F2F2F2"));
                if (!key.isEmpty()) button.setOnClickListener(v -> press(key));
                LayoutParams params = new LayoutParams(0, (int) (52 * dp), 1);
                params.setMargins((int) dp, (int) dp, (int) dp, (int) dp);
                keyRow.addView(button, params);
            }
            addView(keyRow);
        }
    }

    private TextView text(String text, float sp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(Color.parseColor("#333333"));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private void press(String key) {
        if (key.equals("删除")) {
            if (pass.length() > 0) pass.deleteCharAt(pass.length() - 1);
        } else if (pass.length() < LENGTH) {
            pass.append(key);
        } else {
            return;
        }
        for (int i = 0; i < LENGTH; i++) boxes[i].setText(i < pass.length() ? "●" : "");
        if (pass.length() == LENGTH && !key.equals("删除") && listener != null) {
            listener.onPassFinish(pass.toString());
        }
    }

    public PayPassView setHintText(String text) {
        hint.setText(text);
        return this;
    }

    public PayPassView setTvHintSize(float sp) {
        hint.setTextSize(sp);
        return this;
    }

    public PayPassView setForgetText(String text) {
        forget.setText(text);
        return this;
    }

    public PayPassView setForgetSize(float sp) {
        forget.setTextSize(sp);
        return this;
    }

    public PayPassView setForgetColor(int color) {
        forget.setTextColor(color);
        return this;
    }

    public void setPayClickListener(OnPayClickListener listener) {
        this.listener = listener;
    }
}
