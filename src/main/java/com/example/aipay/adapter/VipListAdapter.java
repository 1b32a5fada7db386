/*
 * Lists member account records, such as recharges and spending, in a RecyclerView. An empty list
 * shows a single loading placeholder. In that case getItemCount reports one item, getItemViewType
 * returns TYPE_EMPTY and onCreateViewHolder inflates the loading layout. For normal rows
 * onBindViewHolder passes the map to MyViewHolder.onBindDataToUi, which uses the vip_type text to
 * choose the icon and label and to decide whether the recharge bonus line is shown.
 */
package com.example.aipay.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.aipay.R;

import java.util.List;
import java.util.Map;

public class VipListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<Map<String, Object>> list;
    public final int TYPE_EMPTY = 0;
    public final int TYPE_NORMAL = 1;

    public VipListAdapter(Context context, List<Map<String, Object>> lists) {
        this.mContext = context;
        this.list = lists;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This type only occurs when the list is empty, and then only for the single position
        // getItemCount reports.
        if(viewType == TYPE_EMPTY ){   //没有数据，显示一个loading页面
            View view = LayoutInflater.from(mContext).inflate(R.layout.loading, parent, false);  //加载页面
            return new RecyclerView.ViewHolder(view) {};
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.bill_vip_item, parent, false);  //加载条目布局
        final MyViewHolder holder = new MyViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(list.size()>0){
            Map<String,Object> map=list.get(position);
            // The child views are looked up again from holder.itemView, so the binding works with
            // whatever holder object RecyclerView passes for a normal row.
            MyViewHolder myViewHolder = new MyViewHolder(holder.itemView);   //实例化自己定义的ViewHolder
            myViewHolder.onBindDataToUi(map);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so the placeholder appears; two records report 2.
        if (list.size()<=0){
            return 1;
        }
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (list.size()<=0){  //如果list没有数据，返回空
            return TYPE_EMPTY;
        }
        return TYPE_NORMAL;  //否则，返回非空
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView vipIcon;  //图标
        TextView vipType;   //类别
        TextView vipMoney;  //变化金额
        TextView vipTime;   //变化时间
        TextView vipName;
        LinearLayout extraInfo;     //额外信息
        TextView discountMoney;     //充值返送金额
        public MyViewHolder(@NonNull final View itemView) {
            super(itemView);
            this.vipIcon = (ImageView) itemView.findViewById(R.id.vip_icon);
            this.vipType = (TextView) itemView.findViewById(R.id.vip_type);
            this.vipMoney = (TextView) itemView.findViewById(R.id.vip_money);
            this.vipName = (TextView) itemView.findViewById(R.id.vip_name);
            this.vipTime = (TextView) itemView.findViewById(R.id.vip_time);
            this.discountMoney = (TextView) itemView.findViewById(R.id.discount_money);
            this.extraInfo=(LinearLayout)itemView.findViewById(R.id.extra_info);
        }
        void onBindDataToUi(Map<String,Object> map) {
            String type_name_old=(String)map.get("vip_type");  //原来的名字
            // vip_type must be a non-null String because equals is called on it. Both recharge
            // labels use the recharge icon and show the bonus line.
            if (type_name_old.equals("金额充值")){
                extraInfo.setVisibility(View.VISIBLE);
                vipIcon.setImageResource(R.mipmap.vip_online_recharge);
                vipType.setText("金额充值");
                // For example, a discount_money of 20 shows 充值赠送20元, a recharge bonus of 20 yuan.
                discountMoney.setText("充值赠送"+map.get("discount_money")+"元");
            }else if(type_name_old.equals("会员线上充值")){
                extraInfo.setVisibility(View.VISIBLE);
                vipIcon.setImageResource(R.mipmap.vip_online_recharge);
                vipType.setText("会员线上充值");
                discountMoney.setText("充值赠送"+map.get("discount_money")+"元");
            }else{
                // INVISIBLE keeps the space the bonus line takes, so hiding it does not shrink the
                // row.
                extraInfo.setVisibility(View.INVISIBLE);
                vipIcon.setImageResource(R.mipmap.vip_consume);
                // Any other type text is shown as given, with the spending icon.
                vipType.setText((String)map.get("vip_type"));
            }
            // Concatenation shows a missing amount as null元 instead of throwing.
            vipMoney.setText(map.get("vip_money")+"元");
            vipName.setText((String)map.get("vip_name"));
            vipTime.setText((String)map.get("vip_time"));
        }
    }

}
