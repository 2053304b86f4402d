/*
 * Shows the plate number passed in the "carNo" extra on a titled screen, filled once in initData.
 */
package com.galsatix.smartpark.activity.findcar;

import android.os.Bundle;
import android.widget.TextView;

import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.BaseJSGoodActivity;

/**
 * 寻车：展示在场车辆的车牌号（extra "carNo"，由在场停车卡片打开）。
 */
public class FindTheCarActivity extends BaseJSGoodActivity {

    private TextView mTvCarNo;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_find_the_car);
        setCustomTitle(R.string.find_the_car_title);
        mTvCarNo = (TextView) findViewById(R.id.tv_find_car_no);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String carNo = getIntent().getStringExtra("carNo");
        // A missing extra is formatted as an empty plate rather than the text "null".
        mTvCarNo.setText(getString(R.string.find_the_car_no, carNo == null ? "" : carNo));
    }
}
