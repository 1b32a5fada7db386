/*
 * Shows the signing details of one merchant for one payment channel. onCreate binds all the
 * TextViews, reads merId, signingId and treeaceId from the launching Intent, then issues one
 * asynchronous GET. Its callback parses the "information", "registration" and "billing" objects of
 * the response into string fields and sends message 101 to a Handler. The Handler copies those
 * fields into the views, so the fields are the hand-off state between the network callback and the
 * view update. Nothing is shown when the request fails or the body is empty.
 */
package com.example.aipay.page.signing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;

import okhttp3.Response;

import org.json.JSONObject;

public class SigningDetailActivity extends Activity {
	private CustomActionBar customBar;
	private TextView mMerchantName,mMerchantNumber,mMerchantEasyName,mMerchantCate;
	private TextView mMerchantAddress,mMerchantAddressD,mMerchantServicePhone;
	private TextView merchantPersonName,merchantPersonPost,merchantPersonPhone,merchantPersonEmail,merchantPersonWechat;
	private TextView registerName,registerAddress,registerAddressD,registerNumber,registerTime,registerCategory;
	private TextView legalPersonName,legalPersonNumber,legalPersonTime;
	private TextView bankNumber,bankNumberTwo,bankOpen,bankAddress,bankNameTwo,bankPhone;

	private String merchantUsers,bossToFpdb,customers,contributor,address,businessDescription,contact,positions,email,weChat,companyName,registeredAddress,creditCode,periodValidity,mainBusiness,namespace,number,validity;
	private String banks,bank,include,reserved,name,marginauto;

