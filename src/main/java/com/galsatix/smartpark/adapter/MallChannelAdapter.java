/*
 * Feeds a sticky-header grid with goods grouped by channel. getHeaderId gives each item's group,
 * getHeaderView shows that group's channel name with a "more" link, and getView binds the goods
 * cell. A goods cell gets its picture, name, price by shop type, label chips and sold-out overlay.
 * A tap on a cell or on "more" opens WebViewActivity with a JSON parameter string. A map of
 * running flags keyed by position is written through initRuning and setRunning and handed out by
 * getRuningMap; nothing in this class reads it.
 */
package com.galsatix.smartpark.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galsatix.jsjklibrary.common.CallbackBundle;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.bean.MallChannelInfo;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.util.StringUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MallChannelAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private LayoutInflater mInflater;
    /**
     * Items in display order, shared with the caller; the sticky-header grouping compares header
     * ids of neighbouring items, so each channel's goods should sit together.
     */
    private List<MallChannelInfo> mallChannelInfoList= null;
    private CallbackBundle<Bundle> callbackBundle;
    /**
     * Flags keyed by item position, written only through initRuning and setRunning.
     */
    private WeakHashMap<Integer, Boolean> mRunningMap;
    private Activity activity;
    public MallChannelAdapter(Activity activity,List<MallChannelInfo> mallChannelInfoList,CallbackBundle<Bundle> callbackBundle){
        // Created once from the activity and reused for every header and goods cell.
        mInflater = LayoutInflater.from(activity);
        this.mallChannelInfoList = mallChannelInfoList;
        this.callbackBundle = callbackBundle;
        mRunningMap = new WeakHashMap<Integer, Boolean>();
        this.activity = activity;
    }

    @Override
    public long getHeaderId(int position) {
        // Items returning equal header ids fall under one sticky header.
        return mallChannelInfoList.get(position).getHeaderId();
    }

    /**
     * Sets the flag for a position to false, the same as setRunning(position, false).
     */
    public void initRuning(int position) {
        mRunningMap.put(position, false);
    }

    public void setRunning(int position, boolean state) {
        mRunningMap.put(position, state);
    }

    /**
     * Returns the live map, not a copy, so callers see later writes and their own changes reach
     * the adapter.
     */
    public WeakHashMap<Integer, Boolean> getRuningMap() {
        return mRunningMap;
    }

    @Override
    public int getCount() {
        return mallChannelInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mallChannelInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The header takes its channel name and id from the item at the given position, so every item
     * in a group should carry the same channel.
     */
    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        HeaderViewHolder holder = null;
        // Reuse path as for goods cells: inflate and cache the two views on first use, otherwise
        // take the holder from the tag.
        if(convertView == null){
            holder = new HeaderViewHolder();
            view = mInflater.inflate(R.layout.view_mall_channel_header, parent, false);
            holder.mTvChannelName = (TextView) view.findViewById(R.id.tv_mall_channel_name);
            holder.mRlChannelMore = (RelativeLayout) view.findViewById(R.id.rl_mall_channel_more);
            view.setTag(holder);
        }else{
            view = convertView;
            holder = (HeaderViewHolder) view.getTag();
        }
        holder.mTvChannelName.setText(mallChannelInfoList.get(position).getChannelName());

        // 查看推荐频道的更多
        holder.mRlChannelMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject param = new JSONObject();
                    // The "more" page receives {"channelName": ..., "channelId": ...} read at
                    // click time; a JSONException only prints its trace and opens nothing.
                    param.put("channelName", mallChannelInfoList.get(position).getChannelName());
                    param.put("channelId", mallChannelInfoList.get(position).getChannelId());
                    // 请求url 封装 先到mall的h5页面！！
                    String url = Constants.MALL_HOMEPAGE_CHANNEL_MORE;

                    Intent intent = new Intent();
                    intent.setClass(activity, WebViewActivity.class);
                    intent.putExtra("WEBVIEW_URL_INTENT", url);
                    intent.putExtra("WEBVIEW_PARAM_INTENT", param.toString());
                    intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    private class HeaderViewHolder{
        private TextView mTvChannelName;
        private RelativeLayout mRlChannelMore;
    }

    /**
     * There is no measure-pass check here, so every call builds a new Fresco controller and binds
     * all fields.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // A null convertView means inflate and cache child views in a holder tag; otherwise reuse
        // it and overwrite every field below.
        if(convertView == null){
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.view_mall_channel_item_goods, parent, false);
            holder.mRlMallChannelGoodsImg = (SimpleDraweeView) view.findViewById(R.id.iv_goods_img);
            holder.mTvMallChannelGoodsName = (TextView) view.findViewById(R.id.tv_goods_name);
            holder.mTvMallChannelGoodsPriceDispayNone = (TextView) view.findViewById(R.id.tv_goods_price_displaynone);
            holder.mTvMallChannelGoodsPrice = (TextView) view.findViewById(R.id.tv_goods_price);
            holder.mRlMallChannelItem = (RelativeLayout) view.findViewById(R.id.rl_channel_item);
            holder.mRlMallGoodsSellout = (RelativeLayout) view.findViewById(R.id.rl_goods_sellout);
            holder.mLlMallGoodsLabel = (LinearLayout) view.findViewById(R.id.ll_label);
            view.setTag(holder);
        }else{
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        Uri uri = Uri.parse(mallChannelInfoList.get(position).getGoodsPicture());
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        holder.mRlMallChannelGoodsImg.setController(controller);
        holder.mTvMallChannelGoodsName.setText(mallChannelInfoList.get(position).getGoodsName());
        Double price = Double.valueOf(mallChannelInfoList.get(position).getSellingPrice()); //接口返回单位为 分
        // Shop type "1" shows the price and "2" the price-hidden text; other values leave both
        // visibilities as they were. Example: 2500 becomes "￥25.00".
        if (StringUtils.isEquals(mallChannelInfoList.get(position).getShopType(),"1")){
            holder.mTvMallChannelGoodsPrice.setVisibility(View.VISIBLE);
            holder.mTvMallChannelGoodsPriceDispayNone.setVisibility(View.GONE);
            holder.mTvMallChannelGoodsPrice.setText("￥"+String.format("%.2f",price /100.0)); //转为原币，保留2位小数点
        }else if(StringUtils.isEquals(mallChannelInfoList.get(position).getShopType(),"2")){
            holder.mTvMallChannelGoodsPriceDispayNone.setVisibility(View.VISIBLE);
            holder.mTvMallChannelGoodsPrice.setVisibility(View.GONE);
        }

        // Cleared first so a reused cell drops the previous item's chips; a label string of ";"
        // splits to an empty array and adds none.
        holder.mLlMallGoodsLabel.removeAllViews();
        if(!StringUtils.isEmpty(mallChannelInfoList.get(position).getGoodsLable()) ){
            String[] labels = mallChannelInfoList.get(position).getGoodsLable().split(";");
            if(labels.length>0){
                for(int i = 0; i<labels.length; i++){
                    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView tv=new TextView(activity);
                    // Margin and padding are raw pixels; each chip is inserted at index i to keep
                    // the string's order.
                    params.setMargins(0,0,9,0);
                    tv.setPadding(3,3,3,3);
                    tv.setLayoutParams(params);
                    tv.setBackgroundResource(R.color.cl_FE5C38);
                    tv.setTextColor(activity.getResources().getColor(R.color.cl_ffffff));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    tv.setText(labels[i]);
                    holder.mLlMallGoodsLabel.addView(tv,i,params);
                }
            }
        }

        // Zero or negative stock shows the sold-out overlay; positive stock hides it and restores
        // full opacity on reused cells.
        if(mallChannelInfoList.get(position).getGoodsStock()<=0){
            holder.mRlMallGoodsSellout.setVisibility(View.VISIBLE);
            // ImageView's int alpha runs 0–255, so 100 is about 39% opacity.
            holder.mRlMallChannelGoodsImg.setAlpha(100);
        }else{
            holder.mRlMallGoodsSellout.setVisibility(View.GONE);
            holder.mRlMallChannelGoodsImg.setAlpha(255);
        }

        // 跳转商品详情
        holder.mRlMallChannelItem.setOnClickListener(new View.OnClickListener() {
            // Replaced on each bind, so a reused cell opens the goods it now shows; the id is read
            // from the list at click time.
            @Override
            public void onClick(View v) {
                try {
                    JSONObject param = new JSONObject();
                    // If put throws JSONException, only the trace is printed and no detail page is
                    // started.
                    param.put("goodsId", mallChannelInfoList.get(position).getGoodsId());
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
                    e.printStackTrace();
                }
            }
        });
        return view;
    }
    /**
     * Caches a goods cell's child views so findViewById runs once per inflated cell.
     */
    private class ViewHolder{
        private SimpleDraweeView mRlMallChannelGoodsImg;
        private TextView mTvMallChannelGoodsName;
        private TextView mTvMallChannelGoodsPriceDispayNone;
        private TextView mTvMallChannelGoodsPrice;
        private RelativeLayout mRlMallChannelItem;
        private RelativeLayout mRlMallGoodsSellout;
        private LinearLayout mLlMallGoodsLabel;
    }
}
