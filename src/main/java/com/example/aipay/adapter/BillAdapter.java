/*
 * Binds a list of bill maps to RecyclerView rows and reports row taps to an optional listener.
 * Each map supplies the channel type, bill type, store name, creation time and money. The adapter
 * holds the caller's list reference, so rows reflect later changes to that same list once the
 * adapter is notified.
 */
package com.example.aipay.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.aipay.R;

import java.util.List;
import java.util.Map;

/**
 * Order rows of the bill list: channel icon, bill type, store and time, amount.
 */
public class BillAdapter extends RecyclerView.Adapter<BillAdapter.ViewHolder> {
    private Context mContext;
    private List<Map<String, Object>> list;
    /**
     * Null until setOnItemClickListener is called; taps are ignored until then.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public BillAdapter(Context context, List<Map<String, Object>> list) {
        this.mContext = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_bill, viewGroup, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at tap time, not captured at creation, because a holder
                    // is reused for different rows; getLayoutPosition gives the row as currently
                    // drawn.
                    mOnItemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        Map<String, Object> map = list.get(i);
        // Only the exact strings "wxChat" and "aliPay" pick a channel icon; null or any other
        // value, including a different letter case, falls to the book icon.
        String channelType = (String) map.get("channel_type");
        if ("wxChat".equals(channelType)) {
            holder.icon.setImageResource(R.mipmap.wechat_icon);
        } else if ("aliPay".equals(channelType)) {
            holder.icon.setImageResource(R.mipmap.alipay_icon);
        } else {
            holder.icon.setImageResource(R.mipmap.book_icon);
        }
        holder.type.setText((String) map.get("billType"));
        // String concatenation turns a missing key into the text "null", e.g. store "A" with no
        // createTime shows "A  null".
        holder.storeTime.setText(map.get("store_name") + "  " + map.get("createTime"));
        // String.valueOf accepts any number type, so an amount of 12.5 shows as "12.5"; a missing
        // amount shows "null".
        holder.money.setText(String.valueOf(map.get("money")));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView type;
        TextView storeTime;
        TextView money;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.bill_channel_icon);
            type = itemView.findViewById(R.id.bill_type);
            storeTime = itemView.findViewById(R.id.bill_store_time);
            money = itemView.findViewById(R.id.bill_money);
        }
    }
}
