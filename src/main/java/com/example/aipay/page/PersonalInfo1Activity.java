/*
 * Collects the first step's merchant details inside a fragment and lets the user fill two fields
 * from pickers fed by bundled JSON. A tap on the category field parses test.json into a two-level
 * list and opens a linked picker. A tap on the address field parses city.json into province, city
 * and area lists and opens a three-level picker. Each picker writes the chosen text back into the
 * tapped field. The next button asks the hosting PersonalInfoActivity to swap in the second step
 * and moves the shared step indicator forward by one, so the fragment must be attached to an
 * activity whose layout holds that indicator.
 */
package com.example.aipay.page;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.aipay.R;
import com.example.aipay.entity.CityBean;
import com.example.aipay.entity.TestBean;
import com.example.aipay.utlis.GetJsonDataUtil;
import com.example.aipay.utlis.JsonUtils;
import com.githang.stepview.StepView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PersonalInfo1Activity extends Fragment implements View.OnClickListener{

    private TextView mCateGory;
    private TextView mInfoAddr;
    private EditText mMechantName;
    private EditText mMerchantSimplify;
    private EditText mDetailedAddr;
    private EditText mServiceTelePhone;
    private EditText mRealName;
    private EditText mPost;
    private EditText mPhoneNum;
    private EditText mEmail;
    private EditText mWeChatNum;
    private Button mButton;

    /**
     * First column of the category picker; entry i here is paired with entry i of options2Items,
     * which holds that bean's second-level choices.
     */
    private ArrayList<TestBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private StepView mStepView;

    /**
     * Three parallel lists for the address picker: provinces, then per province its city names,
     * then per province and city its area names. A selection (p, c, a) reads cityoptions1Items[p],
     * cityoptions2Items[p][c] and cityoptions3Items[p][c][a].
     */
    private List<CityBean> cityoptions1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> cityoptions2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> cityoptions3Items = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_personal_info_01, container, false);
        // The indicator is looked up through the host activity rather than the inflated view
        // because it belongs to the activity's layout, so getActivity() must already be non-null
        // here.
        mStepView = (StepView)getActivity().findViewById(R.id.step_view);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mCateGory = (TextView) view.findViewById(R.id.info_category);
        mCateGory.setOnClickListener(this);
        mInfoAddr = (TextView) view.findViewById(R.id.info_addr);
        mInfoAddr.setOnClickListener(this);
        mMechantName = (EditText)view.findViewById(R.id.info_merchant_name);
        mMerchantSimplify = (EditText)view.findViewById(R.id.info_merchant_simplify);
        mDetailedAddr = (EditText)view.findViewById(R.id.info_detailed_addr);
        mServiceTelePhone = (EditText)view.findViewById(R.id.info_service_telephone);
        mRealName = (EditText)view.findViewById(R.id.info_real_name);
        mPost = (EditText)view.findViewById(R.id.info_post);
        mPhoneNum = (EditText)view.findViewById(R.id.info_phone_number);
        mEmail = (EditText)view.findViewById(R.id.info_email);
        mWeChatNum = (EditText) view.findViewById(R.id.info_wechat_number);
        mButton = (Button)view.findViewById(R.id.nextInfo2);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The next button's listener is attached here, after the host activity exists, while the
        // two picker fields get theirs in initView.
        mButton.setOnClickListener(this);
    }

    public void next(View v){
        String mechantName = mMechantName.getText().toString().trim();
        String merchantSimplify = mMerchantSimplify.getText().toString().trim();
        String detailedAddr = mDetailedAddr.getText().toString().trim();
        String serviceTelePhone = mServiceTelePhone.getText().toString().trim();
        String realName = mRealName.getText().toString().trim();
        String post = mPost.getText().toString().trim();
        String phoneNum = mPhoneNum.getText().toString().trim();
        String email = mEmail.getText().toString().trim();
        String weChatNum = mWeChatNum.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.info_category:
                // The data is parsed on every tap, just before the picker is built, so the picker
                // receives the lists that parseData has just filled.
                parseData();
                showPickerView();
                break;
            case R.id.info_addr:
                parseCityData();
                showCityPickerView();
                break;
            case R.id.nextInfo2:{
                ((PersonalInfoActivity)getActivity()).nextInfo2();
                int i = mStepView.getCurrentStep();
                mStepView.selectedStep(i+1);
                break;
            }
        }
    }

    private void showCityPickerView() {
        OptionsPickerView pvNoLinkOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3,View v) {
                // Joins the province, city and area names with no separator. When a city has no
                // areas, the last part is the empty entry added by parseCityData, so only province
                // and city show.
                String addr = cityoptions1Items.get(options1).name+
                        cityoptions2Items.get(options1).get(options2)+
                        cityoptions3Items.get(options1).get(options2).get(options3);
                mInfoAddr.setText(addr);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        // Passing three lists links the columns: the second and third columns follow the index
        // chosen in the columns before them.
        pvNoLinkOptions.setPicker(cityoptions1Items, cityoptions2Items, cityoptions3Items);
        pvNoLinkOptions.show();
    }

    private void showPickerView() {// 弹出选择器

        // The category text is the first-level picker text followed directly by the chosen
        // second-level entry, with nothing in between.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是各级别的选中位置
                String cateGoryText = options1Items.get(options1).getPickerViewText()+
                        options2Items.get(options1).get(option2);
                mCateGory.setText(cateGoryText);
            }
        })
                .setTitleText("类目选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        //二级联动效果
        pvOptions.setPicker(options1Items, options2Items);
        pvOptions.show();
    }

    private void parseCityData() {
        //获取json数据
        String json = new GetJsonDataUtil().getJson(getContext(),"city.json");

        Gson gson = new Gson();
        Type type  = new TypeToken<List<CityBean>>(){}.getType();
        // Gson needs the anonymous TypeToken subclass to keep the List<CityBean> element type,
        // which erasure would otherwise lose.
        cityoptions1Items = gson.fromJson(json,type);

        //遍历省份
        for (int i=0;i<cityoptions1Items.size();i++){
            ArrayList<String> cItems = new ArrayList<>();
            ArrayList<ArrayList<String>> areaArray = new ArrayList<>();
            //遍历地级市
            for (int j = 0; j < cityoptions1Items.get(i).city.size(); j++) {
                cItems.add(cityoptions1Items.get(i).city.get(j).name);

                //该城市的所有地区列表
                ArrayList<String> areaArrayList = new ArrayList<>();
                // A city with a null or empty area list gets one empty entry, so the third column
                // always has an item and get(options3) in the listener always has index 0 to read.
                // Example: a province with cities X (areas a, b) and Y (none) yields areaArray
                // [[a, b], [""]].
                if (cityoptions1Items.get(i).city.get(j).area == null
                        || cityoptions1Items.get(i).city.get(j).area.size()==0){
                    areaArrayList.add("");
                }
                else
                areaArrayList.addAll(cityoptions1Items.get(i).city.get(j).area);
                areaArray.add(areaArrayList);
            }
            cityoptions2Items.add(cItems);
            cityoptions3Items.add(areaArray);
        }
    }

    private void parseData() {//解析数据
        //添加一级数据
        String cjson = new GetJsonDataUtil().getJson(getContext(),"test.json");
        // JsonUtils turns the raw text into beans, and each bean's getPickerViewText supplies the
        // text of the first column.
        ArrayList<TestBean> testBeans = JsonUtils.parseData(cjson);
        options1Items = testBeans;
        /**
         * 添加二级数据
         */
        for (int i=0;i<testBeans.size();i++){
            ArrayList<String> stringArrayList = new ArrayList<>();
            // Copies the bean's city list into a fresh list, so the picker's second column for
            // bean i holds exactly that bean's entries, in order.
            for (int j=0;j< options1Items.get(i).getCity_list().size();j++){
                String s = options1Items.get(i).getCity_list().get(j);
                stringArrayList.add(s);
            }
            options2Items.add(stringArrayList);
        }
    }
}
