/*
 * Lists Coupon objects as selectable rows in a ListView-style list, each with a check box, name,
 * validity, amount, minimum spend and applicable store. The rows do not keep the check box state
 * themselves. getView copies each coupon's isChecked flag onto the recycled check box on every
 * call, so a change of selection has to be made on the Coupon objects and the list then refreshed.
 */
package com.example.aipay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.database.coupon.Coupon;

import java.util.List;

public class SelectCouponAdapter extends BaseAdapter {
    private Context context;
    /**
     * This is the caller's list; the checked flag on each Coupon decides what the check boxes
     * show.
     */
    private List<Coupon> list;
    public SelectCouponAdapter(Context context, List<Coupon> list){
        this.context=context;
        this.list=list;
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // The row is inflated and its views are looked up only when nothing is recycled; later
        // calls reuse the holder kept in the tag.
        if (view==null){
            view= LayoutInflater.from(context).inflate(R.layout.select_coupon_item,null);
            viewHolder=new ViewHolder();
            viewHolder.couponCheck=view.findViewById(R.id.coupon_check);
            viewHolder.couponLy=view.findViewById(R.id.coupon_ly);
            viewHolder.couponName=view.findViewById(R.id.coupon_name);
            viewHolder.couponDate=view.findViewById(R.id.coupon_date);
            viewHolder.couponMoney=view.findViewById(R.id.coupon_money);
            viewHolder.couponTerm=view.findViewById(R.id.coupon_term);
            viewHolder.couponStore=view.findViewById(R.id.coupon_store);
            view.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder) view.getTag();
        }
        //优惠券
        Coupon cardCoupon=list.get(i);
        // Both branches are needed because a recycled row may still show the previous coupon's
        // check state.
        if (list.get(i).isChecked()){
            viewHolder.couponCheck.setChecked(true);
        }else {
            viewHolder.couponCheck.setChecked(false);
        }
        viewHolder.couponName.setText(cardCoupon.getName());
        // The validity text is prefixed with the validity label and shown as given, without any
        // parsing.
        viewHolder.couponDate.setText("有效期:"+cardCoupon.getTime());
        viewHolder.couponMoney.setText(cardCoupon.getMoney());
        // The term is shown as a minimum spend, so a term of 50 reads 满50元可用, usable on 50 yuan or
        // more.
        viewHolder.couponTerm.setText("满"+cardCoupon.getTerm()+"元可用");
        viewHolder.couponStore.setText(cardCoupon.getApplyStore());
        return view;
    }

    public class ViewHolder{
        private CheckBox couponCheck;//选择
        private LinearLayout couponLy;
        private TextView couponName;//优惠券名称
        private TextView couponDate;//有效期
        private TextView couponMoney;
        private TextView couponTerm;
        private TextView couponStore;
    }
}
