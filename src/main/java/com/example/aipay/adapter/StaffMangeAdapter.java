/*
 * Shows staff members, each a map, as rows in a ListView-style list, using the same
 * staff_list_item layout as StaffAdapter. getView inflates rows with an inflater built once in the
 * constructor and keeps the child views in a ViewHolder stored as the row's tag. On every call it
 * switches between the manager badge and the role text and fills in the name, phone and store.
 */
package com.example.aipay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.aipay.R;

import java.util.List;
import java.util.Map;

public class StaffMangeAdapter extends BaseAdapter{
    /**
     * Built once from the context in the constructor so that getView does not look it up for each
     * row.
     */
    private LayoutInflater inflater;
    private Context context;
    public class ViewHolder{
        public TextView staff_name;//员工名称
        public TextView staff_level;//等级
        public ImageView staff_shops;//店长
        public TextView staff_phone;//手机
        public TextView staff_store;//门店
        public LinearLayout staff_box;
    }

    private List<Map<String,Object>> list;
    public StaffMangeAdapter(Context context, List<Map<String,Object>> list){
        this.context=context;
        this.list=list;
        this.inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown, and getView is never called.
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Only new rows inflate and look up their views; recycled rows get the holder back from
        // the tag.
        if (view==null){
            view=this.inflater.inflate(R.layout.staff_list_item,null);
            viewHolder=new ViewHolder();
            viewHolder.staff_box=view.findViewById(R.id.staff_item_box);
            viewHolder.staff_name=view.findViewById(R.id.staff_name);
            viewHolder.staff_level=view.findViewById(R.id.staff_level);
            viewHolder.staff_shops=view.findViewById(R.id.level_shops);
            viewHolder.staff_phone=view.findViewById(R.id.staff_phone);
            viewHolder.staff_store=view.findViewById(R.id.staff_store);
            view.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)view.getTag();
        }
        String roleName=(String)list.get(i).get("roleName");
        // 店长, the store manager, shows the badge image and hides the level text; any other role is
        // shown as text with the badge hidden, and both visibilities are set each time because
        // rows are recycled.
        if (roleName.equals("店长")){
            viewHolder.staff_shops.setVisibility(View.VISIBLE);
            viewHolder.staff_level.setVisibility(View.GONE);
        }else {
            viewHolder.staff_level.setVisibility(View.VISIBLE);
            viewHolder.staff_level.setText(roleName);
            viewHolder.staff_shops.setVisibility(View.GONE);
        }
        // These fields use toString, so each map must hold non-null userName, phone and storeName;
        // a value that is not a String is shown as its toString text.
        viewHolder.staff_name.setText(list.get(i).get("userName").toString());
        viewHolder.staff_phone.setText(list.get(i).get("phone").toString());
        viewHolder.staff_store.setText(list.get(i).get("storeName").toString());
        return view;
    }
}
