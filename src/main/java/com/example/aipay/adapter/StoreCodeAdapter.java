/*
 * Binds a list of store maps to ListView rows showing a thumbnail, name and address, for picking a
 * store for barcode payment. getView recycles rows through a ViewHolder kept in the row's tag. It
 * also sets the adapter as the click listener of each row container and tags that container with
 * its position. onClick passes the clicked view to the CallBack, whose receiver reads the Integer
 * tag to find the chosen map.
 */
package com.example.aipay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.aipay.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//设置条码支付店铺列表适配器
public class StoreCodeAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * The constructor replaces this empty list with the caller's reference; a null reference gives
     * a count of zero.
     */
    private List<Map<String,Object>> list=new ArrayList<>();
    private Context context;
    private CallBack callBack;

    public interface CallBack{
        public void click(View v);
    }
    public StoreCodeAdapter(List<Map<String, Object>> list, Context context, CallBack callBack) {
        //用于获取店铺缩略图,店铺名字,店铺地址
        this.list = list;
        this.context = context;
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
        ViewHolder viewholder=null;
        // Inflation and findViewById happen only for new rows; recycled rows reuse the views
        // cached in the tag.
        if(convertView==null){
            viewholder=new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.store_code_item,null);
            viewholder.storebox=(LinearLayout) convertView.findViewById(R.id.store_item_box);
            viewholder.storeicon=(ImageView) convertView.findViewById(R.id.left_icon);
            viewholder.storename=(TextView) convertView.findViewById(R.id.store_name_code);
            viewholder.storeaddr=(TextView) convertView.findViewById(R.id.store_addr_code);
            convertView.setTag(viewholder);
        }else{
            viewholder=(ViewHolder)convertView.getTag();
        }
        viewholder.storebox.setOnClickListener(this);
        // Rewritten on each bind because a recycled row may now show another position.
        viewholder.storebox.setTag(position);
        Bitmap bm=(Bitmap)list.get(position).get("start_logo");
        viewholder.storeicon.setImageBitmap(bm);
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)viewholder.storeicon.getLayoutParams();
        // Layout params are in pixels, so the icon is 100 by 100 px at any screen density.
        params.width=100;
        params.height=100;
        viewholder.storeicon.setLayoutParams(params);
        // start_name and detail_address must be non-null, as toString() is called on them.
        viewholder.storename.setText(list.get(position).get("start_name").toString());
        viewholder.storeaddr.setText(list.get(position).get("detail_address").toString());
        return convertView;
    }
    public class ViewHolder{
        //根据索引从列表中获取不同的数据
        private LinearLayout storebox;   //整个条目容器
        private ImageView storeicon;     //设置条码支付店铺缩略图
        private TextView storename;      //店铺名字
        private TextView storeaddr;      //店铺地址
    }

}
