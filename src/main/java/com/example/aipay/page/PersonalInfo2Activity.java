/*
 * Shows the second step of the signing flow as a fragment. The ID card field opens a separate
 * activity with a slide-in animation. The end-date field opens a date picker and writes the chosen
 * date back as yyyy-MM-dd. The next button has the hosting PersonalInfoActivity show the third
 * step and advances the shared step indicator, which is read from the host's layout, so the
 * fragment must be attached to an activity that contains it.
 */
package com.example.aipay.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.aipay.R;
import com.example.aipay.page.common.IDCardActivity;
import com.githang.stepview.StepView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PersonalInfo2Activity extends Fragment implements View.OnClickListener{

    private TextView mIDCard;
    private TextView mEndTime;
    private Button mButton;
    private StepView mStepView;
    private TimePickerView timePickerView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mStepView = (StepView)getActivity().findViewById(R.id.step_view);
        View view = inflater.inflate(R.layout.activity_personal_info2, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mIDCard = (TextView)view.findViewById(R.id.info_id_card);
        mIDCard.setOnClickListener(this);
        mEndTime = (TextView)view.findViewById(R.id.info_end_time);
        mEndTime.setOnClickListener(this);
        mButton = (Button)view.findViewById(R.id.nextInfo3);
        mButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.info_id_card:
                Intent idCardSet = new Intent(getContext(),IDCardActivity.class);
                startActivity(idCardSet);
                // Called right after startActivity so that the move to the new screen uses the
                // push-left animations.
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.info_end_time:
                // A new picker is built on every tap, replacing the one previously held in
                // timePickerView, and is then shown.
                initTimePickerView();
                timePickerView.show();
                break;
            case R.id.nextInfo3:
                ((PersonalInfoActivity)getActivity()).nextInfo3();
                int i = mStepView.getCurrentStep();
                mStepView.selectedStep(i+1);
                break;
         }
    }

    private void initTimePickerView(){
        timePickerView = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String dateStr = getDateStr(date,"yyyy-MM-dd");
                mEndTime.setText(dateStr);
            }
        })
                .build();
    }

    /**获取指定格式时间*/
    public static String getDateStr(Date date, String format){
        // Creates a formatter on each call, using the default locale. With yyyy-MM-dd the month
        // and day are zero-padded, so a date in March prints its month as 03.
        return new SimpleDateFormat(format).format(date);
    }
}
