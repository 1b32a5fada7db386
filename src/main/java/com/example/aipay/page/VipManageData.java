/*
 * Loads one member-analysis JSON once the host activity exists, copies its counts and two arrays
 * into fields inside the network callback, and then posts message 101. The handler reads those
 * fields to fill the text views, the line chart and both ring charts, so every view change happens
 * on the handler's thread, not in the callback. The chart builders depend on mTodayTime and
 * mThirtyMember already being set, which holds only because they run after 101 arrives. A fetch
 * that fails or a response that can't be parsed leaves the views as the layout inflated them.
 */
package com.example.aipay.page;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipManageData extends Fragment {
    private TextView mTopNewVip;
    private TextView mTopVipNum;
    private PieChartView mNewVipPieView;
    private PieChartView mOrderVipPieView;
    private TextView mSevenNewVip;
    private TextView mThirtyNewVip;
    private TextView mTodayVipNum;
    private TextView mNewOrder;
    private TextView mNewOrderMoney;
    private TextView mThirtyOrderMoney;
    private TextView mVipOrderMoney;
    private LineChartView lineChart;
    private ColumnChartView mChartView;
    private PieChartData mNewVipPieData;
    private PieChartData mOrderVipPieData;
    private ColumnChartData mColumnChartData;

    /**
     * mTodayTime holds the x-axis label texts and mThirtyMember the value at each x; index i of
     * one pairs with index i of the other.
     */
    private JSONArray mTodayTime;
    private JSONArray mThirtyMember;
    /**
     * Each count stays 0 until a response has been parsed, and is read only by the 101 handler.
     */
    private int sevenNewMember;
    private int thirtyNewMember;
    private int todayNewMember;
    private int memberTotal;
    private int orderPerentage;
    private int orderMoneyPerentage;
    private int theMonthTotalOrderMoney;
    private int totalOrderMoney;


    String[] date = new String[]{"01-1", "01-2", "01-3", "01-4", "01-5", "01-6", "01-7", "01-8", "01-9", "01-10"};
    int[] score = new int[]{50, 0, 0, 0, 10, 74, 22, 18, 79, 20};

    private List<PointValue> mPointValues = new ArrayList<>();
    private List<AxisValue> mAxisXValues = new ArrayList<>();

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    // Labels and points are filled before initLineChart, which reads mPointValues
                    // and mAxisXValues when it builds the Line and the x-axis.
                    getAxisXLables();//获取x轴的标注
                    getAxisPoints();//获取坐标点
                    initLineChart();
                    initPieData();

                    // Appending "" turns the int into text; TextView.setText(int) would take the
                    // number as a string resource id instead.
                    mTopNewVip.setText(todayNewMember + "");
                    mTopVipNum.setText(memberTotal + "");
                    mSevenNewVip.setText("近七天会员新增:" + sevenNewMember);
                    mThirtyNewVip.setText("近30天会员新增:" + thirtyNewMember);
                    mTodayVipNum.setText("当天会员新增:" + todayNewMember);
                    mNewOrder.setText("近30天新增订单:" + orderPerentage);
                    mNewOrderMoney.setText("近30天订单总额:" + orderMoneyPerentage);
                    mThirtyOrderMoney.setText("进30天交易总额:" + theMonthTotalOrderMoney);
                    mVipOrderMoney.setText("会员交易总额:" + totalOrderMoney);
                    break;
            }
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vip_manage_data, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        lineChart = view.findViewById(R.id.lineChartView);
        mTopNewVip = view.findViewById(R.id.top_new_vip);
        mTopVipNum = view.findViewById(R.id.top_vip_num);

        mNewVipPieView = view.findViewById(R.id.new_vip_pie);
        mOrderVipPieView = view.findViewById(R.id.order_vip_pie);

        mSevenNewVip = view.findViewById(R.id.seven_new_vips);
        mThirtyNewVip = view.findViewById(R.id.thirty_new_vips);
        mTodayVipNum = view.findViewById(R.id.today_vip_nums);

        mNewOrder = view.findViewById(R.id.new_orders);
        mNewOrderMoney = view.findViewById(R.id.new_order_moneys);
        mThirtyOrderMoney = view.findViewById(R.id.thirty_vip_money);
        mVipOrderMoney = view.findViewById(R.id.vip_order_money);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * Each ring's slices are sized by their share of that ring's total; with todayNewMember 2,
     * memberTotal 50 and sevenNewMember 8, the first ring splits 2, 50 and 8 out of 60, so the
     * total slice covers five sixths. Labels are off, so only these proportions are shown.
     */
    private void initPieData() {
        List<SliceValue> values = new ArrayList<>();
        List<SliceValue> values2 = new ArrayList<>();

        SliceValue sliceValue = new SliceValue(todayNewMember, Color.parseColor("#5B79FF"));
        SliceValue sliceValue1 = new SliceValue(memberTotal, Color.parseColor("#A4D3EE"));
        SliceValue sliceValue2 = new SliceValue(sevenNewMember, Color.parseColor("#9AFF9A"));
        values.add(sliceValue);
        values.add(sliceValue1);
        values.add(sliceValue2);

        // The second ring has four slices and reuses todayNewMember and memberTotal beside
        // thirtyNewMember and orderMoneyPerentage, all sized against their sum.
        SliceValue sliceValue3 = new SliceValue(thirtyNewMember, Color.parseColor("#5B79FF"));
        SliceValue sliceValue4 = new SliceValue(todayNewMember, Color.parseColor("#A4D3EE"));
        SliceValue sliceValue5 = new SliceValue(memberTotal, Color.parseColor("#BFEFFF"));
        SliceValue sliceValue6 = new SliceValue(orderMoneyPerentage, Color.parseColor("#6CA6CD"));
        values2.add(sliceValue3);
        values2.add(sliceValue4);
        values2.add(sliceValue5);
        values2.add(sliceValue6);

        mNewVipPieData = new PieChartData(values);
        mNewVipPieData.setHasLabels(false);//不显示标签
        mNewVipPieData.setHasLabelsOnlyForSelected(false);//不用点击显示占的百分比
        mNewVipPieData.setHasLabelsOutside(false);//占的百分比是否显示在饼图外面
        mNewVipPieData.setHasCenterCircle(true);//是否是环形显示

        mOrderVipPieData = new PieChartData(values2);
        mOrderVipPieData.setHasLabels(false);
        mOrderVipPieData.setHasLabelsOnlyForSelected(false);
        mOrderVipPieData.setHasLabelsOutside(false);
        mOrderVipPieData.setHasCenterCircle(true);

        mNewVipPieView.setPieChartData(mNewVipPieData);
        mOrderVipPieView.setPieChartData(mOrderVipPieData);
    }

    //初始化折线图
    private void initLineChart() {
        // One cubic, filled line with small circle points; setHasLabels prints each point's value
        // above it.
        Line line = new Line(mPointValues).setColor(Color.parseColor("#5B79FF"));
        List<Line> lines = new ArrayList<>();
        line.setShape(ValueShape.CIRCLE);//折线图上每个数据点的形状
        line.setCubic(true);//是否平滑曲线
        line.setFilled(true);//是否填充曲线的面积
        line.setHasLabels(true);//曲线的数据坐标是否标注
        line.setHasLines(true);//是否用线显示
        line.setHasPoints(true);//是否显示圆点
        line.setPointRadius(2);//设置圆点点半径大小

        lines.add(line);
        LineChartData data = new LineChartData();

        //设置字体颜色
        data.setValueLabelsTextColor(R.color.primary_color);
        data.setValueLabelBackgroundEnabled(false);
        data.setValueLabelBackgroundAuto(false);

        data.setLines(lines);

        //坐标轴
        Axis axisX = new Axis(); //X轴
        axisX.setHasTiltedLabels(false);  //X轴下面坐标轴字体是斜的显示还是直的，true是斜的显示
        axisX.setTextColor(R.color.cblack);  //设置字体颜色
        axisX.setName("会员趋势图");  //表格名称
        axisX.setTextSize(10);  //设置字体大小
        axisX.setMaxLabelChars(8); //X轴标签最多字符数
        axisX.setValues(mAxisXValues);  //填充X轴的坐标名称
        data.setAxisXBottom(axisX); //x 轴在底部
        axisX.setHasLines(false); //x 轴分割线

        // Y轴根据数据的大小自动设置上限
        Axis axisY = new Axis();  //Y轴
        axisY.setName("");//y轴标注
        axisY.setTextSize(12);//设置字体大小
        data.setAxisYLeft(axisY);  //Y轴设置在左边

        //设置行为属性，支持缩放、滑动以及平移
        lineChart.setInteractive(true);
        lineChart.setZoomType(ZoomType.HORIZONTAL);
        lineChart.setMaxZoom(2);//最大放大比例
        lineChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        lineChart.setLineChartData(data);
        lineChart.setVisibility(View.VISIBLE);
        // The viewport starts as a copy of the full data range and then keeps only x 0 to 7, so
        // about eight points show at first and any later ones are reached by scrolling right.
        Viewport v = new Viewport(lineChart.getMaximumViewport());
        v.left = 0;
        v.right = 7;
        lineChart.setCurrentViewport(v);
    }

    /**
     * X 轴的显示
     */
    private void getAxisXLables() {
        // Label i sits at x = i, the same x that getAxisPoints gives value i; an element that
        // can't be read is logged and skipped, leaving that x without a label.
        for (int i = 0; i < mTodayTime.length(); i++) {
            try {
                mAxisXValues.add(new AxisValue(i).setLabel(mTodayTime.getString(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 图表的每个点的显示
     */
    private void getAxisPoints() {
        // Point j sits at x = j; an element that isn't an int is logged and skipped, so that x has
        // no point and the line joins its neighbours.
        for (int j = 0; j < mThirtyMember.length(); j++) {
            try {
                mPointValues.add(new PointValue(j, mThirtyMember.getInt(j)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initData() {
        OkHttpUtils.onCookieGET("https://merchant.example/client_app/MerchantsMemberController/MemberDataAnalysis", new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                String s = response.body().string();
                System.out.println("s=" + s);
                JSONObject o = new JSONObject(s);
                JSONObject data = o.getJSONObject("data");
                // getJSONArray and getInt throw on a missing or mistyped key, ending onSucceed
                // before message 101 is sent; fields assigned before the failing key keep their
                // new values.
                mTodayTime = data.getJSONArray("lastThirtyToTodayTime");
                mThirtyMember = data.getJSONArray("thirtyMember");
                sevenNewMember = data.getInt("sevenNewMember");
                thirtyNewMember = data.getInt("thirtyNewMember");
                todayNewMember = data.getInt("todayNewMember");
                memberTotal = data.getInt("memberTotal");
                orderPerentage = data.getInt("orderPerentage");
                orderMoneyPerentage = data.getInt("orderMoneyPerentage");
                theMonthTotalOrderMoney = data.getInt("theMonthTotalOrderMoney");
                totalOrderMoney = data.getInt("totalOrderMoney");
                // Posted only after every field is assigned, so the handler never reads a
                // half-filled set from this response.
                Message message = new Message();
                message.what = 101;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Builds one column per label index, each holding a single subcolumn with that day's value,
     * and labels the x-axis from the same index; a value that can't be read drops both the column
     * and its label for that index, since both are added in the same try block.
     */
    private void initColumnChart() {
        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        List<AxisValue> axisValues = new ArrayList<>();
        for (int i = 0; i < mTodayTime.length(); i++) {
            try {
                values = new ArrayList<>();
                values.add(new SubcolumnValue(mThirtyMember.getInt(i), Color.parseColor("#5B79FF")));
                axisValues.add(new AxisValue(i).setLabel(mTodayTime.getString(i)));

                Column column = new Column(values);
                column.setHasLabels(true); //显示数值
                columns.add(column);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        mColumnChartData = new ColumnChartData(columns);

        Axis axisX = new Axis(axisValues);
        axisX.setName("会员趋势图");
        Axis axisY = new Axis().setHasLines(true);
        mColumnChartData.setAxisXBottom(axisX);
        mColumnChartData.setAxisYLeft(axisY);
        // Each column fills half of its slot's width, leaving the other half as space between
        // neighbours.
        mColumnChartData.setFillRatio(0.5f);
        mChartView.setColumnChartData(mColumnChartData);

        mChartView.setZoomEnabled(false);
        mChartView.setInteractive(true);
        mChartView.setValueSelectionEnabled(true);
        mChartView.setZoomType(ZoomType.HORIZONTAL);//缩放类型，水平缩放
        mChartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        mChartView.setVisibility(View.VISIBLE);
        // Starts with x from -1 to 7 shown; with zoom turned off, other columns are reached by
        // horizontal scrolling only.
        Viewport v = new Viewport(mChartView.getMaximumViewport());
        v.left = -1;
        v.right = 7;
        mChartView.setCurrentViewport(v);
    }
}
