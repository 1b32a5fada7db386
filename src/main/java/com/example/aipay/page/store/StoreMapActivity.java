/*
 * Lets the user locate a store on a map and send the result back to the calling screen. Tapping
 * the locate row goes through the base activity's permission check for fine and coarse location.
 * With permission granted, it builds a single-shot location client and shows a progress dialog
 * until the listener receives a result. A successful fix fills the coordinate and address fields,
 * centers the map at zoom 18 with a draggable marker, and then tears the client down. The action
 * bar's confirm button returns those fields with result code 3, and the map view is fed the
 * activity lifecycle calls.
 */
package com.example.aipay.page.store;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.CustomProgressDialog;
import com.example.aipay.utlis.BaseActivity;
import com.example.aipay.utlis.StatusBarUtils;

public class StoreMapActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The map view needs onCreate, onResume, onPause, onSaveInstanceState and onDestroy forwarded
     * from this activity, and aMap can only be taken from it after its onCreate.
     */
    private MapView mMapView = null;
    private AMap aMap = null;
    /**
     * 声明AMapLocationClient类对象
     */
    private AMapLocationClient mLocationClient = null;
    /**
     * 声明AMapLocationClientOption类对象
     */
    private AMapLocationClientOption mLocationOption = null;

    private TextView mStoreAddress;
    private EditText mDetailAddress;
    private LinearLayout dingweiLy;
    private LinearLayout storeAddressLy;
    private CustomProgressDialog mDialog;

    /**
     * latitude and longitude stay 0.0 until a fix arrives, and the address parts stay null, so
     * confirming before locating returns "0.0" and null extras.
     */
    private double latitude;
    private double longitude;
    private String address;

    private String mProvince;
    private String mCity;
    private String district;
    private String mDetailed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.three_tab_background);
        setContentView(R.layout.activity_store_map);
        // The action bar and address views are wired before the map is looked up.
        initView();
        mMapView = (MapView)findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        // aMap starts as null on every new instance, so this fetch always happens on creation.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
    }
    private void initView(){
        CustomActionBar mActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("门店地址", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Coordinates are sent as strings through concatenation, so a longitude of 116.4
                // arrives as "116.4".
                intent.putExtra("longitude",longitude+"");
                intent.putExtra("latitude",latitude+"");
                intent.putExtra("address",address);
                intent.putExtra("province",mProvince);
                intent.putExtra("city",mCity);
                // The "detailed" key carries the district, not the text in the detail edit box.
                intent.putExtra("detailed",district);
                // Result code 3 is the value the caller must check to read these extras.
                setResult(3,intent);
                finish();
            }
        });
        mStoreAddress = (TextView) findViewById(R.id.store_address);
        mDetailAddress = (EditText) findViewById(R.id.detail_address);
        dingweiLy = (LinearLayout) findViewById(R.id.dingwei);
        dingweiLy.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dingwei:
                // The locate flow runs only in hasPermission. Each tap there creates a fresh
                // client, and noPermission leaves the screen unchanged.
                performCodeWithPermission("定位",new PermissionCallback(){
                    @Override
                    public void hasPermission() {
                        //初始化定位
                        mLocationClient = new AMapLocationClient(StoreMapActivity.this);
                        //初始化定位参数
                        mLocationOption = getDefaultOption();
                        //设置定位参数
                        mLocationClient.setLocationOption(mLocationOption);
                        //设置定位回调监听
                        mLocationClient.setLocationListener(mLocationListener);
                        //启动定位
                        startLoaction();
                    }
                    @Override
                    public void noPermission() {
                    }
                },Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION);
                break;
        }
    }

    /**
     * 启动定位
     */
    private void startLoaction(){
        // A new dialog is made for each start, and both branches of the listener dismiss it.
        mDialog = new CustomProgressDialog(this,"定位中...");
        mDialog.show();
        // The option is applied again right before the start, so it also holds if the option
        // object was replaced.
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    /**
     * The listener is called with each location result. Since the option asks for a single fix,
     * each start is expected to end in one call that stops and destroys the client.
     */
    AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            System.out.println("aMapLocation="+aMapLocation);
            if (aMapLocation != null) {
                // Only error code 0 updates the fields and the map. Another code stops the
                // client and says why.
                if (aMapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    System.out.println("定位成功");
                    longitude = aMapLocation.getLongitude();//获取经度
                    latitude = aMapLocation.getLatitude();//获取纬度
                    address = aMapLocation.getAddress();//地址
                    mProvince = aMapLocation.getProvince();
                    mCity = aMapLocation.getCity();
                    district = aMapLocation.getDistrict();
                    System.out.println("经度"+ aMapLocation.getLongitude());//获取经度
                    System.out.println("纬度"+ aMapLocation.getLatitude());//获取纬度
                    System.out.println("省"+ aMapLocation.getProvince());//获取省
                    System.out.println("市"+ aMapLocation.getCity());//获取市
                    System.out.println("区"+ aMapLocation.getDistrict());//获取区
                    System.out.println("地址"+ aMapLocation.getAddress());//获取地址
                    //清除地图以前的覆盖物
                    aMap.clear();
                    //设置缩放比
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude()), 18f));
                    //设置标记
                    MarkerOptions markerOptions=new MarkerOptions();
                    //定位点
                    markerOptions.position(new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude()));
                    // The title shows in the info window that showInfoWindow opens just below.
                    markerOptions.title("门店位置");
                    markerOptions.visible(true);//定位点
                    // No drag listener is set in this class, so dragging the marker leaves the
                    // stored coordinates unchanged.
                    markerOptions.draggable(true);//设置可拖动
                    aMap.addMarker(markerOptions).showInfoWindow();
                    // The edit box only displays the address. The confirm button sends the stored
                    // address field, not what the user types here.
                    mDetailAddress.setText(aMapLocation.getAddress());//具体位置
                    mLocationClient.stopLocation();
                    mLocationClient.onDestroy();
                    mDialog.dismiss();
                } else {
                    mLocationClient.stopLocation();
                    mLocationClient.onDestroy();
                    mDialog.dismiss();
                    Toast.makeText(StoreMapActivity.this, aMapLocation.getErrorInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * 默认的定位参数
     */
    public AMapLocationClientOption getDefaultOption(){
        // Builds the options used for every locate tap: high-accuracy mode, one fix with address
        // lookup, GPS not preferred, and a 30000 ms (30 s) network timeout.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setOnceLocation(true);//设置单次定位
        mOption.setOnceLocationLatest(true);
        mOption.setGpsFirst(false);//设置不优先使用gps
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(2000);//设置定位间隔
        mOption.setNeedAddress(true);//设置返回逆地理地址信息
        return mOption;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The client is still null if locate was never tapped, so this check is needed before
        // stopping it.
        if(null != mLocationClient){
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        // Clearing the reference means nothing keeps the client after the activity is gone.
        mLocationClient = null;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The map view resumes together with the activity so it keeps drawing.
        mMapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view adds its own state to the same bundle that onCreate passes back to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }

}
