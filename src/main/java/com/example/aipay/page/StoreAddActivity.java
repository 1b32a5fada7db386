/*
 * Collects a new store's name, optional subtype and phone, a logo, door and interior photos and a
 * map location, then posts them to the backend for the merchant id read from the "user"
 * preferences. The logo, photos and location come from other pages that are opened for a result
 * with request codes 1, 2 and 3. onActivityResult keeps what those pages return in fields, and any
 * photos already chosen are handed back to them as ImageBinder extras. Saving builds the request
 * map from those fields and the text boxes. The network callback only posts messages, so the
 * handler closes the page or shows a toast on the main thread.
 */
package com.example.aipay.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.CustomProgressDialog;
import com.example.aipay.page.common.DoorInteriorActivity;
import com.example.aipay.page.store.StoreMapActivity;
import com.example.aipay.utlis.ImageBinder;
import com.example.aipay.utlis.MilletUtil;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;
import com.example.aipay.utlis.TextCheckUtils;

import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 添加门店的页面
 */

public class StoreAddActivity extends Activity implements View.OnClickListener{
    private static String TAG = "StoreAddActivity";
    /**
     * 门店名称
     */
    private EditText mStoreName;
    /**
     * 门店子类型
     */
    private EditText mStoreSonName;
    /**
     * 详细地址
     */
    private EditText mDetailAddress;
    /**
     * 门店电话
     */
    private EditText mStorePhone;
    /**
     * 门店Logo
     */
    private TextView mStoreLogo;
    /**
     * 门头和内景
     */
    private LinearLayout mDoorAndInterior;
    /**
     * 提交按钮
     */
    private Button mButton;
    /**
     * logo的Bitmap
     */
    private Bitmap mBinderBitmap;

    /**
     * Preferences file "user", read once in onCreate to get merId.
     */
    private SharedPreferences user;

    /**
     * logo的文件格式
     */
    private String mFileType;
    /**
     * 门头和内景信息
     */
    private TextView mDoorAndInteriorMsg;
    /**
     * 门头Bitmap
     */
    private Bitmap doorBinderBitmap;
    /**
     * 内景Bitmap
     */
    private Bitmap interBinderBitmap;
    /**
     * 门头文件格式
     */
    private String doorType;
    /**
     * 内景文件格式
     */
    private String interType;
    /**
     * 门店地址
     */
    private LinearLayout mStLy;
    /**
     * 门店城市
     */
    private TextView mStoreCity;
    /**
     * 门店地址
     */
    private LinearLayout mStoreMapLy;

    /**
     * A new dialog is created on each save tap and is dismissed only when the handler gets message
     * 102.
     */
    private CustomProgressDialog mDialog;

    /**
     * These location fields stay null until the map page returns with request code 3. They are
     * then sent unchanged in the save request.
     */
    private String mLongitude;

    private String mLatitude;

    private String mAddressDetail;

    private String mCity;

    private String mProvince;

    private String mDetailed;

    /**
     * Merchant id from preferences, 0 when none is stored. It is appended to the save URL, so
     * merId 7 posts to .../saveOrUpdate/7.
     */
    private int merId;

