/*
 * Feeds a ListView of member recharge records from maps, reusing row views through a tag-held
 * ViewHolder. Each bind shows name and amount as given and prefixes order number, recharge time
 * and cashier with fixed labels.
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
 * Recharge records of a member, the recharge counterpart of VipOrderAdapter.
 */
public class VipRechargeAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> list;

    public VipRechargeAdapter(Context context, List<Map<String, Object>> list) {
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
        // Inflation and view lookups happen once per new row; recycled rows reuse the holder from
        // the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_vip_recharge, null);
            holder = new ViewHolder();
            holder.name = view.findViewById(R.id.recharge_name);
            holder.money = view.findViewById(R.id.recharge_money);
            holder.orderNum = view.findViewById(R.id.recharge_order_num);
            holder.orderTime = view.findViewById(R.id.recharge_order_time);
            holder.orderStaff = view.findViewById(R.id.recharge_order_staff);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Map<String, Object> row = list.get(i);
        holder.name.setText((String) row.get("name"));
        // The money value must be a String or null; a numeric amount would throw
        // ClassCastException here, unlike the labelled fields below.
        holder.money.setText((String) row.get("money"));
        // Concatenation accepts any type, e.g. orderNum 1001 shows "订单号:1001", and a missing key
        // shows "订单号:null".
        holder.orderNum.setText("订单号:" + row.get("orderNum"));
        holder.orderTime.setText("充值时间:" + row.get("orderTime"));
        holder.orderStaff.setText("收银员:" + row.get("orderStaff"));
        return view;
    }

    public class ViewHolder {
        private TextView name;
        private TextView money;
        private TextView orderNum;
        private TextView orderTime;
        private TextView orderStaff;
    }
}
