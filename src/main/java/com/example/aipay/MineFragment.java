/*
 * Builds the "mine" tab: it reads the merchant name and role name from stored user preferences
 * into two labels and routes taps on four entries to their screens. onCreateView points SpUtil at
 * the "user" store before reading. Each tap starts the matching activity with a push-left
 * transition.
 */
package com.example.aipay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.aipay.page.StoreCodeActivity;
import com.example.aipay.page.common.SetUpActivity;
import com.example.aipay.page.devices.DevicesManageActivity;
import com.example.aipay.page.signing.SigningMangeActivity;
import com.example.aipay.utlis.SpUtil;

/**
 * 我的
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Must come before the getString calls below, which read from the store selected here; a
        // missing key shows as an empty label.
        SpUtil.setActivity(getActivity(), "user");
        TextView merName = view.findViewById(R.id.mine_mer_name);
        merName.setText(SpUtil.getString("merName", ""));
        TextView roleName = view.findViewById(R.id.mine_role_name);
        roleName.setText(SpUtil.getString("roleName", ""));
        view.findViewById(R.id.mine_set_up).setOnClickListener(this);
        view.findViewById(R.id.mine_signing).setOnClickListener(this);
        view.findViewById(R.id.mine_devices).setOnClickListener(this);
        view.findViewById(R.id.mine_store_code).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Class<?> page = null;
        // One listener serves all four entries; the view id picks the activity class.
        switch (v.getId()) {
            //设置
            case R.id.mine_set_up:
                page = SetUpActivity.class;
                break;
            //签约管理
            case R.id.mine_signing:
                page = SigningMangeActivity.class;
                break;
            //设备管理
            case R.id.mine_devices:
                page = DevicesManageActivity.class;
                break;
            //门店二维码
            case R.id.mine_store_code:
                page = StoreCodeActivity.class;
                break;
        }
        startActivity(new Intent(getActivity(), page));
        // Runs right after startActivity, since the override applies to the transition that call
        // just started.
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
