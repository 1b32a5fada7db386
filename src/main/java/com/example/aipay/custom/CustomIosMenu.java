/*
 * Wraps CustomBottomDialog with two fixed items, index 0 for the QR code and index 1 for the
 * image-text option, and forwards each tap to a View.OnClickListener. The listeners are read only
 * when an item is tapped, so they may be set before or after builder() but must be set before the
 * user taps.
 */
package com.example.aipay.custom;

import android.content.Context;
import android.view.View;

/**
 * Bottom menu with a QR code option and an image-text option. A tap closes it and runs the
 * option's listener (with a null view).
 */
public class CustomIosMenu {

    private CustomBottomDialog dialog;
    private View.OnClickListener codeListener;
    private View.OnClickListener textListener;

    public CustomIosMenu(Context context) {
        dialog = new CustomBottomDialog(context);
    }

    public CustomIosMenu builder() {
        dialog.builder()
                .addSheetItem("二维码", CustomBottomDialog.SheetItemColor.Blue, new CustomBottomDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The sheet has already been dismissed by CustomBottomDialog; the listener
                        // receives null instead of a view.
                        codeListener.onClick(null);
                    }
                })
                .addSheetItem("图文", CustomBottomDialog.SheetItemColor.Blue, new CustomBottomDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        textListener.onClick(null);
                    }
                });
        return this;
    }

    public void setCodeListener(View.OnClickListener listener) {
        codeListener = listener;
    }

    public void setTextListener(View.OnClickListener listener) {
        textListener = listener;
    }

    public void show() {
        dialog.show();
    }
}
