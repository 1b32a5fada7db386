/*
 * Runs the second onboarding step, where the merchant's business-licence and legal-person ID
 * details are collected and saved. Views are bound first, then the next button starts disabled and
 * TextCheckUtils watches nine views to toggle it, and then any registration JSON held by the host
 * TeamInfoActivity is shown in the fields. Two capture activities return their results through
 * onActivityResult, which fills the fields and keeps the image paths in fields. On next, the paths
 * go to SharedPreferences and the typed values are posted to saveRegistration. A "SUCCESS" reply
 * moves the host activity and the shared StepView forward.
 */
package com.example.aipay.page;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.aipay.R;
import com.example.aipay.entity.CityBean;
import com.example.aipay.page.common.BusinessLicenseActivity;
import com.example.aipay.page.common.IDCardActivity;
import com.example.aipay.utlis.GetJsonDataUtil;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.TextCheckUtils;
import com.githang.stepview.StepView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团队版信息Fragment
 */
public class TeamInfo2Fragment extends Fragment implements View.OnClickListener {

    /**
     * Looked up in the host activity's layout, not this fragment's, so the same step indicator is
     * shared with the other steps.
     */
    private StepView mStepView;
    private Button mButton;

    /**
     * 经营执照
     */
    private TextView mBusinessLicense;
    //商户名称
    private EditText mMerchantName;
    //注册地址
    private EditText mRegisAddr;
    //统一社会信用代码
    private TextView mLicenseNum;
    //经营范围
    private EditText mBusiness;
    //经营期限
    private TextView mBstartTime;
    //法人身份证
    private TextView mLegalPersonCard;
    //法人姓名
    private EditText mLegalPersonName;
    //证件类型
    private EditText mCredentialsType;
    //证件号码
    private EditText mCredentialsNum;
    //有效期
    private TextView mCstartTime;
    /**
     * Front ("z") and back ("f") ID image path and type; set only by a request-code-2 result, and
     * the paths are written to preferences on next.
     */
    private String mCardzPath;
    private String mCardzType;
    private String mCardfPath;
    private String mCardfType;
    //营业图片地址
    private String mBusPath;
    /**
     * Set together with mBusPath only by a request-code-1 result.
     */
    private String mBusType;
    private TimePickerView timePickerView;
    /**
     * Read from the "merchants" preferences at click time, not at creation, and appended to the
     * save URL.
     */
    private int s_merchants_signId;
    /**
     * Three index-parallel levels: item i is a province, cityoptions2Items.get(i) its city names,
     * and cityoptions3Items.get(i).get(c) the areas of city c; parseCityData fills all three.
     */
    private List<CityBean> cityoptions1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> cityoptions2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> cityoptions3Items = new ArrayList<>();
    /**
     * The registration values read in formatData, kept as fields after the prefill.
     */
    private String company_name;
    private String regis_address;
    private String credit_code;
    private String main_business;
    private String period_validity;
    private String validity;
    private String namespace;
    private String number;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before the three calls after it, since they all dereference the view
        // fields it assigns.
        View view = inflater.inflate(R.layout.fragment_team_info2, container, false);
        mStepView = getActivity().findViewById(R.id.step_view);
        initView(view);
        initButtonState();
        initTextListener();
        formatData();
        return view;
    }

    //回显的商户基本信息
    private void formatData() {
        // The host must be a TeamInfoActivity, or this cast throws ClassCastException.
        String registration = ((TeamInfoActivity) getActivity()).getRegistration();
        // Null or empty registration skips the prefill, so a first-time merchant starts with blank
        // fields.
        if (!TextUtils.isEmpty(registration)) {
            try {
                JSONObject object = new JSONObject(registration);
                // The labels are set only once keys have been read, so a section never sent (no
                // keys) throws first and leaves them and the fields empty.
                company_name = object.getString("company_name");
                regis_address = object.getString("registered_address");
                credit_code = object.getString("credit_code");
                main_business = object.getString("main_business");
                mBusinessLicense.setText("已上传");
                mLegalPersonCard.setText("已上传");
                // These four keys are read after the labels are set, so if one of them is missing
                // the labels already read "已上传" while every field stays blank, because the setText
                // calls all come after the last read.
                period_validity = object.getString("period_validity");
                namespace = object.getString("namespace");
                number = object.getString("number");
                validity = object.getString("validity");
                // The fields are filled only once all eight keys have been read; mCredentialsType
                // is never set here, so after a prefill it stays empty until an ID-card result or
                // typing fills it.
                mMerchantName.setText(company_name);
                mRegisAddr.setText(regis_address);
                mLicenseNum.setText(credit_code);
                mBusiness.setText(main_business);
                mBstartTime.setText(period_validity);
                mLegalPersonName.setText(namespace);
                mCredentialsNum.setText(number);
                mCstartTime.setText(validity);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    //初始化按钮状态
    private void initButtonState() {
        // Disabled until the checker reports every watched view complete.
        mButton.setBackground(getResources().getDrawable(R.drawable.radius_button_02));
        mButton.setTextColor(getResources().getColor(R.color.white));
        mButton.setEnabled(false);
    }

    //监听输入框内容
    private void initTextListener() {
        // Nine views are watched, including the TextViews filled by capture results;
        // mBusinessLicense and mLegalPersonCard are not watched.
        new TextCheckUtils(mMerchantName, mRegisAddr, mLicenseNum,
                mBusiness, mBstartTime, mLegalPersonName, mCredentialsType, mCredentialsNum,
                mCstartTime)
                .setOnCompleteListener(new TextCheckUtils.OnCompleteListener() {
                    @Override
                    public void isComplete(boolean isComplete) {
                        // Each branch sets background, text colour and enabled state together, so
                        // the look always matches whether the button is enabled.
                        if(isComplete) {
                            mButton.setBackground(getResources().getDrawable(R.drawable.radius_button_01));
                            mButton.setTextColor(getResources().getColor(R.color.white));
                            mButton.setEnabled(true);
                        }else {
                            mButton.setBackground(getResources().getDrawable(R.drawable.radius_button_02));
                            mButton.setTextColor(getResources().getColor(R.color.white));
                            mButton.setEnabled(false);
                        }
                    }
                });
    }

    //初始化View
    private void initView(View view) {
        mBusinessLicense = view.findViewById(R.id.business_license);
        mMerchantName = view.findViewById(R.id.info_merchant_name);
        mRegisAddr = view.findViewById(R.id.info_regis_address);
        mLicenseNum = view.findViewById(R.id.info_license_num);
        mBusiness = view.findViewById(R.id.info_business);
        mBstartTime = view.findViewById(R.id.business_start_time);
        mLegalPersonCard = view.findViewById(R.id.info_legal_person_card);
        mLegalPersonName = view.findViewById(R.id.info_legal_person_name);
        mCredentialsType = view.findViewById(R.id.info_credentials_type);
        mCredentialsNum = view.findViewById(R.id.info_credentials_num);
        mCstartTime = view.findViewById(R.id.credentials_start_time);
        mButton = view.findViewById(R.id.nextInfo3);

        // Each of these routes to onClick, which chooses what to do by view id.
        mButton.setOnClickListener(this);
        mBusinessLicense.setOnClickListener(this);
        mLegalPersonCard.setOnClickListener(this);
        mRegisAddr.setOnClickListener(this);
        mBstartTime.setOnClickListener(this);
        mCstartTime.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextInfo3:
                //保存商家信息
                SharedPreferences sp = getActivity().getSharedPreferences("merchants", Context.MODE_PRIVATE);
                if (null != sp) {
                    s_merchants_signId = sp.getInt("merchantsSignId", 0);
                }
                System.out.println("SharedPreferences merchantsSignId=" + s_merchants_signId);
                // apply() writes in the background; putString with a null value removes the key,
                // so a path that was never captured in this session clears any stored one.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("files_path", Context.MODE_PRIVATE).edit();
                editor.putString("card_z_path", mCardzPath);
                editor.putString("card_f_path", mCardfPath);
                editor.putString("bus_path", mBusPath);
                editor.apply();

                // Trimmed so stray spaces around text are not sent.
                String merchantName = mMerchantName.getText().toString().trim();
                String regisAddr = mRegisAddr.getText().toString().trim();
                String licenseNum = mLicenseNum.getText().toString().trim();
                String business = mBusiness.getText().toString().trim();
                String bstartTime = mBstartTime.getText().toString().trim();
                String legalPersonName = mLegalPersonName.getText().toString().trim();
                String credentialsNum = mCredentialsNum.getText().toString().trim();
                String cstartTime = mCstartTime.getText().toString().trim();
                // The request keys are camelCase while formatData reads snake_case keys;
                // mCredentialsType is not sent.
                HashMap<String, String> map = new HashMap<>();
                map.put("companyName", merchantName);
                map.put("creditCode", licenseNum);
                map.put("mainBusiness", business);
                map.put("namespace", legalPersonName);
                map.put("number", credentialsNum);
                map.put("periodValidity", bstartTime);
                map.put("registeredAddress", regisAddr);
                map.put("validity", cstartTime);

                String url = "https://server.example/aiba_client_app/merchants/saveRegistration/" + s_merchants_signId;
                // The request is asynchronous; everything below runs in the callback after the
                // click has returned.
                OkHttpUtils.onAsyncPost(url, map, new NetCallBack() {
                    @Override
                    public void onSucceed(Response response) throws Exception {
                        // The body is read before the detach check; if the fragment has lost its
                        // activity meanwhile, the reply is dropped.
                        String response_result = response.body().string();
                        if (getActivity() == null) return;
                        if (!TextUtils.isEmpty(response_result)) {
                            System.out.println("response_result=" + response_result);
                            // A reply without a "data" key makes getString throw JSONException,
                            // which leaves onSucceed because it declares throws Exception.
                            JSONObject object = new JSONObject(response_result);
                            String data = object.getString("data");
                            // Only the exact string "SUCCESS" advances; any other value shows the
                            // error toast.
                            if (data.equals("SUCCESS")) {
                                ((TeamInfoActivity) getActivity()).nextInfo3();
                                // Selects the step after the indicator's current one, e.g. current
                                // 1 selects 2.
                                int currentStep = mStepView.getCurrentStep() + 1;
                                mStepView.selectedStep(currentStep);
                            } else {
                                // The toast is posted with runOnUiThread, so it shows whatever
                                // thread OkHttpUtils calls back on.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(String e) {

                    }
                });
                break;
            // Request code 1 is matched in onActivityResult together with result code 101.
            case R.id.business_license:
                Intent intent = new Intent(getActivity(), BusinessLicenseActivity.class);
                startActivityForResult(intent, 1);
                // Sets the slide-in animation for the activity just started.
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // Request code 2 is paired with result code 102.
            case R.id.info_legal_person_card:
                Intent card = new Intent(getActivity(), IDCardActivity.class);
                startActivityForResult(card, 2);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the pairs 1/101 and 2/102 are handled; any other result, including a cancel, leaves
        // the fields as they were.
        super.onActivityResult(requestCode, resultCode, data);
        String name;
        String address;
        String regNum;
        String type;
        String period;
        String mIdNum;
        String mValidDate;
        switch (requestCode) {
            case 1:
                //营业执照
                if (resultCode == 101) {
                    mBusinessLicense.setText("已上传");
                    name = data.getStringExtra("mName");
                    address = data.getStringExtra("mAddress");
                    regNum = data.getStringExtra("mRegNum");
                    period = data.getStringExtra("mPeriod");
                    // Kept for the next click, which stores it under "bus_path".
                    mBusPath = data.getStringExtra("mPicturePath");
                    mBusType = data.getStringExtra("mBusType");
                    mMerchantName.setText(name);
                    mRegisAddr.setText(address);
                    mLicenseNum.setText(regNum);
                    mBstartTime.setText(period);
                }
                break;
            // The local `name` is reused here for the legal person's name.
            case 2:
                //身份证
                if (resultCode == 102) {
                    mLegalPersonCard.setText("已上传");
                    name = data.getStringExtra("name");
                    mIdNum = data.getStringExtra("mIdNum");
                    // The only place in this class where mCredentialsType is filled.
                    type = data.getStringExtra("mType");
                    mValidDate = data.getStringExtra("mValidDate");
                    mCardzPath = data.getStringExtra("mCardzPath");
                    mCardzType = data.getStringExtra("mCardzType");
                    mCardfPath = data.getStringExtra("mCardfPath");
                    mCardfType = data.getStringExtra("mCardfType");
                    mLegalPersonName.setText(name);
                    mCredentialsNum.setText(mIdNum);
                    mCredentialsType.setText(type);
                    mCstartTime.setText(mValidDate);
                }
                break;
        }
    }

    // 城市选择器
    private void showCityPickerView() {
        // 条件选择器
        OptionsPickerView pickerView = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // 返回的分别是三个级别的选中位置
                String city = cityoptions1Items.get(options1).name +
                        cityoptions2Items.get(options1).get(options2) +
                        cityoptions3Items.get(options1).get(options2).get(options3);
                // Replaces whatever address was typed or prefilled.
                mRegisAddr.setText(city);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)//设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        // The three lists must already be filled by parseCityData; with empty lists the picker has
        // nothing to show.
        pickerView.setPicker(cityoptions1Items, cityoptions2Items, cityoptions3Items);
        pickerView.show();
    }

    /**
     * Fills the three picker levels from assets/city.json; call it before showCityPickerView.
     */
    private void parseCityData() {//解析数据 并将数据封装成实体类对象

        //获取assets目录下的json文件数据
        String JsonData = new GetJsonDataUtil().getJson(getContext(), "city.json");
        // Gson maps the JSON array onto CityBean objects, replacing cityoptions1Items, while
        // levels two and three are appended to.
        Gson gson = new Gson();
        //用gson 转成实体对象
        cityoptions1Items = gson.fromJson(JsonData, new TypeToken<List<CityBean>>() {
        }.getType());

        // Each pass appends exactly one entry to each lower level, which keeps index i aligned
        // with province i.
        for (int i = 0; i < cityoptions1Items.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < cityoptions1Items.get(i).city.size(); c++) {//遍历该省份的所有城市
                String CityName = cityoptions1Items.get(i).city.get(c).name;
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                //如果该城市对象中地区为null
                if (cityoptions1Items.get(i).city.get(c).area == null
                        || cityoptions1Items.get(i).city.get(c).area.size() == 0) {
                    // A city with a null or empty area list gets one "" entry, so option index 0
                    // at level three still resolves.
                    City_AreaList.add("");
                } else {
                    //该城市对应地区所有数据
                    City_AreaList.addAll(cityoptions1Items.get(i).city.get(c).area);
                }
                // Index c of this list matches city c in CityList.
                Province_AreaList.add(City_AreaList);//添加该省城市的所有地区
            }
            /**  添加城市数据
             * 添加地区数据
             */
            cityoptions2Items.add(CityList);
            // Appended in the same pass as CityList, keeping both levels aligned with province i.
            cityoptions3Items.add(Province_AreaList);
        }

    }
}
