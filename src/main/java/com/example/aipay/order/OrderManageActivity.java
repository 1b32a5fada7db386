/*
 * Shows an order management screen: onCreate hides the title bar, colours the status bar and
 * inflates the layout, then initView binds the views before initData builds ten fixed sample rows
 * and shows them through OrderManageAdapter. Tapping the month area opens a month-only time
 * picker, and the chosen month is written back as the month label. initData uses mListView, so
 * initView must run before it.
 */
package com.example.aipay.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.aipay.R;
import com.example.aipay.adapter.OrderManageAdapter;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.StatusBarUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//订单管理界面
public class OrderManageActivity extends Activity implements View.OnClickListener{
    //上方文本导航
    private CustomActionBar mActionBar;
    //日历控件布局
    private LinearLayout mMonthLy;
    //月份文本
    private TextView mOrderMonth;
    //订单列表布局

    private ListView mListView;

    //静态数据
    private List<Map<String,Object>>list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(OrderManageActivity.this,R.color.three_tab_background);
        setContentView(R.layout.activity_order_manage);
        initView();
        initData();
    }

    private void initView() {
        mActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("订单管理");

        mMonthLy = (LinearLayout) findViewById(R.id.month_ly);
        // The activity is its own click listener, and onClick tells sources apart by view id. This
        // area is the only view registered here.
        mMonthLy.setOnClickListener(this);

        mOrderMonth = (TextView) findViewById(R.id.order_month);
        mListView = (ListView) findViewById(R.id.order_list);
    }

    /*
    静态填充数据
     */
    private void initData() {
        // Each row is a map with seven string keys, and the loop index is appended to most values
        // so the rows differ. For example, i=3 gives orderNumber ending in "3" and orderAmount
        // "￥193".
        for(int i=0;i<10;i++){
            Map<String,Object>map = new HashMap<>();
            map.put("orderNumber","000000000000"+i);
            map.put("orderTime","2020年2月6日22:06:52");
            map.put("orderGoods","雀巢能恩3幼儿配方奶粉3段(1-3岁)90"+i+"克罐装");
            map.put("orderAmount","￥19"+i);
            map.put("orderRemark","艾吧测试订单2020年2月6日22:08:38 编号-"+i);
            map.put("orderGoodNum","x1"+i);
            map.put("orderActualAmount","￥19"+i);
            list.add(map);
        }
        // The adapter receives the same list object that the loop filled.
        OrderManageAdapter adapter = new OrderManageAdapter(OrderManageActivity.this,list);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

                if(v.getId()==R.id.month_ly){
                    // In the setType flag array, only the second entry (month) is true, so the
                    // picker shows just a month column.
                    TimePickerView pickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {

                            //日期格式化
                            SimpleDateFormat format =new SimpleDateFormat("yyyy-MM-dd");
                            // The yyyy-MM-dd pattern always puts a two-digit month in the middle
                            // field, which the split below relies on.
                            String str=format.format(date);
                            String[]arr = str.split("-");
                            // Example: "2020-02-06" splits into ["2020","02","06"], and stripping
                            // the leading "0" from "02" shows "2月"; "10" stays "10月".
                            mOrderMonth.setText(arr[1].replaceFirst("^0","")+"月");
                        }
                    }).setType(new boolean[]{false,true,false,false,false,false})
                            .build();
                    pickerView.show();;
                }
    }
}
