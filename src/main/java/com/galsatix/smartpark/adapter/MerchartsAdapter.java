/*
 * Binds a list of merchant records to list rows that show the name, address, phone and a formatted
 * distance, and wires two actions on each row. Tapping the phone row opens the dialer with the
 * merchant's number. Tapping the navigation icon builds start and end points from the
 * application's current location and the merchant's coordinates. It then attaches a listener to a
 * NavigationPopupWindow that launches the Baidu, Gaode or Tencent map app. The start and end
 * fields are shared state: showNavigationSheetDialog writes them and the popup's click listener
 * reads them later.
 */
package com.galsatix.smartpark.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.galsatix.jsjklibrary.utils.CheckApkExistUtils;
import com.galsatix.jsjklibrary.utils.DecimalFormatUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.LatLonPointBean;
import com.galsatix.smartpark.bean.MerchatsNewInfo;
import com.galsatix.smartpark.bean.TipBean;
import com.galsatix.smartpark.util.MapDecryptUtil;
import com.galsatix.smartpark.util.T;
import com.galsatix.smartpark.view.NavigationPopupWindow;

import java.util.ArrayList;

public class MerchartsAdapter extends BaseAdapter {

    /**
     * The application object serves as the context for inflating rows, starting activities and
     * reading the current location and address.
     */
    private GlobalApplication mContext;
    private ArrayList<MerchatsNewInfo> mMerchartsList;
    private Activity mActivity;
    private NavigationPopupWindow navPop;
    /**
     * These endpoint fields are overwritten on every showNavigationSheetDialog call, so the popup
     * listener always uses the merchant tapped most recently.
     */
    private LatLonPointBean startBean = null, endBean = null;
    private String startAdress, endAdress;

    /**
     * Leaves the list and activity null; getCount and getView need the list, and the popup needs
     * mActivity, so only the three-argument constructor yields a usable adapter.
     */
    public MerchartsAdapter(GlobalApplication mContext) {
        this.mContext = mContext;
    }

    public MerchartsAdapter(GlobalApplication context, ArrayList<MerchatsNewInfo> mMerchartsList, Activity mActivity) {
        this.mContext = context;
        this.mMerchartsList = mMerchartsList;
        this.mActivity = mActivity;
    }

