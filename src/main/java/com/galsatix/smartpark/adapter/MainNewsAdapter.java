/*
 * Lists news items with picture, title and time, and opens a tapped item's detail page in
 * WebViewActivity with the native title bar shown. setmNewsInfoList swaps in a new list and
 * refreshes the rows. getView reuses rows through ViewHolder and rebinds every field and the click
 * listener on each call.
 */
package com.galsatix.smartpark.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.bean.MainNewsInfo;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.util.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class MainNewsAdapter extends BaseAdapter {

    private Activity activity;
    private List<MainNewsInfo> mNewsInfoList;

    public MainNewsAdapter(Activity activity, List<MainNewsInfo> mNewsInfoList) {
        this.mNewsInfoList = mNewsInfoList;
        this.activity = activity;
    }

    /**
     * The list is replaced rather than merged, and the notify makes the list view redraw from it.
     */
    public void setmNewsInfoList(List<MainNewsInfo> mNewsInfoList) {
        this.mNewsInfoList = mNewsInfoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNewsInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNewsInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated once and its child lookups are cached in the tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.view_main_news_item, parent, false);
            holder.mRlNewsImg = (SimpleDraweeView) convertView.findViewById(R.id.iv_news_img);
            holder.mTvNewsName = (TextView) convertView.findViewById(R.id.tv_news_title);
            holder.mTvNewsTime = (TextView) convertView.findViewById(R.id.tv_news_time);
            holder.mRlNewsItem = (RelativeLayout) convertView.findViewById(R.id.rl_news_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An empty picture URL clears the image, so a recycled row drops the previous row's picture.
        if(!StringUtils.isEmpty(mNewsInfoList.get(position).getNewsPicture() )){
        	holder.mRlNewsImg.setImageURI(mNewsInfoList.get(position).getNewsPicture());
        }else{
        	holder.mRlNewsImg.setImageURI((String) null);
        }
        holder.mTvNewsName.setText(mNewsInfoList.get(position).getNewsName());
        holder.mTvNewsTime.setText(mNewsInfoList.get(position).getNewsTime());
        // The listener is replaced on each bind, so a recycled row opens the item it now shows.
        holder.mRlNewsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject object = new JSONObject();
                // The list is read when the tap happens, so after setmNewsInfoList the tap uses
                // the new list's entry at this position.
                String newsNo = mNewsInfoList.get(position).getNewsId();
                // For example a news id "N7" gives MAIN_NEWS_DETAIL followed by "?newsNo=N7".
                String newsUrl = Constants.MAIN_NEWS_DETAIL + "?newsNo=" + newsNo;
                Intent intent = new Intent();
                intent.setClass(activity, WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT",
                        newsUrl);
                // The page parameter is the text of a JSONObject with no entries.
                intent.putExtra(
                        "WEBVIEW_PARAM_INTENT",
                        object.toString()
                );
                intent.putExtra(
                        "IS_INTERNAL_H5_WEBVIEW",
                        true);
                intent.putExtra(
                        "WEBVIEW_HAS_NATIVE_TITLEBAR",
                        true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private SimpleDraweeView mRlNewsImg;
        private TextView mTvNewsName;
        private TextView mTvNewsTime;
        private RelativeLayout mRlNewsItem;
    }

}
