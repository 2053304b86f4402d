/*
 * Fills each page with the same parking details and actions as the list-sized parking pager, but
 * reports Integer.MAX_VALUE pages and maps every pager position onto the list with position %
 * size, so records repeat in a cycle as the user swipes. Each page is inflated and its views
 * looked up first. They are filled and wired only when the list is non-empty and the record at the
 * wrapped index is not null; otherwise a blank page is still added. Clicks open the HTML detail
 * page in SDK_WebView, the navigation icon launches Baidu Map navigation, and POSITION_NONE forces
 * every page to rebuild after notifyDataSetChanged.
 */
package com.galsatix.smartpark.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.galsatix.jsjklibrary.utils.CheckApkExistUtils;
import com.galsatix.jsjklibrary.utils.DecimalFormatUtils;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.SDK_WebView;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.ParkingInfo;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.util.T;

import java.util.List;

public class ParkingPagerNewAdapter extends PagerAdapter {

    /**
     * Shared with the caller by reference; its size is read again on each click to wrap the page
     * index.
     */
    private List<ParkingInfo.ParkingDetail> mParkingList;
    private GlobalApplication mContext;
    private Activity mActivity;
    private int mChildCount = 0;

    public ParkingPagerNewAdapter(List<ParkingInfo.ParkingDetail> list, GlobalApplication context, Activity activity) {
        mParkingList = list;
        mContext = context;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        // The page count never depends on the list; the record shown for any position is always
        // found by position % mParkingList.size().
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The views are looked up before the data check so that a page can still be returned when
        // there is nothing to show.
        View view = View.inflate(mContext, R.layout.view_parking_view_pager_item, null);
        final ImageView imgviewType = (ImageView) view.findViewById(R.id.iv_vp_item_parking_type);
        final ImageView imgviewWithhold = (ImageView) view.findViewById(R.id.iv_vp_item_parking_withhold);
        final TextView parkAddress = (TextView) view.findViewById(R.id.tv_vp_item_parking_address);
        final TextView parkFee = (TextView) view.findViewById(R.id.tv_parking_pay_fareruledescl);
        final TextView tvAvailPark = (TextView) view.findViewById(R.id.tv_vp_item_available_park);
        final TextView tvTotlaPark = (TextView) view.findViewById(R.id.tv_vp_item_total_park);
        final TextView tvDistance = (TextView) view.findViewById(R.id.tv_vp_item_distance);
        final ImageView tvFommuting = (ImageView) view.findViewById(R.id.iv_parking_arrow);
        final ImageView ivTurnUpNavigation = (ImageView) view.findViewById(R.id.iv_vp_item_navigation);
        //note:如果size>0先进行%mParkingList.size()
        if ((mParkingList.size() > 0) && (mParkingList.get(position % mParkingList.size()) != null)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The wrapped index is passed because skipToActivity indexes the list
                    // directly.
                    skipToActivity(position % mParkingList.size());
                }
            });

            final ParkingInfo.ParkingDetail itemParking = mParkingList.get(position % mParkingList.size());
            // Type "02" shows icon_in_door and "01" shows icon_out_side; other values keep the
            // layout's image.
            if (StringUtils.isEquals(itemParking.getType(), "02")) {
                imgviewType.setImageResource(R.drawable.icon_in_door);
            } else if (StringUtils.isEquals(itemParking.getType(), "01")) {
                imgviewType.setImageResource(R.drawable.icon_out_side);
            }
            // The badge is only ever made visible, never hidden, so other values keep the inflated
            // layout's visibility.
            if (StringUtils.isEquals(itemParking.getIfsupporthold(), "1")) {
                imgviewWithhold.setVisibility(View.VISIBLE);
            }

            parkAddress.setText(itemParking.getName());
            parkFee.setText(itemParking.getFareruledesc());
            tvAvailPark.setText(itemParking.getCarseatleft());
            tvTotlaPark.setText(itemParking.getCarseatsum() + "");
            // The range is truncated to an int: 999.9 becomes 999 and is shown as "999", while
            // 2050 becomes 2.05 for changeOneDecimalPoint. The band from 1000 to 1099 takes its
            // own branch.
            Double distanceNum = Double.valueOf((itemParking.getRange()));
            int distence = distanceNum.intValue();
            if (distence >= 1100) {
                tvDistance.setText(DecimalFormatUtils.changeOneDecimalPoint((double) distence / 1000) + "");
            } else if (distence >= 1000 && distence < 1100) {
                tvDistance.setText("");
            } else {
                tvDistance.setText(distence + "");
            }

            tvFommuting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same wrapped index as the page click, with the list size read at
                    // click time.
                    skipToActivity(position % mParkingList.size());
                }
            });
            ivTurnUpNavigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the record captured when this page was built.
                    turnUpBaiduNavigation(itemParking);
                }
            });
        }
        // The page is added whether or not the data branch ran, so instantiateItem always returns
        // a view for the pager to track.
        container.addView(view);
        return view;
    }

    /**
     * Intent to H5
     *
     * @param position
     */
    private void skipToActivity(int position) {
        Intent intent = new Intent(mActivity, SDK_WebView.class);
        // Expects an index already inside the list's bounds; both callers wrap it with the modulo
        // before calling.
        intent.putExtra("WEBVIEW_URL_INTENT", "file:///android_asset/apps/jstapp/www/smartpark/park/park_info.html?parkId="
                + mParkingList.get(position).getParkelecid() + "&distance=" + mParkingList.get(position).getRange());
        mActivity.startActivity(intent);
    }

    @Override
    public void notifyDataSetChanged() {
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }


    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop every existing page on notifyDataSetChanged and call
        // instantiateItem again.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager saves no adapter state.
        return null;
    }

    /**
     * 开启百度地图 turn up navigation
     *
     * @param parkingDetail
     */
    private void turnUpBaiduNavigation(ParkingInfo.ParkingDetail parkingDetail) {
        // Without the Baidu Map package installed the method stops after a toast.
        if (!CheckApkExistUtils.checkApkExist(mContext, "com.baidu.BaiduMap")) {
            T.showLong(mContext, R.string.toast_uninstall_baidu_map_app);
            return;
        }
        NaviParaOption paraOption = new NaviParaOption();
        paraOption.startPoint(new LatLng(mContext.getLocationLatitude(), mContext.getLocationLongtitude()));
        paraOption.startName(mContext.getLocationAddress());
        String gps = parkingDetail.getGps();
        // gps must be "longitude,latitude": split[0] becomes the longitude, split[1] the latitude,
        // and LatLng takes latitude first, so "120.1,30.2" gives LatLng(30.2, 120.1).
        String split[] = gps.split(",");
        double groupLong = Double.parseDouble(split[0]);
        double groupLat = Double.parseDouble(split[1]);
        paraOption.endPoint(new LatLng(groupLat, groupLong));
        paraOption.endName(parkingDetail.getAdr());
        L.e("TAG", "startPoint-lat:" + mContext.getLocationLatitude() + ",long:" + mContext.getLocationLongtitude()
                + ",address:" + mContext.getLocationAddress());
        L.e("TAG", "endPoint-lat:" + groupLat + ",long:" + groupLong + ",address:" + parkingDetail.getAdr());
        // Only the launch is guarded: BaiduMapAppNotSupportNaviException brings up a dialog with
        // two dismiss-only buttons, and any other exception is printed and swallowed.
        try {
            BaiduMapNavigation.openBaiduMapNavi(paraOption, mContext);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage("");
            builder.setTitle("");
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
