/*
 * Shows a merchant's name, address and phone from intent extras, with a scan-to-pay badge when
 * that flag extra is "1". Tapping the phone opens the dialer with the number filled in. Tapping
 * the address opens a geo URI at the stored coordinates. Both taps go through startIfHandled,
 * which launches only if some app resolves the intent.
 */
package com.galsatix.smartpark.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.BaseJSGoodActivity;

/**
 * 特约商户：展示 H5 传入的商户名称、地址、电话（JsHelper type 20）。
 * 点击电话拨号，点击地址用地图应用打开商户位置。
 */
public class SpeciallyEngagedActivity extends BaseJSGoodActivity {

    private TextView mTvName;
    private TextView mTvAddress;
    private TextView mTvPhone;
    private TextView mTvScanPay;
    /**
     * Read from extras with a default of 0, so missing coordinates point at 0,0.
     */
    private double mLatitude;
    private double mLongitude;
    /**
     * Kept for the map label. It can be null if the extra is absent, which is why onClick
     * substitutes an empty string.
     */
    private String mName;
    private String mPhone;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_specially_engaged);
        setCustomTitle(R.string.specially_engaged_title);
        mTvName = (TextView) findViewById(R.id.tv_engaged_name);
        mTvAddress = (TextView) findViewById(R.id.tv_engaged_address);
        mTvPhone = (TextView) findViewById(R.id.tv_engaged_phone);
        mTvScanPay = (TextView) findViewById(R.id.tv_engaged_scan_pay);
        mTvAddress.setOnClickListener(this);
        mTvPhone.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mLatitude = intent.getDoubleExtra("latitude", 0);
        mLongitude = intent.getDoubleExtra("longitude", 0);
        mName = intent.getStringExtra("name");
        mPhone = intent.getStringExtra("phone");
        mTvName.setText(mName);
        mTvAddress.setText(intent.getStringExtra("address"));
        mTvPhone.setText(mPhone);
        // "1"：该商户支持 App 扫码支付
        mTvScanPay.setVisibility("1".equals(intent.getStringExtra("isAppScanPay")) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_engaged_phone:
                // ACTION_DIAL only fills in the number and waits for the user, so no call
                // permission is involved.
                startIfHandled(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhone)));
                break;
            case R.id.tv_engaged_address:
                // A geo URI of the form lat,lng?q=lat,lng(label) centres the map on the point and
                // pins it with the encoded name. For example, 30.5, 114.3 and the name "A B" give
                // geo:30.5,114.3?q=30.5,114.3(A%20B).
                startIfHandled(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + mLatitude + "," + mLongitude
                        + "?q=" + mLatitude + "," + mLongitude + "(" + Uri.encode(mName == null ? "" : mName) + ")")));
                break;
        }
    }

    // 没有可处理的应用（如未安装地图）时不跳转
    private void startIfHandled(Intent intent) {
        // resolveActivity returns null when no activity matches; startActivity would throw
        // ActivityNotFoundException in that case.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
