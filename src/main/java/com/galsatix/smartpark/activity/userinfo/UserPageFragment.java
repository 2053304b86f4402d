package com.galsatix.smartpark.activity.userinfo;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galsatix.jsjklibrary.utils.JSUtils;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.BaseJSGoodFragment;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.aop.AopOnclick;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.UserPageInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.MyDotEvent;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.util.T;
import com.galsatix.smartpark.view.SharePopupWindow;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Personal page. When logged in, it fills the counters, name and avatar from the server. Otherwise
 * it resets to the logged-out look. Rows open web pages in WebViewActivity, with a login check
 * first where needed.
 */
public class UserPageFragment extends BaseJSGoodFragment {
    final String TAG = getClass().getCanonicalName();
    private TextView mTvCouponCount;
    private View mViewCouponCountLine;
    private TextView mTvParkingRecordCount;
    private View mViewParkingRecordLine;
    private TextView mTvCollectionCount;
    private View mViewCollectionCountLine;

    private RelativeLayout mRlMsgDot;
    private TextView mTvUserMobile;
    private TextView mTvMsgCount;
    private ImageView mImgUserLogo;
    private UserPageInfo mUserPageInfo;

    private String href, title, desc;
    private SharePopupWindow mSharePopWindow;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_user_fragment);
        //注册EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mTvCouponCount = (TextView) findContentViewById(R.id.tv_coupon_count);
        mViewCouponCountLine = findContentViewById(R.id.view_coupon_count_line);
        mTvParkingRecordCount = (TextView) findContentViewById(R.id.tv_parking_record_count);
        mViewParkingRecordLine = findContentViewById(R.id.view_parking_record_line);
        mTvCollectionCount = (TextView) findContentViewById(R.id.tv_collection_count);
        mViewCollectionCountLine = findContentViewById(R.id.view_collection_count_line);
        mImgUserLogo = (ImageView) findContentViewById(R.id.img_user_logo);
        mTvUserMobile = (TextView) findContentViewById(R.id.tv_user_mobile);
        mTvMsgCount = (TextView) findContentViewById(R.id.tv_msg_count);
        mRlMsgDot = (RelativeLayout) findContentViewById(R.id.rlayout_my_msg_dot);

        //用户信息
        findContentViewById(R.id.rl_user_info).setOnClickListener(this);
        findContentViewById(R.id.tv_user_share).setOnClickListener(this);
        findContentViewById(R.id.rlayout_parking_record).setOnClickListener(this);
        findContentViewById(R.id.rlayout_coupon).setOnClickListener(this);
        findContentViewById(R.id.rlayout_collection).setOnClickListener(this);

        //消息   服务中心   免感缴费   车牌预约
        findContentViewById(R.id.rlayout_msg).setOnClickListener(this);
        findContentViewById(R.id.rlayout_service).setOnClickListener(this);
        findContentViewById(R.id.rlayout_pay_inback).setOnClickListener(this);
        findContentViewById(R.id.rlayout_appoint_record).setOnClickListener(this);

        //月票会员   电子发票   投诉
        findContentViewById(R.id.rlayout_my_month_card).setOnClickListener(this);
        findContentViewById(R.id.rlayout_ele_invoice).setOnClickListener(this);
        findContentViewById(R.id.rlayout_order_complaint_list).setOnClickListener(this);
        // 个人中心--》设置
        findContentViewById(R.id.rlayout_setting_list).setOnClickListener(this);
        // 我的车辆
        findContentViewById(R.id.rlayout_my_cars).setOnClickListener(this);
        //车辆扎胎记录
        findContentViewById(R.id.rlayout_boot_list).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //查询分享信息
        queryShareInfo();

        // onResume and setUserVisibleHint repeat this same check, so the user-center query can run
        // several times each time the page appears.
        if (mContext.isLogin()) {
            showUserLoginInfo();
        } else {
            clearUserInfo();
        }
    }

    /**
     * 查询分享详细
     */
    private void queryShareInfo() {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appType", "0");
            jsonObject.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HashMap<String, String> params = new HashMap<>();
            // Share info is fetched whether or not the user is logged in. A good reply fills desc,
            // title and href for the share click, and also overwrites Constants.SHARE_URL, the
            // link used as the fallback.
            HttpUtils.sendHttpRequest(Constants.SHAREINFO_QUERY_URL, jsonObject.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    e.printStackTrace();
                    Log.e(TAG,e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    try {
                        if(response.isSuccessful()){
                            String str_result = response.body().string();
                            if(!StringUtils.isEmpty(str_result)){
                                JSONObject jsonObject = new JSONObject(str_result);
                                String code = jsonObject.optString("code");
                                // Only code "200" replaces the share fields. Any other reply
                                // leaves them as they were, and the share click then falls back to
                                // built-in text if any field is empty.
                                if ("200".equals(code)) {
                                    JSONObject object = jsonObject.optJSONObject("data");
                                    desc = object.optString("description");
                                    title = object.optString("title");
                                    href = object.optString("h5Url");
                                    Constants.SHARE_URL = href;
                                }else{
                                    Log.e(TAG,"code!= 200");
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG,e.getMessage());
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
            Log.e(TAG,exp.getMessage());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fragments can get this call before initView has run. The null check on mRlMsgDot keeps
        // views that do not yet exist from being touched.
        if (isVisibleToUser && mRlMsgDot != null) {
            // The stored IS_NO_READ_MSG flag is the source for the dot here, and showNoReadMsg
            // writes the same value back.
            showNoReadMsg(PreferencesUtils.getAppBoolean(getActivity(), "IS_NO_READ_MSG"));
            // mContext may not be set yet on an early visibility change. The application context
            // must be a GlobalApplication for this cast to hold.
            if (mContext == null) {
                mContext = (GlobalApplication) getActivity().getApplicationContext();
            }
            if (mContext.isLogin()) {
                showUserLoginInfo();
            } else {
                clearUserInfo();
            }
        }
    }

    //显示或隐藏未读消息红点
    private void showNoReadMsg(boolean hasNoReadMsg) {
        // Keeps three copies in step: the dot view, the application flag and the stored
        // IS_NO_READ_MSG preference.
        mRlMsgDot.setVisibility(hasNoReadMsg ? View.VISIBLE : View.GONE);
        mContext.setHasDot(hasNoReadMsg);
        PreferencesUtils.putAppBoolean(mContext, "IS_NO_READ_MSG", hasNoReadMsg);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mContext == null) {
            mContext = (GlobalApplication) getActivity().getApplicationContext();
        }
        if (mContext.isLogin()) {
            showUserLoginInfo();
        } else {
            clearUserInfo();
        }
    }


    /**
     * 查询个人中心信息
     */
    private void showUserLoginInfo() {
        // This only starts the request. The views change later, on the UI thread, when the reply
        // arrives.
        queryUserCenterInfo();
    }

    /*
    获取个人详细信息参数
    */
    private void queryUserCenterInfo() {
        try {
            JSONObject jsonOb = new JSONObject();
            jsonOb.put("token", mContext.getToken());
            jsonOb.put("topAccount", Constants.APP_TIANQI_ACCOUNT);

            // The token is sent twice: in the JSON body and as the SESSIONNO header.
            HashMap<String, String> headers = new HashMap<>();
            headers.put("SESSIONNO", mContext.getToken());
            HttpUtils.sendHttpRequest(headers, Constants.QUERY_MY_PAGE_USER_INFO_URL, jsonOb.toString(),
                    new CommonHttpCallback(getActivity()) {
                        // Unlike the other callbacks, this one does not call super.onFailure. A
                        // network failure only logs, and the views keep what they showed before.
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("JS_PARKING_APP", "onFailure: " + e.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            super.onResponse(call, response);
                            // On an HTTP error status, the views are reset only if the login state
                            // has been lost meanwhile. The thrown IOException then ends this
                            // callback, so the body is never read.
                            if (!response.isSuccessful()) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!mContext.isLogin()) {
                                            clearUserInfo();
                                        }
                                    }
                                });

                                throw new IOException("Unexpected code " + response);
                            }
                            final String responseData = response.body().string();
                            // An empty body changes nothing on screen.
                            if (!StringUtils.isEmpty(responseData)) {
                                Log.d("JS_PARKING_APP", " queryUserCenterInfo resuly--> : " + responseData);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            // Parsing and view updates both run on the UI thread.
                                            // Any failure below lands in the catch at the end: a
                                            // non-JSON body, "data" that is not an object, or a
                                            // balance that is not an integer.
                                            JSONObject userInfoJson = new JSONObject(responseData);
                                            // These run before the code check, so even a non-200
                                            // reply leaves the three counters visible with their
                                            // earlier text.
                                            mTvCouponCount.setVisibility(View.VISIBLE);
                                            mViewCouponCountLine.setVisibility(View.GONE);
                                            mTvCollectionCount.setVisibility(View.VISIBLE);
                                            mViewCollectionCountLine.setVisibility(View.GONE);
                                            mTvParkingRecordCount.setVisibility(View.VISIBLE);
                                            mViewParkingRecordLine.setVisibility(View.GONE);

                                            String code = userInfoJson.optString("code");
                                            if ("200".equals(code)) {
                                                String userInfoData = userInfoJson.optString("data");
                                                // The bean is created once and then reused. Each
                                                // "200" reply overwrites the fields set below.
                                                if (mUserPageInfo == null) {
                                                    mUserPageInfo = new UserPageInfo();
                                                }
                                                JSONObject userInfo = new JSONObject(userInfoData);
                                                mUserPageInfo.setCouponCount(userInfo.optString("couponCount"));
                                                mUserPageInfo.setParkingCount(userInfo.optString("parkingCount"));
                                                mUserPageInfo.setCollectionCount(userInfo.optString("collectionCount"));
                                                mUserPageInfo.setIntegralCount(userInfo.optString("accumPoints"));
                                                mUserPageInfo.setHeadPhoto(userInfo.optString("portrait"));

                                                // Only exactly "Y" counts as verified. A missing,
                                                // empty or other value gives false.
                                                String tmpCerVerify = userInfo.optString("cerVerify");
                                                if (!StringUtils.isEmpty(tmpCerVerify)) {
                                                    mUserPageInfo.setIsCerVerify(tmpCerVerify.equals("Y"));
                                                } else {
                                                    mUserPageInfo.setIsCerVerify(false);
                                                }

                                                // Balance arrives as an integer count of hundredths.
                                                // For example, "1234" becomes 12.34, shown as
                                                // "12.34", and "100" becomes "1.0". An empty value
                                                // leaves the previous balance. A value such as
                                                // "12.5" throws NumberFormatException, which the
                                                // catch below takes.
                                                String balance = userInfo.optString("balance");
                                                if (!StringUtils.isEmpty(balance)) {
                                                    mUserPageInfo.setUserBalance(Integer.valueOf(balance) / 100.0 + "");
                                                }
                                                mUserPageInfo.setUserPhone(userInfo.optString("mobile"));
                                                mUserPageInfo.setNickName(userInfo.optString("userName"));
                                                //存储用户信息
                                                mContext.setUserTel(mUserPageInfo.getUserPhone());
                                                mContext.setUserBalance(mUserPageInfo.getUserBalance());
                                                mContext.setUserCoupon(mUserPageInfo.getCouponCount());
                                                mContext.setUserIntegral(mUserPageInfo.getIntegralCount());
                                                mContext.setUserUnReadMsgCount(mUserPageInfo.getMsgUnReadCount());
                                                mContext.setUserNickName(mUserPageInfo.getNickName());
                                                updateUserCenterInfo();
                                            } else if ("MB100008".equals(code)) {
                                                clearUserInfo();
                                            } else {
                                                // Any other code shows the server's msg text. The
                                                // page is reset only if the user is no longer logged
                                                // in.
                                                String msg = userInfoJson.optString("msg");
                                                T.showShort(mContext, msg);
                                                if (!mContext.isLogin()) {
                                                    clearUserInfo();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // After a parse failure, a logged-in user keeps
                                            // whatever the views already showed.
                                            if (!mContext.isLogin()) {
                                                clearUserInfo();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询未读消息数量
     */
    private void queryMessageNotRead() {
        JSONObject data = new JSONObject();
        try {
            data.put("token", mContext.getToken());
            data.put("topAccount",Constants.APP_TIANQI_ACCOUNT);

            HttpUtils.sendHttpRequest(Constants.QUERY_MESSAGE_NOTREAD, data.toString(), new CommonHttpCallback(getActivity()) {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    super.onFailure(call, e);
                }

                @Override
                public void onResponse(okhttp3.Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (response.isSuccessful()) {
                        String responseData = response.body().string();

                        try {
                            final JSONObject object = new JSONObject(responseData);
                            Log.e("message", "onResponse: " + responseData);
                            if (object.optString("code").equals("200")) {
                                final String count = object.optString("data");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showMsgCount(Integer.valueOf(count));
                                    }
                                });
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private void showMsgCount(int count) {
        if (count != 0) {
            mRlMsgDot.setVisibility(View.VISIBLE);

            if (count > 99) {
                mTvMsgCount.setText("99+");
                mRlMsgDot.setBackgroundResource(R.drawable.shape_title_order_rectang_dot);
            } else if (count > 9) {
                mTvMsgCount.setText(count + "");
                mRlMsgDot.setBackgroundResource(R.drawable.shape_title_order_dot);
            } else {
                mTvMsgCount.setText(count + "");
                mRlMsgDot.setBackgroundResource(R.drawable.shape_title_order_dot);
            }
            //通知首页我的显示红点
            EventBus.getDefault().post(new MyDotEvent(true));
        } else {
            mRlMsgDot.setVisibility(View.GONE);
            //通知首页我的隐藏红点
            EventBus.getDefault().post(new MyDotEvent(false));
        }
    }

    //EventBus的接受
    public void onEventMainThread(MyDotEvent dotEvent) {
        // EventBus calls this on the main thread because of its onEventMainThread name, so
        // renaming it stops delivery. Events this fragment posts itself also arrive here
        // (clearUserInfo, the message row), so the stored flag follows them.
        showNoReadMsg(dotEvent.getMyDot());
    }

    private void updateUserCenterInfo() {
        // Each counter follows one rule. Non-empty text shows the number and hides its line. Empty
        // text hides the number and shows the line instead.
        if (!StringUtils.isEmpty(mUserPageInfo.getCouponCount())) {
            mTvCouponCount.setText(mUserPageInfo.getCouponCount());
            mTvCouponCount.setVisibility(View.VISIBLE);
            mViewCouponCountLine.setVisibility(View.GONE);
        } else {
            mTvCouponCount.setVisibility(View.GONE);
            mViewCouponCountLine.setVisibility(View.VISIBLE);
        }

        if (!StringUtils.isEmpty(mUserPageInfo.getParkingCount())) {
            mTvParkingRecordCount.setText(mUserPageInfo.getParkingCount());
            mTvParkingRecordCount.setVisibility(View.VISIBLE);
            mViewParkingRecordLine.setVisibility(View.GONE);
        } else {
            mTvParkingRecordCount.setVisibility(View.GONE);
            mViewParkingRecordLine.setVisibility(View.VISIBLE);
        }
        if (!StringUtils.isEmpty(mUserPageInfo.getCollectionCount())) {
            mTvCollectionCount.setText(mUserPageInfo.getCollectionCount());
            mTvCollectionCount.setVisibility(View.VISIBLE);
            mViewCollectionCountLine.setVisibility(View.GONE);
        } else {
            mTvCollectionCount.setVisibility(View.GONE);
            mViewCollectionCountLine.setVisibility(View.VISIBLE);
        }
        // The nickname wins over the phone number. If both are empty, the label keeps its previous
        // text.
        if (!StringUtils.isEmpty(mUserPageInfo.getNickName())) {
            mTvUserMobile.setText(mUserPageInfo.getNickName());
        } else if (!StringUtils.isEmpty(mUserPageInfo.getUserPhone())) {
            //用户手机号
            mTvUserMobile.setText(JSUtils.getDisplayPhoneNo(mUserPageInfo.getUserPhone()));
        }

        // Placeholder and error use the same default icon, so a missing or failing photo URL still
        // shows that icon.
        Glide.with(mContext).load(mUserPageInfo.getHeadPhoto()).asBitmap().placeholder(R.drawable.ic_user_info_logo).
                error(R.drawable.ic_user_info_logo).into(mImgUserLogo);
    }

    private void clearUserInfo() {
        // Runs on every logged-out resume or visibility change, so the stored preferences are
        // cleared each time as well.
        GlobalApplication.clearPreferences();
        mTvCouponCount.setVisibility(View.GONE);
        // Both the counters and their lines are hidden here, unlike the empty-value case in
        // updateUserCenterInfo, where the line is shown.
        mViewCouponCountLine.setVisibility(View.GONE);

        mTvCollectionCount.setVisibility(View.GONE);
        mViewCollectionCountLine.setVisibility(View.GONE);

        mTvParkingRecordCount.setVisibility(View.GONE);
        mViewParkingRecordLine.setVisibility(View.GONE);

        mTvUserMobile.setText("登录体验更多功能");
        mRlMsgDot.setVisibility(View.GONE);
        //通知首页我的隐藏红点
        EventBus.getDefault().post(new MyDotEvent(false));
        // Loading a blank model still replaces any avatar left in the view with the default icon.
        Glide.with(mContext).load("").asBitmap().placeholder(R.drawable.ic_user_info_logo).
                error(R.drawable.ic_user_info_logo).into(mImgUserLogo);
    }

    @AopOnclick
    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            // url stays empty for share, the appointment row and any unlisted id, so nothing opens
            // for those. Rows that do not set isLoginRequired open without a login check.
            String url = "";
            boolean isLoginRequired = false; //判断功能是否需要登录或者注册

            JSONObject clientJsonObject = new JSONObject();
            clientJsonObject.put("clientId", mContext.getClientId());
            JSONObject data = new JSONObject();
            switch (v.getId()) {
                case R.id.rl_user_info: //用户信息
                    url = Constants.MY_SET_PERSONALINFORMATION;
                    isLoginRequired = true;
                    break;
                case R.id.tv_user_share: //分享
                    JSONObject jsonShareObject = new JSONObject();
                    // All three server values must be present. Otherwise built-in text is used
                    // with Constants.SHARE_URL, which only the share query sets, so href may still
                    // be empty.
                    if (!TextUtils.isEmpty(desc) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(href)) {
                        jsonShareObject.put("desc", desc);
                        jsonShareObject.put("title", title);
                        jsonShareObject.put("href", href);
                    } else {
                        jsonShareObject.put("desc", "下载停车，带你开启智慧城市之旅");
                        jsonShareObject.put("title", "我正在使用“智慧停车”，你也来试试吧！");
                        jsonShareObject.put("href", Constants.SHARE_URL);
                    }

                    // This acts as a toggle. A new popup is built whenever none is showing, and a
                    // second tap while it is showing dismisses it.
                    if (mSharePopWindow == null || !mSharePopWindow.isShowing()) { // 弹起广告分享
                        mSharePopWindow = new SharePopupWindow(getActivity(), mContext, jsonShareObject.toString(), false);
                        mSharePopWindow.setBackgroundDrawable(new ColorDrawable(0x99000000));
                        mSharePopWindow.setClippingEnabled(false);
                        mSharePopWindow.show(mContentView);
                        mSharePopWindow.setOnPopupWindowShareListener(new SharePopupWindow.OnPopupWindowShareListener() {
                            @Override
                            public void onPopupWindowShare() {

                            }
                        });

                    } else {
                        mSharePopWindow.dismiss();  //关闭分享弹窗
                    }
                    break;
                case R.id.rlayout_parking_record: //停车记录
                    url = Constants.USER_PARK_RECORD;
                    isLoginRequired = true;
                    break;
                case R.id.rlayout_coupon: //优惠券
                    url = Constants.USER_USER_COUPON; //优惠券
                    isLoginRequired = true;
                    break;
                case R.id.rlayout_collection: //我的收藏
                    url = Constants.USER_MY_COLLECTION;
                    isLoginRequired = true;
                    break;
                case R.id.rlayout_msg: //租户消息中心
                    //发送通知
                    EventBus.getDefault().post(new MyDotEvent(false));
                    //删除提示
                    showNoReadMsg(false);
                    PreferencesUtils.putAppBoolean(getActivity(), "IS_NO_READ_MSG", false);
                    url = Constants.USER_MSG_URL;
                    isLoginRequired = true;
                    break;
                case R.id.rlayout_service: //服务中心
                    url = Constants.USER_MY_FEEDBACK; //服务中心
                    isLoginRequired = true;
                    break;
                case R.id.rlayout_pay_inback: // 免感缴费
                    // This row opens without requiring login.
                    url = Constants.USER_NO_FEEL_PAY;
                    break;
                case R.id.rlayout_appoint_record: //车牌预约
                    // No url is set, so tapping this row opens nothing.
                    break;

                case R.id.rlayout_ele_invoice: //电子发票
                    url = Constants.MY_ELE_INVOICE;//我的发票
                    isLoginRequired = true;
                    break;
                case R.id.rlayout_my_month_card: //月票会员
                    url = Constants.USER_MONTH_CARD;
                    isLoginRequired = true;
                    break;
                case R.id.rlayout_order_complaint_list: //投诉
                    url = Constants.USER_ORDER_COMPLAINT_LIST;
                    isLoginRequired = true;
                    break;
                case R.id.rlayout_setting_list: // 设置
                    // Only the settings row puts a parameter into data. Every other row passes an
                    // empty JSON object.
                    data.put("appVersion", "3.0.0");
                    url = Constants.USER_ACCOUNT_SET;
                    break;
                case R.id.rlayout_my_cars: // 我的车辆
                    url = Constants.USER_MY_CAR;
                    isLoginRequired = true;
                    break;
                case R.id.rlayout_boot_list: //扎胎记录
                    url = Constants.USER_CAR_BOOT_RECORD;
                    isLoginRequired = true;
                    break;

            }

            // The login check comes before the url check. A logged-out tap on a login-required row
            // opens the login page, and the chosen url is dropped rather than opened after login.
            if (isLoginRequired && !mContext.isLogin()) { // 未登录时跳转登录页
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT", Constants.MY_HOMEPAGE_LOGIN);
                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                if (!StringUtils.isEmpty(url)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WebViewActivity.class);
                    intent.putExtra("WEBVIEW_URL_INTENT", url);
                    intent.putExtra("WEBVIEW_PARAM_INTENT", data.toString());
                    intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                    intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initView. The fragment stays registered until now, so
        // events also arrive while its page is hidden.
        super.onDestroy();
        //解除注册
        EventBus.getDefault().unregister(this);
    }

}
