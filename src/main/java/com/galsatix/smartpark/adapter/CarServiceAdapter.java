/*
 * Binds a list of car service entries to grid cells and picks each cell's icon, label and click
 * action from the entry's item type code. getView reuses cells through ViewHolder, then a switch
 * on the type sets the picture and text, decides whether the page needs login and, for types "0"
 * to "2", appends the application's token to the entry's URL. Type "4" cells hand clicks to the
 * OnMovingCarClick callback registered with setOnMovingCarClick. Other cells open WebViewActivity,
 * and a user who is not logged in is sent to the login page when the entry needs login.
 */
package com.galsatix.smartpark.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.CarServiceItemInfo;
import com.galsatix.smartpark.common.Constants;

import java.util.List;

/**
 * 车服务的Gridview适配器
 */
public class CarServiceAdapter extends BaseAdapter {

    /**
     * The application object supplies the inflater, resources, token and login state, and it also
     * starts the web page activity.
     */
    private GlobalApplication mContext;
    /**
     * Held as passed in; getCount, getItem and getView all read this same list.
     */
    private List<CarServiceItemInfo> mCarServiceList;
    private String phoneNumber;
    /**
     * May stay null, and then a click on a type "4" cell does nothing.
     */
    private OnMovingCarClick onMovingCarClick;

    public CarServiceAdapter(GlobalApplication mContext, List<CarServiceItemInfo> mCarServiceList) {
        this.mCarServiceList = mCarServiceList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mCarServiceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCarServiceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the entries
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new cell is inflated once and its child views are cached in the tag; a recycled cell
        // reuses the cached lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_car_service_item, parent, false);
            holder.mRlServiceItem = (RelativeLayout) convertView.findViewById(R.id.rl_service_item);
            holder.mIvServiceItemImg = (ImageView) convertView.findViewById(R.id.iv_service_item_img);
            holder.mTvServiceItemName = (TextView) convertView.findViewById(R.id.tv_service_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String url = "";
        boolean needLogin = false;
        // Starts from the entry's URL; for example itemUrl "/wash" with token "t1" becomes
        // "/wash?token=t1" in the case "0" branch.
        url = mCarServiceList.get(position).getItemUrl();
        switch (mCarServiceList.get(position).getItemType()) {
            case "0":
                holder.mIvServiceItemImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_car_item_wash));
                holder.mTvServiceItemName.setText("去洗车");
                needLogin = true;
                url = url + "?token=" + mContext.getToken();
                break;
            case "1":
                holder.mIvServiceItemImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_car_item_tire));
                holder.mTvServiceItemName.setText("轮胎");
                needLogin = true;
                url = url + "?token=" + mContext.getToken();
                break;
            case "2":
                holder.mIvServiceItemImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_car_item_maintenance));
                holder.mTvServiceItemName.setText("做保养");
                needLogin = true;
                url = url + "?token=" + mContext.getToken();
                break;
            case "3":
                holder.mIvServiceItemImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_car_item_illegal));
                // Type "3" needs login but keeps the plain item URL with no token appended.
                holder.mTvServiceItemName.setText("查违章");
                needLogin = true;
                break;
            case "4":
                holder.mIvServiceItemImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_car_item_movecar));
                holder.mTvServiceItemName.setText("挪车");
                needLogin = false;
                break;
            // An unknown type gets an empty URL and needs no login.
            default:
                url = "";
                needLogin = false;
                break;
        }
        // A final copy, so that the click listener below can read it.
        final boolean loginRequired = needLogin;
        final String webviewUrl = url;

        // The listener is set again on every bind, so a recycled cell drops the action of the
        // entry it showed before.
        if ("4".equals(mCarServiceList.get(position).getItemType())) {
            holder.mRlServiceItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMovingCarClick != null) {
                        onMovingCarClick.call();
                    }
                }
            });
        } else {
            holder.mRlServiceItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, WebViewActivity.class);
                    // When login is needed and missing, the login page replaces the service URL,
                    // which is not passed on.
                    if (loginRequired && !mContext.isLogin()) {
                        // 未登录时的逻辑
                        intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                        intent.putExtra("WEBVIEW_URL_INTENT", Constants.MY_HOMEPAGE_LOGIN);
                    } else {
                        // 已登录或者不需要登录时的逻辑
                        intent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
                        intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                    }
                    intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", false);
                    // The context is the application rather than an activity, and starting an
                    // activity from such a context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    private class ViewHolder {
        private RelativeLayout mRlServiceItem;
        private ImageView mIvServiceItemImg;
        private TextView mTvServiceItemName;
    }

    public void setOnMovingCarClick(OnMovingCarClick onMovingCarClick) {
        this.onMovingCarClick = onMovingCarClick;
    }

    /**
     * Implemented by the screen that handles the move-car entry, which this adapter does not open
     * itself.
     */
    public interface OnMovingCarClick {
        void call();
    }

}