    /**
     * The request body is kept across taps. Each save overwrites the fixed keys, but optional keys
     * such as marginAuto, storePhone or headImg are only ever added, so a value put by an earlier
     * tap stays in the map when a later tap skips it.
     */
    private HashMap<String,Object> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because window features can't be requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置状态栏的颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.store_add);
        user = getSharedPreferences("user",Context.MODE_PRIVATE);
        merId = user.getInt("merId",0);
        // initView has to run before the two calls below, since both use mButton and the text
        // views it looks up.
        initView();
        //禁用提交按钮
        initButtonState();
        //检测输入框内容是否为空
        initTextListener();
    }
    /**
     * 初始化页面
     */
    private void initView() {
        CustomActionBar mCustomActionBar = findViewById(R.id.custom_action_bar);
        mCustomActionBar.setStyle("添加门店");
        mStoreName = findViewById(R.id.store_name);
        mStoreSonName = findViewById(R.id.store_son_name);
        mDetailAddress = findViewById(R.id.detail_address);
        mStorePhone = findViewById(R.id.store_phone);
        mStoreLogo = findViewById(R.id.store_logo);
        // Every clickable view here routes to onClick, which tells them apart by view id.
        mStoreLogo.setOnClickListener(this);
        mDoorAndInterior = findViewById(R.id.door_and_interior);
        mDoorAndInterior.setOnClickListener(this);
        mDoorAndInteriorMsg = findViewById(R.id.door_and_interior_msg);
        //门店地址
        mStoreMapLy = findViewById(R.id.map);
        mStoreMapLy.setOnClickListener(this);
        mButton = findViewById(R.id.save);
        mButton.setOnClickListener(this);
    }
    /**
     * 返回按钮
     */
    public void back(View view){
        // The transition override comes right after finish so that it applies to this page's
        // closing animation.
        finish();
        overridePendingTransition(R.anim.activity_open,R.anim.activity_colse);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.store_logo:
                //门店logo的页面点击事件
                Intent logoIntent = new Intent(this,StoreLogoActivity.class);
                Bundle logoBundle = new Bundle();
                // A logo picked earlier is passed back so the logo page can show it. With none, an
                // empty bundle is sent.
                if (mBinderBitmap != null){
                    //创建ImageBinder对象,把Bitmap封装到Binder里，然后通过Bundle传给下一个页面
                    ImageBinder logoBinder = new ImageBinder(mBinderBitmap);
                    logoBundle.putBinder("binder_bitmap",logoBinder);
                }
                logoIntent.putExtras(logoBundle);
                // Request code 1 is matched in onActivityResult, which accepts only result code
                // 101 from this page.
                startActivityForResult(logoIntent,1);
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
            case R.id.door_and_interior:
                //门店门头和内景页面点击事件
                Intent doorInteriorIntent = new Intent(this,DoorInteriorActivity.class);
                Bundle dBundle = new Bundle();
                if (doorBinderBitmap != null){
                    //创建ImageBinder对象,把Bitmap封装到Binder里，然后通过Bundle传给下一个页面
                    ImageBinder doorBinder = new ImageBinder(doorBinderBitmap);
                    dBundle.putBinder("door_binder_bitmap",doorBinder);
                }
                if (interBinderBitmap != null){
                    //创建ImageBinder对象来传递Bitmap
                    ImageBinder interiorBinder = new ImageBinder(interBinderBitmap);
                    dBundle.putBinder("inter_binder_bitmap",interiorBinder);
                }
                dBundle.putString("tag","storeAdd");
                doorInteriorIntent.putExtras(dBundle);
                // Request code 2 expects result code 102 back, with the photos under door_bitmap
                // and interior_bitmap and their types under door_type and inter_type.
                startActivityForResult(doorInteriorIntent,2);
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
            case R.id.map:
                //进入门店地图页面
                Intent mapIntent = new Intent(this, StoreMapActivity.class);
                // Request code 3 accepts any result code. Only a non-null Intent updates the
                // location.
                startActivityForResult(mapIntent,3);
                break;
            case R.id.save:
                //添加中的提示
                mDialog = new CustomProgressDialog(this,"添加中...");
                mDialog.show();
                //保存并提交门店信息到后台
                String mStoreNameStr = mStoreName.getText().toString().trim();
                String mStoreSonNameStr = mStoreSonName.getText().toString().trim();
                String mStorePhoneStr = mStorePhone.getText().toString().trim();
                // The name and location keys are always written, even when null, for example
                // before any map pick.
                map.put("startName",mStoreNameStr);
                map.put("addressParts",mAddressDetail);
                map.put("province",mProvince);
                map.put("city",mCity);
                map.put("detailed",mDetailed);
                map.put("longitude",mLongitude);
                map.put("latitude",mLatitude);
                // Optional text is sent only when it is non-empty after trim, so a box holding
                // only spaces adds nothing.
                if (!TextUtils.isEmpty(mStoreSonNameStr)) {
                    map.put("marginAuto",mStoreSonNameStr);
                }
                if (!TextUtils.isEmpty(mStorePhoneStr)) {
                   map.put("storePhone",mStorePhoneStr);
                }
                // Each image needs both a bitmap and its file type. The result is a data URL: type
                // "png" gives "data:image/png;base64," followed by the encoded bitmap.
                if (mBinderBitmap != null && mFileType != null) {
                    //通过网络请求传给后台
                    String encodeImage = OkHttpUtils.encodeImage(mBinderBitmap);
                    String storeLogo = ("data:image/"+mFileType+";base64,"+encodeImage);
                    map.put("headImg",storeLogo);
                }
                if (doorBinderBitmap != null && doorType != null) {
                    //通过网络请求传给后台
                    String doorImg = "data:image/"+doorType+";base64,"+OkHttpUtils.encodeImage(doorBinderBitmap);
                    map.put("door",doorImg);
                }
                if (interBinderBitmap != null && interType != null) {
                    //通过网络请求传给后台
                    String interImg = "data:image/"+interType+";base64,"+OkHttpUtils.encodeImage(interBinderBitmap);
                    // The interior image goes under reviews wrapped in a one-element array, unlike
                    // door and headImg, which are plain strings.
                    String[] reviews = {interImg};
                    map.put("reviews",reviews);
                }
                //点击保存新增门店后走该接口
                OkHttpUtils.onAsyncPost("https://store-api.example/aiba_client_app/stores/saveOrUpdate/"+merId,map
                        , new NetCallBack() {
                    @Override
                    public void onSucceed(Response response) throws Exception {
                        String string = response.body().string();
                        if (!TextUtils.isEmpty(string)){
                            JSONObject jsonObject = new JSONObject(string);
                            // Only the exact string "SUCCESS" closes the page. Any other value shows
                            // the server's message; an empty body leaves the page open as it is.
                            String data = jsonObject.getString("data");
                            if (data.equals("SUCCESS")){
                                Message message = new Message();
                                message.what = 101;
                                handler.sendMessage(message);
                            } else {
                                // Message 102 carries the server's msg text as obj, and the
                                // handler shows it as a toast.
                                handler.sendMessage(handler.obtainMessage(102, jsonObject.getString("msg")));
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // A failed request takes the same 102 path with a fixed connection-failure
                        // text, which dismisses the dialog and leaves the inputs as they are.
                        handler.sendMessage(handler.obtainMessage(102, "网络连接失败"));
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * The handler is created while the Activity is built on the main thread, so its messages are
     * handled there. Returning false lets Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 101:
                    Intent intent = new Intent();
                    intent.putExtra("tag","add");
                    // Result code 1 with tag "add" is what the calling page receives when a store
                    // was added.
                    setResult(1,intent);
                    finish();
                    overridePendingTransition(R.anim.activity_open,R.anim.activity_colse);
                    break;
                case 102:
                    mDialog.dismiss();
                    Toast.makeText(StoreAddActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bundle is taken before the switch so that a null Intent gives a null bundle instead
        // of a call on null.
        Bundle bundle = data != null ? data.getExtras() : null;
        switch (requestCode) {
            case 1:
                if (resultCode == 101) {
                    //这里是回调，将返回的数据data,通过data.getXXX()取出来给需要的组件进行重新赋值
                    if (data == null) {
                        new MilletUtil().geturi(data);
                        break;
                    }
                    if (bundle != null) {
                        ImageBinder imageBinder = (ImageBinder) bundle.getBinder("bitmap");
                        // The file type is stored even when no bitmap comes back. The save sends a
                        // logo only when both the bitmap and the type are set.
                        mFileType = bundle.getString("file_type");
                        if (imageBinder != null) {
                            mBinderBitmap = imageBinder.getBitmap();
                            if (mBinderBitmap != null) {
                                // mStoreLogo is one of the two views handed to TextCheckUtils in
                                // initTextListener, so this text change can affect whether the
                                // save button is enabled.
                                mStoreLogo.setText("已上传");
                            }
                        }
                    }
                }
                break;
            case 2:
                if (resultCode == 102) {
                    //这里是回调，将返回的数据data,通过data.getXXX()取出来给需要的组件进行重新赋值
                    if (data == null) {
                        new MilletUtil().geturi(data);
                        break;
                    } else {
                        if (bundle != null) {
                            ImageBinder doorBinder = (ImageBinder) bundle.getBinder("door_bitmap");
                            ImageBinder interBinder = (ImageBinder) bundle.getBinder("interior_bitmap");
                            // Both types are overwritten on every 102 result, even when the
                            // matching image is missing from the bundle.
                            doorType = bundle.getString("door_type");
                            interType = bundle.getString("inter_type");
                            if (doorBinder != null) {
                                doorBinderBitmap = doorBinder.getBitmap();
                                if (doorBinderBitmap != null) {
                                    // Only a returned door image updates the label. An interior
                                    // image on its own leaves the label unchanged.
                                    mDoorAndInteriorMsg.setText("已上传");
                                }
                            }
                            if (interBinder != null) {
                                interBinderBitmap = interBinder.getBitmap();
                            }
                        }
                    }
                }
                break;
           case 3:
               if (data != null){
                   // Each extra is null when the map page didn't set it, and that null goes into
                   // the save map unchanged.
                   mLongitude = data.getStringExtra("longitude");
                   mLatitude = data.getStringExtra("latitude");
                   mAddressDetail = data.getStringExtra("address");
                   mProvince = data.getStringExtra("province");
                   mCity = data.getStringExtra("city");
                   mDetailed = data.getStringExtra("detailed");
                   System.out.println("detailed=" +mDetailed);
               }
               break;
            default:
                break;
        }
    }

    /**
     * 初始化按钮状态
     */
    private void initButtonState() {
        // The button starts disabled with the inactive background. Only the listener set up in
        // initTextListener turns it on.
        mButton.setBackground(getResources().getDrawable(R.drawable.radius_button_02));
        mButton.setTextColor(getResources().getColor(R.color.white));
        mButton.setEnabled(false);
    }
    /**
     * 判断两个控件是否都有内容输入
     */
    private void initTextListener() {
        // The save button gets the active background and is enabled only while the listener
        // reports true. Otherwise it goes back to the disabled look.
        TextCheckUtils util = new TextCheckUtils(mStoreName,mStoreLogo);
        util.setOnCompleteListener(new TextCheckUtils.OnCompleteListener() {
            @Override
            public void isComplete(boolean isVisible) {
                if(isVisible){
                    mButton.setBackground(getResources().getDrawable(R.drawable.radius_button_01));
                    mButton.setTextColor(getResources().getColor(R.color.white));
                    mButton.setEnabled(true);
                }else{
                    mButton.setBackground(getResources().getDrawable(R.drawable.radius_button_02));
                    mButton.setTextColor(getResources().getColor(R.color.white));
                    mButton.setEnabled(false);
                }
            }
        });
    }
}
