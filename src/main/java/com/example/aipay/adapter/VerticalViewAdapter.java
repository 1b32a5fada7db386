/*
 * Drives a vertical list of steps in a RecyclerView, each item showing an icon, title, subtitle
 * and a VerticalLineView marker. onBindViewHolder picks the marker drawable from the entity's
 * state and fills in the texts. It then passes the item's position and the total count to
 * VerticalLineView.getTimeLineViewType and hands the result to initLine, so an item's line can
 * depend on where it sits in the list. Taps on a step's container report its position through the
 * CallBack set with callBack(), and they are ignored while none is set.
 */
package com.example.aipay.adapter;

import android.content.Context;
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
import com.example.aipay.custom.VerticalLineView;
import com.example.aipay.entity.VerticalLineEntity;

import java.util.ArrayList;
import java.util.List;

public class VerticalViewAdapter extends RecyclerView.Adapter {
    private Context context;
    private CallBack callBack;
    private List<VerticalLineEntity> list=new ArrayList<>();

    public interface CallBack{
        void click(int position);
    }

    public VerticalViewAdapter(Context context, List<VerticalLineEntity> list){
        this.context=context;
        this.list=list;
    }
    /**
     * Can be set at any time; until then the null check in the click listener drops taps.
     */
    public void callBack(CallBack callBack){
        this.callBack=callBack;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.vertical_step_view_item,parent,false);
        return new VerticalViewAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VerticalLineEntity entity=list.get(position);
        // State -1 picks v_ic_nok, 1 picks v_ic_ok and 2 picks v_ic_fail; any other value sets no
        // marker, so the holder keeps whatever marker it already had.
        if(entity.getState()==-1){
            ((ItemViewHolder)holder).mView.setMarker(ContextCompat.getDrawable(context, R.drawable.v_ic_nok));
        }else if(entity.getState()==1){
            ((ItemViewHolder)holder).mView.setMarker(ContextCompat.getDrawable(context, R.drawable.v_ic_ok));
        }else if (entity.getState()==2){
            ((ItemViewHolder) holder).mView.setMarker(ContextCompat.getDrawable(context, R.drawable.v_ic_fail));
        }
        if(holder instanceof ItemViewHolder){
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.icon.setImageResource(entity.getIcon());
            itemHolder.title.setText(entity.getTitle());
            itemHolder.subTitle.setText(entity.getSubTitle());
            // A new listener is set on each bind and captures that bind's position, so a recycled
            // box reports the item it now shows.
            itemHolder.stepBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callBack!=null){
                        callBack.click(position);
                    }
                }
            });
            // The type depends on both position and count, so position 2 of 3 and position 2 of 5
            // may get different line types.
            itemHolder.init(VerticalLineView.getTimeLineViewType(position,getItemCount()));
        }
    }

    @Override
    public int getItemCount() {
        // There is no placeholder row here; an empty list shows nothing.
        return list.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView title;     //标题
        TextView subTitle;  //二级标题
        ImageView icon;     //图标
        LinearLayout stepBox;//效果容器
        VerticalLineView mView;  //纵向进度条指示器

        public ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.v_title);
            subTitle = itemView.findViewById(R.id.v_subtitle);
            icon = itemView.findViewById(R.id.v_icon);
            mView = itemView.findViewById(R.id.vertical_marker);
            stepBox=itemView.findViewById(R.id.v_step_vox);
        }

        public void init(int lineType) {
            mView.initLine(lineType);  //初始化进度条指示器
        }
    }
}
