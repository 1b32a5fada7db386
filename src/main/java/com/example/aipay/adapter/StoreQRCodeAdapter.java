/*
 * Feeds a RecyclerView of store cards, each showing a QR code bitmap with the store name and
 * address in white text. An empty list is shown as one loading placeholder. In that case
 * getItemCount reports one item, getItemViewType returns TYPE_EMPTY, onCreateViewHolder inflates
 * the loading layout and onBindViewHolder binds nothing. A tap on a card reports the holder's
 * layout position to the listener given to setOnItemClickListener, which must be set before the
 * first tap.
 */
package com.example.aipay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

public class StoreQRCodeAdapter extends RecyclerView.Adapter{
    private Context mContext;
    private List<Map<String,Object>> list;
    private OnItemClickListener mOnItemClickListener;   //用于处理点击事件的接口
    public final int TYPE_EMPTY = 0;
    public final int TYPE_NORMAL = 1;
    /*
    * 构造方法
    * 用于传入Context和List
    * */
    public StoreQRCodeAdapter(Context context, List<Map<String, Object>> list) {
        this.mContext=context;
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, so every position gets the same
        // type.
        if (list.size()<=0){  //如果list没有数据，返回空
            return TYPE_EMPTY;
        }
        return TYPE_NORMAL;  //否则，返回非空
    }

    @Override
    public int getItemCount() {
        // One row is reported for an empty list so the placeholder gets drawn; zero maps give 1,
        // three maps give 3.
        if (list.size()<=0) return 1;
        else return list.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == TYPE_EMPTY ){   //没有数据，显示一个loading页面
            View view = LayoutInflater.from(mContext).inflate(R.layout.loading, parent, false);  //加载页面
            // The placeholder needs no fields, so an anonymous subclass is used because
            // RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(view) {};
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.store_item_plus, parent, false);
        final MyViewHolder holder= new MyViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, not captured when the holder is created, so the position
                // stays right after the holder is rebound.
                int position=holder.getLayoutPosition();
                mOnItemClickListener.itemClickListener(v,position);
            }
        });
        return holder;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder
    {
        ImageView store_qr_code;
        TextView store_addr;
        TextView store_name;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.store_qr_code = (ImageView) itemView.findViewById(R.id.iv_photo);
            this.store_name = (TextView) itemView.findViewById(R.id.tv_name);
            this.store_addr = (TextView) itemView.findViewById(R.id.tv_address);
        }
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Skips the placeholder row, whose holder is not a MyViewHolder and whose position has no
        // map.
        if(list.size()>0){   //列表不为空
            Map<String,Object> map=list.get(position);
            MyViewHolder itemHolder = (MyViewHolder) holder;
            Bitmap bm=(Bitmap) map.get("qr_code");
            itemHolder.store_qr_code.setImageBitmap(bm);
            itemHolder.store_name.setText((String)map.get("start_name"));
            itemHolder.store_name.setTextColor(Color.WHITE);
            itemHolder.store_addr.setText((String) map.get("detail_address"));
            itemHolder.store_addr.setTextColor(Color.WHITE);
        }
    }
    public void setOnItemClickListener(OnItemClickListener listener){   //设置点击监听
        this.mOnItemClickListener=listener;
    }
    //定义一个内部接口
    public interface OnItemClickListener{
        void itemClickListener(View v,int position);
    }
}
