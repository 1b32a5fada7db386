/*
 * Lists the merchant's payment channels and routes a tap on a channel's Alipay or WeChat button to
 * either its signing details or its signing-type screen. onCreate reads merId from the "user"
 * SharedPreferences, binds the ListView and requests the channel list. The callback turns each
 * channel into a map in the shared list field and sends message 101. The Handler then builds a
 * MerchantSigningAdapter over that list with two click callbacks, which find a row's map through
 * the clicked view's tag.
 */
package com.example.aipay.page.signing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.aipay.R;
import com.example.aipay.adapter.MerchantSigningAdapter;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SigningMangeActivity extends Activity implements View.OnClickListener{
	private ListView listView;
	private int merId;
	/**
	 * Holds one map per channel. Each map is keyed "signingId" (int) and "signingName" (String),
	 * plus "weChatState" and "aliPayState" (Boolean signed flags) when the response has them.
	 * Entries are only ever appended, never cleared.
	 */
	private List<Map<String,Object>> list = new ArrayList<>();
	private RelativeLayout mAlPayBox,mWxPayBox;
	private TextView mAliMsg,mWxMsg;
	private ImageView mAliState,mWxState;
	private boolean wxIsSetopt,wxIsSigned,aliIsSetopt,aliIsSigned;

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 101){
				   MerchantSigningAdapter adapter  = new MerchantSigningAdapter(SigningMangeActivity.this,list,new MerchantSigningAdapter.aliPay() {
					   @Override
					   public void aliPay(View v) {
						   // The cast requires the clicked view's tag to be an Integer row
						   // position within list.
						   Map<String, Object> map = list.get((int) v.getTag());
						   String signingName = (String) map.get("signingName");
						   int signingId = (int) map.get("signingId");
						   // A missing key means the response had no entry other than WeChat for
						   // this channel, so the channel is treated as not yet open.
						   if(map.get("aliPayState") == null){
							   Toast.makeText(SigningMangeActivity.this,"通道暂未开放",Toast.LENGTH_SHORT).show();
						   }else {
							   boolean aliPayState = (boolean) map.get("aliPayState");
							   // A signed channel opens SigningDetailActivity with treeaceId 2 and
							   // merId. An unsigned one opens SigningTypeActivity with the same
							   // treeaceId plus the channel name, so the detail request and the
							   // signing flow use the same channel number.
							   if(aliPayState){
								   Intent intent = new Intent(SigningMangeActivity.this,SigningDetailActivity.class);
								   intent.putExtra("merId",merId);
								   intent.putExtra("treeaceId",2);
								   intent.putExtra("signingId",signingId);
								   startActivity(intent);
								   overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
							   }else {
								   Intent intent = new Intent(SigningMangeActivity.this,SigningTypeActivity.class);
								   intent.putExtra("treeaceId",2);
								   intent.putExtra("signingId",signingId);
								   intent.putExtra("signingName",signingName);
								   startActivity(intent);
								   overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
							   }
						   }

					   }
				   }, new MerchantSigningAdapter.weChat() {
					   @Override
					   public void weChat(View v) {
						   Map<String, Object> map = list.get((int) v.getTag());
						   String signingName = (String) map.get("signingName");
						   int signingId = (int) map.get("signingId");
						   if(map.get("weChatState") == null){
							   Toast.makeText(SigningMangeActivity.this,"通道暂未开放",Toast.LENGTH_SHORT).show();
						   }else {
							   boolean weChatState = (boolean) map.get("weChatState");
							   // Same routing as the Alipay callback, but with treeaceId 1 for
							   // WeChat.
							   if(weChatState){
								   Intent intent = new Intent(SigningMangeActivity.this,SigningDetailActivity.class);
								   intent.putExtra("merId",merId);
								   intent.putExtra("treeaceId",1);
								   intent.putExtra("signingId",signingId);
								   startActivity(intent);
								   overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
							   }else {
								   Intent intent = new Intent(SigningMangeActivity.this,SigningTypeActivity.class);
								   intent.putExtra("treeaceId",1);
								   intent.putExtra("signingId",signingId);
								   intent.putExtra("signingName",signingName);
								   startActivity(intent);
								   overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
							   }
						   }

					   }
				   });
				   // A new adapter is built on each message 101 and replaces any previous one on
				   // the ListView.
				   listView.setAdapter(adapter);
				   adapter.notifyDataSetChanged();
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		StatusBarUtils.setWindowStatusBarColor(this,R.color.three_tab_background);
		setContentView(R.layout.activity_siging_mange);
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		// Defaults to 0 when no merId was stored, and that 0 is then used in the request path.
		merId = sp.getInt("merId",0);
		initView();
		initNetData();
	}

	private void initNetData() {
		OkHttpUtils.onAsyncGET("https://pay-api.example/aiba_client_app/merchants/getChannel/"+merId,new NetCallBack(){
			@Override
			public void onSucceed(Response response) throws Exception {
				String responseStr = response.body().string();
				// For an empty or null body no maps are added and no message is sent, so the
				// ListView gets no adapter.
				if(!TextUtils.isEmpty(responseStr)){
					JSONObject jsonObject = new JSONObject(responseStr);
					JSONArray dataArr = jsonObject.getJSONArray("data");
					for(int i = 0; i < dataArr.length(); i++){
						JSONObject object = dataArr.getJSONObject(i);
						Map<String, Object> map = new HashMap<>();
						int id = object.getInt("id");
						String channelName = object.getString("channelName");

						map.put("signingId",id);
						map.put("signingName",channelName);

						JSONArray treeaces = object.getJSONArray("treeaces");
						for (int j = 0 ; j < treeaces.length(); j ++){
							JSONObject obj = treeaces.getJSONObject(j);
							// Only a payName equal to "微信" sets weChatState; every other payName
							// writes aliPayState, so when a channel has several such entries the
							// last one wins.
							if(obj.getString("payName").equals("微信")){
								map.put("weChatState",obj.getBoolean("isSigned"));
							}else {
								map.put("aliPayState",obj.getBoolean("isSigned"));
							}
						}
						list.add(map);
					}
					// The message is sent after the whole array is parsed, so the adapter sees
					// every channel at once.
					Message msg = Message.obtain();
					msg.what = 101;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(String content) {

			}
		});
	}

	private void initView() {
		CustomActionBar customBar = findViewById(R.id.custom_action_bar);
		customBar.setStyle("签约管理");
		listView = findViewById(R.id.lv);
	}

	// No view registers this listener, so clicks are not handled here
	@Override
	public void onClick(View view) {
		new Intent(SigningMangeActivity.this,SigningTypeActivity.class);
		view.getId();
	}

}
