/*
 * Shows a scan result on its own screen and closes when the back icon is tapped. The text comes
 * from the launching intent's "WEBVIEW_URL_INTENT" extra. initData writes into the TextView that
 * initView looks up, so initView must have run first.
 */
package com.galsatix.smartpark.activity;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.BaseJSGoodActivity;

public class CaptureResultActivity extends BaseJSGoodActivity {
  
  private TextView mTvScanResult;
  
  @Override
  protected void initView(Bundle savedInstanceState) {
    setCustomView(R.layout.activity_capture_result);
    setCustomTitleBar(R.layout.view_titlebar_scan_result);
  
    mTvScanResult = (TextView) this.findViewById(R.id.tv_scan_result);
    // Registers this activity as the listener, so taps on the back icon reach onClick below.
    this.findViewById(R.id.iv_back).setOnClickListener(this);

    //解决状态栏遮挡布局的问题
    ViewCompat.setFitsSystemWindows(((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0), true);
  }
  
  @Override
  protected void initData(Bundle savedInstanceState) {
    String scanResult = this.getIntent().getStringExtra("WEBVIEW_URL_INTENT");
    // Appending "" turns a missing extra (null) into the visible text "null" instead of passing
    // null to setText.
    mTvScanResult.setText(scanResult + "");
  }
  
  @Override
  public void onClick(View v) {
    super.onClick(v);
    if(v.getId() == R.id.iv_back) {
      finish();
    }
  }
}
