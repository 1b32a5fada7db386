/*
 * Shows one store's details, chosen by the "store_id" extra, and lets the user pick a new logo,
 * door photo and region. onCreate starts the load, which shows a progress dialog and fetches the
 * store record and both of its images inside the network callback. The values are kept in fields,
 * then a message to the handler dismisses the dialog and copies them into the views. Picked
 * pictures come back through onActivityResult under request codes 1001 and 1002. The region picker
 * reads three parallel lists built from a bundled city file.
 */
package com.example.aipay.page;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.CustomProgressDialog;
import com.example.aipay.custom.FloatingMenu;
import com.example.aipay.custom.WezToast;
import com.example.aipay.entity.CityBean;
import com.example.aipay.utlis.GetJsonDataUtil;
import com.example.aipay.utlis.KeyboardUtils;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wildma.pictureselector.PictureSelector;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

public class StoreDetailActivity extends Activity implements OnClickListener {
	/**
	 * Base that the relative "head_img" and "door" paths from the store record are appended to
	 * before their images are downloaded.
	 */
	private static String URL = "https://pay-api.example/client_app/";
	/**
	 * Region picker data, kept parallel: entry i of the second list holds the city names of
	 * province i, and entry [i][j] of the third list holds the areas of that city.
	 */
	private List<CityBean> cityoptions1Items = new ArrayList<>();
	private ArrayList<ArrayList<String>> cityoptions2Items = new ArrayList<ArrayList<String>>();
	private ArrayList<ArrayList<ArrayList<String>>> cityoptions3Items = new ArrayList<ArrayList<ArrayList<String>>>();
	private ImageView mStoreLogo;
	private EditText mStoreName;
	private EditText mStoreSonName;
	private EditText mStorePhone;
	private TextView mStoreAddress;
	private EditText mStoreDetailAddress;
	private ImageView mStoreDoor;
	/**
	 * Local file path returned by the picker under request code 1001, decoded into mStoreBitmap.
	 */
	private String mStoreLogoPath;
	/**
	 * Images downloaded during the load (mBitmap for the logo, mDoorNetBitmap for the door), while
	 * mStoreBitmap and mDoorBitmap hold the user's own picks.
	 */
	private Bitmap mBitmap;
	private Bitmap mStoreBitmap;
	private Bitmap mDoorBitmap;
	private Bitmap mDoorNetBitmap;
	private String mStoreDoorPath;
	/**
	 * Region parts from the load, replaced by the picker's selection.
	 */
	private String mProvince;
	private String mCity;
	private String mDetailed;
	private CustomProgressDialog dialog;
	private String mStart_Name;
	private String mSon_Name;
	private String mStore_phone;
	private String mAddress;
	private String mDetail_Address;
	private String mDoor;
	private Button mNoOrOff;
	private Button mUpdate;
	private int mStore_id;
	private int mMerId;
	/**
	 * Filled only from the "state" field of the load response and stays null until that response
	 * is parsed.
	 */
	private Boolean mState;
	private String mHeadImg;
	
	/**
	 * 必须在Main线程中
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Message 101 closes the loading dialog and fills the form; 102 closes it and says the
			// load failed.
			if (msg.what == OkHttpUtils.NET_SUCCESS) {
				// 网络请求成功
				//关闭对话框
				dialog.dismiss();
				setNetData();
			} else if (msg.what == OkHttpUtils.NET_ERROR) {
				dialog.dismiss();
				WezToast.show(StoreDetailActivity.this, "加载失败", R.mipmap.toast_abnoraml);
			}

			return false;
		}
	});
	
	/**
	 * Runs on the main thread from the handler, after the load callback has set every field read
	 * here. The door image is set only when its download returned a bitmap; otherwise the
	 * placeholder from initView stays.
	 */
	private void setNetData() {
		mStoreLogo.setImageBitmap(mBitmap);
		if (mDoorNetBitmap != null) {
			mStoreDoor.setImageBitmap(mDoorNetBitmap);
		}
		mStoreName.setText(mStart_Name);
		// A sub-name sent as JSON null comes back from getString as the text "null", so it is
		// shown as blank.
		if (mSon_Name.equals("null")) {
			mStoreSonName.setText("");
		} else {
			mStoreSonName.setText(mSon_Name);
		}
		mStorePhone.setText(mStore_phone);
		mStoreAddress.setText(mAddress);
		mStoreDetailAddress.setText(mDetail_Address);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
		setContentView(R.layout.activity_store_detail);
		// A missing extra gives 0, which is still sent as the store id.
		mStore_id = getIntent().getIntExtra("store_id", 0);
		// The request starts before initView assigns the views. That works because the handler
		// belongs to this main thread and cannot handle the result until onCreate has returned.
		netWorkReq(mStore_id);
		initView();
	}

