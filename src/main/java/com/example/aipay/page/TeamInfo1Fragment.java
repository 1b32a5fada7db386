/*
 * Shows the first page of a company merchant form, fills it from the JSON string held by the
 * hosting TeamInfoActivity, and posts the checked values to the server. onCreateView binds the
 * views, disables the next button, attaches TextCheckUtils to switch that button on and off, then
 * fills in the saved data. The province, city and detailed parts are member variables written by
 * both the prefill and the city picker callback, and submit reads them from there. Pressing next
 * runs the field checks in order and stops at the first failure with a toast; otherwise it posts
 * the form, and on a non-empty reply stores merchantsSignId, moves the activity on and advances
 * the shared StepView.
 */
package com.example.aipay.page;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.aipay.R;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.PickerViewUtil;
import com.example.aipay.utlis.TextCheckUtils;
import com.githang.stepview.StepView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one onClick handles the category picker, the city picker
 * and the submit button, told apart by view id.
 */
public class TeamInfo1Fragment extends Fragment implements View.OnClickListener {

    private TextView mCateGory;
    private TextView mInfoAddr;
    private EditText mMechantName,mMerchantSimplify,mDetailedAddr,mServiceTelePhone,mRealName;
    private EditText mPost,mPhoneNum,mEmail,mWeChatNum;
    private Button mNextInfo2;
    private StepView mStepView;

