/*
 * Shows staff members, each a map, in a RecyclerView, or a single loading-layout row when the list
 * is empty. getItemCount and getItemViewType work together so that an empty list yields one
 * TYPE_EMPTY holder, which onBindViewHolder skips. Each normal row gets a click listener when it
 * is created; it reports the holder's layout position to the listener set through
 * setOnItemClickListener, if one is set. Binding shows either a manager badge or a role text, plus
 * the name, phone and store.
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
 * Describe: 核销员工管理
 */
public class StaffAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<Map<String,Object>> list;
    /**
     * The view type depends only on whether the list is empty, so the placeholder and real rows
     * never appear together.
     */
    public final int TYPE_EMPTY=0;
    public final int TYPE_NORMAL=1;
    /**
     * This may be set before or after rows exist, because the click handler reads the field at
     * click time and does nothing while it is null.
     */
    private OnItemClickListener mOnItemClickListener;
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public StaffAdapter(Context context, List<Map<String,Object>> list){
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
        View view=LayoutInflater.from(mContext).inflate(R.layout.staff_list_item,viewGroup,false);
        final ViewHolder myViewHolder=new ViewHolder(view);
        // The listener is registered once per holder; the position is read at click time, not
        // captured, because the holder is bound to other positions as it is recycled.
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener!=null){
                    // The layout position is where the row is drawn, which can briefly differ from
                    // its adapter position while list changes are pending.
                    int position=myViewHolder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(v,position);
                }
            }
        });
        return myViewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView staff_name;//员工名称
        TextView staff_level;//等级
        ImageView staff_shops;//店长
        TextView staff_phone;//手机
        TextView staff_store;//门店
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            staff_name=itemView.findViewById(R.id.staff_name);
            staff_level=itemView.findViewById(R.id.staff_level);
            staff_shops=itemView.findViewById(R.id.level_shops);
            staff_phone=itemView.findViewById(R.id.staff_phone);
            staff_store=itemView.findViewById(R.id.staff_store);
        }
        void onBindDataToUi(Map<String,Object> map){

        }
    }
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // This guards the placeholder: with an empty list, position 0 holds the loading holder,
        // which must not be cast to ViewHolder.
        if (list.size()>0){
            Map<String,Object> map=list.get(i);
            StaffAdapter.ViewHolder myViewHolder=(StaffAdapter.ViewHolder) viewHolder;
            // roleName has equals called on it, so every staff map must carry it; 店长, the store
            // manager, shows the badge and hides the level text, and any other role is shown as
            // text with the badge hidden.
            String roleName=(String)map.get("roleName");
            if (roleName.equals("店长")){
                myViewHolder.staff_shops.setVisibility(View.VISIBLE);
                myViewHolder.staff_level.setVisibility(View.GONE);
            }else {
                myViewHolder.staff_level.setVisibility(View.VISIBLE);
                myViewHolder.staff_level.setText(roleName);
                myViewHolder.staff_shops.setVisibility(View.GONE);
            }
            // These values are cast to String, so each must be a String or null.
            myViewHolder.staff_name.setText((String)map.get("userName"));
            myViewHolder.staff_phone.setText((String)map.get("phone"));
            myViewHolder.staff_store.setText((String)map.get("storeName"));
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
