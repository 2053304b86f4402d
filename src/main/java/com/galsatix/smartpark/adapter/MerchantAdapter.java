/*
 * Binds merchant entries to list rows showing name, address, distance and picture, and sets up two
 * actions on each row. The navigation icon opens Baidu Maps navigation from the user's stored
 * location to the merchant. The phone icon passes the row's position to the CallbackBundle
 * supplied by the caller. The list, image options and callback are set only by the four-argument
 * constructor, so an adapter built with the one-argument constructor throws on getCount.
 */
package com.galsatix.smartpark.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.galsatix.jsjklibrary.common.CallbackBundle;
import com.galsatix.jsjklibrary.utils.CheckApkExistUtils;
import com.galsatix.jsjklibrary.utils.DecimalFormatUtils;
import com.galsatix.jsjklibrary.utils.T;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.MerchantInfo;
import com.galsatix.smartpark.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MerchantAdapter extends BaseAdapter {

    private GlobalApplication mContext;
    /**
     * Kept by reference from the constructor; getView reads each row's merchant from it by
     * position.
     */
    private ArrayList<MerchantInfo> merchantInfoList;
    private DisplayImageOptions displayImageOptions;
    /**
     * Receives the position of the row whose phone icon was tapped; the caller resolves the
     * merchant from its own list.
     */
    private CallbackBundle callbackBundle;
    public MerchantAdapter(GlobalApplication mContext) {
        this.mContext = mContext;
    }

    public MerchantAdapter(GlobalApplication mContext, ArrayList<MerchantInfo> merchantInfoList, DisplayImageOptions displayImageOptions, CallbackBundle<T> callbackBundle) {
        this.mContext = mContext;
        this.merchantInfoList = merchantInfoList;
        this.displayImageOptions = displayImageOptions;
        this.callbackBundle = callbackBundle;
    }

    @Override
    public int getCount() {
        return merchantInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the merchant.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // A fresh row inflates the layout and caches its child views in a ViewHolder tag; a
            // recycled row reuses that holder.
            convertView = View.inflate(mContext, R.layout.item_merchant, null);
            viewHolder = new ViewHolder();
            viewHolder.mImgviewMerchantPic = (ImageView) convertView.findViewById(R.id.imgview_merchant_info_pic);
            viewHolder.mImgviewMerchantTel = (ImageView) convertView.findViewById(R.id.imgview_merchant_tel_logo);
            viewHolder.mTvMerchantName = (TextView) convertView.findViewById(R.id.ralyout_merchant_name);
            viewHolder.mTvMerchantAddre = (TextView) convertView.findViewById(R.id.imgview_merchant_addre);
            viewHolder.mTvMerchantDistance = (TextView) convertView.findViewById(R.id.imgview_merchant_distance);
            viewHolder.mImgviewNavigation = (ImageView) convertView.findViewById(R.id.imgview_merchant_navigation);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mTvMerchantName.setText(merchantInfoList.get(position).getMerchantName());
        viewHolder.mTvMerchantAddre.setText(merchantInfoList.get(position).getMerchantAddre());
        // Double.valueOf throws on a null or non-numeric distance. The value is truncated to
        // metres: 1500 gives "1.5km", 1000 to 1099 gives a fixed "1km", and anything below 1000 is
        // shown in metres.
        Double distance = Double.valueOf(merchantInfoList.get(position).getMerchantDistance());
        int meters = distance.intValue();
        if (meters >= 1100) {
            viewHolder.mTvMerchantDistance.setText("距您" + DecimalFormatUtils.changeOneDecimalPoint((double) meters / 1000) + "km");
        } else if (meters >= 1000 && meters < 1100) {
            viewHolder.mTvMerchantDistance.setText("距您1km");
        } else {
            viewHolder.mTvMerchantDistance.setText("距您" + meters + "m");
        }
        // Listeners are rebound on every bind so that a recycled row uses its current position.
        viewHolder.mImgviewNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnUpBaiduNavigation(merchantInfoList.get(position));
            }
        });
        viewHolder.mImgviewMerchantTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the callback is printed and not rethrown, so the list keeps
                // running.
                try {
                    callbackBundle.callback(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The picture is loaded only when its URL is non-empty and image options were given;
        // otherwise the default merchant drawable is set. A failure thrown by displayImage is
        // caught and printed.
        if (!StringUtils.isEmpty(merchantInfoList.get(position).getMerchantPic()) && displayImageOptions != null) {
            try {
                ImageLoader.getInstance().displayImage(merchantInfoList.get(position).getMerchantPic(), viewHolder.mImgviewMerchantPic, displayImageOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            viewHolder.mImgviewMerchantPic.setImageResource(R.drawable.ic_merchant_pic);
        }
        return convertView;
    }

    /**
     * If the Baidu Maps package is missing, shows a toast and returns. Otherwise the start point
     * is the application's stored location and the end point is the merchant's coordinates. LatLng
     * takes latitude first, so the parsed values are passed as (lat, lon). The coordinate parsing
     * is outside the try, so a non-numeric value throws to the caller, while failures when opening
     * navigation are only printed.
     */
    private void turnUpBaiduNavigation(MerchantInfo info) {
        if (!CheckApkExistUtils.checkApkExist(mContext, "com.baidu.BaiduMap")) {
            com.galsatix.smartpark.util.T.showLong(mContext, R.string.toast_uninstall_baidu_map_app);
            return;
        }
        NaviParaOption para = new NaviParaOption();
        LatLng startPoint = new LatLng(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
        para.startPoint(startPoint);
        para.startName(mContext.getLocationAddress());

        Double endPosLon = Double.valueOf(info.getMerchantLongtitude());
        Double endPosLat = Double.valueOf(info.getMerchantLatitude());
        LatLng endPoint = new LatLng(endPosLat, endPosLon);
        para.endPoint(endPoint);
        para.endName(info.getMerchantAddre());

        try {
            BaiduMapNavigation.openBaiduMapNavi(para, mContext);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches a merchant row's child views; it is stored as the row's tag.
     */
    static class ViewHolder {
        ImageView mImgviewMerchantPic, mImgviewMerchantTel, mImgviewNavigation;
        TextView mTvMerchantName, mTvMerchantAddre, mTvMerchantDistance;
    }
}
