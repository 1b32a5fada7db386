/*
 * Manages the instalment service: it shows the saved amount, a month picker, and recommended items
 * read from the bundled asset eassys.json. initRecommendData parses the asset on a worker thread
 * into row maps and posts them with what = 101 to handler. The handler appends the rows to list on
 * the main thread and refreshes the adapter that shares that list. The amount row opens
 * HuaBeiSetMoneyActivity for request 101, and a result code of 1 re-reads "huaBeiMoney" from the
 * "user" preferences. Tapping a row opens ArticleDetailActivity with that row's text fields.
 */
package com.example.aipay.page.huabei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.aipay.R;
import com.example.aipay.adapter.HauBeiRecommendAdapter;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.WezListView;
import com.example.aipay.page.ArticleDetailActivity;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.SpUtil;
import com.example.aipay.utlis.StatusBarUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 花呗分期界面
 */
public class HuaBeiManageActivity extends Activity implements View.OnClickListener{
    
    private CustomActionBar mActionBar;//基础ActionBar
    
    private LinearLayout mSetMoneyLy;//设置金额布局
    
    private TextView mHuaBeiMoney,mMonth;
    
    private TimePickerView mTimePickerView;//时间选择器
    
    private WezListView mListView;
    
    private HauBeiRecommendAdapter mAdapter;
    
    private List<Map<String,Object>> list = new ArrayList<>();
    
    /**
     * Used on the worker thread to stamp each row; the month picker builds its own formatter
     * instead.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //改变状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_hua_bei_manage);
        // initView must run first, because initRecommendData attaches the adapter to mListView and
        // initHauBeiMoney writes into mHuaBeiMoney, both found there.
        initView();
        initRecommendData();
        initHauBeiMoney();
    }

    /**
     * 初始化花呗金额
     */
    private void initHauBeiMoney() {
        // setActivity selects the "user" store before the read; an amount never saved falls back
        // to the "" default and shows as blank text.
        SpUtil.setActivity(this,"user");
        String money = SpUtil.getString("huaBeiMoney", "");
        mHuaBeiMoney.setText(money);
    }

    private void initView() {
        mActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("花呗分期");
        mSetMoneyLy = (LinearLayout) findViewById(R.id.set_money_ly);
        mSetMoneyLy.setOnClickListener(this);
        mHuaBeiMoney = (TextView) findViewById(R.id.hua_bei_money);
        mMonth = (TextView) findViewById(R.id.month);
        mMonth.setOnClickListener(this);
        mListView = (WezListView) findViewById(R.id.recommend_list);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // The row's texts go to the article page; its picture, a Bitmap, cannot travel in an Intent.
            HashMap<String, Object> data = new HashMap<>(list.get(position));
            data.remove("image");
            startActivity(new Intent(this, ArticleDetailActivity.class).putExtra("data", data));
        });
    }

    /**
     * 初始化推荐数据
     */
    private void initRecommendData() {
        // Reading and parsing stay off the main thread; views are touched only later, when handler
        // receives the rows.
        new Thread(){
            @Override
            public void run() {
                // getJson returns "" when the asset cannot be read, and new JSONArray("") throws
                // JSONException, so no message is sent and the list stays empty.
                String json = getJson("eassys.json", HuaBeiManageActivity.this);
                try {
                    JSONArray jsonArray = new JSONArray(json);
                    // Rows are gathered here and handed to the list on the main thread.
                    List<Map<String,Object>> rows = new ArrayList<>();
                    // getString throws on any missing key, which aborts the whole loop: no rows
                    // are sent, not even those already parsed.
                    for (int i = 0;i < jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        Map<String,Object> map = new HashMap<>();
                        // Whatever OkHttpUtils.setImageUrl returns for the "image" string is kept
                        // under "image". The row click removes this entry before putting the row
                        // in an Intent.
                        map.put("image", OkHttpUtils.setImageUrl(object.getString("image")));
                        map.put("title",object.getString("title"));
                        // The time is the day of loading, not a value from the asset, so every row
                        // shows the same yyyy-MM-dd text.
                        map.put("time",format.format(new Date()));
                        map.put("content",object.getString("content"));
                        map.put("rule",object.getString("rule"));
                        map.put("mode",object.getString("mode"));
                        rows.add(map);
                    }
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = rows;
                    // handler runs on the main thread, so the rows cross threads only through this
                    // message.
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.start();
        // The adapter holds this same list instance, so rows the handler appends show once
        // notifyDataSetChanged runs.
        mAdapter = new HauBeiRecommendAdapter(this,list);
        mListView.setAdapter(mAdapter);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.set_money_ly://设置金额
                Intent intent = new Intent(HuaBeiManageActivity.this, HuaBeiSetMoneyActivity.class);
                // The result arrives in onActivityResult under this request code 101.
                startActivityForResult(intent,101);
                break;
            case R.id.month://月份
                //时间选择器
                mTimePickerView = new TimePickerBuilder(HuaBeiManageActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        String time = format.format(date);
                        String[] split = time.split("-");
                        //将前导0去掉
                        String replace = split[1].replaceFirst("^0", "");
                        mMonth.setText(replace + "月");
                    }
                }).setType(new boolean[]{false, true, false, false,false,false})
                        .build();
                mTimePickerView.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // HuaBeiSetMoneyActivity sets code 1 only from its action-bar back. Leaving by the system
        // back key gives RESULT_CANCELED (0), which does not refresh the amount.
        if (requestCode == 101 && resultCode == 1){
            initHauBeiMoney();
        }
    }

    /**
     * Created while the activity is built on the main thread, so this callback runs there and may
     * touch list and the views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 101){
                // Rows are appended to the same list instance the adapter holds; earlier rows are
                // kept.
                list.addAll((List<Map<String,Object>>) msg.obj);
                mAdapter.notifyDataSetChanged();
                // Reached only after a full successful parse, so a failed load never calls
                // setLoadCompleted.
                mListView.setLoadCompleted();
            }
            // Returning false lets Handler's own handleMessage run too, and by default that method
            // does nothing.
            return false;
        }
    });

    /**
     * Reads a whole asset as text. Lines are joined with no separator, so line breaks are dropped.
     * On an IOException, the text read so far (possibly "") is returned.
     */
    public static String getJson(String fileName, Context context) {

        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
