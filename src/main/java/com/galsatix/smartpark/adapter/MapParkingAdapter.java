/*
 * Binds a list of parking lots to list rows, one row per lot, showing its name, a price summary,
 * free and total space counts, distance and a row of feature tags. setParkingList and
 * setHomeParkingList replace the backing list and refresh the view, and getView reads each field
 * straight from that list at the row's position. A row's navigation icon hands its lot to
 * showNavigationSheetDialog, which saves the current location and the lot's coordinates into
 * shared fields that its popup's click listener reads later to open an external map app. The
 * booking label starts a web view screen through mActivity, which only the three-argument
 * constructor sets.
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

public class MapParkingAdapter extends BaseAdapter {

    /**
     * Application object: inflates rows, supplies resources, and is the source of the user's
     * current location and address.
     */
    private GlobalApplication mContext;
    /**
     * Starts empty, so getCount is 0 until a list is set; the three-argument constructor and
     * setParkingList keep the caller's list by reference.
     */
    private List<ParkingNewInfo> parkingList = new ArrayList<ParkingNewInfo>();
    /**
     * A new popup is built on every navigation tap; the field keeps it so that its own close item
     * can dismiss it.
     */
    private NavigationPopupWindow navPop;
    /**
     * Start and end points of the lot whose navigation was opened last; null until
     * showNavigationSheetDialog first runs, then read by the popup's click listener.
     */
    private LatLonPointBean startBean = null, endBean = null;
    private String startAdress, endAdress;
    /**
     * Used to start the booking web view and to build the popup; stays null when the one-argument
     * constructor is used.
     */
    private Activity mActivity;

    /**
     * Leaves mActivity null, so rows built by this adapter must not reach startBootH5Activity or
     * showNavigationSheetDialog.
     */
    public MapParkingAdapter(GlobalApplication mContext) {
        this.mContext = mContext;
    }

    public MapParkingAdapter(GlobalApplication mContext, ArrayList<ParkingNewInfo> parkingList, Activity mActivity) {
        this.mContext = mContext;
        this.parkingList = parkingList;
        this.mActivity = mActivity;
    }

    /**
     * The list is kept by reference, not copied; passing null makes the next getCount throw.
     */
    public void setParkingList(List<ParkingNewInfo> parkingList) {
        this.parkingList = parkingList;
        notifyDataSetChanged();
    }

    /**
     * Shows at most the first three lots. For a longer input, the three are copied into a new
     * list, so the caller's list stays whole. A list of three or fewer is kept by reference.
     */
    public void setHomeParkingList(List<ParkingNewInfo> parkingList) {
        // Example: for five lots a new list is built holding only indices 0, 1 and 2. A null
        // argument throws here.
        if (parkingList.size() > 3) {
            this.parkingList = new ArrayList<ParkingNewInfo>();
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
        return parkingList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the lot; code that needs the lot must index
        // parkingList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a freshly inflated row looks up its child views; they are cached in a ViewHolder
        // stored as the row's tag, and a recycled row reads the holder back from that tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_map_parking, null);
            viewHolder = new ViewHolder();
            viewHolder.mTvParkingName = (TextView) convertView.findViewById(R.id.tv_parking_name);
            viewHolder.mTvParkingDesc = (TextView) convertView.findViewById(R.id.tv_parking_desc);
            viewHolder.mTvLeftParkingCount = (TextView) convertView.findViewById(R.id.tv_left_parking_count);
            viewHolder.mTvAllParkingCount = (TextView) convertView.findViewById(R.id.tv_all_parking_count);
            viewHolder.mTvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            viewHolder.mTvDistanceUnit = (TextView) convertView.findViewById(R.id.tv_distance_unit);
            viewHolder.mImgviewNavigation = (ImageView) convertView.findViewById(R.id.imgview_parking_navigation);
            viewHolder.mTvLeftParkingCompany = (TextView) convertView.findViewById(R.id.tv_left_parking_company);
            viewHolder.mTvRecommendTip = (TextView) convertView.findViewById(R.id.tv_recommend_tip);
            viewHolder.mTvHxmzTip = (TextView) convertView.findViewById(R.id.tv_hxmz_tip);
            viewHolder.mTvIndoorTip = (TextView) convertView.findViewById(R.id.tv_indoor_tip);
            viewHolder.mTvRoadTip = (TextView) convertView.findViewById(R.id.tv_road_tip);
            viewHolder.mTvChargeTip = (TextView) convertView.findViewById(R.id.tv_charge_tip);
            viewHolder.mTvWithholdingTip = (TextView) convertView.findViewById(R.id.tv_withholding_tip);
            viewHolder.mTvMonthcardTip = (TextView) convertView.findViewById(R.id.tv_monthcard_tip);
            viewHolder.mTvBootParking = (TextView) convertView.findViewById(R.id.tv_boot_parking);
            viewHolder.mTvRentTip = (TextView) convertView.findViewById(R.id.tv_rent_tip);
            viewHolder.mViewLine = convertView.findViewById(R.id.view_line);


            viewHolder.tvWithholdingMore = (TextView) convertView.findViewById(R.id.tv_withholding_more);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // TextUtils.equals treats null as not equal to "1", so a lot with no booking value hides
        // the label.
        viewHolder.mTvBootParking.setVisibility(TextUtils.equals(parkingList.get(position).getIfBook(), "1") ? View.VISIBLE : View.GONE);
        viewHolder.mTvParkingName.setText(parkingList.get(position).getParkName());
        // Picks the summary from two numeric strings: if both are positive both parts are shown,
        // if only one is positive only that part is shown, and if neither is the text is cleared.
        // Float.valueOf throws on null or non-numeric input, so both fields must hold numbers.
        // Example: free time "15" with fee "0" takes the second branch. The fee is formatted
        // through StringUtils.convertPenny.
        if (Float.valueOf(parkingList.get(position).getFreeTime()) > 0 && Float.valueOf(parkingList.get(position).getFirstRoundFee()) > 0) {
            viewHolder.mTvParkingDesc.setText("免费时长" + parkingList.get(position).getFreeTime() + "分钟,起步价" + StringUtils.convertPenny(parkingList.get(position).getFirstRoundFee()));
        } else if (Float.valueOf(parkingList.get(position).getFreeTime()) > 0) {
            viewHolder.mTvParkingDesc.setText("免费时长" + parkingList.get(position).getFreeTime() + "分钟");
        } else if (Float.valueOf(parkingList.get(position).getFirstRoundFee()) > 0) {
            viewHolder.mTvParkingDesc.setText("起步价" + StringUtils.convertPenny(parkingList.get(position).getFirstRoundFee()));
        } else {
            viewHolder.mTvParkingDesc.setText("");
        }
        viewHolder.mTvLeftParkingCount.setText(parkingList.get(position).getBalanceSpaceNum());
        viewHolder.mTvAllParkingCount.setText("/共" + parkingList.get(position).getTotalSpaceNum() + "车位");
        // With a null range the distance views are not touched at all.
        if (parkingList.get(position).getRange() != null) {
            Double distance = Double.valueOf(parkingList.get(position).getRange());
            // The distance is truncated to whole metres before a unit is chosen: 1500.7 becomes
            // 1500 and shows as 1.5 km; 1050 shows a fixed "1" km; 999 shows "999" m.
            int meters = distance.intValue();
            if (meters >= 1100) {
                viewHolder.mTvDistance.setText(DecimalFormatUtils.changeOneDecimalPoint((double) meters / 1000));
                viewHolder.mTvDistanceUnit.setText("km");
            } else if (meters >= 1000 && meters < 1100) {
                viewHolder.mTvDistance.setText(1 + "");
                viewHolder.mTvDistanceUnit.setText("km");
            } else {
                viewHolder.mTvDistance.setText(meters + "");
                viewHolder.mTvDistanceUnit.setText("m");
            }
        }
        // count is the number of tags shown in this row. flag turns true once the first road,
        // indoor, charging, withholding or rent tag is placed, and each of those tags placed after
        // it gets the gray border and gray text. The monthly-card tag counts but does not set
        // flag.
        int count = 0;
        boolean flag = false;
        if (StringUtils.isEquals(parkingList.get(position).getIfMonth(), "1")) {
            //月租
            count++;
            viewHolder.mTvMonthcardTip.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTvMonthcardTip.setVisibility(View.GONE);
        }
        // equals is called on the value returned by getParkType, so a null type throws. Type "1"
        // shows the road tag and hides the indoor tag, type "2" does the reverse, and any other
        // value leaves both as the recycled row had them.
        if (parkingList.get(position).getParkType().equals("1")) {
            //路边
            count++;
            if (flag) {
                viewHolder.mTvRoadTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                viewHolder.mTvRoadTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
            } else {
                flag = true;
            }
            viewHolder.mTvRoadTip.setVisibility(View.VISIBLE);
            viewHolder.mTvIndoorTip.setVisibility(View.GONE);
        } else if (parkingList.get(position).getParkType().equals("2")) {
            //场内
            count++;
            if (flag) {
                viewHolder.mTvIndoorTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                viewHolder.mTvIndoorTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
            } else {
                flag = true;
            }
            viewHolder.mTvIndoorTip.setVisibility(View.VISIBLE);
            viewHolder.mTvRoadTip.setVisibility(View.GONE);
        }
        // This tag and each later one are shown only while fewer than five tags have been counted.
        if (!StringUtils.isEmpty(parkingList.get(position).getIfFav()) && parkingList.get(position).getIfFav().equals("1") && count < 5) {
            //充电
            count++;
            if (flag) {
                viewHolder.mTvChargeTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                viewHolder.mTvChargeTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
            } else {
                flag = true;
            }
            viewHolder.mTvChargeTip.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTvChargeTip.setVisibility(View.GONE);
        }
        if ("1".equals(parkingList.get(position).getIfHold()) && count < 5) {
            //代扣
            count++;
            if (flag) {
                viewHolder.mTvWithholdingTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                viewHolder.mTvWithholdingTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
            } else {
                flag = true;
            }
            viewHolder.mTvWithholdingTip.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTvWithholdingTip.setVisibility(View.GONE);
        }
        if ("1".equals(parkingList.get(position).getIfBook()) && count < 5) {
            //租赁
            count++;
            if (flag) {
                viewHolder.mTvRentTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                viewHolder.mTvRentTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
            } else {
                flag = true;
            }
            viewHolder.mTvRentTip.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTvRentTip.setVisibility(View.GONE);
        }
        // The recommendation tags are restyled gray when an earlier tag set flag, but they do not
        // set flag themselves.
        if (StringUtils.isEquals(parkingList.get(position).getIfRecommend(), "1") && count < 5) {
            //推荐
            count++;
            if (flag) {
                viewHolder.mTvRecommendTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                viewHolder.mTvRecommendTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
                viewHolder.mTvHxmzTip.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gray_border_style));
                viewHolder.mTvHxmzTip.setTextColor(mContext.getResources().getColor(R.color.cl_888888));
            }
            viewHolder.mTvRecommendTip.setVisibility(View.VISIBLE);
            viewHolder.mTvHxmzTip.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTvRecommendTip.setVisibility(View.GONE);
            viewHolder.mTvHxmzTip.setVisibility(View.GONE);
        }

        // Example: monthly, road, charging, withholding and rent give count 5, so the "more" label
        // shows; the recommendation check then fails on count < 5 and its tags are hidden.
        viewHolder.tvWithholdingMore.setVisibility(count > 4 ? View.VISIBLE : View.GONE);
        // Listeners are set again on every bind so that a recycled row acts on its current lot;
        // the lot is looked up from parkingList at click time.
        viewHolder.mImgviewNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNavigationSheetDialog(parkingList.get(position));
            }
        });

        viewHolder.mTvBootParking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBootH5Activity(position);
            }
        });

        // Only the last row hides its divider line.
        if (position == parkingList.size() - 1) {
            viewHolder.mViewLine.setVisibility(View.GONE);
        } else {
            viewHolder.mViewLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Opens the booking web page for the lot at position. Its fields and the logged-in user id are
     * joined into the URL query string as plain string concatenation, and parkCode, parkNo and
     * userId are also passed as a JSON string in a separate extra. parkNo is sent under both the
     * parkCode and parkNo names.
     */
    private void startBootH5Activity(int position) {
        JSONObject jsonObject = new JSONObject();
        Intent intent = new Intent();
        String parkNo = parkingList.get(position).getParkNo();
        String distance = parkingList.get(position).getRange();
        String billRuleId = parkingList.get(position).getBillRuleId();
        String gps = parkingList.get(position).getGps();
        String userId = GlobalApplication.instance().getLoginUserId();
        String parkType = parkingList.get(position).getParkType();
        String url = Constants.PARK_BOOT_PARK_INFO + "?parkCode=" + parkNo + "&distance=" + distance + "&parkNo=" + parkNo +
                "&billRuleId=" + billRuleId + "&parkType=" + parkType + "&gps=" + gps + "&userId=" + userId;

        // A JSONException is only printed; the intent is still started with whatever keys were
        // already added.
        try {
            jsonObject.put("parkCode", parkNo);
            jsonObject.put("parkNo", parkNo);
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        intent.setClass(mActivity, WebViewActivity.class);
        intent.putExtra("WEBVIEW_URL_INTENT", url);
        intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
        intent.putExtra("WEBVIEW_PARAM_INTENT", jsonObject.toString());
        intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
        // The activity is started in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    private void turnUpBaiduNavigation(ParkingNewInfo info) {
        if (!CheckApkExistUtils.checkApkExist(mContext, "com.baidu.BaiduMap")) {
            T.showLong(mContext, R.string.toast_uninstall_baidu_map_app);
            return;
        }
        NaviParaOption para = new NaviParaOption();
        LatLng startPoint = new LatLng(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
        para.startPoint(startPoint);
        para.startName(mContext.getLocationAddress());

        Double endPosLon = Double.valueOf(info.getParkLongtitude());
        Double endPosLat = Double.valueOf(info.getParkLatitude());
        LatLng endPoint = new LatLng(endPosLat, endPosLon);
        para.endPoint(endPoint);
        para.endName(info.getAddress());

        try {
            BaiduMapNavigation.openBaiduMapNavi(para, mContext);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches a row's child views; it is stored as the row's tag so binding avoids repeated
     * findViewById calls.
     */
    static class ViewHolder {
        TextView mTvParkingName, mTvParkingDesc, mTvLeftParkingCount, mTvAllParkingCount, mTvDistance, mTvDistanceUnit,
                mTvLeftParkingCompany, mTvRecommendTip, mTvHxmzTip, mTvIndoorTip, mTvRoadTip, mTvChargeTip, mTvWithholdingTip, mTvMonthcardTip, mTvBootParking, mTvRentTip, tvWithholdingMore;
        ImageView mImgviewNavigation;
        View mViewLine;
    }

    /**
     * Each call makes a new popup and overwrites the shared start and end fields, so a tap in any
     * popup uses the lot from the latest call. The location is read when this method runs, not
     * when an item is tapped.
     */
    void showNavigationSheetDialog(ParkingNewInfo info) {
        navPop = new NavigationPopupWindow(mActivity);
        endBean = new LatLonPointBean(info.getParkLatitude(), info.getParkLongtitude());
        startBean = new LatLonPointBean(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
        startAdress = mContext.getLocationAddress();
        endAdress = info.getAddress();
        navPop.setOnItemClickListener(new NavigationPopupWindow.OnItemClickListener() {

            @Override
            public void setOnItemClick(View v) {
                TipBean startBaiduTipBean = new TipBean(startAdress, startBean);
                TipBean endBaiduTipBean = new TipBean(endAdress, endBean);
                TipBean startGaodeTipBean = new TipBean(startAdress, startBean);
                TipBean endGaodeTipBean = new TipBean(endAdress, endBean);
                switch (v.getId()) {
                    case R.id.tv_open_baidu_navigation:
                        if (MapDecryptUtil.checkApkExist(mContext, "com.baidu.BaiduMap")) {
                            MapDecryptUtil.jumpToBaiduMap(mContext, startBaiduTipBean, endBaiduTipBean, "driving");
                        } else {
                            jst.com.paylibrary.utils.T.showLong(mContext, "您未安装百度地图哦～");
                        }
                        break;
                    case R.id.tv_open_tencent_navigation:
                        // 腾讯地图
                        if (MapDecryptUtil.checkApkExist(mContext, "com.tencent.map")) {
                            MapDecryptUtil.jumpToTengxunMap(mContext, startGaodeTipBean, endGaodeTipBean);
                        } else {
                            jst.com.paylibrary.utils.T.showLong(mContext, "您未安装腾讯地图哦～");
                        }
                        break;
                    case R.id.img_navi_close:
                        navPop.dismiss();
                        break;
                    case R.id.tv_open_gaode_navigation:
                        if (MapDecryptUtil.checkApkExist(mContext, "com.autonavi.minimap")) {
                            MapDecryptUtil.jumpToGaodeMap(mContext, startGaodeTipBean, endGaodeTipBean, 0);
                        } else {
                            jst.com.paylibrary.utils.T.showLong(mContext, "您未安装高德地图哦～");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
