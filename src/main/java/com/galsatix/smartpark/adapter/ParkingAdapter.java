/*
 * Binds a list of parking lots into rows of item_map_parking. Each row shows the lot's name, a fee
 * summary, free and total spaces, the distance, and up to five feature tags. Each row also has two
 * actions: a navigation icon that opens a NavigationPopupWindow for choosing a map app, and a
 * boot-parking label that opens a WebViewActivity page. The lot list arrives through a constructor
 * or a setter, which adopt it and refresh the view. getView reads each lot from parkingList on
 * every bind, and the click handlers read the list again when they fire. The actions that open
 * screens use mActivity, so they need the three-argument constructor.
 */
package com.galsatix.smartpark.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.galsatix.jsjklibrary.utils.CheckApkExistUtils;
import com.galsatix.jsjklibrary.utils.DecimalFormatUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.LatLonPointBean;
import com.galsatix.smartpark.bean.ParkingNewInfo;
import com.galsatix.smartpark.bean.TipBean;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.util.MapDecryptUtil;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.util.T;
import com.galsatix.smartpark.view.NavigationPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkingAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount gives 0 before any list is set. The setters replace the whole
     * reference instead of copying into it.
     */
    private List<ParkingNewInfo> parkingList = new ArrayList<>();

    /**
     * Application object used to inflate rows, read drawables and colours, check installed apps,
     * and supply the user's current location and address.
     */
    private GlobalApplication mContext;

    /**
     * Needed to start WebViewActivity and to build NavigationPopupWindow. It stays null when the
     * one-argument constructor is used.
     */
    private Activity mActivity;

    /**
     * Leaves mActivity null, so the boot-parking and navigation actions can only run on an adapter
     * built with the three-argument constructor.
     */
    public ParkingAdapter(GlobalApplication context) {
        mContext = context;

    }

    /**
     * The given list is adopted by reference, so later changes the caller makes to it show up
     * after the next notifyDataSetChanged.
     */
    public ParkingAdapter(GlobalApplication context, ArrayList<ParkingNewInfo> parkingList, Activity activity) {
        mContext = context;
        this.parkingList = parkingList;
        mActivity = activity;
    }

    /**
     * Adopts the list as given. A null list is allowed, because getCount then reports 0 rows.
     */
    public void setParkingList(List<ParkingNewInfo> parkingList) {
        this.parkingList = parkingList;
        notifyDataSetChanged();
    }

    /**
     * Keeps at most the first three lots. With more than three, they are copied into a new list,
     * so the caller's list is neither adopted nor cleared. With three or fewer, the given list
     * itself is adopted.
     */
    public void setHomeParkingList(List<ParkingNewInfo> parkingList) {
        if (parkingList.size() > 3) {
            this.parkingList = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                this.parkingList.add(parkingList.get(i));
            }
            notifyDataSetChanged();
        } else {
            this.parkingList = parkingList;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Guards against a null list from setParkingList, so the ListView asks for no rows at all.
        return parkingList == null ? 0 : parkingList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ParkingNewInfo. Callers that need the lot read
        // parkingList directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // Reuses the holder class declared in MapParkingAdapter, so both adapters depend on the
        // same item_map_parking view ids.
        MapParkingAdapter.ViewHolder holder = null;
        if (v == null) {
            v = View.inflate(mContext, R.layout.item_map_parking, null);
            holder = new MapParkingAdapter.ViewHolder();
            holder.mTvParkingName = (TextView) v.findViewById(R.id.tv_parking_name);
            holder.mTvParkingDesc = (TextView) v.findViewById(R.id.tv_parking_desc);
            holder.mTvLeftParkingCount = (TextView) v.findViewById(R.id.tv_left_parking_count);
            holder.mTvAllParkingCount = (TextView) v.findViewById(R.id.tv_all_parking_count);
            holder.mTvDistance = (TextView) v.findViewById(R.id.tv_distance);
            holder.mTvDistanceUnit = (TextView) v.findViewById(R.id.tv_distance_unit);
            holder.mImgviewNavigation = (ImageView) v.findViewById(R.id.imgview_parking_navigation);
            holder.mTvLeftParkingCompany = (TextView) v.findViewById(R.id.tv_left_parking_company);
            holder.mTvRecommendTip = (TextView) v.findViewById(R.id.tv_recommend_tip);
            holder.mTvHxmzTip = (TextView) v.findViewById(R.id.tv_hxmz_tip);
            holder.mTvIndoorTip = (TextView) v.findViewById(R.id.tv_indoor_tip);
            holder.mTvRoadTip = (TextView) v.findViewById(R.id.tv_road_tip);
            holder.mTvChargeTip = (TextView) v.findViewById(R.id.tv_charge_tip);
            holder.mTvWithholdingTip = (TextView) v.findViewById(R.id.tv_withholding_tip);
            holder.mTvMonthcardTip = (TextView) v.findViewById(R.id.tv_monthcard_tip);
            holder.mTvRentTip = (TextView) v.findViewById(R.id.tv_rent_tip);
            holder.mViewLine = v.findViewById(R.id.view_line);
            holder.mTvBootParking = (TextView) v.findViewById(R.id.tv_boot_parking);
            holder.tvWithholdingMore = (TextView) v.findViewById(R.id.tv_withholding_more);
            v.setTag(holder);
        } else {
            // A recycled row keeps every visibility, background and text colour from the lot it
            // showed before. Each step below that changes a view must therefore set it again for
            // the current lot.
            holder = (MapParkingAdapter.ViewHolder) v.getTag();
        }

        // The boot-parking label depends on the same ifBook flag as the booking tag further down,
        // so both appear together.
        if (TextUtils.equals(parkingList.get(position).getIfBook(), "1")) {
            holder.mTvBootParking.setVisibility(View.VISIBLE);
        } else {
            holder.mTvBootParking.setVisibility(View.GONE);
        }

        //停车场名称
        holder.mTvParkingName.setText(parkingList.get(position).getParkName());

        // Both freeTime and firstRoundFee must parse as floats, otherwise Float.valueOf throws
        // during the bind. For example, freeTime "15" and fee "200" give the free-minutes text
        // followed by the starting price from StringUtils.convertPenny. Fee "0" alone gives only
        // the free-minutes text, and both at "0" give an empty string.
        if (Float.valueOf(parkingList.get(position).getFreeTime()) > 0 && Float.valueOf(parkingList.get(position).getFirstRoundFee()) > 0) {
            holder.mTvParkingDesc.setText("免费时长" + parkingList.get(position).getFreeTime() + "分钟,起步价" + StringUtils.convertPenny(parkingList.get(position).getFirstRoundFee()));
        } else if (Float.valueOf(parkingList.get(position).getFreeTime()) > 0) {
            holder.mTvParkingDesc.setText("免费时长" + parkingList.get(position).getFreeTime() + "分钟");
        } else if (Float.valueOf(parkingList.get(position).getFirstRoundFee()) > 0) {
            holder.mTvParkingDesc.setText("起步价" + StringUtils.convertPenny(parkingList.get(position).getFirstRoundFee()));
        } else {
            holder.mTvParkingDesc.setText("");
        }

        // balanceSpaceNum goes to setText as is, so it must be a String here. A numeric type would
        // select the resource-id overload of setText.
        holder.mTvLeftParkingCount.setText(parkingList.get(position).getBalanceSpaceNum());
        holder.mTvAllParkingCount.setText("/共" + parkingList.get(position).getTotalSpaceNum() + "车位");

        // Range is parsed as a double and truncated by intValue. For example, 1234.7 becomes 1234,
        // which is at least 1100, so 1.234 goes to the one-decimal formatter with the unit km. A
        // value of 1050 shows as a flat "1" km, and 850 shows as "850" m. When the range is null,
        // both distance fields are left as they are.
        if (parkingList.get(position).getRange() != null) {
            Double range = Double.valueOf(parkingList.get(position).getRange());
            int distance = range.intValue();
            if (distance >= 1100) {
                holder.mTvDistance.setText(DecimalFormatUtils.changeOneDecimalPoint(distance / 1000.0));
                holder.mTvDistanceUnit.setText("km");
            } else if (distance >= 1000 && distance < 1100) {
                holder.mTvDistance.setText("1");
                holder.mTvDistanceUnit.setText("km");
            } else {
                holder.mTvDistance.setText(distance + "");
                holder.mTvDistanceUnit.setText("m");
            }
        }

        // count is the number of feature tags shown so far. Every tag after the month card is
        // shown only while count < 5. The "more" label appears once count reaches 5.
        int count = 0;
        // Becomes true after the first tag that can be restyled, which is the park type, charging,
        // withholding or booking tag. That first tag keeps the layout's default style, and each
        // later one is switched to the gray border and gray text.
        boolean isSet = false;

        //月卡
        if (StringUtils.isEquals(parkingList.get(position).getIfMonth(), "1")) {
            // The month-card tag counts toward the limit but does not set isSet, so it never
            // decides which tag keeps the default style.
            holder.mTvMonthcardTip.setVisibility(View.VISIBLE);
            count++;
        } else {
            holder.mTvMonthcardTip.setVisibility(View.GONE);
        }

        //路内路外
        if (parkingList.get(position).getParkType().equals("1")) {
            // getParkType must not be null, because equals is called on it. Types "1" and "2" show
            // exactly one of the two location tags. Any other value leaves both tags as the
            // recycled row had them.
            count++;
            if (isSet) {
                holder.mTvRoadTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                holder.mTvRoadTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
            } else {
                isSet = true;
            }
            holder.mTvRoadTip.setVisibility(View.VISIBLE);
            holder.mTvIndoorTip.setVisibility(View.GONE);
        } else if (parkingList.get(position).getParkType().equals("2")) {
            count++;
            if (isSet) {
                holder.mTvIndoorTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                holder.mTvIndoorTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
            } else {
                isSet = true;
            }
            holder.mTvIndoorTip.setVisibility(View.VISIBLE);
            holder.mTvRoadTip.setVisibility(View.GONE);
        }

        //充电
        if (!StringUtils.isEmpty(parkingList.get(position).getIfFav()) && parkingList.get(position).getIfFav().equals("1") && count < 5) {
            // The charging tag needs ifFav to be non-empty and equal to "1", and fewer than five
            // tags already shown.
            count++;
            if (isSet) {
                holder.mTvChargeTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                holder.mTvChargeTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
            } else {
                isSet = true;
            }
            holder.mTvChargeTip.setVisibility(View.VISIBLE);
        } else {
            holder.mTvChargeTip.setVisibility(View.GONE);
        }

        //代扣
        if ("1".equals(parkingList.get(position).getIfHold()) && count < 5) {
            // Putting the literal first in "1".equals makes a null ifHold count as false instead
            // of throwing.
            count++;
            if (isSet) {
                holder.mTvWithholdingTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                holder.mTvWithholdingTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
            } else {
                isSet = true;
            }
            holder.mTvWithholdingTip.setVisibility(View.VISIBLE);
        } else {
            holder.mTvWithholdingTip.setVisibility(View.GONE);
        }

        //预约
        if ("1".equals(parkingList.get(position).getIfBook()) && count < 5) {
            // Uses the same ifBook flag as the boot-parking label, and is dropped once five tags
            // are already shown.
            count++;
            if (isSet) {
                holder.mTvRentTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                holder.mTvRentTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
            } else {
                isSet = true;
            }
            holder.mTvRentTip.setVisibility(View.VISIBLE);
        } else {
            holder.mTvRentTip.setVisibility(View.GONE);
        }

        //华夏卡
        if (StringUtils.isEquals(parkingList.get(position).getIfRecommend(), "1") && count < 5) {
            // This one flag shows or hides two tag views together, but count goes up by only 1.
            // When isSet is false, both views keep the default style and isSet stays false.
            count++;
            if (isSet) {
                holder.mTvRecommendTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                holder.mTvRecommendTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
                holder.mTvHxmzTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                holder.mTvHxmzTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
            }
            holder.mTvRecommendTip.setVisibility(View.VISIBLE);
            holder.mTvHxmzTip.setVisibility(View.VISIBLE);
        } else {
            holder.mTvRecommendTip.setVisibility(View.GONE);
            holder.mTvHxmzTip.setVisibility(View.GONE);
        }

        // For example, a lot with month card, park type "1", charging, withholding and booking
        // reaches count 5. Its recommend tag is skipped and this label is shown.
        holder.tvWithholdingMore.setVisibility(count > 4 ? View.VISIBLE : View.GONE);


        // The listener is set again on every bind, so a recycled row always acts on its current
        // position. The lot is looked up when the click happens.
        holder.mImgviewNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNavigationSheetDialog(parkingList.get(position));
            }
        });
        //启动停车
        holder.mTvBootParking.setOnClickListener(new View.OnClickListener() {
            // Passes the position rather than the lot, so startBootH5Activity reads whatever
            // parkingList holds at that index when the user taps.
            @Override
            public void onClick(View v) {
                startBootH5Activity(position);
            }
        });

        // Hides the divider under the last row only. Every other row shows it again, which undoes
        // the hidden state a recycled last row may carry.
        if (position == parkingList.size() - 1) {
            holder.mViewLine.setVisibility(View.GONE);
        } else {
            holder.mViewLine.setVisibility(View.VISIBLE);
        }
        return v;
    }

    private void startBootH5Activity(int position) {
        // Two copies of the lot's identity are built: the values in the URL query, and a small
        // JSON object handed to WebViewActivity as a separate extra.
        JSONObject params = new JSONObject();
        Intent intent = new Intent();
        String parkCode = parkingList.get(position).getParkNo();
        String distance = parkingList.get(position).getRange();
        String parkNo = parkingList.get(position).getParkNo();
        String billId = parkingList.get(position).getBillRuleId();
        String gps = parkingList.get(position).getGps();
        String parkType = parkingList.get(position).getParkType();
        String userId = GlobalApplication.instance().getLoginUserId();

        // Field values are appended to PARK_BOOT_PARK_INFO as they are, and the user id comes from
        // the global application's login state.
        String url = Constants.PARK_BOOT_PARK_INFO
                + "?parkCode=" + parkCode
                + "&distance=" + distance
                + "&parkNo=" + parkNo
                + "&billRuleId=" + billId
                + "&parkType=" + parkType
                + "&gps=" + gps
                + "&userId=" + userId;
        // JSONObject.put with string keys and string values only throws for a null key or
        // non-finite numbers, so this catch only logs.
        try {
            params.put("parkCode", parkCode);
            params.put("parkNo", parkNo);
            params.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // mActivity must be non-null here. The extras' keys are the names WebViewActivity reads
        // for the URL, the native title bar, the JSON parameters and the internal-page flag.
        intent.setClass(mActivity, WebViewActivity.class);
        intent.putExtra("WEBVIEW_URL_INTENT", url);
        // 是否有标题栏
        intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
        intent.putExtra("WEBVIEW_PARAM_INTENT", params.toString());
        intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
        // NEW_TASK starts the web page as its own task entry even though an Activity context is
        // available.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    /**
     * 拉起百度导航
     */
    private void turnUpBaiduNavigation(ParkingNewInfo bean) {
        //判断是否安装百度APP
        if (!CheckApkExistUtils.checkApkExist(mContext, "com.baidu.BaiduMap")) {
            T.showLong(mContext, R.string.toast_uninstall_baidu_map_app);
            return;
        }
        NaviParaOption mNaviOption = new NaviParaOption();
        //定义起点
        mNaviOption.startPoint(new LatLng(mContext.getLocationLatitude(), mContext.getLocationLongtitude())).startName(mContext.getLocationAddress());
        //终点
        double longitude = Double.valueOf(bean.getParkLongtitude());
        double latitude = Double.valueOf(bean.getParkLatitude());
        mNaviOption.endPoint(new LatLng(latitude, longitude)).endName(bean.getAddress());

        try {
            BaiduMapNavigation.openBaiduMapNavi(mNaviOption, mContext);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String startAdress;
    private String endAdress;
    private LatLonPointBean startBean = null;
    private LatLonPointBean endBean = null;
    private NavigationPopupWindow navPop;
    /**
     * Builds a new popup on every call and stores the start and end points in fields, so the item
     * listener reads the values from the most recent call.
     */
    void showNavigationSheetDialog(ParkingNewInfo bean) {
        navPop = new NavigationPopupWindow(mActivity);
        // The destination comes from the lot's coordinates and address, and the start comes from
        // the application's current location and address, captured when the dialog is built.
        endBean = new LatLonPointBean(bean.getParkLatitude(), bean.getParkLongtitude());
        startBean = new LatLonPointBean(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
        startAdress = mContext.getLocationAddress();
        endAdress = bean.getAddress();
        navPop.setOnItemClickListener(new NavigationPopupWindow.OnItemClickListener() {
            @Override
            public void setOnItemClick(View view) {
                // Two identical pairs of TipBeans are built on each click. The first pair goes to
                // the first map option, and the second pair is shared by the other two options.
                TipBean mStartTipBean = new TipBean(startAdress, startBean);
                TipBean mEndTipBean = new TipBean(endAdress, endBean);
                TipBean mGaodeStartTipBean = new TipBean(startAdress, startBean);
                TipBean mGaodeEndTipBean = new TipBean(endAdress, endBean);
                // Each map option first checks that the matching package is installed. If it is
                // not, it shows a toast and does nothing else. The close icon only dismisses the
                // popup.
                int id = view.getId();
                if (id == R.id.tv_open_baidu_navigation) {
                    if (MapDecryptUtil.checkApkExist(mContext, "com.baidu.BaiduMap")) {
                        MapDecryptUtil.jumpToBaiduMap(mContext, mStartTipBean, mEndTipBean, "driving");
                    } else {
                        jst.com.paylibrary.utils.T.showLong(mContext, "您未安装百度地图哦～");
                    }
                } else if (id == R.id.tv_open_gaode_navigation) {
                    if (MapDecryptUtil.checkApkExist(mContext, "com.autonavi.minimap")) {
                        MapDecryptUtil.jumpToGaodeMap(mContext, mGaodeStartTipBean, mGaodeEndTipBean, 0);
                    } else {
                        jst.com.paylibrary.utils.T.showLong(mContext, "您未安装高德地图哦～");
                    }
                } else if (id == R.id.tv_open_tencent_navigation) {
                    if (MapDecryptUtil.checkApkExist(mContext, "com.tencent.map")) {
                        MapDecryptUtil.jumpToTengxunMap(mContext, mGaodeStartTipBean, mGaodeEndTipBean);
                    } else {
                        jst.com.paylibrary.utils.T.showLong(mContext, "您未安装腾讯地图哦～");
                    }
                } else if (id == R.id.img_navi_close) {
                    // Dismisses the popup stored in navPop, which is the one built by the latest
                    // showNavigationSheetDialog call.
                    navPop.dismiss();
                }
            }
        });

    }
}
