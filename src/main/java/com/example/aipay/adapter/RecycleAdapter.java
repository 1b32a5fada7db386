/*
 * Binds a list of StoreCheckEntity items to RecyclerView rows using the same row layout as the
 * store check list, showing each item's name and a checked mark. It sets no click handling itself
 * and only reads the checked state, so the owner changes entities and notifies the adapter.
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
import com.example.aipay.entity.StoreCheckEntity;

import java.util.List;

/**
 * RecyclerView version of CouponStoreAdapter: each rule text with a mark when checked. Taps and
 * swipe deletes are handled by the SwipeRecyclerView owner.
 */
public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Unlike CouponStoreAdapter, the list is typed exactly as StoreCheckEntity, so a list declared
     * with a subtype cannot be passed directly.
     */
    private List<StoreCheckEntity> list;

    public RecycleAdapter(Context context, List<StoreCheckEntity> list) {
        this.mContext = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_store_check, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        StoreCheckEntity entity = list.get(i);
        holder.name.setText(entity.getStoreName());
        // The address view from the shared layout is always hidden here, whatever the entity
        // holds.
        holder.address.setVisibility(View.GONE);
        // INVISIBLE keeps the mark's space reserved, so a row keeps its layout when it is checked
        // or unchecked.
        holder.mark.setVisibility(entity.isChecked() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView address;
        TextView mark;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.store_check_name);
            address = itemView.findViewById(R.id.store_check_address);
            mark = itemView.findViewById(R.id.store_check_mark);
        }
    }
}
