/*
 * Shows store management rows with a logo, name, address and a button whose style and label follow
 * each map's boolean store_state. getView builds or recycles rows through a ViewHolder held in the
 * row's tag and tags each button with its position. Button clicks reach the CallBack as the button
 * view, so the caller reads the index from the tag. When one store's state changes, the caller can
 * pass that row's view to updateView, which restyles just that button through setData instead of
 * rebinding the whole list.
 */
package com.example.aipay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.aipay.R;

import java.util.List;
import java.util.Map;

/*
 * 店铺管理列表适配器
 * 店铺状态改变时，通过updateView只刷新对应的一条，而不是将整个list刷新
 * */
public class StoreManageAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<Map<String,Object>> list;
    /**
     * Labels name the action the button offers: an enabled store shows STORE_STATE_NO (disable)
     * and a disabled store shows STORE_STATE_OFF (enable).
     */
    private static final String STORE_STATE_OFF="启用";
    private static final String STORE_STATE_NO="禁用";
    private CallBack callBack;

    public interface CallBack{
        public void click(View v);
    }

    public StoreManageAdapter(Context context, List<Map<String, Object>> list,CallBack callBack) {
        this.context = context;
        this.list = list;
        this.callBack = callBack;
    }
    @Override
    public void onClick(View v) {
        callBack.click(v);
    }
    @Override
    public int getCount() {
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView=LayoutInflater.from(context).inflate(R.layout.store_list_item_03,null);
            holder = new ViewHolder();
            holder.store_box=(LinearLayout)convertView.findViewById(R.id.store_box);
            holder.store_icon = (ImageView)convertView.findViewById(R.id.store_icon);
            holder.store_name = (TextView)convertView.findViewById(R.id.store_name);
            holder.store_addr = (TextView)convertView.findViewById(R.id.store_addr);
            holder.store_button = (Button)convertView.findViewById(R.id.state);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        // A focusable button inside a ListView row would keep the row itself from receiving item
        // clicks.
        holder.store_button.setFocusable(false);   //按钮不抢占条目焦点
        holder.store_button.setOnClickListener(this);
        // Reset on each bind because recycled rows move between positions; the CallBack receiver
        // reads this Integer to find the store.
        holder.store_button.setTag(position);
        Bitmap bm=(Bitmap)list.get(position).get("store_logo");
        holder.store_icon.setImageBitmap(bm);  //设置商家图标
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)holder.store_icon.getLayoutParams();
        params.width=100;  //设置长和宽
        params.height=100;
        holder.store_icon.setLayoutParams(params);
        holder.store_name.setText(list.get(position).get("store_name").toString());  //设置商家名字
        // Concatenation renders a missing address as the text null instead of throwing.
        holder.store_addr.setText("店铺地址:"+list.get(position).get("store_address"));  //设置商家地址
        // store_state must hold a non-null Boolean, since the cast unboxes it. For example, true
        // gives the radius_button_03 background with opaque red text, and false gives
        // radius_button_04 with opaque blue text. setData repeats the same choice for updateView.
        if ((boolean)list.get(position).get("store_state")) {   //判断是否可用
            holder.store_button.setBackground(context.getResources().getDrawable(R.drawable.radius_button_03));
            holder.store_button.setTextColor(0xffff0000);
            holder.store_button.setText(STORE_STATE_NO);
        }else {
            holder.store_button.setBackground(context.getResources().getDrawable(R.drawable.radius_button_04));
            holder.store_button.setTextColor(0xff0000ff);
            holder.store_button.setText(STORE_STATE_OFF);
        }
        return convertView;
    }
    //更新ListView的数据按钮
    public void updateView(View view, int index, boolean flag) {
        System.out.println("通知刷新");
        // With no view the button is left as is; it is styled again only when getView rebinds the
        // row, and getView reads store_state from the map, not flag.
        if (view == null) {
            return;
        }
        // The view must be a row built by getView, so its tag holds a ViewHolder.
        ViewHolder holder = (ViewHolder)view.getTag();
        System.out.println("holder="+holder);
        holder.store_icon=(ImageView)view.findViewById(R.id.store_icon);
        holder.store_name=(TextView)view.findViewById(R.id.store_name);
        holder.store_addr=(TextView)view.findViewById(R.id.store_addr);
        holder.store_button=(Button)view.findViewById(R.id.state);
        setData(holder,index,flag);
    }
    //按状态设置按钮样式
    private void setData(ViewHolder holder, int index, boolean flag) {
        Map<String, Object> map = list.get(index);
        // Style follows flag alone, so the caller should also set the map's store_state to match,
        // or the next getView will show the old state.
        if (flag){   //判断按钮是否启用
            holder.store_button.setBackground(context.getResources().getDrawable(R.drawable.radius_button_03));
            holder.store_button.setTextColor(0xffff0000);
            holder.store_button.setText(STORE_STATE_NO);
        }else {
            holder.store_button.setBackground(context.getResources().getDrawable(R.drawable.radius_button_04));
            holder.store_button.setTextColor(0xff0000ff);
            holder.store_button.setText(STORE_STATE_OFF);
        }
    }
    //对于每一个条目内容的设置
    public class ViewHolder{
        public LinearLayout store_box;   //整个条目的容器
        public ImageView store_icon;     //商家缩略图
        public TextView store_name;      //商家名字
        public TextView store_addr;      //商家地址
        public Button store_button;      //调节是否可用的按钮

    }
}