	/**
	 * Filled by getIntentData from Intent extras; each falls back to 0 when its extra is missing,
	 * and all three become segments of the request path.
	 */
	private int merId,treeaceId,signingId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		StatusBarUtils.setWindowStatusBarColor(this,R.color.three_tab_background);
		setContentView(R.layout.activity_signing_detail);
		// initView must run first so the views exist before the Handler writes into them.
		// getIntentData must run before netWorkData because the request path is built from the ids
		// it reads.
		initView();
		getIntentData();
		netWorkData();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		merId = intent.getIntExtra("merId",0);
		treeaceId = intent.getIntExtra("treeaceId",0);
		signingId = intent.getIntExtra("signingId",0);
	}

	private void netWorkData() {
		// The path is built from merId, the literal "company", signingId and treeaceId in that
		// order; for example merId 7, signingId 3 and treeaceId 2 give the segments 7/company/3/2.
		OkHttpUtils.onAsyncGET("https://pay-api.example/aiba_client_app/merchants/findSignedInfo/"+merId + "/company/"+ signingId +"/"+treeaceId,new NetCallBack(){
			@Override
			public void onSucceed(Response response)throws Exception {
				String responseStr = response.body().string();
				// An empty or null body skips parsing and sends no message, so the page keeps its
				// layout defaults.
				if(!TextUtils.isEmpty(responseStr)){
					JSONObject jsonObject = new JSONObject(responseStr);
					// getJSONObject and getString throw JSONException when a key is missing or
					// cannot be converted. That leaves onSucceed before message 101 is sent, so
					// the page is then not filled at all.
					JSONObject dataObj = jsonObject.getJSONObject("data");
					//information
					JSONObject informationObj = dataObj.getJSONObject("information");
					//开始解析
					JSONObject billingObj = dataObj.getJSONObject("billing");
					JSONObject registrationObj = dataObj.getJSONObject("registration");

					merchantUsers = informationObj.getString("merchant_users");
					marginauto = informationObj.getString("margin_auto");
					bossToFpdb = informationObj.getString("BossToFpdb");
					contributor = informationObj.getString("contributor");
					// The three parts are joined with no separator, so province "A", city "B" and
					// detailed "C" give "ABC".
					address = informationObj.getString("province")+ informationObj.getString("city") +informationObj.getString("detailed");
					businessDescription = informationObj.getString("business_description");
					customers = informationObj.getString("customers");
					contact = informationObj.getString("contact");
					positions = informationObj.getString("positions");
					email = informationObj.getString("Email");
					weChat = informationObj.getString("WeChat");
					companyName = registrationObj.getString("company_name");
					registeredAddress = registrationObj.getString("registered_address");
					creditCode = registrationObj.getString("credit_code");
					periodValidity = registrationObj.getString("period_validity");
					mainBusiness = registrationObj.getString("main_business");
					namespace = registrationObj.getString("namespace");
					number = registrationObj.getString("number");
					validity = registrationObj.getString("validity");

					// The billing values are read with getString, so numeric JSON values are shown
					// in their string form.
					banks = billingObj.getString("banks");
					bank = billingObj.getString("bank");
					name = billingObj.getString("name");
					include = billingObj.getString("include");
					reserved = billingObj.getString("reserved");

					// Every field is assigned before the message is sent, so the Handler reads a
					// complete set of values.
					Message message = new Message();
					message.what = 101;
					handler.sendMessage(message);
				}
			}
			@Override
			public void onFailure(String content) {

			}
		});

	}
	/**
	 * The Handler is created along with the activity, so it is bound to the Looper of the thread
	 * that built the activity. setText therefore runs on that thread rather than inside the
	 * network callback. Returning false lets the Handler's own handleMessage run after this
	 * callback.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only what 101 is handled; any other message leaves the views unchanged.
			if(msg.what == 101){
				mMerchantName.setText(merchantUsers);
				mMerchantNumber.setText(bossToFpdb);
				mMerchantEasyName.setText(marginauto);
				mMerchantCate.setText(contributor);
				mMerchantAddress.setText(address);
				mMerchantAddressD.setText(businessDescription);
				mMerchantServicePhone.setText(customers);
				merchantPersonName.setText(contact);
				merchantPersonPost.setText(positions);
				merchantPersonPhone.setText(bossToFpdb);
				merchantPersonEmail.setText(email);
				merchantPersonWechat.setText(weChat);
				registerName.setText(companyName);
				registerAddress.setText(registeredAddress);
				registerAddressD.setText(registeredAddress);
				registerNumber.setText(creditCode);
				registerTime.setText(periodValidity);
				registerCategory.setText(mainBusiness);
				legalPersonName.setText(namespace);
				legalPersonNumber.setText(number);
				legalPersonTime.setText(validity);
				bankNumber.setText(banks);
				bankNumberTwo.setText(banks);
				bankOpen.setText(bank);
				bankAddress.setText(include);
				bankNameTwo.setText(name);
				bankPhone.setText(reserved);
			}
			return false;
		}
	});

	private void initView() {
		customBar = findViewById(R.id.custom_action_bar);
		customBar.setStyle("签约详情");
		//商家基本信息
		mMerchantName = findViewById(R.id.merchant_name);
		mMerchantNumber = findViewById(R.id.merchant_number);
		mMerchantEasyName = findViewById(R.id.merchant_easy_name);
		mMerchantCate = findViewById(R.id.merchant_category);
		mMerchantAddress = findViewById(R.id.merchant_address);
		mMerchantAddressD = findViewById(R.id.merchant_address_detail);
		mMerchantServicePhone = findViewById(R.id.merchant_service_phone);
		//商家负责人信息
		merchantPersonName = findViewById(R.id.merchant_person_name);
		merchantPersonPost = findViewById(R.id.merchant_person_post);
		merchantPersonPhone = findViewById(R.id.merchant_person_phone);
		merchantPersonEmail = findViewById(R.id.merchant_person_email);
		merchantPersonWechat = findViewById(R.id.merchant_person_wechat);
		//注册信息
		registerName = findViewById(R.id.register_name);
		registerAddress = findViewById(R.id.register_address);
		registerAddressD = findViewById(R.id.register_address_detail);
		registerNumber = findViewById(R.id.register_number);
		registerTime = findViewById(R.id.register_time);
		registerCategory = findViewById(R.id.register_category);
		//商家法定代表人
		legalPersonName = findViewById(R.id.legal_person_name);
		legalPersonNumber = findViewById(R.id.legal_person_number);
		legalPersonTime = findViewById(R.id.legal_person_time);
	//银行账单
		bankNumber = findViewById(R.id.bank_number);
		bankNumberTwo = findViewById(R.id.bank_number_two);
		bankOpen = findViewById(R.id.bank_open);
		bankAddress = findViewById(R.id.bank_address);
		bankNameTwo = findViewById(R.id.bank_name_two);
		bankPhone = findViewById(R.id.bank_phone);
	}
}
