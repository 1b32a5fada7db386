// Stand-in for the unserved PickerView library: a dialog of one to three linked NumberPicker columns.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String title;
    private final int textColor;
    private final int textSize;
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int textColor, int textSize) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    public void show() {
        final LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        final NumberPicker p1 = column(row, options1);
        final NumberPicker p2 = options2 == null ? null : column(row, options2.get(0));
        final NumberPicker p3 = options3 == null ? null : column(row, options3.get(0).get(0));
        // Each level lists the children of the item chosen in the level before it.
        p1.setOnValueChangedListener((picker, old, value) -> {
            if (p2 != null) fill(p2, options2.get(value));
            if (p3 != null) fill(p3, options3.get(value).get(0));
        });
        if (p2 != null) {
            p2.setOnValueChangedListener((picker, old, value) -> {
                if (p3 != null) fill(p3, options3.get(p1.getValue()).get(value));
            });
        }
        // A system AlertDialog stands in for PickerView's own wheel panel.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> listener.onOptionsSelect(p1.getValue(),
                        p2 == null ? 0 : p2.getValue(), p3 == null ? 0 : p3.getValue(), row))
                .show();
    }

    private NumberPicker column(LinearLayout row, List<?> items) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Colour and size reach the columns only on API 29 and later, where NumberPicker gained
        // setters for them; PickerView's wheels apply them on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            if (textColor != 0) picker.setTextColor(textColor);
            if (textSize != 0) picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    textSize, context.getResources().getDisplayMetrics()));
        }
        fill(picker, items);
        row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private static void fill(NumberPicker picker, List<?> items) {
        String[] texts = new String[Math.max(items.size(), 1)];
        texts[0] = "";
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setValue(0);
    }
}
