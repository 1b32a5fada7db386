/*
 * Handles the third, settlement step: it gathers bank card details and lets the region be picked
 * from city.json in a three-level province, city and area picker. Tapping submit runs a chain of
 * checks that each show a toast and stop at the first failure. Only when every check passes does
 * it show a success toast and print some of the fields. Unlike the other two steps, it neither
 * calls back into the hosting activity nor touches the step indicator.
 */
package com.example.aipay.page;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.aipay.R;
import com.example.aipay.entity.CityBean;
import com.example.aipay.utlis.BankInfoBean;
import com.example.aipay.utlis.GetJsonDataUtil;
import com.example.aipay.utlis.RegularUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PersonalInfo3Activity extends Fragment implements View.OnClickListener{

    private Button mButton;

    private EditText mBankNum;
    private EditText mConfirmNum;
    private EditText mOpenBank;
    private TextView mBankRegion;
    private EditText mBankName;
    private EditText mBankPhone;
    private BankInfoBean mBankInfoBean;

    /**
     * Parallel lists for the region picker: provinces, then per province its city names, then per
     * province and city its area names, all indexed the same way.
     */
    private List<CityBean> cityoptions1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> cityoptions2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> cityoptions3Items = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_personal_info3, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mButton = (Button)view.findViewById(R.id.sub);
        mButton.setOnClickListener(this);
        mBankNum = (EditText)view.findViewById(R.id.info_bank_num);
        mConfirmNum = (EditText)view.findViewById(R.id.confirm_num);
        mOpenBank = (EditText)view.findViewById(R.id.opening_bank);
        mBankRegion = (TextView)view.findViewById(R.id.bank_region);
        mBankRegion.setOnClickListener(this);
        mBankName = (EditText)view.findViewById(R.id.bank_name);
        mBankPhone = (EditText)view.findViewById(R.id.bank_phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bank_region:
                parseCityData();
                showCityPickerView();
                break;
            case R.id.sub:

                String bankNum = mBankNum.getText().toString().trim();
                String confrimNum = mConfirmNum.getText().toString().trim();
                String openBank = mOpenBank.getText().toString().trim();
                String bankRegion = mBankRegion.getText().toString().trim();
                String bankName = mBankName.getText().toString().trim();
                String bankPhone = mBankPhone.getText().toString().trim();
                // BankInfoBean derives the card type and issuing bank name from the typed number.
                // These values are computed before the empty-field check, so this step runs even
                // on a blank number.
                mBankInfoBean = new BankInfoBean(bankNum);
                String cardType = mBankInfoBean.getCardType();
                String bankNameOrigin = mBankInfoBean.getBankName();
                // RegularUtils decides whether the number's format is valid, but its result is
                // only consulted after the empty-field check.
                boolean result = RegularUtils.checkBankCard(bankNum);
                // The order of checks decides which message appears: empty fields first, then card
                // format, card type, matching confirmation, bank, branch and finally the phone.
                // Example: a blank confirmation together with a wrong number reports only the
                // empty-field toast.
                if (TextUtils.isEmpty(bankNum)||TextUtils.isEmpty(confrimNum)||TextUtils.isEmpty(openBank)
                        ||TextUtils.isEmpty(bankRegion)||TextUtils.isEmpty(bankName)||TextUtils.isEmpty(bankPhone)){
                    Toast.makeText(getContext(), "必填项不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!result){
                    Toast.makeText(getContext(), "请输入正确的银行卡账号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The card type must equal this exact string from BankInfoBean; any other type
                // stops here.
                if (!cardType.equals("储蓄卡")){
                    Toast.makeText(getContext(), "请输入储蓄卡", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!confrimNum.equals(bankNum)){
                    Toast.makeText(getContext(), "请确认两次账号一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The opening bank must match the derived bank name exactly, while the branch name
                // below only has to contain it. So a branch entered as the bank name plus a suffix
                // passes.
                if (!openBank.equals(bankNameOrigin)){
                    Toast.makeText(getContext(), "请输入正确的开户银行", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!bankName.contains(bankNameOrigin)){
                    Toast.makeText(getContext(), "请输入正确的支行名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Eleven digits: a three-digit prefix from the listed ranges followed by exactly
                // eight more. For example, 13812345678 and 19912345678 pass, 15412345678 fails
                // because 154 is excluded, and a ten-digit number fails the length.
                String regex = "^((13[0-9])|(14[5,7,9])|(15[^4])|(16[2567])|(18[0-9])|(17[0,1,3,5,6,7,8])|(19[0-35-9]))\\d{8}$";
                // A failed phone check shows its toast and then reaches the same break as success,
                // since nothing else follows in this case.
                if (!bankPhone.toUpperCase().matches(regex)){
                    Toast.makeText(getContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }else {
                    // On success the code only shows a toast and prints the fields to stdout, all
                    // but the card number and the reserved phone.
                    Toast.makeText(getContext(), "提交成功", Toast.LENGTH_SHORT).show();
                    System.out.println("开户银行="+openBank+"--所在地区="+bankRegion
                            +"--支行名称="+bankName);
                }
                break;
        }
    }

    private void showCityPickerView() {
        OptionsPickerView pvNoLinkOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3,View v) {
                // Joins province, city and area with no separator; the area part is empty for
                // cities that have no areas.
                String addr = cityoptions1Items.get(options1).name+
                cityoptions2Items.get(options1).get(options2)+
                cityoptions3Items.get(options1).get(options2).get(options3);
                mBankRegion.setText(addr);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        // Three lists make the columns linked, so the city and area columns follow the earlier
        // choices.
        pvNoLinkOptions.setPicker(cityoptions1Items, cityoptions2Items, cityoptions3Items);
        pvNoLinkOptions.show();
    }

    private void parseCityData() {
        //获取json数据
        String city = new GetJsonDataUtil().getJson(getContext(),"city.json");

        Gson gson = new Gson();
        Type type  = new TypeToken<List<CityBean>>(){}.getType();
        // The anonymous TypeToken subclass keeps the List<CityBean> element type for Gson despite
        // erasure.
        cityoptions1Items = gson.fromJson(city,type);

        //遍历省份
        for (int i=0;i<cityoptions1Items.size();i++){
            ArrayList<String> cItems = new ArrayList<>();
            ArrayList<ArrayList<String>> areaArray = new ArrayList<>();
            //遍历地级市
            for (int j = 0; j < cityoptions1Items.get(i).city.size(); j++) {
                cItems.add(cityoptions1Items.get(i).city.get(j).name);

                //该城市的所有地区列表
                ArrayList<String> areaArrayList = new ArrayList<>();
                // A city with no areas gets one empty entry so the picker's third column and
                // get(options3) always have index 0. Example: a city with no areas yields [""].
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
}
