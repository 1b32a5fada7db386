/*
 * Shows a static member-card preview. A bundled drawable is decoded, its corners are rounded with
 * a radius of 100 on every corner through ImageFillet, and the result is set as the card layout's
 * background. The WeChat label is given a border and text color of #5B79FF.
 */
package com.example.aipay.page.vip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.TextViewBorder;
import com.example.aipay.utlis.ImageFillet;
import com.example.aipay.utlis.StatusBarUtils;

public class VipCardPerviewActivity extends Activity {

    private CustomActionBar mActionBar;
    private LinearLayout mVipCardLy;
    private TextViewBorder mWeChatText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.three_tab_background);
        setContentView(R.layout.activity_vip_card_perview);
        initView();
    }
    private void initView(){
        mActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("会员卡预览");
        mVipCardLy = (LinearLayout) findViewById(R.id.vip_card_ly);
        // The sample image comes from resources, not from any card data, so the preview looks the
        // same every time.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.vip_card_test);
        // HalfType.ALL rounds all four corners, and 100 is the radius passed to ImageFillet.
        Bitmap roundCornerImage = ImageFillet.getRoundCornerImage(bitmap, 100, ImageFillet.HalfType.ALL);
        BitmapDrawable db = new BitmapDrawable(getResources(), roundCornerImage);
        mVipCardLy.setBackground(db);
        mWeChatText = (TextViewBorder) findViewById(R.id.we_chat_text);
        // The border and the text use the same color so the label looks like an outlined tag.
        mWeChatText.setBorderColor(Color.parseColor("#5B79FF"));
        mWeChatText.setTextColor(Color.parseColor("#5B79FF"));
    }

}
