/*
 * Lists the current merchant's stores and returns the one tapped to the caller with result code
 * 101, under "store_id" and "store_name". The merchant id comes from the "user" preferences. The
 * list request runs off the main thread and builds one entry per store. It passes the rows in a
 * message to the handler, which appends them to the adapter's list and refreshes it. A tap marks
 * that row, records it and finishes at once.
 */
package com.example.aipay.page;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.example.aipay.R;
import com.example.aipay.adapter.StaffAddStoresAdapter;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.entity.StoreCheckEntity;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreListActivity extends Activity {
	/**
	 * Local message codes, used only between the request callback and this handler.
	 */
	private static final int NET_SUCCESS = 1;
	private static final int NET_ERROR = 2;
	private List<StoreCheckEntity> list = new ArrayList<StoreCheckEntity>();
	private ListView mStores;
	private StaffAddStoresAdapter mAdapter;
	/**
	 * The chosen store; stays 0 and null until a row is tapped.
	 */
	private int storeId;
	private String storeName;
	private int merId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
		setContentView(R.layout.activity_store_list);
		SharedPreferences preferences = getSharedPreferences("user", 0);
		merId = preferences.getInt("merId", 0);
		netWorkReq();
		initView();
	}

	private void netWorkReq() {
		// The call is wrapped in a new thread even though onAsyncGET takes a callback; results
		// still reach the views only through the handler.
		new Thread() {
			public void run() {
				OkHttpUtils.onAsyncGET("https://pay-api.example/client_app/stores/storesList/" + merId,
						new NetCallBack() {

							@Override
							public void onFailure(String failureInfo) {
								// 网络请求失败
							}

							@Override
							public void onSucceed(Response response)
									throws Exception {

								// 网络请求成功
								String request_result = response.body()
										.string();
								if (!TextUtils.isEmpty(request_result)) {
									JSONObject returnJson = new JSONObject(
											request_result);
									JSONArray jsonArray = returnJson
											.getJSONArray("data");
									List<StoreCheckEntity> rows = new ArrayList<StoreCheckEntity>();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject parseJson = jsonArray
												.getJSONObject(i);
										// The full address joins province, city, detailed and
										// addressParts with no separators.
										String address = parseJson
												.getString("province")
												+ parseJson.getString("city")
												+ parseJson.getString("detailed")
												+ parseJson
														.getString("addressParts");
										StoreCheckEntity storeCheck = new StoreCheckEntity();
										storeCheck.setId(parseJson.getInt("id"));
										storeCheck.setStoreName(parseJson
												.getString("start_name"));
										storeCheck.setDetailAddress(address);
										// Rows go to the list the adapter holds only on the
										// main thread, via NET_SUCCESS.
										rows.add(storeCheck);
									}

									Message message = Message.obtain();
									message.what = NET_SUCCESS;
									message.obj = rows;
									handler.sendMessage(message);
								} else {
									Message message = Message.obtain();
									message.what = NET_ERROR;
									handler.sendMessage(message);
								}
							}
						});
			}
		}.start();
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case NET_SUCCESS:
				// This runs after onCreate has returned, so mAdapter from initView is already set.
				list.addAll((List<StoreCheckEntity>) msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
			case NET_ERROR:
				Toast.makeText(StoreListActivity.this, "加载失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			return false;
		}
	});

	private void initView() {
		// 自定义actionBar
		CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
		actionBar.setStyle("设置所属门店");
		actionBar.setBack(new CustomActionBar.Back() {

			@Override
			public void backIntent() {
				// Action-bar back returns whatever is recorded, which is 0 and null when nothing
				// was tapped.
				Intent intent = new Intent();
				intent.putExtra("store_id", storeId);
				intent.putExtra("store_name", storeName);
				setResult(101, intent);
				finish();
			}
		});

		mStores = (ListView) findViewById(R.id.stores);
		mAdapter = new StaffAddStoresAdapter(getApplicationContext(), list);
		mStores.setAdapter(mAdapter);
		mStores.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Every row's check is cleared so only the tapped one shows as selected before the
				// screen closes.
				for (StoreCheckEntity checked : list) {
					checked.setChecked(false);
				}
				list.get(position).setChecked(true);
				StoreCheckEntity storeEntity = list.get(position);
				storeId = storeEntity.getId();
				storeName = storeEntity.getStoreName();
				mAdapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.putExtra("store_id", storeId);
				intent.putExtra("store_name", storeName);
				setResult(101, intent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Hardware back sends a result only once a store has been chosen; otherwise super
			// handles the key and no store is returned.
			if (storeId != 0 && storeName != null) {
				Intent intent = new Intent();
				intent.putExtra("store_id", storeId);
				intent.putExtra("store_name", storeName);
				setResult(101, intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