    /**
     * Address parts sent as separate params on submit; formatData or the city picker sets them,
     * whichever ran last.
     */
    private String mProvince,mCity,mDetailed;
    /**
     * Values read in formatData; they are only used to fill the views, and submit reads the views
     * instead.
     */
    private String merchant_users,margin_auto,contributor,addr,detail_address,customers,
            contact,positions,boss_phone,email,weChat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_team_info1, container,false);
        // The step indicator is in the host activity's layout, not this fragment's, so it is found
        // through getActivity; onSucceed later advances it.
        mStepView = getActivity().findViewById(R.id.step_view);
        // initView must run first, because every later step uses the views it binds.
        initView(rootView);
        initButtonState();
        initTextListener();
        // Runs after initTextListener, so the listener is already attached when the saved values
        // are written into the views.
        formatData();
        return rootView;
    }

    private void formatData() {
        // The cast needs the host to be TeamInfoActivity. A null or empty string leaves every
        // field blank.
        String information = ((TeamInfoActivity) getActivity()).getInformation();
        if (!TextUtils.isEmpty(information)) {
            try {
                // All keys are read before any setText, so one missing key throws JSONException
                // and no view is filled, though member variables read before it keep their values.
                JSONObject jsonObject = new JSONObject(information);
                merchant_users = jsonObject.getString("merchant_users");
                margin_auto = jsonObject.getString("margin_auto");
                contributor = jsonObject.getString("contributor");
                // The parts are joined with no separator. mProvince, mCity and mDetailed are kept
                // too, so a submit without the city picker sends the stored address again.
                mProvince = jsonObject.getString("province");
                mCity = jsonObject.getString("city");
                mDetailed = jsonObject.getString("detailed");
                addr = mProvince + mCity + mDetailed;
                detail_address = jsonObject.getString("business_description");
                customers = jsonObject.getString("customers");
                contact = jsonObject.getString("contact");
                positions = jsonObject.getString("positions");
                boss_phone = jsonObject.getString("BossToFpdb");
                email = jsonObject.getString("Email");
                weChat = jsonObject.getString("WeChat");

                mMechantName.setText(merchant_users);
                mMerchantSimplify.setText(margin_auto);
                mCateGory.setText(contributor);
                mInfoAddr.setText(addr);
                mDetailedAddr.setText(detail_address);
                mServiceTelePhone.setText(customers);
                mRealName.setText(contact);
                mPost.setText(positions);
                mPhoneNum.setText(boss_phone);
                mEmail.setText(email);
                mWeChatNum.setText(weChat);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //输入框监听
    private void initTextListener() {
        // Eleven views are passed in, and the listener gets a single boolean that covers all of
        // them.
        TextCheckUtils textCheckUtils = new TextCheckUtils(
                mMechantName,mMerchantSimplify,mCateGory,mInfoAddr,mDetailedAddr
                ,mServiceTelePhone,mRealName,mPost,mPhoneNum,mEmail,mWeChatNum);

        textCheckUtils.setOnCompleteListener(new TextCheckUtils.OnCompleteListener() {
            @Override
            public void isComplete(boolean isComplete) {
                // The two states differ only in background drawable and enabled flag; the text
                // stays white in both.
                if (isComplete){
                    mNextInfo2.setBackground(getResources().getDrawable(R.drawable.radius_button_01));
                    mNextInfo2.setTextColor(getResources().getColor(R.color.white));
                    mNextInfo2.setEnabled(true);
                }else{
                    mNextInfo2.setBackground(getResources().getDrawable(R.drawable.radius_button_02));
                    mNextInfo2.setTextColor(getResources().getColor(R.color.white));
                    mNextInfo2.setEnabled(false);
                }
            }
        });

    }

    private void initButtonState() {
        // Starts disabled, so the button can't be pressed before the listener has reported
        // complete input.
        mNextInfo2.setBackground(getResources().getDrawable(R.drawable.radius_button_02));
        mNextInfo2.setTextColor(getResources().getColor(R.color.white));
        mNextInfo2.setEnabled(false);
    }

    private void initView(View view) {
        // Only the two TextViews opened by pickers and the next button get click listeners; the
        // EditTexts are typed into directly.
        mCateGory = view.findViewById(R.id.info_category);
        mCateGory.setOnClickListener(this);
        mInfoAddr = view.findViewById(R.id.info_addr);
        mInfoAddr.setOnClickListener(this);
        mMechantName = view.findViewById(R.id.info_merchant_name);
        mMerchantSimplify = view.findViewById(R.id.info_merchant_simplify);
        mDetailedAddr = view.findViewById(R.id.info_detailed_addr);
        mServiceTelePhone = view.findViewById(R.id.info_service_telephone);
        mRealName = view.findViewById(R.id.info_real_name);
        mPost = view.findViewById(R.id.info_post);
        mPhoneNum = view.findViewById(R.id.info_phone_number);
        mEmail = view.findViewById(R.id.info_email);
        mWeChatNum = view.findViewById(R.id.info_wechat_number);
        mNextInfo2 = view.findViewById(R.id.nextInfo2);
        mNextInfo2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.info_addr:
                PickerViewUtil.CitySelect selectCity = new PickerViewUtil.CitySelect() {
                    @Override
                    public void setCity(String province, String city, String detailed,String address) {
                        mProvince = province;
                        mCity = city;
                        mDetailed = detailed;
                        mInfoAddr.setText(address);
                    }
                };
                PickerViewUtil pickerViewUtil = new PickerViewUtil(getContext(), selectCity);
                pickerViewUtil.showCityPickerView();
                break;
            case R.id.info_category:
                PickerViewUtil.CateGory cateGory = new PickerViewUtil.CateGory() {
                    @Override
                    public void setCate(String type) {
                        mCateGory.setText(type);
                    }
                };
                PickerViewUtil catePickerViewUtil = new PickerViewUtil(getContext(), cateGory);
                catePickerViewUtil.showPickerView();
                break;
            case R.id.nextInfo2:
                // Values are trimmed, so leading or trailing spaces don't fail the checks below.
                String mName = mMechantName.getText().toString().trim();
                String mSimply = mMerchantSimplify.getText().toString().trim();
                String mCate = mCateGory.getText().toString().trim();
                String mTitle = mInfoAddr.getText().toString().trim();
                String mAddress = mDetailedAddr.getText().toString().trim();
                String mTele = mServiceTelePhone.getText().toString().trim();
                String mContact = mRealName.getText().toString().trim();
                String mPostName = mPost.getText().toString().trim();
                String mPhone = mPhoneNum.getText().toString().trim();
                String mEmailName = mEmail.getText().toString().trim();
                String mWeChat = mWeChatNum.getText().toString().trim();
                //校验数据合法性
                if (!mName.toUpperCase().matches("^[\\u4e00-\\u9fa5]+$")){
                    Toast.makeText(getContext(), "请输入合法店铺名称", Toast.LENGTH_SHORT).show();
                }else if (!mSimply.toUpperCase().matches("^[\\u4e00-\\u9fa5]+$")){
                    Toast.makeText(getContext(), "请输入合法店铺名称", Toast.LENGTH_SHORT).show();
                }else if (!mAddress.toUpperCase().matches("^[\\u4e00-\\u9fa5]+$")){
                    Toast.makeText(getContext(), "请输入正确的地址", Toast.LENGTH_SHORT).show();
                }else if (!mTele.toUpperCase().matches("^((13[0-9])|(14[5,7,9])|(15[^4])|(16[2567])|(18[0-9])|(17[0,1,3,5,6,7,8])|(19[0-35-9]))\\d{8}$") &&
                        !mTele.toUpperCase().matches("^0(10|2[0-5789]-|\\d{3})-?\\d{7,8}$") ){
                    Toast.makeText(getContext(), "请输入正确的手机号或座机", Toast.LENGTH_SHORT).show();
                }else if (!mContact.toUpperCase().matches("^[\\u4e00-\\u9fa5]+$")){
                    Toast.makeText(getContext(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
                }else if (!mPostName.toUpperCase().matches("^[\\u4e00-\\u9fa5]+$")){
                    Toast.makeText(getContext(), "请输入合法的职务", Toast.LENGTH_SHORT).show();
                }else if (!mPhone.toUpperCase().matches("^((13[0-9])|(14[5,7,9])|(15[^4])|(16[2567])|(18[0-9])|(17[0,1,3,5,6,7,8])|(19[0-35-9]))\\d{8}$")){
                    Toast.makeText(getContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }else if (!mEmailName.toUpperCase().matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")){
                    Toast.makeText(getContext(), "请输入正确的邮箱号", Toast.LENGTH_SHORT).show();
                }else if (!mWeChat.toUpperCase().matches("^[A-Za-z0-9]+$")){
                    Toast.makeText(getContext(), "请输入正确的微信号", Toast.LENGTH_SHORT).show();
                }else{
                    //访问网路提交数据
                    Map<String,String> params = new HashMap<>();
                    // The keys bossToFpdb, email and weChat differ in case from the keys
                    // formatData reads.
                    params.put("contractType","company");
                    params.put("merchant_users",mName);
                    params.put("margin_auto",mSimply);
                    params.put("contributor",mCate);
                    params.put("business_description",mAddress);
                    // These come from the member variables, not the address view, so they hold
                    // whatever the last picker choice or prefill set.
                    params.put("province",mProvince);
                    params.put("city",mCity);
                    params.put("detailed",mDetailed);
                    params.put("customers",mTele);
                    params.put("contact",mContact);
                    params.put("positions",mPostName);
                    params.put("bossToFpdb",mPhone);
                    params.put("email",mEmailName);
                    params.put("weChat",mWeChat);

                    int platformId = ((TeamInfoActivity) getActivity()).getPlatformId();

                    // The path carries the merchant id from the user preferences (0 if none was
                    // stored), a fixed 1, and the platform id from the activity.
                    OkHttpUtils.onAsyncPost("https://pay-server.example/aiba_client_app/merchants/updateBasicInfo/"
                            + getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getInt("merId"
                            , 0)
                            + "/"+1+"/" + platformId, params, new NetCallBack() {

                        @Override
                        public void onSucceed(Response data) throws Exception {
                            // The body is read before the activity check; if the fragment has been
                            // detached by then, the reply is dropped and nothing is stored or
                            // advanced.
                            String result = data.body().string();
                            if (getActivity() == null) return;
                            if(!TextUtils.isEmpty(result)){
                                SharedPreferences.Editor edit = getActivity().getSharedPreferences("merchants", Context.MODE_PRIVATE).edit();

                                JSONObject jsonObject = new JSONObject(result);
                                // data is read as a string and parsed again; a missing key or
                                // malformed JSON throws out of onSucceed before the step changes.
                                String dataStr = jsonObject.getString("data");
                                JSONObject dataObj = new JSONObject(dataStr);
                                int merchantsSignId = dataObj.getInt("merchantsSignId");
                                // A zero id is not stored, so any value stored earlier stays.
                                if (merchantsSignId != 0){
                                    edit.putInt("merchantsSignId",merchantsSignId );
                                    edit.apply();
                                }
                                ((TeamInfoActivity) getActivity()).nextInfo2();

                                //设置step_view状态码
                                int mCount = mStepView.getCurrentStep();
                                mCount++;
                                mStepView.selectedStep(mCount);
                            }else{
                                // An empty reply is only printed; the user sees no message and
                                // stays on this page.
                                System.out.println("网络错误，请稍后再试");
                            }
                        }

                        @Override
                        public void onFailure(String string) {
                            // Failures are only printed; the button stays enabled, so the user can
                            // submit again.
                            System.out.println("msg=" + string);
                        }
                    });
                }
                break;
        }
    }
}
