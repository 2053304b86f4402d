/*
 * Car-service screen: a GridView of service entries, each with a type code and a URL constant,
 * plus a moving-car action that offers to phone a stored number. The adapter reports a moving-car
 * tap and a confirm dialog follows. On confirm, callPhone either places the call or asks for the
 * CALL_PHONE permission, and onRequestPermissionsResult calls callPhone again when that permission
 * is granted.
 */
package com.galsatix.smartpark.activity.carservice;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.Toast;

import com.galsatix.jsjklibrary.activity.BaseJSJKFragment;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.adapter.CarServiceAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.CarServiceItemInfo;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.listener.DialogListener;
import com.galsatix.smartpark.util.DialogUtils;
import com.galsatix.smartpark.util.SPManageUtils;
import com.galsatix.smartpark.util.T;

import java.util.ArrayList;

/**
 * 车服务界面
 */
public class CarServicepageFragment extends BaseJSJKFragment {

    private GridView mCarServiceGridView;
    private ArrayList<CarServiceItemInfo> mCarServiceList;
    private CarServiceAdapter mCarServiceAdapter;
    GlobalApplication mContext;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CALL_PHONE_PERMISSION = 0;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_car_service_homepage);
        mCarServiceGridView = (GridView) findContentViewById(R.id.grid_main_item);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mContext = (GlobalApplication) getActivity().getApplicationContext();
        mCarServiceList = new ArrayList<>();
        CarServiceItemInfo carServiceItemInfo0 = new CarServiceItemInfo();
        carServiceItemInfo0.setItemType("0");
        carServiceItemInfo0.setItemUrl(Constants.CAR_SERVICE_TO_WASH_CAR);
        CarServiceItemInfo carServiceItemInfo1 = new CarServiceItemInfo();
        carServiceItemInfo1.setItemType("1");
        carServiceItemInfo1.setItemUrl(Constants.CAR_SERVICE_TO_BUY_TYRE);
        CarServiceItemInfo carServiceItemInfo2 = new CarServiceItemInfo();
        carServiceItemInfo2.setItemType("2");
        carServiceItemInfo2.setItemUrl(Constants.CAR_SERVICE_TO_MAINTAIN);
        CarServiceItemInfo carServiceItemInfo3 = new CarServiceItemInfo();
        carServiceItemInfo3.setItemType("3");
        carServiceItemInfo3.setItemUrl(Constants.CAR_SERVICE_PECCANCY);
        mCarServiceList.add(carServiceItemInfo3);
        CarServiceItemInfo carServiceItemInfo4 = new CarServiceItemInfo();
        carServiceItemInfo4.setItemType("4");
        carServiceItemInfo4.setItemUrl(Constants.CAR_SERVICE_MOVING_CAR);
        mCarServiceList.add(carServiceItemInfo4);
        mCarServiceAdapter = new CarServiceAdapter(mContext, mCarServiceList);
        mCarServiceGridView.setAdapter(mCarServiceAdapter);
        mCarServiceAdapter.notifyDataSetChanged();
        // Captured so the anonymous DialogListener below can reach the fragment, since this inside
        // it would mean the listener.
        CarServicepageFragment fragment = this;
        mCarServiceAdapter.setOnMovingCarClick(() -> {
            // The number is read on each tap, with an empty string as the default; the confirm
            // check below tests this same value.
            String callPhone = SPManageUtils.getInstance(getActivity()).getSPString(Constants.CUSTOM_TEL,"");
            DialogUtils.callPthoneDialg(fragment.getActivity(),  callPhone, new DialogListener() {
            @Override
            public void confirm() {
                // An empty value or the literal text "null" counts as no number: a long toast is
                // shown and neither a call nor a permission request is made.
                if (TextUtils.isEmpty(callPhone)|| TextUtils.equals("null",callPhone)) {
                    T.show(mContext, "抱歉,暂无挪车电话信息", Toast.LENGTH_LONG);
                    return;
                }
                fragment.callPhone();
            }
            @Override
            public void cancel() {}
            });
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CALL_PHONE_PERMISSION) {
            // grantResults is empty when the request was interrupted, hence the length check
            // before the first entry is read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone();
            }
        }
    }

    final void callPhone(){

        int hasCallPermission = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE);
        if (hasCallPermission == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            // The number is read again from storage here rather than passed in, so the call uses
            // whatever is stored at this moment; the same path runs after a permission grant.
            intent.setData(Uri.parse(
                    "tel:"+ SPManageUtils.getInstance(getActivity()).getSPString(Constants.CUSTOM_TEL,"")));
            startActivity(intent);
            
        } else {
            // Without the permission nothing is dialled here; the request goes through the host
            // activity with REQUEST_CALL_PHONE_PERMISSION.
            ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.CALL_PHONE},
                    REQUEST_CALL_PHONE_PERMISSION);
        }
        
        
    }
}
