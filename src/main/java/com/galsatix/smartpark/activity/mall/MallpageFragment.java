/*
 * Builds the mall home page shown in HomepageFragmentOldActivity. The page has a banner carousel
 * or a single banner, three category slots, a hot-sell grid of up to three items, channel sections
 * with up to four goods each, and a cart badge. loadMallHomePageData sends five separate HTTP
 * requests: categories, channels, cart count, and adverts of type "2" and "3". Each callback reads
 * the body off the UI thread, then parses the JSON and updates views and the shared lists inside
 * runOnUiThread. The three list fields are cleared and refilled in place, so the adapters holding
 * them see new rows after notifyDataSetChanged. Taps on banners, category slots, search, the
 * other-category cell and the cart open WebViewActivity with a URL and a JSON parameter string.
 */
package com.galsatix.smartpark.activity.mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galsatix.jsjklibrary.activity.BaseJSJKFragment;
import com.galsatix.jsjklibrary.common.CallbackBundle;
import com.galsatix.jsjklibrary.connective.HttpPostRequestCommon;
import com.galsatix.jsjklibrary.utils.GeneralUtil;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.jsjklibrary.utils.ListUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.activityold.HomepageFragmentOldActivity;
import com.galsatix.smartpark.adapter.MallChannelAdapter;
import com.galsatix.smartpark.adapter.MallHotAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.galsatix.smartpark.bean.MallChannelInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.ListViewUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.view.ImageCycleView;
import com.galsatix.smartpark.view.ObservableScrollView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallpageFragment extends BaseJSJKFragment {

    private static final long TIME = 5 * 1000;

    private ImageCycleView mAdView;
    private ImageView mImgviewSingleAdView;
    private ObservableScrollView mMallScrollView;
    private RelativeLayout mRlClassification;
    private RelativeLayout mRlClassification1;
    private RelativeLayout mRlClassification2;
    private RelativeLayout mRlClassification3;
    private RelativeLayout mRlClassificationOther;
    private ImageView mIvClassification1;
    private TextView mTvClassification1;
    private ImageView mIvClassification2;
    private TextView mTvClassification2;
    private ImageView mIvClassification3;
    private TextView mTvClassification3;
    private RelativeLayout mRlMallHotSell;
    private GridView mGridMallHotView;
    private RelativeLayout mRlChannelNoData;
    private StickyGridHeadersGridView mStMallChannelGridView;
    private RelativeLayout mRlMallSearchCell;

    //购物车
    private TextView mTvMallCartNumRound;//圆形购物车
    private TextView mTvMallCartNumEllipse;//椭圆形购物车
    private ImageView mIvMallCartTip;//购物车图标
    private RelativeLayout mRlMallCartNumRound;//购物车圆形布局
    private RelativeLayout mRlMallCartNumEllipse;//购物车椭圆形布局

    /**
     * Filled by type "2" advert replies. Once initAd has run, it holds at least one item, because
     * initAd adds a placeholder when the list is empty. The click handlers read banners from this
     * list by index.
     */
    private ArrayList<BannerAdInfo> mBannerAdInfoList;//轮播广告图信息
    /**
     * This same instance is handed to MallHotAdapter in initData, so replies clear and refill it
     * rather than assigning a new list; a new list would leave the adapter showing the old one.
     */
    private ArrayList<BannerAdInfo> mHotAdInfoList;//当前热卖商品信息

    /**
     * Holds the goods rows of every channel flattened into one list. Each row carries its
     * channel's position in the reply as its header id.
     */
    private ArrayList<MallChannelInfo> mMallChannelInfoList;//频道信息
    private GlobalApplication mContext;
    private HttpPostRequestCommon mHttpPostRequestCommon;
    /**
     * Set by initBitmapConfig and used only when a single banner is decoded from a local file.
     */
    private BitmapFactory.Options mOptions;
    private MallHotAdapter mMallHotAdapter;
    private MallChannelAdapter mMallChannelAdapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_mall_homepage);
        mAdView = (ImageCycleView) findContentViewById(R.id.ad_view);
        mImgviewSingleAdView = (ImageView) findContentViewById(R.id.imgview_single_ad_view);
        mMallScrollView = (ObservableScrollView) findContentViewById(R.id.scrollview_mall);
        mRlClassification = (RelativeLayout) findContentViewById(R.id.rl_mall_classification);
        mRlClassification1 = (RelativeLayout) findContentViewById(R.id.rl_mall_classification1);
        mRlClassification2 = (RelativeLayout) findContentViewById(R.id.rl_mall_classification2);
        mRlClassification3 = (RelativeLayout) findContentViewById(R.id.rl_mall_classification3);
        mRlClassificationOther = (RelativeLayout) findContentViewById(R.id.rl_mall_classification_other);
        mIvClassification1 = (ImageView) findContentViewById(R.id.iv_classification1);
        mTvClassification1 = (TextView) findContentViewById(R.id.tv_classification1);
        mIvClassification2 = (ImageView) findContentViewById(R.id.iv_classification2);
        mTvClassification2 = (TextView) findContentViewById(R.id.tv_classification2);
        mIvClassification3 = (ImageView) findContentViewById(R.id.iv_classification3);
        mTvClassification3 = (TextView) findContentViewById(R.id.tv_classification3);
        mRlMallHotSell = (RelativeLayout) findContentViewById(R.id.rl_mall_hot_sell);
        mGridMallHotView = (GridView) findContentViewById(R.id.grid_mall_hot_view);
        mRlChannelNoData = (RelativeLayout) findContentViewById(R.id.rl_channel_no_data);
        mStMallChannelGridView = (StickyGridHeadersGridView) findContentViewById(R.id.st_mall_channel_content);
        mRlMallSearchCell = (RelativeLayout) findContentViewById(R.id.rl_mall_search_cell);
        //购物车
        mTvMallCartNumRound = (TextView) findContentViewById(R.id.tv_mall_cart_num_round);
        mTvMallCartNumEllipse = (TextView) findContentViewById(R.id.tv_mall_cart_num_ellipse);
        mIvMallCartTip = (ImageView) findContentViewById(R.id.iv_cart_tip);
        mRlMallCartNumRound = (RelativeLayout)findContentViewById(R.id.rl_cart_num_round);
        mRlMallCartNumEllipse = (RelativeLayout)findContentViewById(R.id.rl_cart_num_ellipse);
        // These four views share the fragment's onClick, which switches on the view id. The three
        // category slots get their own listeners in setClassificationDrawable once category data
        // arrives.
        mImgviewSingleAdView.setOnClickListener(this);
        mRlMallSearchCell.setOnClickListener(this);
        mRlClassificationOther.setOnClickListener(this);
        mIvMallCartTip.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Casting the application context to GlobalApplication gives the token and client id that
        // the category, channel and cart requests send.
        mContext = (GlobalApplication) getActivity().getApplicationContext();
        mHttpPostRequestCommon = new HttpPostRequestCommon(mContext);
        mBannerAdInfoList = new ArrayList<BannerAdInfo>();
        mHotAdInfoList = new ArrayList<BannerAdInfo>();
        //热门交易 绑定适配器
        mMallHotAdapter = new MallHotAdapter(getActivity(), mHotAdInfoList);
        initBitmapConfig();
        // onResume and setUserVisibleHint call this again, so the page re-sends all five requests
        // each time it is shown. Replies clear their lists first, so repeated loads replace rows
        // instead of adding duplicates.
        loadMallHomePageData();
        mMallScrollView.setOnScollChangedListener(new ObservableScrollView.OnScollChangedListener() {

            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
            }
        });
        ((HomepageFragmentOldActivity) getActivity()).setOnMallScrollToTopListener(new HomepageFragmentOldActivity.OnMallScrollToTopListener() {

            @Override
            public void OnMallScrollToTop() {
                mMallScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        // Created after loadMallHomePageData has sent its requests; this works only because the
        // channel reply is handled later on the UI thread, after initData returns.
        mMallChannelInfoList = new ArrayList<MallChannelInfo>();
        mMallChannelAdapter = new MallChannelAdapter(getActivity(), mMallChannelInfoList, new CallbackBundle<Bundle>() {

            @Override
            public void callback(Bundle bundle) {
            }
        });
        mStMallChannelGridView.setAdapter(mMallChannelAdapter);
        // The grid starts with no rows. queryChannel fills the list and notifies the adapter again
        // when its reply arrives.
        mMallChannelAdapter.notifyDataSetChanged();
        mStMallChannelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // The grid draws its headers itself and takes their taps, so a header tap is handed to
        // the header's "more" view here.
        mStMallChannelGridView.setOnHeaderClickListener(new StickyGridHeadersGridView.OnHeaderClickListener() {

            @Override
            public void onHeaderClick(AdapterView<?> parent, View header, long headerId) {
                header.findViewById(R.id.rl_mall_channel_more).performClick();
            }
        });
    }

    /**
     * Requests go out in this order, but replies are handled in whatever order they arrive. Each
     * handler touches only its own views and list. The two advert calls use the same URL but fill
     * different lists.
     */
    private void loadMallHomePageData() {
        //查询频道分类
        queryClassification();
        //查询频道信息
        queryChannel();
        //查询购物车数量
        queryCartNum();
        // Type "2" fills the banner carousel and type "3" fills the hot-sell grid; queryAdData
        // branches on this string.
        queryAdData("2");
        queryAdData("3");
    }

    /**
     * 设置BitMap图片的加载方式
     */
    private void initBitmapConfig() {
        // inSampleSize 4 keeps one pixel in four along each side, so a 1200×800 file decodes to
        // 300×200. RGB_565 stores 2 bytes per pixel, so that bitmap takes 120000 bytes instead of
        // 3840000 at full size in ARGB_8888. inTempStorage gives the decoder a 102400-byte scratch
        // buffer.
        mOptions = new BitmapFactory.Options();
        mOptions.inTempStorage = new byte[100 * 1024];
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        mOptions.inPurgeable = true;
        mOptions.inSampleSize = 4;
        mOptions.inInputShareable = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume lets the cart badge and the lists pick up changes made in a
        // WebViewActivity page opened from here.
        loadMallHomePageData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can show the page before its views and mContext exist; initData loads it then.
        if (isVisibleToUser && mContext != null) {
            loadMallHomePageData();
        }
    }

    /**
     * Does the same scroll as the listener registered in initData, for callers that hold the
     * fragment itself.
     */
    public void OnMallScrollToTop() {
        mMallScrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    //轮播或活动图片信息查询
    private void queryAdData(final String type) {
        try {
            JSONObject params = new JSONObject();
            // Unlike the category, channel and cart queries, this request sends only the advert
            // type and the account, with no token or client id.
            params.put("type", type);
            params.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HttpUtils.sendHttpRequest(Constants.QUERY_BANNER_DATA_URL, params.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(Call call, IOException e) {
                    // initAd runs on failure for both advert types. The banner area then shows
                    // banners from an earlier load, or the placeholder image if none were ever
                    // loaded.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initAd();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // A non-2xx HTTP status throws here before any UI work, so every view keeps
                    // what it last showed and initAd is not called.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    final String responseData = response.body().string();
                    // An empty body ends handling with no view update; for type "2" that also
                    // means initAd does not run.
                    if (!StringUtils.isEmpty(responseData)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseData);
                                    String code = jsonObject.getString("code");
                                    // "200" is the success code inside the JSON body, checked
                                    // separately from the HTTP status above.
                                    if (StringUtils.isEquals(code, "200")) {
                                        String data = jsonObject.getString("data");
                                        JSONObject dataObject = new JSONObject(data);
                                        // data and advertList are read with getString and parsed
                                        // again. This works whether the server sends them as
                                        // nested JSON values or as JSON-encoded strings.
                                        JSONArray advertList = new JSONArray(dataObject.getString("advertList"));
                                        if (StringUtils.isEquals(type, "2")) {
                                            // If an advert lacks any of the six fields, getString
                                            // throws JSONException. The catch below takes it,
                                            // leaving the list with only the adverts before the
                                            // bad one; initAd still runs afterwards.
                                            mBannerAdInfoList.clear();
                                            for (int i = 0; i < advertList.length(); i++) {
                                                JSONObject advertObject = advertList.getJSONObject(i);
                                                BannerAdInfo adInfo = new BannerAdInfo();
                                                adInfo.setBannerImageUrl(advertObject.getString("picUrl"));
                                                adInfo.setBannerName(advertObject.getString("name"));
                                                adInfo.setId(advertObject.getString("id"));
                                                adInfo.setSkipName(advertObject.getString("skipName"));
                                                adInfo.setJumpType(advertObject.getString("type"));
                                                adInfo.setShopId(advertObject.getString("shopId"));
                                                mBannerAdInfoList.add(adInfo);
                                            }
                                        } else if (StringUtils.isEquals(type, "3")) {
                                            mHotAdInfoList.clear();
                                            // An empty hot list hides the whole hot-sell section
                                            // instead of showing an empty grid.
                                            if (advertList.length() <= 0) {
                                                mRlMallHotSell.setVisibility(View.GONE);
                                            } else {
                                                mRlMallHotSell.setVisibility(View.VISIBLE);
                                                for (int i = 0; i < advertList.length(); i++) {
                                                    // Only indices 0 to 2 are kept. For example, five
                                                    // adverts add items 0, 1 and 2 and skip 3 and 4, so
                                                    // the grid holds at most three items.
                                                    if (i <= 2) {
                                                        JSONObject advertObject = advertList.getJSONObject(i);
                                                        BannerAdInfo adInfo = new BannerAdInfo();
                                                        adInfo.setBannerImageUrl(advertObject.getString("picUrl"));
                                                        adInfo.setBannerName(advertObject.getString("name"));
                                                        adInfo.setId(advertObject.getString("id"));
                                                        adInfo.setSkipName(advertObject.getString("skipName"));
                                                        adInfo.setJumpType(advertObject.getString("type"));
                                                        adInfo.setShopId(advertObject.getString("shopId"));
                                                        mHotAdInfoList.add(adInfo);
                                                    }
                                                }
                                                // The adapter is attached on the first non-empty
                                                // reply; later replies set it again and then notify
                                                // it.
                                                mGridMallHotView.setAdapter(mMallHotAdapter);
                                                mMallHotAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    } else {
                                        // A non-200 reply hides the hot section for type "3". For
                                        // type "2" nothing is cleared, so initAd below shows the
                                        // previous banners, or the placeholder.
                                        if (StringUtils.isEquals(type, "3")) {
                                            mRlMallHotSell.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                                // This sits after the try/catch, so the banner area is refreshed
                                // after a parse failure too. Type "3" replies never call initAd.
                                if (StringUtils.isEquals(type, "2")) {
                                    initAd();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    //商城分类信息查询并展示
    private void queryClassification() {
        try {
            JSONObject params = new JSONObject();
            // The classification, channel and cart requests send the same six session fields; only
            // the cart request also sends the token as a header.
            params.put("token", mContext.getToken());
            params.put("appVersion", "jstc.v3.0.0");
            params.put("clientId", mContext.getClientId());
            params.put("deviceType", "1");
            params.put("appId", "YOUR_APP_ID");
            params.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HttpUtils.sendHttpRequest(Constants.QUERY_MALL_CLASSIFICATION, params.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(Call call, final IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseData);
                                    String code = jsonObject.getString("code");
                                    if (StringUtils.isEquals(code, "200")) {

                                        // The section is made visible before parsing. A parse
                                        // failure below therefore leaves it visible, with whatever
                                        // the slots held before.
                                        mRlClassification.setVisibility(View.VISIBLE);
                                        String data = jsonObject.getString("data");
                                        JSONObject dataObject = new JSONObject(data);
                                        JSONArray classifyList = new JSONArray(dataObject.getString("classifyList"));
                                        // Exactly three entries are read, one per slot. With fewer
                                        // than three, getJSONObject throws at the first missing
                                        // index; slots already set keep the new values and the
                                        // rest keep the old ones. Entries after the third are not
                                        // shown in these slots.
                                        for (int i = 0; i < 3; i++) {
                                            JSONObject itemObject = classifyList.getJSONObject(i);
                                            setClassificationDrawable(itemObject.getString("categoryName"), i, itemObject.getString("id"));
                                        }
                                    } else {
                                        mRlClassification.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    public void setClassificationDrawable(final String categoryName, int index, final String categoryNo) {
        Drawable drawable = null;
        // The icon is picked by matching the category name against three fixed names. Any other
        // name leaves drawable null, so setImageDrawable clears that slot's icon instead of
        // showing a stale one.
        switch (categoryName) {
            case "葡萄酒":
                drawable = getResources().getDrawable(R.drawable.ic_mall_classification_wine);
                break;
            case "洋酒":
                drawable = getResources().getDrawable(R.drawable.ic_mall_classification_foreignwine);
                break;
            case "白酒":
                drawable = getResources().getDrawable(R.drawable.ic_mall_classification_liquor);
                break;
            default:
                break;
        }
        // The index selects slot 0, 1 or 2, and any other index changes nothing. Each call sets a
        // new click listener that captures this reply's name and id, so a reload replaces what the
        // slot opens.
        switch (index) {
            case 0:
                mTvClassification1.setText(categoryName);
                mIvClassification1.setImageDrawable(drawable);
                mRlClassification1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToH5(categoryName, categoryNo);
                    }
                });
                break;
            case 1:
                mTvClassification2.setText(categoryName);
                mIvClassification2.setImageDrawable(drawable);
                mRlClassification2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToH5(categoryName, categoryNo);
                    }
                });
                break;
            case 2:
                mTvClassification3.setText(categoryName);
                mIvClassification3.setImageDrawable(drawable);
                mRlClassification3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToH5(categoryName, categoryNo);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 跳转至H5解析JSON头
     */
    private void jumpToH5(String categoryName, String categoryId) {
        // Opens the fixed category-list page. The chosen category goes to it as a JSON string with
        // the keys categoryName and categoryId, for example
        // {"categoryName":"…","categoryId":"12"}.
        try {
            JSONObject params = new JSONObject();
            params.put("categoryName", categoryName);
            params.put("categoryId", categoryId);
            String startMallUrl = Constants.MALL_HOMEPAGE_CLASSIFICATION_LIST;
            Intent intent = new Intent();
            intent.setClass(getActivity(), WebViewActivity.class);
            intent.putExtra("WEBVIEW_URL_INTENT", startMallUrl);
            intent.putExtra("WEBVIEW_PARAM_INTENT", params.toString());
            intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
            // The launch is started with FLAG_ACTIVITY_NEW_TASK, like the other WebViewActivity
            // launches in this fragment.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //商城频道信息查询并展示
    private void queryChannel() {
        try {
            JSONObject params = new JSONObject();
            params.put("token", mContext.getToken());
            params.put("appVersion", "jstc.v3.0.0");
            params.put("clientId", mContext.getClientId());
            params.put("deviceType", "1");
            params.put("appId", "YOUR_APP_ID");
            params.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HttpUtils.sendHttpRequest(Constants.QUERY_MALL_CHANNEL, params.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(Call call, final IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The list is cleared before parsing. After a non-200 reply or a
                                // parse failure it stays empty, and those paths do not notify the
                                // adapter.
                                mMallChannelInfoList.clear();
                                try {
                                    JSONObject jsonObject = new JSONObject(responseData);
                                    String code = jsonObject.getString("code");
                                    if (StringUtils.isEquals(code, "200")) {
                                        mRlChannelNoData.setVisibility(View.GONE);
                                        mStMallChannelGridView.setVisibility(View.VISIBLE);
                                        String data = jsonObject.getString("data");
                                        // Here data is a JSON array of channels; each channel has
                                        // an id, a channelName and a goodsList.
                                        JSONArray dataArray = new JSONArray(data);
                                        int headerSize = 0;
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            JSONObject itemObject = dataArray.getJSONObject(i);
                                            String channelName = itemObject.getString("channelName");
                                            JSONArray goodsList = new JSONArray(itemObject.getString("goodsList"));
                                            for (int goodsIndex = 0; goodsIndex < goodsList.length(); goodsIndex++) {
                                                // Only goods 0 to 3 of each channel become rows, so
                                                // a channel contributes at most four items. Any
                                                // missing field, including the integer stock, throws
                                                // and stops the parse.
                                                if (goodsIndex <= 3) {
                                                    MallChannelInfo item = new MallChannelInfo();
                                                    item.setChannelId(itemObject.getString("id"));
                                                    item.setChannelName(channelName);
                                                    // The channel's position in the reply is used as the
                                                    // header id, so all goods of one channel share a
                                                    // header value and different channels have different
                                                    // ones.
                                                    item.setHeaderId(i);
                                                    JSONObject goodsObject = goodsList.getJSONObject(goodsIndex);
                                                    item.setGoodsId(goodsObject.getString("goodsId"));
                                                    item.setGoodsName(goodsObject.getString("goodsName"));
                                                    item.setSellingPrice(goodsObject.getString("sellingPrice"));
                                                    item.setGoodsPicture(goodsObject.getString("goodsPicture"));
                                                    item.setShopType(goodsObject.getString("shopType"));
                                                    item.setGoodsLable(goodsObject.getString("goodsLable"));
                                                    item.setGoodsStock(goodsObject.getInt("stock"));
                                                    mMallChannelInfoList.add(item);
                                                }
                                            }
                                            //每2个商品计一行，每个频道最多4个商品
                                            for (int goodsIndex = 0; goodsIndex < goodsList.length() && goodsIndex <= 3; goodsIndex += 2) {
                                                headerSize++;
                                            }
                                        }
                                        mStMallChannelGridView.setAdapter(mMallChannelAdapter);
                                        // The grid height is computed from the number of channels,
                                        // passed as the header count, and the summed row count
                                        // worked out above.
                                        ListViewUtils.setGridViewHeight(mStMallChannelGridView, mMallChannelAdapter, dataArray.length(), headerSize);
                                        mMallChannelAdapter.notifyDataSetChanged();
                                    } else {
                                        mRlChannelNoData.setVisibility(View.VISIBLE);
                                        mStMallChannelGridView.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    //购物车商品数量查询并按需展示
    private void queryCartNum() {
        try {
            JSONObject params = new JSONObject();
            params.put("token", mContext.getToken());
            params.put("appVersion", "jstc.v3.0.0");
            params.put("clientId", mContext.getClientId());
            params.put("deviceType", "1");
            params.put("appId", "YOUR_APP_ID");
            params.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HashMap<String, String> headerList = new HashMap<String, String>();
            // The token is sent twice: in the JSON body and as the SESSIONNO request header.
            headerList.put("SESSIONNO", mContext.getToken());
            HttpUtils.sendHttpRequest(headerList, Constants.QUERY_MALL_CART_NUM, params.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(Call call, final IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseData);
                                    String data = jsonObject.getString("data");
                                    JSONObject dataObject = new JSONObject(data);
                                    // This handler checks no body code; any reply with data.total
                                    // is used. A total of 0 or less hides both badges. 1 to 9
                                    // shows the round badge, for example "7". 10 or more shows the
                                    // wider ellipse badge, for example "23". A missing total
                                    // throws, and the badge is left as it was.
                                    if (dataObject.getInt("total") > 0) {
                                        if (dataObject.getInt("total") > 9) {
                                            //椭圆形布局
                                            mRlMallCartNumEllipse.setVisibility(View.VISIBLE);
                                            mRlMallCartNumRound.setVisibility(View.GONE);
                                            mTvMallCartNumEllipse.setText(dataObject.getInt("total") + "");
                                        } else {
                                            //圆形布局
                                            mRlMallCartNumRound.setVisibility(View.VISIBLE);
                                            mRlMallCartNumEllipse.setVisibility(View.GONE);
                                            mTvMallCartNumRound.setText(dataObject.getInt("total") + "");
                                        }
                                    } else {
                                        mRlMallCartNumRound.setVisibility(View.GONE);
                                        mRlMallCartNumEllipse.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first; then the fragment reacts to its own view ids.
        super.onClick(view);
        try {
            Intent intent = new Intent();
            String jumpUrl = "";
            JSONObject params = new JSONObject();
            params.put("clientId", mContext.getClientId());
            JSONObject jsonParam = new JSONObject();
            boolean isJump = false;
            switch (view.getId()) {
                case R.id.imgview_single_ad_view:
                    // This tap opens a banner only when exactly one banner exists. With more
                    // banners the carousel is shown and mAdCycleViewListener handles taps instead.
                    if (mBannerAdInfoList.size() == 1) {
                        BannerAdInfo bannerItem = mBannerAdInfoList.get(0);
                        startAdActivity(bannerItem);
                    }
                    break;
                case R.id.rl_mall_search_cell:
                    isJump = true;
                    jumpUrl = Constants.MALL_HOMEPAGE_SEARCH;
                    break;
                case R.id.rl_mall_classification_other:
                    isJump = true;
                    jumpUrl = Constants.MALL_HOMEPAGE_CLASSIFICATION_SELECT;
                    break;
                //购物车
                case R.id.iv_cart_tip:
                    isJump = true;
                    jumpUrl = Constants.MALL_HOMEPAGE_CART;
                    break;
            }
            // isJump is set only by the search, other-category and cart cases, each with a fixed
            // URL. The single-ad case launches through startAdActivity, and any other id does
            // nothing.
            if (isJump && !StringUtils.isEmpty(jumpUrl)) {
                intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT", jumpUrl);
                // No keys are ever added to jsonParam, so these pages receive the string {} as
                // their parameter.
                intent.putExtra("WEBVIEW_PARAM_INTENT", jsonParam.toString());
                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置广告组件数据
     */
    private void initAd() {
        //准备图片资源
        //没有请求到轮播数据时显示默认图片
        L.i(getClass(), "更新图片信息！===========");
        // The placeholder carries only a resource id. loadSingleAdView shows that resource when
        // the banner URL is empty.
        if (ListUtils.isEmpty(mBannerAdInfoList)) {
            BannerAdInfo bannerInfo1 = new BannerAdInfo();
            bannerInfo1.setResourceId(R.drawable.ic_mall_banner);
            mBannerAdInfoList.add(bannerInfo1);
        }
        mAdView.setImageResources(mBannerAdInfoList, mAdCycleViewListener);
        // The start position is a multiple of the list size; for example, 3 banners give item 300.
        mAdView.setCurrentItem(mBannerAdInfoList.size() * 100);
        // The list is never empty at this point, so one branch always runs. More than one banner
        // shows the carousel; exactly one shows the static image view instead.
        if (mBannerAdInfoList.size() > 1) {
            mAdView.setVisibility(View.VISIBLE);
            mImgviewSingleAdView.setVisibility(View.GONE);
        } else if (mBannerAdInfoList.size() == 1) {
            mAdView.setVisibility(View.GONE);
            mImgviewSingleAdView.setVisibility(View.VISIBLE);
            loadSingleAdView(mBannerAdInfoList.get(0));
        }
    }

    private void loadSingleAdView(BannerAdInfo mAdItemInfo) {
        // An empty image URL means the placeholder from initAd, shown from its drawable resource.
        if (StringUtils.isEmpty(mAdItemInfo.getBannerImageUrl())) {
            mImgviewSingleAdView.setImageResource(mAdItemInfo.getResourceId());
        } else {
            // The banner name is used as a local file path. An existing file ending in .jpg, .png
            // or .jpeg is decoded with mOptions. Any other ending leaves the view unchanged, and
            // the stream is closed in finally whenever it was opened.
            String url = "" + mAdItemInfo.getBannerName();
            File file = new File(url);
            if (file.exists()) {// 如果本地有，直接显示
                if (url.endsWith(".jpg") || url.endsWith(".png") || url.endsWith(".jpeg")) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(url);
                        mImgviewSingleAdView.setImageBitmap(BitmapFactory.decodeStream(fis, null, mOptions));
                    } catch (FileNotFoundException fe) {
                        fe.printStackTrace();
                    } finally {
                        try {
                            if (fis != null) {
                                fis.close();
                            }
                        } catch (IOException io) {
                            io.printStackTrace();
                        }
                    }
                }
            } else {// 本地没有则去服务器下载
                // With no local file, the image URL goes to loadImageForSingleWithCache.
                // ic_menu_banner_1 is passed for both drawable arguments and the URL is passed
                // again as the last argument.
                if (GeneralUtil.isHttpUrl(mAdItemInfo.getBannerImageUrl())) {
                    mHttpPostRequestCommon.loadImageForSingleWithCache(mImgviewSingleAdView, mAdItemInfo.getBannerImageUrl(),
                            R.drawable.ic_menu_banner_1, R.drawable.ic_menu_banner_1, "", mAdItemInfo.getBannerImageUrl());
                } else {
                    mHttpPostRequestCommon.loadImageForSingleWithCache(mImgviewSingleAdView, mAdItemInfo.getBannerImageUrl(),
                            R.drawable.ic_menu_banner_1, R.drawable.ic_menu_banner_1, "", mAdItemInfo.getBannerImageUrl());
                }
            }
        }
    }

    /**
     * 轮播图的点击响应事件
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(BannerAdInfo info, int position, View imageView) {
            // The position is used as an index into mBannerAdInfoList rather than using the info
            // argument, so it must be below that list's size.
            BannerAdInfo bannerItem = mBannerAdInfoList.get(position);
            startAdActivity(bannerItem);
        }
    };

    private void startAdActivity(BannerAdInfo mAdItemInfo) {
        try {
            JSONObject params = new JSONObject();
            boolean isHasUrl = false;
            boolean isInternal = false;
            String commonUrl = "";
            // The jump type selects the target page. "1" opens goods detail by goodsId, "2" opens
            // a channel list, "3" opens a shop, "4" opens a shop's channel, and "5" opens the
            // skipName as a URL. String.valueOf turns a null type into "null", which matches no
            // case, so nothing opens for null or unknown types.
            switch (String.valueOf(mAdItemInfo.getJumpType())) {
                case "1":
                    //跳转商品详情页
                    params.put("goodsId", mAdItemInfo.getId());
                    commonUrl = Constants.MALL_HOMEPAGE_CHANNEL_DETAIL;
                    isInternal = true;
                    isHasUrl = true;
                    break;
                case "2":
                    //跳转频道商品列表
                    params.put("channelName", mAdItemInfo.getSkipName());
                    params.put("channelId", mAdItemInfo.getId());
                    commonUrl = Constants.MALL_HOMEPAGE_CHANNEL_MORE;
                    isInternal = true;
                    isHasUrl = true;
                    break;
                case "3":
                    //跳转店铺商品列表
                    params.put("shopId", mAdItemInfo.getId());
                    commonUrl = Constants.PARK_SHOP_INFO;
                    isInternal = true;
                    isHasUrl = true;
                    break;
                case "4":
                    //跳转店铺中对应频道详情
                    String searchValue = mAdItemInfo.getSkipName();
                    String channelId = mAdItemInfo.getId();
                    params.put("searchValue", searchValue);
                    params.put("channelId", channelId);
                    params.put("shopId", mAdItemInfo.getShopId());
                    commonUrl = Constants.MAIN_MALL_SHOP_CHANNEL;
                    isInternal = true;
                    isHasUrl = true;
                    break;
                case "5":
                    //跳转h5页面
                    commonUrl = mAdItemInfo.getSkipName();
                    isHasUrl = true;
                    break;
            }
            if (isHasUrl) {
                //获得Url判断是否需要跳转
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT", commonUrl);
                intent.putExtra("WEBVIEW_PARAM_INTENT", params.toString());
                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", isInternal);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
