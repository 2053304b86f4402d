/*
 * Shows banner ads as a grid or list of Fresco images, one per BannerAdInfo, reusing cells through
 * a ViewHolder kept in the tag. Tapping an image opens the goods detail page in WebViewActivity,
 * passing the banner's id as goodsId in a JSON parameter string.
 */
package com.galsatix.smartpark.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.galsatix.smartpark.common.Constants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MallHotAdapter extends BaseAdapter {

    /**
     * Held by reference from the caller; its size is the item count and positions index it
     * directly.
     */
    private List<BannerAdInfo> mHotAdList;
    private Activity activity;
    public MallHotAdapter(Activity activity, List<BannerAdInfo> mHotAdList){
        this.mHotAdList = mHotAdList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return mHotAdList.size();
    }

    @Override
    public Object getItem(int position) {
        return mHotAdList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // Inflate and cache the image view on first use; otherwise take the holder back from the
        // reused view's tag.
        if(convertView == null){
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = inflater.inflate(R.layout.view_mall_hot_item, parent, false);
            holder.mRlHotImg = (SimpleDraweeView) view.findViewById(R.id.simple_hot_img);
            view.setTag(holder);

        }else{
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // A new controller per bind replaces the reused cell's previous image request; auto-play
        // animates the banner if the image is animated.
        Uri uri = Uri.parse(mHotAdList.get(position).getBannerImageUrl());
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        holder.mRlHotImg.setController(controller);

        // 跳转商品详情
        holder.mRlHotImg.setOnClickListener(new View.OnClickListener() {
            // Set on the image itself and replaced on each bind; the banner's id is read at click
            // time and sent as goodsId.
            @Override
            public void onClick(View v) {
                try {
                    JSONObject param = new JSONObject();
                    param.put("goodsId", mHotAdList.get(position).getId());
                    // 请求url 封装 先到mall的h5页面！！
                    String url = Constants.MALL_HOMEPAGE_CHANNEL_DETAIL;

                    Intent intent = new Intent();
                    intent.setClass(activity, WebViewActivity.class);
                    intent.putExtra("WEBVIEW_URL_INTENT", url);
                    intent.putExtra("WEBVIEW_PARAM_INTENT", param.toString());
                    intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (JSONException e) {
                    // A failed put only prints its trace, and no page is opened.
                    e.printStackTrace();
                }
            }
        });

        return  view;
    }

    /**
     * Holds the single image view so findViewById runs once per inflated cell.
     */
    private class ViewHolder{
        private SimpleDraweeView mRlHotImg;
    }
}
