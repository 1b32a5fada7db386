/*
 * Shows one store's details, lets the user toggle its state and fades in a title bar as the header
 * image scrolls away. initData fetches the store by the id in the launching intent. The network
 * callback copies the JSON fields into member fields, then posts message 101 so the handler fills
 * the views. Tapping the state row asks for confirmation and sends a PUT with the loaded store id.
 * Success posts 102, which reloads the store, and failure posts 103 with the text for a toast. The
 * shared progress dialog mDialog is shown before each request and dismissed by the handler.
 */
package com.example.aipay.page.store;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.custom.CustomProgressDialog;
import com.example.aipay.custom.CustomScrollView;
import com.example.aipay.custom.WezToast;
import com.example.aipay.custom.preventioniosmodal.AlertDialog;
import com.example.aipay.utlis.MessageUtil;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;

import okhttp3.Response;

import org.json.JSONObject;

public class StoreDetail extends Activity {
    private CustomScrollView mScrollView;
    private RelativeLayout mTitleLy;
    private ImageView topIv;
    private int imgHeight;
    private TextView textView, mStoreName, mStoreEasyName, mStoreAddress, mStorePhoneT, mStateText;
    private Bitmap mTopBitmap;
    private CustomProgressDialog mDialog;
    /**
     * This is the state flag from the server. True shows the prohibit icon and its label, false
     * shows the enable icon. It also chooses the confirmation wording and the value sent in the
     * update URL.
     */
    private boolean mState;
    private String mStartName;
    private String mMarginAuto;
    private String mAddressParts;
    private String mStorePhone;
    private LinearLayout mStateLy;
    private ImageView mStateIcon;
    private ImageView mInterior;
    /**
     * This is the store id returned by the server and used in the update URL. It stays 0 until the
     * first load succeeds.
     */
    private int mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.store_detail);
        // The window flags are set first. initListeners needs topIv and mScrollView, so it must
        // come after initView, and initData comes last because its result is written into those
        // views.
        actionBar();
        initView();
        initListeners();
        initData();
    }

    private void initData() {
        // A new progress dialog is stored in mDialog for each load, so later dismiss calls act on
        // the newest one.
        mDialog = new CustomProgressDialog(this, "请稍后...");
        mDialog.show();
        Intent intent = getIntent();
        // A missing store_id extra gives 0, which still goes into the request path.
        int mStoreId = intent.getIntExtra("store_id", 0);
        OkHttpUtils.onAsyncGET("https://pay.example/client_app/stores/selectStoreInfo/" + mStoreId, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                // This runs in the network callback, so it only stores values in fields and leaves
                // view updates to the handler through message 101.
                String body = response.body().string();
                if (!TextUtils.isEmpty(body)) {
                    // The store fields sit under the data object. Any missing key makes a getter
                    // throw JSONException, which escapes onSucceed because it is declared to
                    // throw.
                    JSONObject jsonObject = new JSONObject(body).getJSONObject("data");
                    mId = jsonObject.getInt("id");
                    String headImg = jsonObject.getString("head_img");
                    // The header bitmap comes from head_img appended to the client_app base URL.
                    // The same bitmap is shown in both the header and the interior image.
                    mTopBitmap = OkHttpUtils.setImageUrl("https://pay.example/client_app/" + headImg);
                    mStartName = jsonObject.getString("start_name");
                    mMarginAuto = jsonObject.getString("margin_auto");
                    mAddressParts = jsonObject.getString("addressParts");
                    mStorePhone = jsonObject.getString("storePhone");
                    mState = jsonObject.getBoolean("state");
                    // The message is posted only after every field has been set, so the handler
                    // sees a complete set.
                    MessageUtil.sendMessage(101, handler);
                }
            }

            @Override
            public void onFailure(String failure) {
                // A transport failure uses the common error path with a fixed load-failed text.
                MessageUtil.sendMessage(103, handler, "加载失败");
            }
        });
    }

    private void initView() {
        mScrollView = (CustomScrollView) findViewById(R.id.custom_scrollView);
        mTitleLy = (RelativeLayout) findViewById(R.id.title_ly);
        topIv = (ImageView) findViewById(R.id.iv_top);
        textView = (TextView) findViewById(R.id.tv_title);
        mStoreName = (TextView) findViewById(R.id.store_name);
        mStoreEasyName = (TextView) findViewById(R.id.store_easy_name);
        mStoreAddress = (TextView) findViewById(R.id.store_address);
        mStorePhoneT = (TextView) findViewById(R.id.store_phone);
        mStateLy = (LinearLayout) findViewById(R.id.state_ly);
        mStateLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateState();
            }
        });
        mStateIcon = (ImageView) findViewById(R.id.store_state);
        mStateText = (TextView) findViewById(R.id.store_state_text);
        mInterior = (ImageView) findViewById(R.id.store_interior);
    }

    /**
     * Asks for confirmation before changing the state. The prompt wording and the progress text
     * both depend on the current mState.
     */
    private void updateState() {
        String message = mState ? "您确定禁用当前门店吗!" : "您确定启用当前门店吗?";
        AlertDialog mAlertDialog = new AlertDialog(this);
        mAlertDialog.builder();
        mAlertDialog.setTitle("提示");
        mAlertDialog.setMsg(message);
        // The negative button carries the confirm label and starts the update. The positive button
        // carries the cancel label, and its listener does nothing.
        mAlertDialog.setNegativeButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog = new CustomProgressDialog(StoreDetail.this, mState ? "禁用中..." : "请稍后...");
                mDialog.show();
                // The path value is 1 when mState is true and 0 otherwise. For example, a store
                // loaded with state true sends the id followed by 1.
                int isTrue = 0;
                if (mState) {
                    isTrue = 1;
                }
                OkHttpUtils.onAsyncPut("https://pay.example/client_app/stores/updateStoresState/" + mId + "/" + isTrue, new NetCallBack() {
                    @Override
                    public void onSucceed(Response response) throws Exception {
                        String body = response.body().string();
                        if (!TextUtils.isEmpty(body)) {
                            String data = new JSONObject(body).getString("data");
                            // Only the exact data value SUCCESS counts as success. Any other value
                            // shows the server's message.
                            if (data.equals("SUCCESS")) {
                                MessageUtil.sendMessage(102, handler);
                            } else {
                                // The msg field is read only here, to show the server's text in
                                // the toast.
                                MessageUtil.sendMessage(103, handler, new JSONObject(body).getString("msg"));
                            }
                        }
                    }

                    @Override
                    public void onFailure(String failure) {
                        MessageUtil.sendMessage(103, handler, "网络连接失败");
                    }
                });
            }
        });
        mAlertDialog.setPositiveButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        mAlertDialog.show();
    }

    /**
     * The handler is created as a field, so it is tied to the thread that builds the activity, the
     * main thread, which is where the views may be changed. Code 101 shows loaded data, 102
     * confirms an update and reloads, and 103 shows the error text carried in obj.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 101:
                    topIv.setImageBitmap(mTopBitmap);
                    mStoreName.setText(mStartName);
                    mStoreEasyName.setText(mMarginAuto);
                    mStoreAddress.setText(mAddressParts);
                    mStorePhoneT.setText(mStorePhone);
                    mInterior.setImageBitmap(mTopBitmap);
                    if (mState) {
                        mStateIcon.setImageResource(R.mipmap.store_prohibit);
                        mStateText.setText("禁用");
                    } else {
                        mStateIcon.setImageResource(R.mipmap.store_enable);
                        mStateText.setText("启用");
                    }
                    mDialog.dismiss();
                    break;
                case 102:
                    mDialog.dismiss();
                    WezToast.show(StoreDetail.this, "更新成功", R.mipmap.toast_success);
                    // The reload shows a new progress dialog and fetches again, so the icon and
                    // label show the state now stored on the server.
                    initData();
                    break;
                case 103:
                    mDialog.dismiss();
                    WezToast.show(StoreDetail.this, (String) message.obj, R.mipmap.toast_abnoraml);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    private void actionBar() {
        // On API 21 and later, the layout extends under a transparent status bar so the header
        // image reaches the top of the screen.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void initListeners() {
        // The image height is unknown until the first layout. The scroll listener is therefore
        // attached inside a one-time layout listener that removes itself and saves the measured
        // height.
        topIv.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        topIv.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        imgHeight = topIv.getHeight();
                        mScrollView.setScrollViewListener(new CustomScrollView.ScrollViewListener() {
                            @Override
                            public void onScrollChanged(CustomScrollView customScrollView, int x, int y, int oldx, int oldy) {
                                // At or above the top, the bar is fully transparent and the title
                                // is cleared.
                                if (y <= 0) {
                                    mTitleLy.setBackgroundColor(Color.argb(0, 255, 255, 255));
                                    textView.setText("");
                                } else if (y > 0 && y <= imgHeight) {
                                    // Fade the title bar in as the header image scrolls away
                                    float scale = (float) y / imgHeight;
                                    // For example, with imgHeight 400 and y 100, scale is 0.25 and
                                    // alpha 63.75 is cast to 63, so the bar is about a quarter
                                    // opaque. Because y must also be above 0, an imgHeight of 0
                                    // never reaches this division.
                                    float alpha = 255 * scale;
                                    mTitleLy.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                                    textView.setText("门店详情");
                                    textView.setTextColor(Color.WHITE);
                                } else {
                                    // Past the image, the bar is fully opaque white and keeps the
                                    // title and color last set by the middle branch.
                                    mTitleLy.setBackgroundColor(Color.argb(255, 255, 255, 255));
                                }
                            }
                        });
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
