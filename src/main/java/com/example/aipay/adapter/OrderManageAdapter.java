/*
 * Binds order records, each a map of field values, into the rows of a ListView-style list. getView
 * inflates a row once, keeps its seven text views in a ViewHolder stored as the row's tag, and on
 * every call fills them from the map at that position. The order number, payment time, remark and
 * actual amount get label prefixes.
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

public class OrderManageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Keys read from each map: orderNumber, orderTime, orderGoods, orderAmount, orderRemark,
     * orderGoodNum and orderActualAmount.
     */
    private List<Map<String,Object>> list;

    public OrderManageAdapter(Context context,List<Map<String,Object>> list){
        this.context=context;
        this.list=list;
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
        // The position is used as the id, so ids follow slots, not orders.
        return i;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row is built only when there is no recycled view to reuse; a recycled row keeps
        // its holder in its tag.
        if (view==null){
            view= LayoutInflater.from(context).inflate(R.layout.order_item,null);
            viewHolder=new ViewHolder();
            viewHolder.orderNumber=view.findViewById(R.id.order_number);
            viewHolder.orderTime=view.findViewById(R.id.payment_time);
            viewHolder.orderGoods=view.findViewById(R.id.order_goods);
            viewHolder.orderAmount=view.findViewById(R.id.order_amount);
            viewHolder.orderRemark=view.findViewById(R.id.order_remark);
            viewHolder.orderGoodsNum=view.findViewById(R.id.order_goods_num);
            viewHolder.orderActualAmount=view.findViewById(R.id.order_actual_amount);
            view.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)view.getTag();
        }
        // Prefixed fields go through String.valueOf, so a missing value shows the label followed
        // by the text null instead of failing.
        viewHolder.orderNumber.setText("订单号:"+String.valueOf(list.get(i).get("orderNumber")));
        viewHolder.orderTime.setText("付款时间:"+String.valueOf(list.get(i).get("orderTime")));
        // The goods, amount and quantity fields are cast straight to String, so these values must
        // be String or null; the quantity is read from the key orderGoodNum.
        viewHolder.orderGoods.setText((String) list.get(i).get("orderGoods"));
        viewHolder.orderAmount.setText((String) list.get(i).get("orderAmount"));
        viewHolder.orderRemark.setText("备注:"+String.valueOf(list.get(i).get("orderRemark")));
        viewHolder.orderGoodsNum.setText((String) list.get(i).get("orderGoodNum"));
        viewHolder.orderActualAmount.setText("实付金额:"+String.valueOf(list.get(i).get("orderActualAmount")));
        return view;
    }

    public class ViewHolder{
        private TextView orderNumber;//订单号
        private TextView orderTime;//付款时间
        private TextView orderGoods;//商品描述
        private TextView orderAmount;
        private TextView orderRemark;//备注
        private TextView orderGoodsNum;//商品数量
        private TextView orderActualAmount;//实付金额
    }
}
