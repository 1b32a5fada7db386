/*
 * Edits the merchant's member card. It shows a preview of the current card from the server, lets
 * the user pick a color and a background in child screens, and submits a new card. initVipCardData
 * fetches the card details and downloads the background and logo inside the callback. It stores
 * them with the merchant name and title in fields, then posts 101 so handler paints the preview on
 * the thread that created the activity. Choices come back through onActivityResult into mColorId,
 * mBackGroundBitmap and mBackGroundType, which submitVip reads. When the reply message is "成功",
 * the preview is loaded again.
 */
package com.example.aipay.page.vip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.page.coupon.CouponSetColorActivity;
import com.example.aipay.utlis.ImageBinder;
import com.example.aipay.utlis.ImageFillet;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class VipSetActivity extends Activity implements View.OnClickListener {

    private CustomActionBar mActionBar;
    private LinearLayout mVipBackLy, mVipBasicSet;
    private ImageView mVipLogo;
    private TextView mVipTitle;
    private TextView mVipSubTitle;
    private EditText mVipTitleEdit;
    private LinearLayout mCardColorLy;
    private View mColorView;
    private TextView mColorText;
    // 颜色RGB
    private String mColorRGB;
    // 颜色Id
    private String mColorId;
    private LinearLayout mCardBackLy;
    //背景图片
    private Bitmap mBackGroundBitmap, backGroundBitmap, logoBitmap;
    //背景图片地址
    private String mBackGroundPath;
    //背景图片类型
    private String mBackGroundType;
    private Button mCardViewButton;
    /**
     * servicePhone and description are fixed values sent with every submit.
     */
    private String servicePhone = "13000000000";
    private String description = "本卡仅在 示例商户 名下门店使用;,请在结账时主动出示此会员卡;";
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 101) {
                // The server background gets all corners rounded with radius 100 before it becomes
                // the layout background.
                Bitmap bitmap = ImageFillet.getRoundCornerImage(backGroundBitmap, 100, ImageFillet.HalfType.ALL);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                mVipBackLy.setBackground(drawable);
                mVipLogo.setImageBitmap(logoBitmap);
                // merchantsName and title are declared below but are set in the callback before
                // message 101 is sent, so they are filled by the time this runs.
                mVipTitle.setText(merchantsName);
                mVipSubTitle.setText(title);
            }
            return false;
        }
    });
    private String merchantsName;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(VipSetActivity.this, R.color.three_tab_background);
        setContentView(R.layout.activity_vip_set);
        initView();
        initVipCardData();
    }

    private void initVipCardData() {
        OkHttpUtils.onCookieGET("https://pay-server.example/client_app/server/CouponsController/selectMemberCardDetails", new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                String string = response.body().string();
                if (!TextUtils.isEmpty(string)) {
                    JSONObject jsonObject = new JSONObject(string);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // backgroundImg is a relative path joined to the server base, while logoImg is
                    // used as given.
                    String backgroundImg = "https://pay-server.example/client_app/"+data.getString("backgroundImg");
                    // setImageUrl returns the Bitmap directly, so both images are loaded before
                    // message 101 is sent, and handler finds both fields set.
                    backGroundBitmap = OkHttpUtils.setImageUrl(backgroundImg);
                    String logoImg = data.getString("logoImg");
                    logoBitmap = OkHttpUtils.setImageUrl(logoImg);
                    merchantsName = data.getString("merchantsName");
                    title = data.getString("title");
                    Message message = new Message();
                    message.what = 101;
                    handler.sendMessage(message);
                }
            }

            // A failed request leaves the preview as it was.
            @Override
            public void onFailure(String e) {

            }
        });
    }

    private void initView() {
        mActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        // The action bar's right-hand button "提交" is what triggers submitVip.
        mActionBar.setStyle("设置会员卡", "提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVip();
            }
        });
        mVipBackLy = (LinearLayout) findViewById(R.id.vip_back_ly);
        mVipLogo = (ImageView) findViewById(R.id.vip_logo);
        mVipTitle = (TextView) findViewById(R.id.vip_title);
        mVipSubTitle = (TextView) findViewById(R.id.vip_sub_title);
        mVipTitleEdit = (EditText) findViewById(R.id.vip_sub_title_edit);
        mCardColorLy = (LinearLayout) findViewById(R.id.card_color_ly);
        mCardColorLy.setOnClickListener(this);
        mColorView = findViewById(R.id.color_view);
        mColorText = (TextView) findViewById(R.id.coupon_color);
        mCardBackLy = (LinearLayout) findViewById(R.id.card_background_ly);
        mCardBackLy.setOnClickListener(this);
        mCardViewButton = (Button) findViewById(R.id.card_per_view);
        mCardViewButton.setOnClickListener(this);
        mVipBasicSet = (LinearLayout) findViewById(R.id.vip_basic_set);
        mVipBasicSet.setOnClickListener(this);
    }

    //提交会员卡
    private void submitVip() {
        Map<String, String> map = new HashMap<>();
        //会员标题
        String vipTitle = mVipTitleEdit.getText().toString().trim();
        //根据获取的照片拼装字符串
        if (mBackGroundBitmap != null) {
            String base64 = OkHttpUtils.encodeImage(mBackGroundBitmap);
            map.put("background_pic_url", "data:image/" + mBackGroundType + ";base64," + base64);
        }
        map.put("code_type", "CODE_TYPE_QRCODE");
        // mColorId stays null until a color has been picked in the child screen.
        map.put("color", mColorId);
        map.put("description", description);
        map.put("service_phone", servicePhone);
        map.put("title", vipTitle);
        OkHttpUtils.onAsyncPost("https://pay-server.example/client_app/server/CouponsController/createCustomerCard", map, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                String string = response.body().string();
                JSONObject jsonObject = new JSONObject(string);
                String msg = jsonObject.getString("msg");
                // Only the exact text "成功" reloads the preview. Any other message does nothing.
                if (msg.equals("成功")) {
                    initVipCardData();
                }
            }

            @Override
            public void onFailure(String e) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_color_ly:
                Intent intent = new Intent(this, CouponSetColorActivity.class);
                // Request code 101 is matched in onActivityResult, which reads colorRGB and
                // colorId from the reply.
                startActivityForResult(intent, 101);
                break;
            case R.id.card_background_ly:
                Intent backgroundIntent = new Intent(this, VipCardBackGroundActivity.class);
                //添加Bundle Part值，然后将Bundle传给backgroundIntent
                Bundle bundle = new Bundle();
                if (mBackGroundBitmap != null) {
                    // Wrapped as an ImageBinder under "backGroundBitmap". onActivityResult reads
                    // the returned picture in the same form and under the same key.
                    ImageBinder imageBinder = new ImageBinder(mBackGroundBitmap);
                    bundle.putBinder("backGroundBitmap", imageBinder);
                }
                backgroundIntent.putExtras(bundle);
                startActivityForResult(backgroundIntent, 102);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.card_per_view:
                Intent perViewIntent = new Intent(this, VipCardPerviewActivity.class);
                startActivity(perViewIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.vip_basic_set:
                Intent basicSetIntent = new Intent(this, VipBasicSetUpActivity.class);
                startActivity(basicSetIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    /**
     * 接收返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                // Only the presence of data is checked, not resultCode.
                if (data != null) {
                    mColorRGB = data.getStringExtra("colorRGB");
                    mColorId = data.getStringExtra("colorId");
                    mColorText.setVisibility(View.INVISIBLE);
                    // Color.parseColor accepts forms such as "#RRGGBB" and throws
                    // IllegalArgumentException for text it cannot parse.
                    mColorView.setBackgroundColor(Color.parseColor(mColorRGB));
                    mColorView.setVisibility(View.VISIBLE);
                }
                break;
            case 102:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // Requires the picker to return an ImageBinder under "backGroundBitmap"
                        // whenever it returns extras. The type saved next builds the data URI in
                        // submitVip.
                        mBackGroundBitmap = ((ImageBinder) bundle.getBinder("backGroundBitmap")).getBitmap();
                        mBackGroundType = bundle.getString("backGroundType");
                        mBackGroundPath = bundle.getString("backGroundPath");
                    }
                }
                break;
        }
    }
}