    @Override
    public int getCount() {
        return mMerchartsList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // Inflated with the application context and no parent; the holder is stored as the tag
            // so recycled rows skip the findViewById lookups.
            convertView = View.inflate(mContext, R.layout.item_map_merchats, null);
            vh = new ViewHolder();
            vh.mTvMerchantsName = (TextView) convertView.findViewById(R.id.tv_merchats_name);
            vh.mTvMerchantsAddress = (TextView) convertView.findViewById(R.id.tv_merchats_address);
            vh.mIvMerchantsNavigation = (ImageView) convertView.findViewById(R.id.imgview_merchats_navigation);
            vh.mTvMerchantsTel = (TextView) convertView.findViewById(R.id.tv_merchats_tel);
            vh.mTvMerchatsDistance = (TextView) convertView.findViewById(R.id.tv_merchats_distance);
            vh.mRlMerchatsTel = (RelativeLayout) convertView.findViewById(R.id.rlayout_merchats_tel);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.mTvMerchantsName.setText(mMerchartsList.get(position).getShopName());
        vh.mTvMerchantsAddress.setText(mMerchartsList.get(position).getShopAddress());
        vh.mTvMerchantsTel.setText(mMerchartsList.get(position).getContractTel());
        // The range is treated as metres and truncated to an int below, not rounded.
        Double range = Double.valueOf(mMerchartsList.get(position).getRange());

        int distance = range.intValue();
        // Example: range 1234.5 gives distance 1234, so 1.234 goes to the one-decimal formatter
        // with "km" appended. Values from 1000 to 1099 show as "1km", and 999 shows as "999m".
        if (distance >= 1100) {
            vh.mTvMerchatsDistance.setText(DecimalFormatUtils.changeOneDecimalPoint(distance / 1000.0) + "km");
        } else if (distance >= 1000 && distance < 1100) {
            vh.mTvMerchatsDistance.setText("1km");
        } else {
            vh.mTvMerchatsDistance.setText(distance + "m");
        }

        // Listeners are reassigned on every bind because a recycled row would otherwise keep a
        // listener that captured an earlier position.
        vh.mIvMerchantsNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNavigationSheetDialog(mMerchartsList.get(position));
            }
        });

        vh.mRlMerchatsTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_DIAL);
                // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on the
                // application context, not on an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel:" + mMerchartsList.get(position).getContractTel()));
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * push up BaiduNavigation map App
     */
    private void turnUpBaiduNavigation(MerchatsNewInfo bean) {
        //判断有没有安装百度地图
        boolean isBaiduMap = CheckApkExistUtils.checkApkExist(mContext, "com.baidu.BaiduMap");
        // Without the Baidu Map package the method shows a toast and returns before building any
        // navigation options.
        if (!isBaiduMap) {
            T.showLong(mContext, R.string.toast_uninstall_baidu_map_app);
            return;
        }

        NaviParaOption naviParaOption = new NaviParaOption();
        //设置起点
        naviParaOption.startPoint(new LatLng(mContext.getLocationLatitude(), mContext.getLocationLongtitude()));
        naviParaOption.startName(mContext.getLocationAddress());

        // Longitude is parsed first, but LatLng takes latitude first, so the arguments below are
        // swapped back into (lat, lng) order.
        double shopLongtitude = Double.valueOf(bean.getMerchatsLongtitude());
        double shopLatitude = Double.valueOf(bean.getMerchatsLatitude());
        //终点
        naviParaOption.endPoint(new LatLng(shopLatitude, shopLongtitude));
        naviParaOption.endName(bean.getShopAddress());

        // Both the SDK's unsupported-navigation exception and any other failure are only logged,
        // so the user gets no on-screen feedback.
        try {
            BaiduMapNavigation.openBaiduMapNavi(naviParaOption, mContext);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the row's child views so each rebind only sets text and listeners.
     */
    static class ViewHolder {
        TextView mTvMerchantsName;
        TextView mTvMerchantsAddress;
        ImageView mIvMerchantsNavigation;
        TextView mTvMerchantsTel;
        TextView mTvMerchatsDistance;
        RelativeLayout mRlMerchatsTel;
    }

    void showNavigationSheetDialog(MerchatsNewInfo bean) {
        navPop = new NavigationPopupWindow(mActivity);
        // The end point comes from the merchant's stored coordinates; the start point comes from
        // the location kept on the application object.
        endBean = new LatLonPointBean(bean.getMerchatsLatitude(), bean.getMerchatsLongtitude());
        startBean = new LatLonPointBean(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
        startAdress = mContext.getLocationAddress();
        endAdress = bean.getShopAddress();
        navPop.setOnItemClickListener(new NavigationPopupWindow.OnItemClickListener() {
            @Override
            public void setOnItemClick(View v) {
                // Plain and bd_decrypt-converted points are built on every click, even for close.
                // Baidu receives the plain points, while Gaode and Tencent receive the converted
                // ones.
                TipBean startPoint = new TipBean(startAdress, startBean);
                TipBean endPoint = new TipBean(endAdress, endBean);
                TipBean startBDPoint = new TipBean(startAdress, MapDecryptUtil.bd_decrypt(startBean));
                TipBean endBDPoint = new TipBean(endAdress, MapDecryptUtil.bd_decrypt(endBean));

                // The tapped view's id selects the map app; an id that matches no branch does
                // nothing.
                int id = v.getId();
                if (id == R.id.tv_open_baidu_navigation) {

                    boolean isBaiduMap = MapDecryptUtil.checkApkExist(mContext, "com.baidu.BaiduMap");
                    if (isBaiduMap) {
                        MapDecryptUtil.jumpToBaiduMap(mContext, startPoint, endPoint, "driving");
                    } else {
                        jst.com.paylibrary.utils.T.showLong(mContext, "您未安装百度地图哦～");
                    }


                } else if (id == R.id.tv_open_gaode_navigation) {

                    // Each branch checks that the target package is installed and shows a toast
                    // instead of launching when it is missing.
                    boolean isGaodeMap = MapDecryptUtil.checkApkExist(mContext, "com.autonavi.minimap");

                    if (isGaodeMap) {
                        MapDecryptUtil.jumpToGaodeMap(mContext, startBDPoint, endBDPoint, 0);
                    } else {
                        jst.com.paylibrary.utils.T.showLong(mContext, "您未安装高德地图哦～");
                    }
                } else if (id == R.id.tv_open_tencent_navigation) {

                    boolean isTencenMap = MapDecryptUtil.checkApkExist(mContext, "com.tencent.map");
                    if (isTencenMap) {
                        MapDecryptUtil.jumpToTengxunMap(mContext, startBDPoint, endBDPoint);
                    } else {
                        jst.com.paylibrary.utils.T.showLong(mContext, "您未安装腾讯地图哦～");
                    }
                } else if (id == R.id.img_navi_close) {
                    // The close button dismisses the popup held in navPop, which is the one
                    // created by the latest showNavigationSheetDialog call.
                    navPop.dismiss();

                }

            }
        });

    }

}
