/*
 * Lists stores that can be chosen during payment, each row showing the store name, its number and
 * a choice button. Rows are recycled through a ViewHolder held in the row's tag, and each button
 * is tagged with its position. Clicks reach the CallBack as the button view, and the caller reads
 * the tag to learn which store map was picked.
 */
package com.example.aipay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.aipay.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//设置支付时点击可用店铺的列表适配器
public class StoreWindowsAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * A null list is treated as empty by getCount.
     */
    private List<Map<String,Object>> list=new ArrayList<>();
    private Context context;
    private CallBack callBack;

    public interface CallBack{
        public void click(View v);
    }
    public StoreWindowsAdapter(List<Map<String, Object>> list,Context context,CallBack callBack){
        //用于获取店铺的名字,店铺的编号
        this.list = list;
        this.context = context;
        this.callBack = callBack;
    }
    @Override
    public void onClick(View v) {
        // Only the view is passed on; the row index travels in its tag.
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
        if(convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.store_list_item,null);
            viewholder=new ViewHolder();
            viewholder.store_tit=(TextView) convertView.findViewById(R.id.store_tit);
            viewholder.store_num=(TextView) convertView.findViewById(R.id.store_num);
            viewholder.button=(Button) convertView.findViewById(R.id.choice);
            convertView.setTag(viewholder);
        }else{
            viewholder=(ViewHolder)convertView.getTag();
        }
        // start_name must be non-null because toString() is called on it, while merchants is
        // concatenated, so a missing value prints as null.
        viewholder.store_tit.setText(list.get(position).get("start_name").toString());
        viewholder.store_num.setText("店铺编号："+list.get(position).get("merchants"));
        viewholder.button.setOnClickListener(this);
        // Reset on each bind because recycled rows change position.
        viewholder.button.setTag(position);
        return convertView;
    }
    public class ViewHolder{
        //根据索引来从列表中获取不同的数据
        public TextView  store_tit;  //店铺的名称
        public TextView  store_num;  //店铺编号
        public Button button;   //选择店铺的按钮
    }
}
