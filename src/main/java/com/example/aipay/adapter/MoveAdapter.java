/*
 * Shows activities from MoveEntity objects in a RecyclerView, or a single no-data placeholder when
 * the list is empty. getItemCount and getItemViewType work together: an empty list reports one
 * item of TYPE_EMPTY, so onCreateViewHolder inflates the placeholder and onBindViewHolder leaves
 * it alone. Each normal row shows the name colored by state, a type label, the creation time and a
 * validity range.
 */
package com.example.aipay.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.entity.MoveEntity;

import java.util.List;

public class MoveAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<MoveEntity> list;
    /**
     * These are the view type ids; since the type depends only on whether the list is empty, the
     * list never mixes both types.
     */
    public final int TYPE_EMPTY=0;
    public final int TYPE_NORMAL=1;

    public MoveAdapter(Context context, List<MoveEntity> list){
        this.mContext=context;
        this.list=list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType==TYPE_EMPTY){
            View view=LayoutInflater.from(mContext).inflate(R.layout.no_data,viewGroup,false);
            // The placeholder needs no binding, so an anonymous subclass of the abstract
            // ViewHolder is enough.
            return new RecyclerView.ViewHolder(view) {};
        }
        View view=LayoutInflater.from(mContext).inflate(R.layout.move_item,viewGroup,false);
        MyViewHolder myViewHolder=new MyViewHolder(view);
        return myViewHolder;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder{
        TextView name;  //活动名称
        TextView type;  //活动类型
        TextView createTime;//创建时间
        TextView moveTime;//活动有效期
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            name=itemView.findViewById(R.id.move_name);
            type=itemView.findViewById(R.id.move_type);
            createTime=itemView.findViewById(R.id.move_create_time);
            moveTime=itemView.findViewById(R.id.move_time);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // This guards the placeholder: with an empty list, position 0 holds the placeholder
        // holder, which must not be cast to MyViewHolder.
        if (list.size()>0){
            MoveEntity moveEntity=list.get(i);
            MyViewHolder myViewHolder=(MyViewHolder) viewHolder;
            myViewHolder.name.setText(moveEntity.getName());
            // States 1 and 3 color the name green and state 2 uses the primary color; any other
            // state sets no color, so the row keeps the color it already had.
            if (moveEntity.getState()==1){
                myViewHolder.name.setTextColor(ContextCompat.getColor(mContext,R.color.green));
            }else if (moveEntity.getState()==2){
                myViewHolder.name.setTextColor(ContextCompat.getColor(mContext,R.color.primary_color));
            }else if (moveEntity.getState()==3){
                myViewHolder.name.setTextColor(ContextCompat.getColor(mContext,R.color.green));
            }

            //活动类型（1=充值送，2=消费返，3=激活送）
            myViewHolder.type.setText(moveEntity.getType()==1?"充值送":(moveEntity.getType()==2?"消费返":"激活送"));
            myViewHolder.createTime.setText(moveEntity.getCreateTime());
            // Time type 0 or 1 shows long-term validity. Any other value shows only the text
            // before the first space of the start and end times, joined by the to character, so a
            // start of "A B" and an end of "C D" gives "A至C".
            if (moveEntity.getTimeType()==1||moveEntity.getTimeType()==0){
                myViewHolder.moveTime.setText("长期有效");
            }else {
                String[] startTime=moveEntity.getStartTime().split(" ");
                String[] endTime=moveEntity.getEndTime().split(" ");
                myViewHolder.moveTime.setText(startTime[0]+"至"+endTime[0]);
            }

        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item so that the placeholder row is drawn.
        return list.size()<=0?1:list.size();
    }

    @Override
    public int getItemViewType(int position){
        if (list.size()<=0){
            return TYPE_EMPTY;
        }
        return TYPE_NORMAL;
    }
}
