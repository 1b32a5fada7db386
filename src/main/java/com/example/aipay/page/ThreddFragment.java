/*
 * Fragment with one button that starts StoreDetailActivity from the hosting activity, with no
 * extras.
 */
package com.example.aipay.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.aipay.R;

/**
 * 第三个item的公共Fragment
 */
public class ThreddFragment extends Fragment{

    private Button mGo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_thredd, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mGo = (Button) view.findViewById(R.id.go);
        mGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),StoreDetailActivity.class);
                startActivity(intent);
            }
        });
    }
}
