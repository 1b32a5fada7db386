/*
 * Builds a bottom sheet in code: builder() creates the dialog and a vertical list, each
 * addSheetItem appends a tappable line, and show() displays it. Calls must follow that order,
 * since the dialog and list exist only after builder(). Calling builder() again replaces both,
 * discarding earlier items.
 */
package com.example.aipay.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom action sheet. Tapping an item closes the sheet and reports the item's index.
 */
public class CustomBottomDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout sheet;

    public enum SheetItemColor {
        Blue("#037BFF");

        /**
         * Hex colour string, parsed with Color.parseColor when an item is added.
         */
        private String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public CustomBottomDialog(Context context) {
        this.context = context;
    }

    public CustomBottomDialog builder() {
        sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(sheet);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full width and content height, pinned to the bottom by the gravity above.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public CustomBottomDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public CustomBottomDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public CustomBottomDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The index is the child count before this item is added, so items number 0, 1, 2 in call
        // order.
        final int which = sheet.getChildCount();
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(Color.parseColor(color.color));
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        item.setGravity(Gravity.CENTER);
        // 15dp top and bottom padding in pixels, e.g. 45 px on a density-3 screen.
        int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
        item.setPadding(0, pad, 0, pad);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the sheet is already closing when the listener
                // runs.
                dialog.dismiss();
                listener.onClick(which);
            }
        });
        sheet.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void show() {
        dialog.show();
    }
}
