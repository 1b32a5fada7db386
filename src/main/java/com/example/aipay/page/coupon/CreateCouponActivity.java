/*
 * Collects the fields of a cash coupon and posts them to the coupon service. On success it saves
 * the returned card to the local database and closes with result 1. Color and basic settings come
 * from two child screens, started with request codes 101 and 102; onActivityResult stores their
 * replies in fields that addCoupon later sends. A bottom sheet chooses between a relative term and
 * a fixed date range by toggling which of two layouts is visible, and addCoupon reads that
 * visibility to pick the validity type. The network reply reaches the handler, which runs on the
 * main thread, as message 101 or 102.
 */
package com.example.aipay.page.coupon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.CustomBottomDialog;
import com.example.aipay.custom.CustomProgressDialog;
import com.example.aipay.custom.preventioniosmodal.AlertDialog;
import com.example.aipay.database.DataBaseService;
import com.example.aipay.database.coupon.Coupon;
import com.example.aipay.utlis.MessageUtil;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;
import com.example.aipay.utlis.TextCheckUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the color row, the date fields, the validity row, the preview
 * button and the basic-settings row.
 */
public class CreateCouponActivity extends Activity  implements View.OnClickListener{
    private AlertDialog mAlertDialog;
    private CustomActionBar mCustomActionBar;
    private EditText mCouponMoney;
    private EditText mCouponTerm;
    private TextView mCouponTime;
    private TextView mRelativeTime;
    private TextView mAppointTime;
    private TextView mAppointEndTime;
    private LinearLayout mAppointTimeLy;
    private LinearLayout mRelativeTimeLy;
    private TimePickerView mTimePickerView;
    private LinearLayout mCouponColorLy;
    private TextView mCouponColor;
    private View mColorView;
    private String mDay;
    private String mMoney;
    private String mTerm;
    /**
     * Color code returned by the color screen and sent as "color". It is null until a color is
     * chosen.
     */
    private String mColorId;
    /**
     * Hex color from the same screen, used to paint mColorView and passed to the preview. It is
     * null before a choice.
     */
    private String mRgb;
    private Button preview;
    private CustomProgressDialog mProgressDialog;

