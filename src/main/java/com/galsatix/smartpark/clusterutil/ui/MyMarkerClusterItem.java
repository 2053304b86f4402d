/*
 * One parking lot as a map point that can be clustered. It holds a fixed position and the parking
 * record, and builds its marker icon on first request from a layout with a status image and a
 * free-space count. getBitmapDescriptor picks the image through getMarkerDrawable, which compares
 * free spaces to total spaces and reads the charging flag. It then renders the inflated view to a
 * bitmap and caches the result. The cached icon is never rebuilt, so later changes to the record
 * do not show on this item.
 */
package com.galsatix.smartpark.clusterutil.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.bean.ParkingNewInfo;
import com.galsatix.smartpark.clusterutil.clustering.ClusterItem;
import com.galsatix.smartpark.util.MathematicsUtils;
import com.galsatix.smartpark.util.StringUtils;

/**
 * 地图上的一个车场点：图标为未选中的车场 marker（按空位比例和是否充电桩选图，显示余位数）。
 * itemTag 为车场在列表中的下标。
 */
public class MyMarkerClusterItem implements ClusterItem {
    private final Context mContext;
    private final LatLng mPosition;
    private final ParkingNewInfo mParkingInfo;
    /**
     * Null until getBitmapDescriptor first runs; after that, the same descriptor is returned every
     * time.
     */
    private BitmapDescriptor mBitmapDescriptor;
    /**
     * Stays 0 until setItemTag is called.
     */
    private int itemTag;

    public MyMarkerClusterItem(Context context, LatLng position, ParkingNewInfo parkingInfo) {
        mContext = context;
        mPosition = position;
        mParkingInfo = parkingInfo;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public BitmapDescriptor getBitmapDescriptor() {
        if (mBitmapDescriptor == null) {
            View markerView = LayoutInflater.from(mContext).inflate(R.layout.view_map_unselect_marker, null);
            ImageView ivMarker = (ImageView) markerView.findViewById(R.id.iv_marker);
            TextView tvCarseatLeftNum = (TextView) markerView.findViewById(R.id.tv_carseatLeft_num);
            ivMarker.setImageDrawable(getMarkerDrawable());
            // 余位数超过 99 显示 "99+"
            int balanceSpaceNum = Integer.parseInt(mParkingInfo.getBalanceSpaceNum());
            // Example: 120 shows "99+", 99 shows "99", and a negative number is printed as it is.
            if (balanceSpaceNum > 99) {
                tvCarseatLeftNum.setText("99+");
            } else {
                tvCarseatLeftNum.setText(balanceSpaceNum + "");
            }
            // The view is turned into a bitmap because the map marker takes a bitmap descriptor,
            // not a live view.
            mBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(getBitmapFromView(markerView));
        }
        return mBitmapDescriptor;
    }

    public int getItemTag() {
        return itemTag;
    }

    public void setItemTag(int itemTag) {
        this.itemTag = itemTag;
    }

    /**
     * 空位比例 > 0.5 充足，(0, 0.05] 紧张，其余（含无总车位）为满；ifFav 为 "1" 用充电桩图标
     */
    private Drawable getMarkerDrawable() {
        int useNum = Integer.parseInt(mParkingInfo.getBalanceSpaceNum());
        // Same parsing rule as the free count: the text must be digits, or an exception is thrown.
        int allNum = Integer.parseInt(mParkingInfo.getTotalSpaceNum());
        // Stays 0 when the total is 0 or negative, which avoids dividing by zero and sends the lot
        // to the last branch.
        double freePercent = 0;
        if (allNum > 0) {
            // Examples by the resulting ratio: 0.6 takes the first branch, 0.03 the second, and
            // 0.2 or 0 the last.
            freePercent = MathematicsUtils.integerDivision(useNum, allNum, 2);
        }
        // If ifFav is neither "0" nor "1", this stays 0, the method returns null, and the marker
        // shows no status image.
        int resId = 0;
        if (freePercent > 0.5) {
            if (StringUtils.isEquals(mParkingInfo.getIfFav(), "0")) {
                resId = R.drawable.ic_parking_enough_unselect;
            } else if (StringUtils.isEquals(mParkingInfo.getIfFav(), "1")) {
                resId = R.drawable.ic_charge_enough_unselect;
            }
        } else if (freePercent <= 0.05 && freePercent > 0) {
            if (StringUtils.isEquals(mParkingInfo.getIfFav(), "0")) {
                resId = R.drawable.ic_parking_enough_unselect;
            } else if (StringUtils.isEquals(mParkingInfo.getIfFav(), "1")) {
                resId = R.drawable.ic_charge_empty_unselect;
            }
        } else {
            if (StringUtils.isEquals(mParkingInfo.getIfFav(), "0")) {
                resId = R.drawable.ic_parking_enough_all_unselect;
            } else if (StringUtils.isEquals(mParkingInfo.getIfFav(), "1")) {
                resId = R.drawable.ic_charge_lack_unselect;
            }
        }
        // The drawable is looked up on each call, but getBitmapDescriptor calls this method only
        // once per item.
        return resId == 0 ? null : mContext.getResources().getDrawable(resId);
    }

    /**
     * Same measure, layout and draw sequence as the renderer's helper; the view must be measured
     * and laid out before it is drawn.
     */
    private Bitmap getBitmapFromView(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
