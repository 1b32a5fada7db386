/*
 * Makes a styled TextView act as a filter button. Each tap copies the current DropBean names into
 * a new modal ListPopupWindow anchored to the button. A pick dismisses the popup, relabels the
 * button with setTit and passes the index to the listener if one is set. The popup object is
 * rebuilt on every tap and never kept.
 */
package com.example.aipay.utlis;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉筛选按钮: a label that opens a list of the DropBean names and reports the picked index.
 * The list is kept by reference, so entries added later show in the next popup.
 */
public class DropdownButton extends TextView implements View.OnClickListener {
    private List<DropBean> data = new ArrayList<>();
    private OnDropItemSelectListener listener;

    public DropdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 12dp to pixels: at density 3 it is 12 × 3 = 36 px, and the cast truncates
        // fractions.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#333333"));
        setBackgroundColor(Color.WHITE);
        setOnClickListener(this);
    }

    public void setTit(String title) {
        // Every label set through here, including the one set after a pick, ends with " ▾".
        setText(title + " ▾");
    }

    public void setData(List<DropBean> data) {
        // The list is stored as given, so a null list makes the next tap throw.
        this.data = data;
    }

    public void setOnDropItemSelectListener(OnDropItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        List<String> names = new ArrayList<>();
        // Names are built in list order, so a popup position indexes data in the same way.
        for (DropBean bean : data) {
            names.add(bean.getName());
        }
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            // The label changes even when no listener is set.
            setTit(data.get(position).getName());
            if (listener != null) listener.onDropItemSelect(position);
        });
        popup.show();
    }

    public interface OnDropItemSelectListener {
        void onDropItemSelect(int position);
    }
}
