/*
 * Feeds a ListView from a list of StoreCheckEntity items, reusing row views through a tag-held
 * ViewHolder. Each row shows the store name, shows the address only when it is non-empty, and
 * shows the mark only for checked items. The adapter only reads the checked state, so callers
 * toggle it in the entities and refresh the list.
 */
package com.example.aipay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.entity.StoreCheckEntity;

import java.util.List;

/**
 * ListView adapter for checkable stores (or rule texts): the name, the address when there is one,
 * and a mark on the checked rows.
 */
public class CouponStoreAdapter extends BaseAdapter {
    private Context context;
    /**
     * The wildcard type lets subclasses pass lists of a StoreCheckEntity subtype, such as
     * BillMenuStore.
     */
    private List<? extends StoreCheckEntity> list;

    public CouponStoreAdapter(Context context, List<? extends StoreCheckEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled row already carries its holder in the tag, so findViewById runs only once per
        // inflated row.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_store_check, null);
            holder = new ViewHolder();
            holder.name = view.findViewById(R.id.store_check_name);
            holder.address = view.findViewById(R.id.store_check_address);
            holder.mark = view.findViewById(R.id.store_check_mark);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        StoreCheckEntity entity = list.get(i);
        holder.name.setText(entity.getStoreName());
        holder.address.setText(entity.getDetailAddress());
        holder.address.setVisibility(TextUtils.isEmpty(entity.getDetailAddress()) ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the mark's space reserved, so the row layout does not
        // shift when the checked state changes.
        holder.mark.setVisibility(entity.isChecked() ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    public class ViewHolder {
        private TextView name;
        private TextView address;
        private TextView mark;
    }
}