	private void netWorkReq(int storeId) {
		System.out.println("storeId=" + storeId);
		// 请求加载
		dialog = new CustomProgressDialog(this, "加载中...");
		dialog.show();

		OkHttpUtils.onAsyncGET("https://pay-api.example/client_app/stores/selectStoreInfo/" + storeId,
				new NetCallBack() {

					@Override
					public void onFailure(String failureInfo) {
						// 网络请求失败
						handler.sendEmptyMessage(OkHttpUtils.NET_ERROR);
					}

					@Override
					public void onSucceed(Response response) throws Exception {
						String response_result = response.body().string();
						System.out.println("response_result="+response_result);
						if (!TextUtils.isEmpty(response_result)) {
							JSONObject jsonData = new JSONObject(response_result);
							// "data" is read as a string and parsed again, so a nested object and
							// a JSON text holding the record both work.
							String parseData = jsonData.getString("data");
							JSONObject parseJson = new JSONObject(parseData);
							mStart_Name = parseJson.getString("start_name");
							mSon_Name = parseJson.getString("margin_auto");
							mStore_phone = parseJson.getString("storePhone");
							mProvince = parseJson.getString("province");
							mCity = parseJson.getString("city");
							mDetailed = parseJson.getString("detailed");
							// Province, city and detailed part are joined with no separator, e.g.
							// "A" + "B" + "C" gives "ABC"; "addressParts" fills the separate
							// detail field.
							mAddress = parseJson.getString("province")
									+ parseJson.getString("city")
									+ parseJson.getString("detailed");
							mDetail_Address = parseJson
									.getString("addressParts");
							mState = parseJson.getBoolean("state");
							String head_img_url = parseJson.getString("head_img");
							String mDoor_img_url = parseJson.getString("door");
							String door = URL + mDoor_img_url;
							String head_img = URL + head_img_url;
							// Both downloads finish in this callback before the success message is
							// sent, so setNetData finds the bitmaps ready.
							mBitmap = OkHttpUtils.setImageUrl(head_img);
							mDoorNetBitmap = OkHttpUtils.setImageUrl(door);

							Message message = new Message();
							message.what = OkHttpUtils.NET_SUCCESS;
							handler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = OkHttpUtils.NET_ERROR;
							handler.sendMessage(message);
						}
					}
				});
	}

	private void initView() {
		SharedPreferences preferences = getSharedPreferences("user", 0);
		// Merchant id saved under "merId" in the "user" preferences; 0 when absent.
		mMerId = preferences.getInt("merId", 0);
		// 自定义actionBar
		CustomActionBar customActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
		customActionBar.setStyle("门店详情");

		// 门店logo
		mStoreLogo = (ImageView) findViewById(R.id.store_logo);
		// Placeholder shown until the loaded logo or a picked picture replaces it.
		mStoreLogo.setImageResource(R.mipmap.store_son_logo);
		mStoreLogo.setOnClickListener(this);

		// 门店名称
		mStoreName = (EditText) findViewById(R.id.store_name);
		// 门店副名称

		mStoreSonName = (EditText) findViewById(R.id.store_son_name);
		// 门店电话
		mStorePhone = (EditText) findViewById(R.id.store_phone);
		// 门店地址
		mStoreAddress = (TextView) findViewById(R.id.store_address);
		mStoreAddress.setOnClickListener(this);

		// 门店详细地址
		mStoreDetailAddress = (EditText) findViewById(R.id.store_detail_address);
		// 门店门头照
		mStoreDoor = (ImageView) findViewById(R.id.store_door);
		mStoreDoor.setImageResource(R.drawable.idcard_bg);
		mStoreDoor.setOnClickListener(this);
		FloatingMenu floatingMenu = (FloatingMenu) findViewById(R.id.f_menu);
		List<Integer> imgData = new ArrayList<Integer>();
		imgData.add(R.drawable.floating_prohibit);
		imgData.add(R.drawable.floating_save);
		// 给悬浮菜单设置图片
		floatingMenu.setIcon(imgData);
		// Menu taps are only logged.
		floatingMenu.setMenuListener(new FloatingMenu.MenuListener() {

			@Override
			public void click(int id) {
				System.out.println("点击了=" + id);
			}
		});
	}

