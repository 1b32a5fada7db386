/*
 * Shows member rows in a RecyclerView from a list of maps, one map per member, and shows a single
 * placeholder row while the list is empty. getItemCount and getItemViewType both test the list
 * size. An empty list therefore yields one TYPE_EMPTY item, which onCreateViewHolder inflates from
 * the loading layout and onBindViewHolder leaves unbound. Otherwise each row gets a MyViewHolder
 * that fills its views from the map's keys. Taps on real rows are passed by position to the
 * listener set through setOnItemClickListener.
 */
package com.example.aipay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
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

public class VipManageAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    public final int TYPE_EMPTY = 0;
    public final int TYPE_NORMAL = 1;

    /**
     * Kept by reference, so changes made to this list elsewhere appear once the adapter is
     * notified.
     */
    private List<Map<String, Object>> list;
    private Context mContext;

    public VipManageAdapter(Context mContext, List<Map<String, Object>> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Optional; while it is null, row taps do nothing.
     */
    private OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.loading, parent, false);
            // Placeholder holder with no fields, since the loading row has nothing to bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.vip_item, parent, false);
            final MyViewHolder holder = new MyViewHolder(view);
            // The click handler is attached once per created holder, not on each bind, and it
            // reads the position at click time, so it still reports the right row after the holder
            // is reused.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        int position = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(position);
                    }
                }
            });
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // When the list is empty the only row is the placeholder and list.get(0) would throw, so
        // binding is skipped.
        if (list.size() > 0) {
            Map<String, Object> map = list.get(position);
            // Wraps the item view in a fresh MyViewHolder to look up its child views, then fills
            // them from the map at this position.
            MyViewHolder myViewHolder = new MyViewHolder(holder.itemView);
            myViewHolder.onBindDataToUi(map);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one placeholder row when the list is empty; for example 0 members give 1 item, and
        // 3 members give 3.
        return (list.size() <= 0) ? 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, so every row has the same type at
        // any one time.
        return (list.size() <= 0) ? TYPE_EMPTY : TYPE_NORMAL;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView vipHeadImg;
        TextView vipName;
        TextView vipPhone;
        TextView vipMoney;
        LinearLayout vipSexLy;
        ImageView vipSex;
        TextView vipAge;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            vipHeadImg = itemView.findViewById(R.id.vip_head_img);
            vipName = itemView.findViewById(R.id.vip_name);
            vipPhone = itemView.findViewById(R.id.vip_phone);
            vipMoney = itemView.findViewById(R.id.vip_money);
            vipSexLy = itemView.findViewById(R.id.vip_sex_ly);
            vipSex = itemView.findViewById(R.id.vip_sex);
            vipAge = itemView.findViewById(R.id.vip_age);
        }

        void onBindDataToUi(Map<String, Object> map) {
            // A missing or null bitmap falls back to the default header image.
            Bitmap bitmap = (Bitmap) map.get("vipHeadImg");
            if (bitmap != null) {
                vipHeadImg.setImageBitmap(bitmap);
            } else {
                vipHeadImg.setImageResource(R.mipmap.mine_header_img);
            }
            // vipSex must hold an Integer, because the cast unboxes it. The values 1 and 2 select
            // a matching background and icon, and any other value leaves both as they were.
            if ((int) map.get("vipSex") == 1) {
                vipSexLy.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_corner_02));
                vipSex.setImageResource(R.mipmap.vip_sex_01);
            } else if ((int) map.get("vipSex") == 2) {
                vipSexLy.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_corner_08));
                vipSex.setImageResource(R.mipmap.vip_sex_02);
            }
            // Concatenating with an empty string turns any value into text; for example the
            // Integer 30 shows as "30".
            vipAge.setText(map.get("vipAge") + "");
            vipName.setText((String) map.get("vipName"));
            vipPhone.setText((String) map.get("vipPhone"));
            // Shows the balance after a fixed label; for example 12.5 becomes "余额:12.5".
            vipMoney.setText("余额:" + map.get("vipMoney"));
        }
    }


}
