/*
 * Runs the third onboarding step, where the merchant's settlement bank card is collected, checked
 * and saved. After the views are bound, the next button starts disabled and TextCheckUtils toggles
 * it from six views; then any billing JSON held by TeamInfoActivity is shown. The card-capture
 * activity and the region picker fill fields. On next the card number, card type, bank name,
 * branch name and phone are checked in turn. Only when all pass is saveOrUpdateBilling posted, and
 * a "SUCCESS" reply moves the host activity and shared StepView forward.
 */
package com.example.aipay.page;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.example.aipay.R;
import com.example.aipay.page.common.BankCardActivity;
import com.example.aipay.utlis.BankInfoBean;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.PickerViewUtil;
import com.example.aipay.utlis.RegularUtils;
import com.example.aipay.utlis.TextCheckUtils;
import com.githang.stepview.StepView;

import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团队版信息Fragment
 */
public class TeamInfo3Fragment extends Fragment implements View.OnClickListener {

    /**
     * Found in the host activity's layout, so every step fragment drives the same indicator.
     */
    private StepView mStepView;
    private Button mButton;

    //银行卡
    private TextView mBankCard;
    //开户行账号
    private EditText mBankNum;
    //确认账号
    private EditText mConfirmNum;
    //开户行
    private EditText mOpenBank;
    //开户行所在地区
    private TextView mBankRegion;
    //支行名称
    private EditText mBankName;
    //银行预留手机号
    private EditText mBankPhone;
    /**
     * Results of BankCardActivity; only mBank_path is kept past the result, being written to
     * preferences on next.
     */
    private String mBank_path, mBank_card_num, mBank_card_info;
    /**
     * Rebuilt on every next click from the typed card number.
     */
    private BankInfoBean mBankInfoBean;
    /**
     * Read from "merchants" preferences at click time, default 0.
     */
    private int s_merchants_signId;
    /**
     * Kept as a field because the bank_card click later reads it to choose the capture activity's
     * open_state.
     */
    private String billing;
    /**
     * Values read from the billing JSON in formatData.
     */
    private String banks;
    private String bank;
    private String include;
    private String name;
    private String reserved;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team_info3, container, false);
        mStepView = getActivity().findViewById(R.id.step_view);
        // initView runs first because the calls after it use the view fields it assigns.
        initView(view);
        initButtonState();
        initTextListener();
        formatData();
        return view;
    }

    //回显的银行卡信息
    private void formatData() {
        // The host must be a TeamInfoActivity, or this cast throws.
        billing = ((TeamInfoActivity) getActivity()).getBilling();
        if (!TextUtils.isEmpty(billing)) {
            try {
                // All five keys are read before any setText, so a missing key throws and leaves
                // every field and the card label unchanged.
                JSONObject object = new JSONObject(billing);
                banks = object.getString("banks");
                bank = object.getString("bank");
                include = object.getString("include");
                name = object.getString("name");
                reserved = object.getString("reserved");
                mBankCard.setText("已上传");
                mBankNum.setText(banks);
                // Fills the confirm field with the same number, so prefilled data passes the
                // two-numbers-match check on next.
                mConfirmNum.setText(banks);
                mOpenBank.setText(bank);
                mBankRegion.setText(include);
                mBankName.setText(name);
                mBankPhone.setText(reserved);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //初始化按钮状态
    private void initButtonState() {
        mButton.setBackground(getResources().getDrawable(R.drawable.radius_button_02));
        mButton.setTextColor(getResources().getColor(R.color.white));
        mButton.setEnabled(false);
    }

    //监听输入框内容
    private void initTextListener() {
        // Six views are watched; the mBankCard label is not among them.
        new TextCheckUtils(mBankNum, mConfirmNum, mOpenBank, mBankRegion, mBankName, mBankPhone)
                .setOnCompleteListener(new TextCheckUtils.OnCompleteListener() {
                    @Override
                    public void isComplete(boolean isComplete) {
                        // Each branch sets background, text colour and enabled state together so
                        // the look tracks the enabled state.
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
        mBankCard = view.findViewById(R.id.bank_card);
        // Clicking the card label starts the capture activity; clicking the region opens the
        // picker.
        mBankCard.setOnClickListener(this);
        mBankNum = view.findViewById(R.id.info_bank_num);
        mConfirmNum = view.findViewById(R.id.confirm_num);
        mOpenBank = view.findViewById(R.id.opening_bank);
        mBankRegion = view.findViewById(R.id.bank_region);
        mBankRegion.setOnClickListener(this);
        mBankName = view.findViewById(R.id.bank_name);
        mBankPhone = view.findViewById(R.id.bank_phone);
        mButton = view.findViewById(R.id.nextInfo4);
        mButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextInfo4:
                //保存商家信息
                SharedPreferences sp = getActivity().getSharedPreferences("merchants", Context.MODE_PRIVATE);
                if (null != sp) {
                    // Without a stored id, 0 is used and the request goes to
                    // ".../saveOrUpdateBilling/0".
                    s_merchants_signId = sp.getInt("merchantsSignId", 0);
                }
                // A null mBank_path removes "bank_path" from the "files_path" preferences, because
                // putString treats null as a remove.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("files_path", Context.MODE_PRIVATE).edit();
                editor.putString("bank_path", mBank_path);
                editor.apply();

                String bankNum = mBankNum.getText().toString().trim();
                String confirmNum = mConfirmNum.getText().toString().trim();
                String openBank = mOpenBank.getText().toString().trim();
                String bankRegion = mBankRegion.getText().toString().trim();
                String bankName = mBankName.getText().toString().trim();
                String bankPhone = mBankPhone.getText().toString().trim();
                //银行卡
                //如果输入的有误,返回,获取输入框的输入值跟返回的name比较,如果不是开户行或者支行名称则返回错误,checkBankCard检测是否是银行卡并获取卡的类型
                mBankInfoBean = new BankInfoBean(bankNum);
                // Card type and bank name come from the typed number and set the rules that
                // follow.
                String bType = mBankInfoBean.getCardType();
                String bName = mBankInfoBean.getBankName();
                // The checks run in this order and the first one that fails shows its toast and
                // sends nothing; e.g. a valid number whose type is not "储蓄卡" stops at the second
                // check.
                boolean flag = RegularUtils.checkBankCard(bankNum);
                if (!flag) {
                    Toast.makeText(getContext(), "请输入正确的银行卡账号", Toast.LENGTH_SHORT).show();
                } else if (!bType.equals("储蓄卡")) {
                    Toast.makeText(getContext(), "请输入储蓄卡", Toast.LENGTH_SHORT).show();
                } else if (!confirmNum.equals(bankNum)) {
                    Toast.makeText(getContext(), "请确认两次账号一致", Toast.LENGTH_SHORT).show();
                } else if (!openBank.equals(bName)) {
                    Toast.makeText(getContext(), "请输入正确的开户银行", Toast.LENGTH_SHORT).show();
                } else if (!bankName.contains(bName)) {
                    Toast.makeText(getContext(), "请输入正确的支行名称", Toast.LENGTH_SHORT).show();
                } else if (!bankPhone.toUpperCase().matches("^((13[0-9])|(14[5,7,9])|(15[^4])|(16[2567])|(18[0-9])|(17[0,1,3,5,6,7,8])|(19[0-35-9]))\\d{8}$")) {
                    Toast.makeText(getContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // These keys match the ones formatData reads, so a saved record can be shown
                    // again later; the confirm number is not sent.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("bank", openBank);
                    map.put("banks", bankNum);
                    map.put("include", bankRegion);
                    map.put("name", bankName);
                    map.put("reserved", bankPhone);

                    // The sign id becomes the last path segment.
                    String url = "https://server.example/aiba_client_app/merchants/saveOrUpdateBilling/" + s_merchants_signId;
                    OkHttpUtils.onAsyncPost(url, map, new NetCallBack() {
                        @Override
                        public void onSucceed(Response response) throws Exception {
                            String response_result = response.body().string();
                            // Returns if the fragment lost its activity while the request ran.
                            if (getActivity() == null) return;
                            if (!TextUtils.isEmpty(response_result)) {
                                JSONObject object = new JSONObject(response_result);
                                String data = object.getString("data");
                                // Only "SUCCESS" advances; any other value is ignored without a
                                // message.
                                if (data.equals("SUCCESS")) {
                                    ((TeamInfoActivity) getActivity()).nextInfo4();
                                    // Selects the step after the current one, e.g. 2 becomes 3.
                                    int currentStep = mStepView.getCurrentStep() + 1;
                                    mStepView.selectedStep(currentStep);
                                }
                            }
                        }

                        @Override
                        public void onFailure(String e) {

                        }
                    });



                }
                break;
            case R.id.bank_region:
                // Only the combined address string is used; province, city and district are
                // dropped.
                PickerViewUtil pickerViewUtil = new PickerViewUtil(getContext(), new PickerViewUtil.CitySelect() {
                    @Override
                    public void setCity(String province, String city, String district, String address) {
                        mBankRegion.setText(address);
                    }
                });
                pickerViewUtil.showCityPickerView();
                break;
            case R.id.bank_card:
                //银行卡
                Intent intent = new Intent(getActivity(), BankCardActivity.class);
                // open_state is 1 when billing was prefilled and 0 otherwise, so BankCardActivity
                // can tell an edit from a first entry.
                if (!TextUtils.isEmpty(billing)) {
                    intent.putExtra("open_state", 1);
                } else {
                    intent.putExtra("open_state", 0);
                }
                // Request code 1 is the only one checked in onActivityResult.
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any result returning an Intent for request 1 overwrites
        // the fields.
        if (requestCode == 1 && data != null) {
            mBank_path = data.getStringExtra("bank_path");
            mBank_card_num = data.getStringExtra("bank_card_num");
            mBank_card_info = data.getStringExtra("bank_card_info");
            mBankCard.setText("已上传");
            // The scanned number fills both fields, so the match check on next passes unless one
            // is edited.
            mBankNum.setText(mBank_card_num);
            mConfirmNum.setText(mBank_card_num);
            // The scanned bank info must still equal BankInfoBean's bank name on next, or
            // submission stops with the bank-name toast.
            mOpenBank.setText(mBank_card_info);
        }
    }

}