	/**
	 * Closes the screen without setting a result.
	 */
	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.store_logo:
			// Request code 1001 marks the logo pick and 1002 the door photo; onActivityResult
			// routes on these codes.
			PictureSelector.create(this, 1001).selectPicture(false, 200, 200,
					1, 1);
			break;
		case R.id.store_address:
			// The keyboard is hidden first so it does not cover the picker. City data is parsed on
			// each tap, before the picker is built from it.
			KeyboardUtils.hideKeyboard(v);
			parseCityData();
			showCityPickerView();
			break;
		case R.id.store_door:
			PictureSelector.create(this, 1002).selectPicture(false, 200, 200,
					1, 1);
			break;
		}
	}

	private void updateStoreState() {
		// Sends the current mState as 1 or 0 in the path. mState is set only by the load response,
		// so this needs the store record loaded first.
		int storeState = mState ? 1 : 0;

		OkHttpUtils.onAsyncPut("https://pay-api.example/client_app/stores/updateStoresState/" + mStore_id + "/"
				+ storeState, new NetCallBack() {

			@Override
			public void onFailure(String failureInfo) {

			}

			@Override
			public void onSucceed(Response response) throws Exception {
				String request_result = response.body().string();
				if (!TextUtils.isEmpty(request_result)) {
					JSONObject returnJson = new JSONObject(request_result);
					String returnData = returnJson.getString("data");
					// Only a "data" value of "SUCCESS" closes the screen. Any other value shows
					// the failure toast, posted to the UI thread because this runs in the network
					// callback. Network failures and empty bodies give no feedback.
					if (returnData.equals("SUCCESS")) {
						finish();
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								WezToast.show(StoreDetailActivity.this,
										"操作失败，请稍后再试!",
										R.mipmap.toast_abnoraml);
							}
						});
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1001:
			// Without returned data the current image stays.
			if (data != null) {
				// The picker returns the file path under "image_Path"; the decoded bitmap replaces
				// the image shown.
				mStoreLogoPath = data.getStringExtra("image_Path");
				mStoreBitmap = BitmapFactory.decodeFile(mStoreLogoPath);
				mStoreLogo.setImageBitmap(mStoreBitmap);

			}

			break;
		case 1002:
			if (data != null) {
				mStoreDoorPath = data.getStringExtra("image_Path");
				mDoorBitmap = BitmapFactory.decodeFile(mStoreDoorPath);
				mStoreDoor.setImageBitmap(mDoorBitmap);
			}
			break;

		}
	}

	/**
	 * 选择城市
	 */
	private void showCityPickerView() {
		// 条件选择器
		OptionsPickerView pvOptions = new OptionsPickerBuilder(this,
				new OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3, View v) {

						// The picker indices address the three parallel lists. For example, (0, 1,
						// 0) shows the first province's name, its second city and that city's
						// first area joined together. The three parts are also stored in
						// mProvince, mCity and mDetailed. For a city with no areas the third part
						// is the empty placeholder, so only province and city appear.
						String tx = cityoptions1Items.get(options1).name
								+ cityoptions2Items.get(options1).get(option2)
								+ cityoptions3Items.get(options1).get(option2)
										.get(options3);
						mStoreAddress.setText(tx);
						mProvince = cityoptions1Items.get(options1).name;
						mCity = cityoptions2Items.get(options1).get(option2);
						mDetailed = cityoptions3Items.get(options1).get(option2)
								.get(options3);
					}
				}).setTitleText("城市选择")
				.setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK)
				.setContentTextSize(20).build();
		pvOptions.setPicker(cityoptions1Items, cityoptions2Items,
				cityoptions3Items);// 三级选择器
		pvOptions.show();
	}

	/**
	 * 解析城市数据
	 */
	private void parseCityData() {
		// Gson maps each province to a CityBean holding a name and a list of cities, each with a
		// name and an optional area list.
		String JsonData = new GetJsonDataUtil().getJson(this, "city.json");// 获取assets目录下的json文件数据

		// 用Gson 转成实体
		List<CityBean> jsonBean = new Gson().fromJson(JsonData,
				new TypeToken<List<CityBean>>() {
				}.getType());

		/**
		 * 添加省份数据
		 */
		cityoptions1Items = jsonBean;

		for (int i = 0; i < jsonBean.size(); i++) {// 遍历省份
			ArrayList<String> cityList = new ArrayList<>();// 该省的城市列表（第二级）
			ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();// 该省的所有地区列表（第三极）

			// Each city's name goes into the province's city list, and its areas go into a
			// parallel list at the same index.
			for (int c = 0; c < jsonBean.get(i).city.size(); c++) {// 遍历该省份的所有城市
				String CityName = jsonBean.get(i).city.get(c).name;
				cityList.add(CityName);// 添加城市

				ArrayList<String> city_AreaList = new ArrayList<>();// 该城市的所有地区列表

				// 无地区数据时添加空字符串，保持三级选项长度一致
				if (jsonBean.get(i).city.get(c).area == null
						|| jsonBean.get(i).city.get(c).area.size() == 0) {
					city_AreaList.add("");
				} else {

					city_AreaList.addAll(jsonBean.get(i).city.get(c).area);
				}
				province_AreaList.add(city_AreaList);// 添加该省所有地区数据
			}

			/**
			 * 添加城市数据
			 */
			cityoptions2Items.add(cityList);

			/**
			 * 添加地区数据
			 */
			cityoptions3Items.add(province_AreaList);
		}
	}
}
