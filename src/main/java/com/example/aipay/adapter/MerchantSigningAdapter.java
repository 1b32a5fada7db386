/*
 * Shows a list of merchant signing rows, one per map, each with the merchant name and a
 * text-plus-icon state for the WeChat and Alipay channels. getView inflates a row once, keeps its
 * child views in a ViewHolder stored as the row's tag, and rebinds texts, icons and click targets
 * on every call. Both channel boxes send clicks to this adapter's onClick. onClick passes the
 * tapped box to one of the two callbacks given to the constructor, and each box carries its row
 * position as its tag.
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

public class MerchantSigningAdapter extends BaseAdapter implements View.OnClickListener{
    private Context context;
    /**
     * Each map is read by the keys signingName, weChatState and aliPayState.
     */
    private List<Map<String,Object>> list;
    /**
     * Host callbacks for taps on a row's Alipay and WeChat boxes; onClick calls them without a
     * null check, so both must be supplied.
     */
    private aliPay aliPay;
    private weChat weChat;

    public MerchantSigningAdapter(Context context,List<Map<String,Object>> list,aliPay aliPay,weChat weChat){
        this.context=context;
        this.list=list;
        this.aliPay=aliPay;
        this.weChat=weChat;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a slot, not a merchant, and changes
        // meaning when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view==null){
            // Inflating with no parent means the root layout parameters declared in the row XML
            // are not applied.
            view= LayoutInflater.from(context).inflate(R.layout.merchant_signing_item,null);
            viewHolder=new ViewHolder();
            viewHolder.signingName=view.findViewById(R.id.signing_name);
            viewHolder.aliPayView=view.findViewById(R.id.ali_pay_box);
            viewHolder.weChatView=view.findViewById(R.id.we_chat_box);
            viewHolder.aliPayStateTxt=view.findViewById(R.id.ali_pay_state_txt);
            viewHolder.aliPayState=view.findViewById(R.id.ali_pay_state);
            viewHolder.weChatPayStateTxt=view.findViewById(R.id.we_chat_state_txt);
            viewHolder.weChatState=view.findViewById(R.id.we_chat_state);
            // Keeping the holder as the tag lets recycled rows skip the findViewById lookups.
            view.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)view.getTag();
        }
        Map<String,Object> map=list.get(i);
        viewHolder.signingName.setText((String) map.get("signingName"));
        // When neither state is present, both channels get the not-yet-open text and the fail
        // icon.
        if (map.get("weChatState")==null&& map.get("aliPayState")==null){
            viewHolder.weChatPayStateTxt.setText("通道暂未开放");
            viewHolder.weChatState.setImageResource(R.mipmap.fail);
            viewHolder.aliPayStateTxt.setText("通道暂未开放");
            viewHolder.aliPayState.setImageResource(R.mipmap.fail);
        }else {
            // Otherwise each state is unboxed: true shows signed and enabled with the success
            // icon, false shows not signed with the fail icon.
            boolean openweChat=(boolean)map.get("weChatState");
            boolean openaliPay=(boolean)map.get("aliPayState");
            if (openweChat){
                viewHolder.weChatPayStateTxt.setText("签约成功 已启用");
                viewHolder.weChatState.setImageResource(R.mipmap.success);
            }else {
                viewHolder.weChatPayStateTxt.setText("未签约");
                viewHolder.weChatState.setImageResource(R.mipmap.fail);
            }
            if (openaliPay){
                viewHolder.aliPayStateTxt.setText("签约成功 已启用");
                viewHolder.aliPayState.setImageResource(R.mipmap.success);
            }else {
                viewHolder.aliPayStateTxt.setText("未签约");
                viewHolder.aliPayState.setImageResource(R.mipmap.fail);
            }
        }
        // Listeners and tags are reset on every bind because a recycled row may have served
        // another position; the tag is the Integer position, so a callback can find its row with
        // (int) v.getTag().
        viewHolder.aliPayView.setOnClickListener(this);
        viewHolder.aliPayView.setTag(i);
        viewHolder.weChatView.setOnClickListener(this);
        viewHolder.weChatView.setTag(i);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Dispatch by view id: the WeChat box goes to weChat, the Alipay box goes to aliPay, and
        // any other id is ignored.
        switch (view.getId()){
            case R.id.we_chat_box://微信
                weChat.weChat(view);
                break;
            case R.id.ali_pay_box:
                aliPay.aliPay(view);
                break;
            default:
                break;
        }
    }

    public class ViewHolder {
        private TextView signingName;//签约了商户名称
        private LinearLayout aliPayView;
        private LinearLayout weChatView;
        private TextView aliPayStateTxt;
        private TextView weChatPayStateTxt;
        private ImageView aliPayState;//通道状态
        private ImageView weChatState;//通道状态
    }

    /**
     * Implemented by the host to handle a tap on a row's WeChat box; v is that box, tagged with
     * its row position.
     */
    public interface weChat{//微信
        public void weChat(View v);
    }

    public interface aliPay{//支付宝
        public void aliPay(View v);
    }
}
