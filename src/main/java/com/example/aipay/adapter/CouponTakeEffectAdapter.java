/*
 * Binds coupon maps to RecyclerView rows and passes row taps, as a position, to an optional
 * listener. Each bind formats the reduction with a ¥ prefix, the minimum spend as a 满…元可用 phrase
 * and the validity with a label, and shows name and stores as plain text.
 */
package com.example.aipay.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.aipay.R;

import java.util.List;
import java.util.Map;

/**
 * Coupon rows: reduction, minimum spend, name, validity and stores. least_cost and reduce_cost
 * may be Integer (network) or String (local table).
 */
public class CouponTakeEffectAdapter extends RecyclerView.Adapter<CouponTakeEffectAdapter.ViewHolder> {
    private Context mContext;
    private List<Map<String, Object>> list;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Argument order is list first, then context, unlike BillAdapter.
     */
    public CouponTakeEffectAdapter(List<Map<String, Object>> list, Context context) {
        this.list = list;
        this.mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_coupon_take_effect, viewGroup, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Position is read when tapped because RecyclerView reuses holders; with no
                    // listener set the tap does nothing.
                    mOnItemClickListener.onItemClick(holder.getLayoutPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        Map<String, Object> map = list.get(i);
        // Concatenation works for any value type: reduce_cost 5 or "5" both show "¥5", and a
        // missing key shows "¥null".
        holder.reduceCost.setText("¥" + map.get("reduce_cost"));
        // E.g. least_cost 50 gives "满50元可用".
        holder.leastCost.setText("满" + map.get("least_cost") + "元可用");
        holder.name.setText(String.valueOf(map.get("name")));
        holder.time.setText("有效期:" + map.get("time"));
        // String.valueOf renders whatever object storeCoupons holds through its toString; a list
        // would show in bracket form such as "[A, B]".
        holder.store.setText(String.valueOf(map.get("storeCoupons")));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView reduceCost;
        TextView leastCost;
        TextView name;
        TextView time;
        TextView store;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            reduceCost = itemView.findViewById(R.id.coupon_reduce_cost);
            leastCost = itemView.findViewById(R.id.coupon_least_cost);
            name = itemView.findViewById(R.id.coupon_take_name);
            time = itemView.findViewById(R.id.coupon_take_time);
            store = itemView.findViewById(R.id.coupon_take_store);
        }
    }
}
