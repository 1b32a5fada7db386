/*
 * Binds member coupon maps to ListView rows showing the coupon name, validity period, face value,
 * spending threshold and store scope. getView inflates coupon_item_plus only for new rows, keeps
 * the text views in a ViewHolder held in the row's tag, and refills them from the map at each
 * position.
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

//会员优惠券列表列表适配器
public class VipCouponAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String,Object>> list;

    public VipCouponAdapter(List<Map<String, Object>> list, Context context) {
        this.list = list;
        this.mContext = context;
    }
    @Override
    public int getCount() {
        // The list must not be null, since size() is called on it directly.
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if (convertView==null){
            convertView=LayoutInflater.from(mContext).inflate(R.layout.coupon_item_plus,null);
            holder=new ViewHolder();
            holder.couponName=(TextView )convertView.findViewById(R.id.coupon_name);
            holder.couponDate=(TextView)convertView.findViewById(R.id.coupon_date);
            holder.couponMoney=(TextView ) convertView.findViewById(R.id.coupon_money);
            holder.couponTerm=(TextView )convertView.findViewById(R.id.coupon_term);
            holder.couponStore=(TextView ) convertView.findViewById(R.id.coupon_store);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        holder.couponName.setText((String)list.get(position).get("name"));
        holder.couponDate.setText("有效期:"+list.get(position).get("time"));
        // Prefixing an empty string turns any value type into text; a reduce_cost of 10 shows as
        // 10.
        holder.couponMoney.setText(""+list.get(position).get("reduce_cost"));
        // For example, a least_cost of 100 gives 满100元可用, meaning the coupon can be used once
        // spending reaches 100 yuan.
        holder.couponTerm.setText("满"+list.get(position).get("least_cost")+"元可用");
        // storeCoupons must be a non-null String. Any value other than 全场通用 (valid at all stores)
        // is shown as 指定门店 (specified stores only).
        if(((String)list.get(position).get("storeCoupons")).equals("全场通用")){
            holder.couponStore.setText("全场通用");
        }else{
            holder.couponStore.setText("指定门店");
        }
        return convertView;
    }
    public class ViewHolder{
        private TextView  couponDate;   //优惠券有效期
        private TextView couponMoney;       //优惠券面额
        private TextView couponName;    //优惠券名字
        private TextView couponTerm;    //优惠券使用门槛
        private TextView couponStore;   //优惠券使用范围
    }

}
