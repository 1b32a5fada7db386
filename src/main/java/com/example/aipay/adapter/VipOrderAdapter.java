/*
 * Supplies a ListView with order rows, where each row is a map whose values are written into the
 * text fields of one order item. getView inflates the item layout only when no view is offered for
 * reuse. It caches the looked-up fields in a ViewHolder stored as the view's tag, and later calls
 * read them back from that tag. Most fields appear after a fixed label, and the coupon field shows
 * a dash when it has no value.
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

import java.util.List;
import java.util.Map;

public class VipOrderAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> list;

    public VipOrderAdapter(Context context, List<Map<String, Object>> list) {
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
        // The row position also serves as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // With a null parent the view is not attached here; the ListView adds the returned
            // view itself.
            view = LayoutInflater.from(context).inflate(R.layout.vip_order_item, null);
            holder = new ViewHolder();
            holder.storeName = view.findViewById(R.id.store_name);
            holder.money = view.findViewById(R.id.money);
            holder.orderNum = view.findViewById(R.id.order_num);
            holder.discount = view.findViewById(R.id.discount);
            holder.orderTime = view.findViewById(R.id.order_time);
            holder.orderStaff = view.findViewById(R.id.order_staff);
            holder.orderCoupon = view.findViewById(R.id.order_coupon);
            // The tag carries the holder, so a reused view skips the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Map<String,Object> row = list.get(i);
        // storeName and money must be Strings or absent, because of the casts.
        holder.storeName.setText((String) row.get("storeName"));
        holder.money.setText((String) row.get("money"));
        holder.orderNum.setText("订单号:"+row.get("orderNum"));
        holder.discount.setText("优惠:"+row.get("discount"));
        holder.orderTime.setText("消费时间:"+row.get("orderTime"));
        holder.orderStaff.setText("收银员:"+row.get("orderStaff"));

        // A null, empty or literal "null" coupon shows "代金券:--". isEmpty handles null first, so
        // equals is never called on null. A coupon of "5" shows "代金券:5".
        if (TextUtils.isEmpty((String) row.get("orderCoupon")) || row.get("orderCoupon").equals("null")) {
            holder.orderCoupon.setText("代金券:--");
        } else {
            holder.orderCoupon.setText("代金券:"+row.get("orderCoupon"));
        }

        return view;
    }

    public class ViewHolder {
        private TextView storeName;
        private TextView money;
        private TextView orderNum;
        private TextView discount;
        private TextView orderTime;
        private TextView orderStaff;
        private TextView orderCoupon;
    }

}
