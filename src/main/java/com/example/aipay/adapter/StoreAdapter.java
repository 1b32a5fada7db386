/*
 * Shows stores, each a map with a logo bitmap, name and address, in a RecyclerView, or a single
 * loading-layout row when the list is empty. getItemCount and getItemViewType work together so
 * that an empty list yields one TYPE_EMPTY holder, which onBindViewHolder skips. Each store row
 * gets a click listener when it is created; it passes the holder's current layout position to the
 * listener set through setOnItemClickListener.
 */
package com.example.aipay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

public class StoreAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<Map<String,Object>> list;
    public final int TYPE_EMPTY=0;
    public final int TYPE_NORMAL=1;
    /**
     * This must be set before any store row is tapped, because the click handler calls it without
     * a null check.
     */
    private OnItemClickListener mOnItemClickListener;
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
    public StoreAdapter(Context context, List<Map<String,Object>> list){
        this.mContext=context;
        this.list=list;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType==TYPE_EMPTY){
            View view=LayoutInflater.from(mContext).inflate(R.layout.loading,viewGroup,false);
            return new RecyclerView.ViewHolder(view) {};
        }
        View view=LayoutInflater.from(mContext).inflate(R.layout.store_item_plus,viewGroup,false);
        final ViewHolder itemViewHolder=new ViewHolder(view);
        // The listener is attached once per holder, and the position is read at click time because
        // the holder is reused for other positions.
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position=itemViewHolder.getLayoutPosition();
                mOnItemClickListener.onItemClick(view,position);
            }
        });
        return itemViewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView store_icon;//图标
        TextView store_name;//门店名称
        TextView store_addr;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            store_icon=itemView.findViewById(R.id.iv_photo);
            store_name=itemView.findViewById(R.id.tv_name);
            store_addr=itemView.findViewById(R.id.tv_address);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // This guards the placeholder: with an empty list, position 0 holds the loading holder,
        // which must not be cast to ViewHolder.
        if (list.size()>0){
            Map<String,Object> map=list.get(i);
            // store_logo must hold a Bitmap that the caller has already decoded; the adapter does
            // no image loading of its own.
            Bitmap bitmap=(Bitmap) map.get("store_logo");//门店logo
            ViewHolder itemViewHolder=(ViewHolder) viewHolder;
            itemViewHolder.store_icon.setImageBitmap(bitmap);
            // The name and address are cast to String, so the map values under store_name and
            // store_address must be String or null.
            itemViewHolder.store_name.setText((String) map.get("store_name"));
            itemViewHolder.store_addr.setText((String) map.get("store_address"));
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (list.size()<=0){
            return TYPE_EMPTY;
        }
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item so that the loading row is drawn.
        return list.size()<=0?1:list.size();
    }
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
