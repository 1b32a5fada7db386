/*
 * Lets a merchant add a staff member, or edit one when the launching intent carries a "staff_data"
 * map. Text fields hold the account data, while store and role are chosen in two child activities
 * whose results fill mStoreId, mLevelId and mLevelPass. save() validates these and posts them. In
 * edit mode the button instead sends a PUT. Both network callbacks report only a message code to
 * the handler, which closes the matching loading dialog and shows a toast or dialog.
 */
package com.example.aipay.page;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.CustomProgressDialog;
import com.example.aipay.custom.preventioniosmodal.AlertDialog;
import com.example.aipay.utlis.Common;
import com.example.aipay.utlis.MessageUtil;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;
import com.example.aipay.utlis.TextCheckUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 添加员工页面
*/
public class StaffAddActivity extends Activity implements View.OnClickListener {
	/**
	 * REQUEST_CODE marks the store picker, and RESULT_CODE is the result the store picker must
	 * return for its selection to be used; the role picker uses the literal pair 2 and 102
	 * instead.
	 */
	private final static int REQUEST_CODE = 1;
	private final static int RESULT_CODE = 101;
	
	private EditText mNumber;
	private EditText mPwd;
	private EditText mPwds;
	private EditText mName;
	private EditText mPhone;
	private TextView selectStore;
	private TextView selectLevel;
	private RelativeLayout mAffiliatedShop;
	private RelativeLayout mAffiliatedLevel;
	private Button mButton;
	private Button mButtonUpdate;
	private CustomProgressDialog mPayLoading;
	private CustomProgressDialog staffAddLoading;
	
	/**
	 * mStoreId and mLevelId stay 0 until a picker result or the edit data sets them, and save()
	 * treats 0 as "not chosen".
	 */
	private String mStoreName;
	private int mStoreId;
	
	private int merId;
	private String merNum;
	private int mLevelId;
	/**
	 * Set only when the role picker returns level 2; save() sends it as payPassword only when it
	 * is non-empty.
	 */
	private String mLevelPass;
	
