/*
 * Binds a list of MallChannelInfo goods to cells of a JSGridView, reusing each cell through a
 * ViewHolder stored in the view's tag. Each bind loads the picture with Fresco and sets the name.
 * It shows either the price or the price-hidden text, depending on shop type, and rebuilds the
 * label chips. It then sets the sold-out overlay and attaches a click that opens the goods detail
 * page in WebViewActivity. The list is kept by reference, so the caller owns it and the adapter
 * sees whatever it holds at each call.
 */
package com.galsatix.smartpark.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.bean.MallChannelInfo;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.view.JSGridView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainSuggestGoodsAdapter extends BaseAdapter{

    /**
     * Backing list shared with the caller; getCount, getItem, every bind and every click read it
     * directly, so its size bounds the valid positions.
     */
    private List<MallChannelInfo> mSuggestGoodsInfoList;
    /**
     * Used to inflate cells, create label TextViews, resolve colors and start the detail activity.
     */
    private Activity activity;
    public MainSuggestGoodsAdapter(Activity activity,  List<MallChannelInfo> mSuggestGoodsInfoList){
        this.mSuggestGoodsInfoList = mSuggestGoodsInfoList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return mSuggestGoodsInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSuggestGoodsInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the goods
        // themselves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // With no cell to reuse, inflate one and cache its child views in a holder kept as the
        // tag; otherwise take the holder back from the tag, which is why every field below is
        // reset on each bind.
        if(convertView == null){
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = inflater.inflate(R.layout.view_main_suggest_item_goods, parent, false);
            holder.mRlGoodsImg = (SimpleDraweeView) view.findViewById(R.id.iv_goods_img);
            holder.mTvGoodsName = (TextView) view.findViewById(R.id.tv_goods_name);
            holder.mTvGoodsPriceDispayNone = (TextView) view.findViewById(R.id.tv_goods_price_displaynone);
            holder.mTvGoodsPrice = (TextView) view.findViewById(R.id.tv_goods_price);
            holder.mRlItem = (RelativeLayout) view.findViewById(R.id.rl_channel_item);
            holder.mRlMallGoodsSellout = (RelativeLayout) view.findViewById(R.id.rl_goods_sellout);
            holder.mLlMallGoodsLabel = (LinearLayout) view.findViewById(R.id.ll_label);
            view.setTag(holder);

        }else{
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // The parent must be a JSGridView, or this cast throws ClassCastException; during its
        // measure pass the cell is returned as inflated or as last bound, with no image load and
        // no binding.
        boolean isOnMeasure = ((JSGridView)parent).isOnMeasure; // 是否正在测量
        if(isOnMeasure){ // 不加载测量图片
            return  view;
        }


        Uri uri = Uri.parse(mSuggestGoodsInfoList.get(position).getGoodsPicture());
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        holder.mRlGoodsImg.setController(controller);
        holder.mTvGoodsName.setText(mSuggestGoodsInfoList.get(position).getGoodsName());
        Double price = Double.valueOf(mSuggestGoodsInfoList.get(position).getSellingPrice()); //接口返回单位为 分
        // Shop type "1" shows the price and hides the other text, "2" does the reverse; any other
        // value changes neither, so both keep the visibility left by the layout or the cell's
        // previous bind. Example: a selling price of 1999 shows as "￥19.99".
        if (StringUtils.isEquals(mSuggestGoodsInfoList.get(position).getShopType(),"1")){
            holder.mTvGoodsPrice.setVisibility(View.VISIBLE);
            holder.mTvGoodsPriceDispayNone.setVisibility(View.GONE);
            holder.mTvGoodsPrice.setText("￥"+String.format("%.2f",price /100.0)); //转为原币，保留2位小数点
        }else if(StringUtils.isEquals(mSuggestGoodsInfoList.get(position).getShopType(),"2")){
            holder.mTvGoodsPriceDispayNone.setVisibility(View.VISIBLE);
            holder.mTvGoodsPrice.setVisibility(View.GONE);
        }

        // Labels arrive as one ';'-separated string, e.g. "new;hot" gives two tags. A null or
        // empty string adds no tags. The tags of the cell's earlier bind are removed first.
        holder.mLlMallGoodsLabel.removeAllViews();
        // split drops trailing empty pieces, so ";" alone yields an empty array and no chips,
        // while "a;;b" yields three chips with an empty middle one.
        if(!StringUtils.isEmpty(mSuggestGoodsInfoList.get(position).getGoodsLable()) ){
            String[] labels = mSuggestGoodsInfoList.get(position).getGoodsLable().split(";");
            if(labels.length>0){
                for(int i = 0; i<labels.length; i++){
                    // Margins and padding here are raw pixels, not dp, and the text is 10sp;
                    // inserting at index i into the cleared container keeps the labels in string
                    // order.
                    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView tv=new TextView(activity);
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

        // Zero or negative stock counts as sold out and shows the overlay; positive stock hides it
        // and restores the picture again on reused cells.
        if(mSuggestGoodsInfoList.get(position).getGoodsStock()<=0){
            holder.mRlMallGoodsSellout.setVisibility(View.VISIBLE);
            // This is ImageView's int overload on a 0–255 scale, so 100 dims the picture to about
            // 39% opacity and 255 makes it fully opaque.
            holder.mRlGoodsImg.setAlpha(100);
        }else{
            holder.mRlMallGoodsSellout.setVisibility(View.GONE);
            holder.mRlGoodsImg.setAlpha(255);
        }

        // 跳转商品详情
        holder.mRlItem.setOnClickListener(new View.OnClickListener() {
            // The listener is replaced on every bind, so a reused cell opens the item it now
            // shows; the goods id is read from the list at click time.
            @Override
            public void onClick(View v) {
                try {
                    JSONObject param = new JSONObject();
                    // The detail page receives {"goodsId": ...} as a JSON string extra; if put
                    // throws JSONException, only the stack trace is printed and no page opens.
                    param.put("goodsId", mSuggestGoodsInfoList.get(position).getGoodsId());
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

        return  view;
    }

    /**
     * Holds a cell's child views so findViewById runs once per inflated cell, not on every bind.
     */
    private class ViewHolder{
        private SimpleDraweeView mRlGoodsImg;
        private TextView mTvGoodsName;
        private TextView mTvGoodsPriceDispayNone;
        private TextView mTvGoodsPrice;
        private RelativeLayout mRlItem;
        private RelativeLayout mRlMallGoodsSellout;
        private LinearLayout mLlMallGoodsLabel;
    }
}