    private EditText mRelativeDay;
    private LinearLayout mCouponBasicSet;
    /**
     * Local store that receives each coupon the server confirms.
     */
    private DataBaseService dataBaseService;
    /**
     * These defaults are sent when the basic-settings screen is never opened. A result for request
     * 102 replaces all five, except the rules, which it replaces only when the rules screen
     * returned a choice.
     */
    private String mCouponName = "代金券";
    private String mCouponStock = "10000000";
    private String mCouponLimit = "50";
    private String mCouponExplain = "此券不兑现不找零不能开发票;, 单笔订单仅限使用一次;, 此券无法转赠与他人;, " +
            "商家用有活动的最终解释权;";
    private String mCouponStore = "全部门店";
    /**
     * yyyy-MM-dd text from the start picker, null until a day is picked. A fixed range is refused
     * while either this or the end date is null.
     */
    private String mAppointTimeStr;
    private String mAppointEndTimeStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.three_tab_background);
        setContentView(R.layout.activity_create_coupon);
        // initView must run before the two button methods, because they use preview and the two
        // amount fields it looks up.
        initDataBase();
        initView();
        initButtonState();
        perViewButtonState();
    }

    private void initDataBase() {
        dataBaseService = new DataBaseService(this);
    }

    /**
     * The preview button starts disabled and gray until the amount fields are reported complete.
     */
    private void initButtonState() {
        preview.setBackground(getResources().getDrawable(R.drawable.radius_button_02));
        preview.setTextColor(getResources().getColor(R.color.white));
        preview.setEnabled(false);
    }

    private void perViewButtonState() {
        // The helper watches the face value and minimum spend fields. Its callback switches
        // preview between the enabled and disabled looks each time it reports.
        TextCheckUtils textCheckUtils = new TextCheckUtils(mCouponMoney, mCouponTerm);
        textCheckUtils.setOnCompleteListener(new TextCheckUtils.OnCompleteListener() {
            @Override
            public void isComplete(boolean isCompleted) {
                if (isCompleted) {
                    preview.setBackground(getResources().getDrawable(R.drawable.radius_button_01));
                    preview.setTextColor(getResources().getColor(R.color.white));
                    preview.setEnabled(true);
                } else {
                    preview.setBackground(getResources().getDrawable(R.drawable.radius_button_02));
                    preview.setTextColor(getResources().getColor(R.color.white));
                    preview.setEnabled(false);
                }
            }
        });
    }

    private void initView() {
        mCustomActionBar = findViewById(R.id.custom_action_bar);
        mCustomActionBar.setStyle("创建代金券", "提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCoupon();
            }
        });
        // Back returns result 2 with an empty intent. This is distinct from the 1 set after a
        // successful create.
        mCustomActionBar.setBack(new CustomActionBar.Back() {
            @Override
            public void backIntent() {
                Intent intent =  new Intent();
                setResult(2,intent);
                finish();
            }
        });


        mCouponColorLy = findViewById(R.id.coupon_color_ly);
        mCouponColorLy.setOnClickListener(this);
        mCouponColor = findViewById(R.id.coupon_color);
        mCouponColor.setOnClickListener(this);
        mColorView = findViewById(R.id.color_view);
        mColorView.setOnClickListener(this);
        mCouponMoney = findViewById(R.id.coupon_money);
        mCouponTerm = findViewById(R.id.coupon_term);
        mCouponTime = findViewById(R.id.coupon_time);
        mCouponTime.setOnClickListener(this);
        mAppointTimeLy = findViewById(R.id.appoint_time_ly);
        mRelativeTimeLy = findViewById(R.id.relative_time_ly);
        mRelativeTime = findViewById(R.id.relative_time);
        mRelativeDay = findViewById(R.id.relative_day);
        mAppointTime = findViewById(R.id.appoint_time);
        mAppointTime.setOnClickListener(this);
        mAppointEndTime = findViewById(R.id.appoint_end_time);
        mAppointEndTime.setOnClickListener(this);
        preview = findViewById(R.id.preview);
        preview.setOnClickListener(this);
        mCouponBasicSet = findViewById(R.id.coupon_basic_set);
        mCouponBasicSet.setOnClickListener(this);

    }

    private void addCoupon() {
        // The dialog is shown before validation, so the early return below has to dismiss it.
        mProgressDialog = new CustomProgressDialog(this, "创建中...");
        mProgressDialog.show();
        mMoney = mCouponMoney.getText().toString().trim();// 优惠金额
        mTerm = mCouponTerm.getText().toString().trim();// 起用金额
        mDay = mRelativeDay.getText().toString().trim();// 相对时间

        Map<String, Object> map = new HashMap<>();
        // brand_name 商户名
        map.put("brand_name", "示例商户");
        // card_type 卡券类型 现金券
        map.put("card_type", "CASH");
        // code_type/卡券出示方式 仅二维码
        map.put("code_type", "CODE_TYPE_ONLY_QRCODE");
        // color 颜色编号
        map.put("color", mColorId);

        // least_cost 起用金额
        map.put("least_cost", mTerm);
        // reduce_cost 优惠金额
        map.put("reduce_cost", mMoney);
        // type/有效期类型
        if (mRelativeTimeLy.getVisibility() == View.VISIBLE) {
            // With the relative layout visible, the coupon runs for a fixed number of days, and
            // mDay is sent as typed.
            map.put("type", "DATE_TYPE_FIX_TERM");
            map.put("fixed_term", mDay);
        } else {
            map.put("type", "DATE_TYPE_FIX_TIME_RANGE");
            // Both dates must have been picked. Otherwise the dialog is closed and a toast asks
            // for them.
            if (mAppointTimeStr == null || mAppointEndTimeStr == null) {
                mProgressDialog.dismiss();
                Toast.makeText(this, "请选择起止日期", Toast.LENGTH_SHORT).show();
                return;
            }
            // The picked days are widened to whole days: the start at 00:00:00 and the end at
            // 23:59:59.
            map.put("begin_time_stamp", mAppointTimeStr + " 00:00:00");
            map.put("end_time_stamp", mAppointEndTimeStr + " 23:59:59");
        }
        // fixed_begin_term 生效后N天后可用
        map.put("fixed_begin_term", 0);
        // reduce_cost 优惠金额
        map.put("reduce_cost", mMoney);
        // title 标题
        map.put("title", mCouponName);
        //location_id_list 指定门店
        map.put("location_id_list", mCouponStore);
        // location_id_list 指定门店
        if (mCouponStore.equals("全部门店")) {
            // A later put replaces an earlier one for the same key. So for the default store text
            // the list is a single 0; otherwise the store text itself is sent.
            map.put("location_id_list", new int[]{0});
        } else {
            map.put("location_id_list", mCouponStore);
        }
        //存货数量
        map.put("quantity", mCouponStock);
        //用户领取张数
        map.put("get_limit", mCouponLimit);
        //详情描述
        map.put("description", mCouponExplain);
        // cookie 请求网络
        OkHttpUtils.onCookiePOST("https://api.example/aiba_client_app/server/CouponsController/createCard", map, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                String s = response.body().string();
                System.out.println("s=" + s);
                JSONObject jsonObject = new JSONObject(s);
                JSONObject data = jsonObject.optJSONObject("data");
                String msg = jsonObject.getString("msg");
                // Only a msg of exactly "成功" with a data object forwards it to the handler as
                // message 101; any other answer goes as 102 with the server's msg.
                if (msg.equals("成功") && data != null) {
                    MessageUtil.sendMessage(101, handler, data);
                } else {
                    MessageUtil.sendMessage(102, handler, msg);
                }
            }

            @Override
            public void onFailure(String msg) {
                System.out.println("msg=" + msg);
                // A failed call shows a fixed network error text instead of a server message.
                MessageUtil.sendMessage(102, handler, "网络错误，请稍后再试");
            }
        });
    }

    /**
     * Built on the main thread, so the database write, the dialog dismiss and finish run there,
     * as do the dismiss and the toast of a refused or failed request (102).
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 101) {
                JSONObject obj = (JSONObject) msg.obj;
                // 保存至数据库
                try {

                    // The count passed after the store scope is totalQuantity minus quantity. For
                    // example, 100 total with 95 left gives 5. Any store text other than "全场通用" is
                    // stored as "指定门店". money is the face value, term the minimum spend.
                    Coupon coupon = new Coupon(
                            obj.getString("cardId"), obj.getString("title"), obj.getString("reduceCost"),
                            obj.getString("leastCost"), obj.getString("time"),
                            obj.getString("storeCoupons").equals("全场通用") ? "全场通用" : "指定门店",
                            obj.getInt("totalQuantity") - obj.getInt("quantity"), 0,
                            obj.getInt("quantity"), obj.getInt("getLimit"), obj.getString("description"));
                    dataBaseService.couponAdd(coupon);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A JSONException above skips the database write, yet the dialog is still
                // dismissed and the screen still closes with result 1.
                mProgressDialog.dismiss();
                setResult(1);
                finish();
            } else if (msg.what == 102) {
                mProgressDialog.dismiss();
                Toast.makeText(CreateCouponActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    });


    @Override
    public void onClick(View v) {
        Intent colorIntent = new Intent(this, CouponSetColorActivity.class);
        switch (v.getId()) {
            case R.id.appoint_time:
                // Each tap builds a new picker. The chosen day is kept as yyyy-MM-dd, and
                // addCoupon later extends it with a time.
                mTimePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        mAppointTimeStr = format.format(date);
                        mAppointTime.setText(mAppointTimeStr);
                    }
                }).build();
                mTimePickerView.show();
                break;
            case R.id.appoint_end_time:
                // Works like the start picker, but fills the end day.
                mTimePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        mAppointEndTimeStr = format.format(date);
                        mAppointEndTime.setText(mAppointEndTimeStr);
                    }
                }).build();
                mTimePickerView.show();
                break;
            case R.id.coupon_color_ly:
                // Request 101 opens the color screen, whose reply sets mRgb and mColorId.
                startActivityForResult(colorIntent,101);
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
            case R.id.coupon_time:
                showBottomDialog();
                break;
            case R.id.preview:
                previewCoupon();
                break;
            case R.id.coupon_basic_set:
                Intent basicSetIntent = new Intent(this,CouponBasicSetUpActivity.class);
                // Request 102 opens the basic-settings screen, whose reply overwrites the name,
                // stock, store, limit and rules.
                startActivityForResult(basicSetIntent,102);
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
        }
    }

    private void previewCoupon() {
        // mRgb is null until a color has been chosen.
        Intent intent = new Intent(this, CouponPreViewActivity.class);
        intent.putExtra("coupon_color", mRgb);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }


    /**
     * Confirm returns result 1 with tag "refresh" and closes the screen.
     */
    private void showToastDialog(String msg) {
        mAlertDialog = new AlertDialog(this);
        mAlertDialog.builder();
        mAlertDialog.setTitle("提示");
        mAlertDialog.setMsg(msg);
        mAlertDialog.setNegativeButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("tag","refresh");
                setResult(1,intent);
                finish();
            }
        });
        mAlertDialog.show();
    }


    private void showBottomDialog() {
        CustomBottomDialog customBottomDialog = new CustomBottomDialog(this);
        // setCancelable(false) and setCanceledOnTouchOutside(false) keep the sheet from closing on
        // back or on an outside tap.
        customBottomDialog.builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("相对时间", CustomBottomDialog.SheetItemColor.Blue, new CustomBottomDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        mCouponTime.setText("相对时间");
                        // Only the visible layout counts, because addCoupon reads
                        // mRelativeTimeLy's visibility to choose the validity type.
                        mRelativeTimeLy.setVisibility(View.VISIBLE);
                        mAppointTimeLy.setVisibility(View.GONE);
                    }
                })
                .addSheetItem("指定时间", CustomBottomDialog.SheetItemColor.Blue, new CustomBottomDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        mCouponTime.setText("指定时间");
                        mRelativeTimeLy.setVisibility(View.GONE);
                        mAppointTimeLy.setVisibility(View.VISIBLE);
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; each case acts only when an intent came back. A child screen
        // that finishes without setting a result returns no intent, so the fields keep their
        // values.
        switch (requestCode){
            case 101:
                if (data != null) {
                    mRgb = data.getStringExtra("colorRGB");
                    mColorId = data.getStringExtra("colorId");
                    mCouponColor.setVisibility(View.INVISIBLE);
                    // parseColor turns the hex tag, for example "#63b359", into the color painted
                    // on mColorView. The placeholder text is made invisible but keeps its space.
                    mColorView.setBackgroundColor(Color.parseColor(mRgb));
                    mColorView.setVisibility(View.VISIBLE);
                }
                break;
            case 102:
                if (data != null) {
                    // Every field is overwritten. An extra absent from the returned intent becomes
                    // null and replaces the default; only the rules stay as they were when none
                    // came back.
                    mCouponName = data.getStringExtra("couponName");
                    mCouponStock = data.getStringExtra("couponStock");
                    mCouponStore = data.getStringExtra("couponStore");
                    mCouponLimit = data.getStringExtra("couponLimit");
                    mCouponExplain = data.getExtras().getString("couponExplain", mCouponExplain);
                }
                break;

        }
    }
}