	/**
	 * Accepts two runs of CJK ideographs joined by one middle dot or bullet; nameReg2 accepts a
	 * single run of CJK ideographs only.
	 */
	private String nameReg1 = "^[\\u4e00-\\u9fa5]+[·•][\\u4e00-\\u9fa5]+$";
	private String nameReg2 = "^[\\u4e00-\\u9fa5]+$";
	/**
	 * Requires exactly 11 digits, a listed three-digit prefix and then 8 digits; for example
	 * "13812345678" matches through 13[0-9].
	 */
	private String phoneReg = "^((13[0-9])|(14[5,7,9])|(15[^4])|(18[0-9])|(17[0,1,3,5,6,7,8]))\\d{8}$";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置状态栏
		StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
		// With ADJUST_RESIZE the window shrinks when the soft keyboard opens instead of being
		// covered by it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.staff_add);
		//获取共享参数的值
		SharedPreferences sp = getSharedPreferences("user", 0);
		//商户号
		merId = sp.getInt("merId", 0);
		//商户编号
		merNum = sp.getString("merNum", null);
		// Views must be bound before the edit data below is written into them, or the field
		// references would still be null.
		initView();
		// An absent extra means add mode; the unchecked cast assumes the caller put a serializable
		// Map.
		final Map<String, Object> staff_data = (Map<String, Object>) getIntent().getSerializableExtra("staff_data");
		if (staff_data != null) {
			System.out.println("staff_data="+staff_data);
			//序列化取出传过来的Map
			mNumber.setText((String) staff_data.get("account"));
			selectStore.setText((String) staff_data.get("storeName"));
			selectLevel.setText((String) staff_data.get("roleName"));
			mName.setText((String) staff_data.get("userName"));
			mPhone.setText((String) staff_data.get("phone"));
			// Unboxing through (int) needs storeId to be a non-null Integer, otherwise this line
			// throws.
			mStoreId = (int) staff_data.get("storeId");
			// Maps the role label back to the ids the role picker uses: "店长" gives 2 and any other
			// label gives 3, matching how onActivityResult turns 2 back into "店长".
			mLevelId = "店长".equals(staff_data.get("roleName")) ? 2 : 3;
			mButton.setText("修改");
			// This listener replaces the activity listener set in initView, so in edit mode the
			// button sends the update directly and none of the save() checks run.
			mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//调起loading
					mPayLoading = new CustomProgressDialog(StaffAddActivity.this, "加载中...");
					mPayLoading.show();
					//请求网络数据
					Map<String, Object> map = new HashMap<>();
					map.put("id", staff_data.get("id"));
					map.put("account_phone", mNumber.getText().toString());
					map.put("password", mPwd.getText().toString());
					map.put("phone", mPhone.getText().toString());
					map.put("name", mName.getText().toString());
					map.put("merchant_number", merId);
					map.put("roleId", mLevelId);
					map.put("storeId", mStoreId);
					// The PUT reuses the current field values and picker ids; "id" from the edit
					// data identifies the record on the server.
					OkHttpUtils.onAsyncDataPut("https://api.example/client_app/merchants/updateMerchantStaff", map, new NetCallBack() {
						@Override
						public void onSucceed(Response response) throws Exception {
							//获取响应体
							String result = response.body().string();
							if (!TextUtils.isEmpty(result)) {
								JSONObject object = new JSONObject(result);
								String data = object.getString("data");
								// A "data" value of "SUCCESS" posts code 101, and any other value
								// posts 105.
								if (data.equals("SUCCESS")) {
									Message message = Message.obtain();
									message.what = 101;
									handler.sendMessage(message);
								}else{
									Message message = Message.obtain();
									message.what = 105;
									handler.sendMessage(message);
								}
							}
						}
						@Override
						public void onFailure(String e) {
							// A network failure gets the same "修改失败" dialog as a rejected update.
							MessageUtil.sendMessage(105, handler);
						}
					});
				}
			});
		}
		//设置按钮初始化状态状态
		Common common = new Common();
		common.initButtonState(mButton, this);
		//设置文本改变监听
		initTextListener();
	}

	/**
	 * 检测是否编辑完全,完了就设置按钮状态
	 */
	private void initTextListener() {
		//注册监听
		TextCheckUtils textCheckUtils = new TextCheckUtils(mNumber,mPwd,mPwds,mName,mPhone);
		//实现回调方法
		textCheckUtils.setOnCompleteListener(new TextCheckUtils.OnCompleteListener() {
			@Override
			public void isComplete(boolean isComplete) {
				// isComplete comes from TextCheckUtils watching the five edit texts; true enables
				// the button with the radius_button_01 background, false disables it with
				// radius_button_02.
				if(isComplete){
					//按钮置为真
					mButton.setBackground(getResources().getDrawable(R.drawable.radius_button_01));
					mButton.setTextColor(getResources().getColor(R.color.white));
					mButton.setEnabled(true);
				}else{
					//按钮置为假
					mButton.setBackground(getResources().getDrawable(R.drawable.radius_button_02));
					mButton.setTextColor(getResources().getColor(R.color.white));
					mButton.setEnabled(false);
				}
			}
		});
	}

	private void initView() {
		//设置自定义导航栏
		CustomActionBar customNavigationBar = findViewById(R.id.custom_action_bar);
		customNavigationBar.setStyle("员工");
		mNumber = findViewById(R.id.number_edit);
		mPwd = findViewById(R.id.pwd_edit);
		mPwds = findViewById(R.id.pwd_edits);
		mName = findViewById(R.id.name_edit);
		mPhone = findViewById(R.id.phone_edit);
		selectStore = findViewById(R.id.select_store);
		selectLevel = findViewById(R.id.select_level);
		mAffiliatedShop = findViewById(R.id.affiliated_shop);
		mAffiliatedShop.setOnClickListener(this);
		mAffiliatedLevel = findViewById(R.id.affiliated_level);
		mAffiliatedLevel.setOnClickListener(this);
		mButton = findViewById(R.id.save);
		mButton.setOnClickListener(this);
	}
	
	/**
	 * Runs the checks in order: passwords equal, name pattern, role chosen, store chosen. The
	 * first failing check shows a toast and nothing is sent. For example, "abc" and "abc " both
	 * trim to "abc" and pass. The phone number is not checked here.
	 */
	public void save(){
		String account = mNumber.getText().toString().trim();
		String pwd = mPwd.getText().toString().trim();
		String pwds = mPwds.getText().toString().trim();
		String name = mName.getText().toString().trim();
		String phone = mPhone.getText().toString().trim();
		//密码相同判断
		if (!pwd.equals(pwds)) {
			Toast toast = Toast.makeText(this, "请确认两次密码是否一致", Toast.LENGTH_SHORT);
			toast.show();
		}else if (!name.toUpperCase().matches(nameReg1) && !name.toUpperCase().matches(nameReg2)) {
			Toast toast = Toast.makeText(this, "请输入合法的姓名", Toast.LENGTH_SHORT);
			toast.show();
		}else if (mLevelId == 0) {
			Toast toast = Toast.makeText(this, "请选择员工级别", Toast.LENGTH_SHORT);
			toast.show();
		}else if (mStoreId == 0) {
			Toast toast = Toast.makeText(this, "请选择归属门店", Toast.LENGTH_SHORT);
			toast.show();
		}else{
			//请求网络数据
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("merId", merId);
			//账号
			map.put("account_phone", account);
			//商户编号
			map.put("merchant_number", merNum);
			//姓名
			map.put("name", name);
			//密码
			map.put("password", pwd);
			//手机号
			map.put("phone", phone);
			//级别
			map.put("roleId", mLevelId);
			//门店
			map.put("storeId", mStoreId);
			//如果员工的支付密码为空,就不传此参数
			if (!TextUtils.isEmpty(mLevelPass)) {
				map.put("payPassword", mLevelPass);
			}
			//加载动画
			staffAddLoading = new CustomProgressDialog(this, "添加中...");
			staffAddLoading.show();
			OkHttpUtils.onAsyncPost("https://api.example/client_app/merchants/createMerchantStaff", map, new NetCallBack() {
				@Override
				public void onSucceed(Response response) throws Exception {
					String re = response.body().string();
					System.out.println("response_result="+re);
					if (TextUtils.isEmpty(re)) {return;}
					JSONObject re_json = new JSONObject(re);
					String data = re_json.getString("data");
					String msg = re_json.getString("msg");
					// On a non-SUCCESS reply the server's "msg" text is put in message.obj for the
					// handler to show as a toast.
					if (data.equals("SUCCESS")) {
						MessageUtil.sendMessage(100, handler);
					}else{
						Message message = Message.obtain();
						message.what = 104;
						message.obj = msg;
						handler.sendMessage(message);
					}
				}
				@Override
				public void onFailure(String e) {
					// A network failure is reported as code 104 with a fixed failure text.
					MessageUtil.sendMessage(104, handler, "网络连接失败");
				}
			});
		}
	}
	
	/**
	 * 处理handler更新UI
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					staffAddLoading.dismiss();
					//弹出友好弹窗
					new AlertDialog(StaffAddActivity.this)
					.builder()
					.setTitle("提示")
					.setMsg("添加成功√")
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							// Result 1 tells the caller that a staff member was added; the update
							// dialogs finish without setting a result.
							StaffAddActivity.this.setResult(1, intent);
							finish();
							overridePendingTransition(R.anim.activity_open, R.anim.activity_colse);
						}
					}).show();
					break;
				case 104:
					staffAddLoading.dismiss();
					Toast.makeText(StaffAddActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 101:
					mPayLoading.dismiss();
					new AlertDialog(StaffAddActivity.this)
					.builder()
					.setTitle("提示")
					.setMsg("修改成功√")
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
							overridePendingTransition(R.anim.activity_open, R.anim.activity_colse);
						}
					}).show();
					break;
				case 105:
					mPayLoading.dismiss();
					new AlertDialog(StaffAddActivity.this)
					.builder()
					.setTitle("提示")
					.setMsg("修改失败×")
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
							overridePendingTransition(R.anim.activity_open, R.anim.activity_colse);
						}
					}).show();
					break;
			}
			// Returning false lets Handler.handleMessage run after this callback as well.
			return false;
		}
	});
	
	/**
	 * Closes the page with the same exit animation used after the dialogs.
	 */
	public void back(View view){
		finish();
		overridePendingTransition(R.anim.activity_open, R.anim.activity_colse);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.affiliated_shop:
				Intent i_store = new Intent(this, StoreListActivity.class);
				startActivityForResult(i_store, REQUEST_CODE);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.affiliated_level:
				Intent i_level = new Intent(this, StoreLevelActivity.class);
				// Request code 2 routes the reply to the role branch of onActivityResult.
				startActivityForResult(i_level, 2);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.save:
				save();
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE:
				// The store is taken only with RESULT_CODE and a non-null "store_name"; a missing
				// "store_id" falls back to 0, which save() rejects as not chosen.
				if (resultCode == RESULT_CODE) {
					//获取另一个活动存储的门店名称
					if (data.getStringExtra("store_name") != null) {
						mStoreId = data.getIntExtra("store_id", 0);
						mStoreName = data.getStringExtra("store_name");
						selectStore.setText(mStoreName);
					}
				}
				break;
				case 2:
					// A level is accepted only with result 102 and a non-zero "level_id". Choosing
					// 2 also stores "level_pass". Any other level shows "收银员" and leaves
					// mLevelPass as an earlier choice set it.
					if (resultCode == 102 && data.getIntExtra("level_id", 0) != 0) {
						mLevelId = data.getIntExtra("level_id", 0);
						if (mLevelId == 2) {
							selectLevel.setText("店长");
							mLevelPass = data.getStringExtra("level_pass");
						}else{
							selectLevel.setText("收银员");
						}
					}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//取消加载动画
		if (staffAddLoading != null && staffAddLoading.isShowing()) {
			staffAddLoading.dismiss();
		}
	}
}
