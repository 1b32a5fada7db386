/*
 * Feeds a ListView of bound devices from maps and forwards each row's unbind tap to an optional
 * UntyingListener with that row's device id. Row views are reused through a tag-held ViewHolder.
 * Every bind sets the labels and a fresh click listener from the current map.
 */
package com.example.aipay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.aipay.R;

import java.util.List;
import java.util.Map;

/**
 * Bound devices: type, store, description and a 解绑 control that reports the row's devicesId.
 */
public class DevicesAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> list;
    /**
     * Optional; when null, unbind taps are ignored.
     */
    private UntyingListener untyingListener;

    public interface UntyingListener {
        void devicesUntying(int id);
    }

    public DevicesAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    public void setUntyingListener(UntyingListener untyingListener) {
        this.untyingListener = untyingListener;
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
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_devices, null);
            holder = new ViewHolder();
            holder.type = view.findViewById(R.id.devices_type);
            holder.store = view.findViewById(R.id.devices_store);
            holder.desc = view.findViewById(R.id.devices_desc);
            holder.untying = view.findViewById(R.id.devices_untying);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Map<String, Object> map = list.get(i);
        // String.valueOf shows a missing value as "null" instead of failing.
        holder.type.setText(String.valueOf(map.get("devicesType")));
        holder.store.setText(String.valueOf(map.get("devicesStore")));
        holder.desc.setText(String.valueOf(map.get("devicesDesc")));
        // The cast unboxes the stored value, so devicesId must be present and an Integer; a
        // missing key or another type throws when the row is drawn.
        final int devicesId = (int) map.get("devicesId");
        // Set on every bind, not at inflation, because a reused row must report the id of the row
        // it now shows, not the one it first showed.
        holder.untying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (untyingListener != null) {
                    untyingListener.devicesUntying(devicesId);
                }
            }
        });
        return view;
    }

    public class ViewHolder {
        private TextView type;
        private TextView store;
        private TextView desc;
        private TextView untying;
    }
}
