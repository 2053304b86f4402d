/*
 * Runs the app's start screen. On first launch it waits on a privacy consent dialog; once consent
 * is recorded it starts a delayed timer and sends the config, ad and login requests, then hands
 * over to the home screen. Network callbacks fill in the splash ad and set hasAdvertising. A
 * self-rescheduling tick on the UI thread reads that flag to choose between opening the home
 * screen at once and showing the ad behind a skip countdown. Banner and popup ad lists parsed here
 * are stored on GlobalApplication, and app config is saved through SPManageUtils. The skip button,
 * ad taps, back and destruction all set isGoToMain, and the timer opens the home screen only while
 * that flag is still false.
 */
package com.galsatix.smartpark.activity.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.HomepageFragmentActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.common.LateInitHelper;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.GlobalUtils;
import com.galsatix.smartpark.util.SPManageUtils;
import com.galsatix.smartpark.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动界面
 */
public class SplashActivity extends Activity implements View.OnClickListener {

    /**
     * Fresco view that shows the splash ad image; taps on it go to onClick through the listener
     * set in onCreate.
     */
    private SimpleDraweeView advertImg;
    /**
     * Container that stays hidden until the first tick that finds an ad; that tick also sends the
     * show-tracking request.
     */
    private RelativeLayout advertView;
    /**
     * Skip button that shows the countdown while an ad is up; it is hidden when the first tick
     * finds no ad.
     */
    private Button delayTimeBtn;
    /**
     * Seconds left on the ad countdown. Each ad tick shows the value and then decrements it.
     * Starting from 3, the button reads 3, 2 and 1 on ticks one second apart, and the fourth tick
     * finds 0 and opens the main page. That is about 5 s after consent: the 2 s first delay plus
     * three 1 s steps.
     */
    private int delayTime = 3;
    private ArrayList<String> localAdvertPath = new ArrayList<String>();

    /**
     * Set once the splash is leaving by the skip button, an ad tap, back or destruction; the tick
     * checks it before calling startMain, so the timer does not open the main page a second time.
     */
    private boolean isGoToMain;
    /**
     * Created in initData only after consent; it runs the first tick 2000 ms later.
     */
    private Handler handler = null;
    /**
     * Ad shown on the splash and read by onClick and the tracking calls. It starts as an empty
     * placeholder from onCreate and is replaced by each OPEN ad that a response parses, so the
     * last one parsed wins.
     */
    private BannerAdInfo bannerAdInfo = null;
    /**
     * True only after an OPEN ad has been parsed. Failed or unparsable responses and every
     * onResume clear it. It is read on each tick, so an ad parsed after the first tick at 2 s is
     * never shown.
     */
    private boolean hasAdvertising = false;
    private Activity mActivity;
    /**
     * Same object as the activity; startMain uses it to build the home screen intent.
     */
    private Context mContext;

    /**
     * Views are bound and the ad tap registered before initData, because the tick and the ad
     * callbacks use these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        advertImg = (SimpleDraweeView) findViewById(R.id.advert_img);
        advertView = (RelativeLayout) findViewById(R.id.advert_view);
        delayTimeBtn = (Button) findViewById(R.id.delay_time_btn);
        advertImg.setOnClickListener(this);
        bannerAdInfo = new BannerAdInfo();
        mActivity = this;
        mContext = this;
        initData();
        initListener();
    }

    /**
     * Shows the consent dialog, which cannot be cancelled, so only its two buttons close it.
     * Accept records consent and reruns initData; decline finishes the splash and ends the
     * process.
     */
    private void showUserPrivacyPolicyDialog() {
        final AlertDialog appPrivacyPolicyDialog = new AlertDialog.Builder(this).create();
        View dialogView = View.inflate(this, R.layout.dialog_app_privacy_policy, null);
        appPrivacyPolicyDialog.setCancelable(false);
        Button negativeButton = (Button) dialogView.findViewById(R.id.btn_negative);
        Button positiveButton = (Button) dialogView.findViewById(R.id.btn_positive);

        TextView dialog_desc_first = (TextView) dialogView.findViewById(R.id.dialog_desc_first);
        TextView dialog_desc_second = (TextView) dialogView.findViewById(R.id.dialog_desc_second);
        // Two ranges of this string resource become links: characters 6 to 12 open the agreement
        // page and 13 to 19 the privacy page. setSpan treats the end as exclusive, so 6..12 covers
        // characters 6 through 11. The offsets are tied to the resource text and must change with
        // it.
        SpannableString ss = new SpannableString(getResources().getString(R.string.privacy_policy_second));
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Opens the agreement page in WebViewActivity without dismissing the dialog, so
                // the dialog is still waiting when the user comes back.
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT", Constants.AGREEMENT_PAGE);
                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SplashActivity.this.startActivity(intent);
            }
        }, 6, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL_INTENT", Constants.PRIVACY_PROTOCOL_PAGE);
                intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SplashActivity.this.startActivity(intent);
            }
        }, 13, 19, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Tints the same two ranges as the click spans, so the coloured text matches what reacts
        // to taps.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl_3296FA)), 6, 12,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl_3296FA)), 13, 19,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        dialog_desc_second.setText(ss);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        dialog_desc_second.setMovementMethod(LinkMovementMethod.getInstance());
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decline finishes the activity and then ends the whole process with
                // System.exit(0), so nothing else of the app keeps running.
                SplashActivity.this.finish();
                System.exit(0);
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appPrivacyPolicyDialog.dismiss();
                // Consent must be stored before initData runs again, because initData checks this
                // flag; otherwise the dialog would open a second time.
                GlobalApplication.instance().setWhetherShowAppPrivacyPolicy(true);
                initData();
            }
        });
        appPrivacyPolicyDialog.show();
        // Called after show(), because AlertDialog installs its own layout when first shown and
        // would replace a view set earlier.
        appPrivacyPolicyDialog.setContentView(dialogView);
    }

    private void initData() {
        GlobalApplication.instance();
        // A false flag means consent has not been given yet; this path does no requests and starts
        // no timer until the accept button calls initData again.
        if (!GlobalApplication.isWhetherShowAppPrivacyPolicy()) {
            showUserPrivacyPolicyDialog();
        } else {
            handler = new Handler();
            // First tick after 2000 ms. To be shown, an ad must be parsed before this, since the
            // no-ad branch leaves for the main page at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delayTimeBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            // Inside this Runnable, "this" in postDelayed refers to the Runnable
                            // itself, so only the tick body repeats each second, not the outer
                            // wrappers. All of it runs on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (hasAdvertising) {
                                        // The show-tracking URL is requested once, when the ad
                                        // first shows.
                                        if (advertView.getVisibility() != View.VISIBLE) eventAdView(bannerAdInfo, 1);
                                        advertView.setVisibility(View.VISIBLE);
                                        delayTimeBtn.setVisibility(View.VISIBLE);

                                        // The button shows the value before it is decremented, so
                                        // it never reads 0; the tick that finds 0 opens the main
                                        // page and schedules nothing more.
                                        if (delayTime > 0) {
                                            delayTimeBtn.setText(String.format("跳过%s", delayTime));
                                            delayTime--;
                                            delayTimeBtn.postDelayed(this, 1000);
                                        } else if (!isGoToMain) {
                                            startMain();
                                        }
                                    } else {
                                        // No ad: the skip button is hidden and the home screen
                                        // opens on this first tick, with no countdown.
                                        delayTimeBtn.setVisibility(View.GONE);
                                        // Not after the user has left the splash (back).
                                        if (!isGoToMain) {
                                            startMain();
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }, 2000);

            // These requests are sent right after the timer is scheduled; their callbacks run
            // while the timer is counting, and only ad data parsed before a tick affects that
            // tick.
            queryAppConfig();
            LateInitHelper.lateInitComponent();
            // Decides which ad service fills the splash, banner and popup ads.
            queryAddControl();
            // The open-app report is sent only for a logged-in user.
            if(GlobalApplication.instance().isLogin()){
                openApp();
            }
        }
    }

    /**
     * Reports the app open with the stored user id, token and mobile number. The response is left
     * to the plain CommonHttpCallback, and an error while building the JSON is printed and
     * ignored.
     */
    void openApp(){
        try {
            L.d("JS_PARKING_APP","访问用户登陆");
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("userId", GlobalApplication.instance().getLoginUserId());
            jsonParam.put("token",GlobalApplication.instance().getToken());
            jsonParam.put("mobile",GlobalApplication.instance().getMobile());
            HttpUtils.sendHttpRequest(Constants.USER_OPENAPP_URL, jsonParam.toString(), new CommonHttpCallback(SplashActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //1-展示 2-点击3-下载
    private void eventAdView(BannerAdInfo bannerAdInfo, int eventType) {
        // Picks the tracking URL for the event type (1 show, 2 click, 3 download). If that URL is
        // empty, or the type is any other number, url stays empty and no request is sent. For
        // example, type 2 on an ad with no click URL sends nothing.
        String url = "";
        if (eventType == 1) {
            if (!StringUtils.isEmpty(bannerAdInfo.getEventShowUrl())) {
                url = bannerAdInfo.getEventShowUrl();
            }
        } else if (eventType == 2) {
            if (!StringUtils.isEmpty(bannerAdInfo.getEventClickUrl())) {
                url = bannerAdInfo.getEventClickUrl();
            }
        } else if (eventType == 3) {
            if (!StringUtils.isEmpty(bannerAdInfo.getEventDownloadUrl())) {
                url = bannerAdInfo.getEventDownloadUrl();
            }
        }

        if (!StringUtils.isEmpty(url)) {
            HttpUtils.sendHttpRequest(url, new CommonHttpCallback(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the ad flag on every resume. When the splash returns to the front, for instance
        // from a web page opened by an ad tap, the next tick takes the no-ad branch and opens the
        // main page unless isGoToMain is already set.
        hasAdvertising = false;
    }

    @Override
    public void onClick(View v) {
        // Only the ad image is handled; the skip button has its own listener from initListener.
        switch (v.getId()) {
            case R.id.advert_img:
                // For every jump type except "6", a tap opens the main page and then the ad pages
                // above it, so backing out of the ad returns to the main page. For type "6" the
                // splash stays and its countdown goes on.
                if (!StringUtils.isEquals(bannerAdInfo.getJumpType(), "6")) {
                    isGoToMain = true;
                    startMain();
                    startAdActivity();
                }
                // After the jump-type check, click tracking and the deep link run for every jump
                // type. A tap can therefore start up to three screens, in this order: main page,
                // interaction page, deep link page.
                if (bannerAdInfo != null) {
                    eventAdView(bannerAdInfo, 2);
                    // The deep link opens as an external web page with no native title bar, and
                    // its parameters are an empty JSON object ("{}").
                    if (!StringUtils.isEmpty(bannerAdInfo.getInteractiondeepUrl())) {
                        JSONObject jsonData = new JSONObject();
                        String url = bannerAdInfo.getInteractiondeepUrl();
                        Intent intent = new Intent();
                        intent.setClass(this, WebViewActivity.class);
                        intent.putExtra("WEBVIEW_URL_INTENT", url);
                        intent.putExtra("WEBVIEW_PARAM_INTENT", jsonData.toString());
                        intent.putExtra("IS_INTERNAL_H5_WEBVIEW", false);
                        intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", false);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }

                break;
        }
    }


    /**
     * Opens the ad's interaction URL in WebViewActivity as an external page with empty "{}"
     * parameters; it does nothing when that URL is empty.
     */
    private void startAdActivity() {
        JSONObject jsonData = new JSONObject();
        if (bannerAdInfo != null && !StringUtils.isEmpty(bannerAdInfo.getInteractionUrl())) {
            String url = bannerAdInfo.getInteractionUrl();
            Intent intent = new Intent();
            intent.setClass(this, WebViewActivity.class);
            intent.putExtra("WEBVIEW_URL_INTENT", url);
            intent.putExtra("WEBVIEW_PARAM_INTENT", jsonData.toString());
            intent.putExtra("IS_INTERNAL_H5_WEBVIEW", false);
            intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", false);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Asks the server which ad source to use, sending an empty JSON body. A network failure falls
     * back to queryAdData.
     */
    private void queryAddControl() {
        try {
            JSONObject jsonData = new JSONObject();

            HttpUtils.sendHttpRequest(Constants.QUERY_AD_CONTROL_URL, jsonData.toString(), new CommonHttpCallback(this) {
                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    queryAdData();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // An unsuccessful HTTP status starts no ad query at all, so the splash shows
                    // no ad and the ad lists are not refreshed.
                    if (response.isSuccessful()) {
                        // The body is read on the callback thread, and the parsing and follow-up
                        // requests are moved to the UI thread.
                        final String responseData = response.body().string();
                        L.d("");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseData);
                                    String code = jsonObject.getString("code");
                                    // A data value of "1" selects the single combined query in
                                    // queryAdData. Any other value, for example "0", selects the
                                    // three per-position queries. A missing "code" or "data" key
                                    // throws JSONException, which is caught, and no ad query is
                                    // sent.
                                    String isControl = jsonObject.getString("data");
                                    if (StringUtils.isEquals(isControl, "1")) {
                                        queryAdData();
                                    } else {
                                        queryNewSplashAdData();
                                        queryMainBannerAdData();
                                        queryNewPopupWindowAdData();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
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

    //广告
    private void queryAdData() {
        // Builds one request carrying the token, user agent, media type, device, network, app
        // version and package, and the device id as user id. The response holds every ad space at
        // once and is split by location below.
        try {
            JSONObject jsonData = new JSONObject();
            //请求广告公共参数
            jsonData.put("token", GlobalApplication.instance().getToken());
            jsonData.put("ua", GlobalUtils.getUserAgent());
            jsonData.put("mediaType", "APP");
            jsonData.put("device", GlobalUtils.getDeviceInfo(this));
            jsonData.put("network", GlobalUtils.getNetWorkInfo(this));
            JSONObject packageMap = new JSONObject();
            packageMap.put("appVersion", GlobalUtils.getVersionName(this));
            packageMap.put("packageName", GlobalUtils.getPackageName(this));
            jsonData.put("app", packageMap);
            JSONObject userMap = new JSONObject();
            userMap.put("userId", GlobalUtils.getDeviceId(this));
            userMap.put("userIdType", "IMEI");
            jsonData.put("user", userMap);

            // On failure, super.onFailure is not called; the handler only clears the ad flag on
            // the UI thread.
            HttpUtils.sendHttpRequest(Constants.QUERY_BANNER_DATA_URL, jsonData.toString(), new CommonHttpCallback(this) {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hasAdvertising = false;
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // A non-2xx status throws from the callback before the body is read, so
                    // nothing is parsed.
                    if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                    final String responseData = response.body().string();
                    L.d("httpx", "ad/queryAdInfo responseData = " + responseData);
                    if (!StringUtils.isEmpty(responseData)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseData);
                                    if (StringUtils.isEquals(jsonObject.getString("code"), "200")) {
                                        JSONArray jsonAry = jsonObject.optJSONArray("data");
                                        if (jsonAry != null) {
                                            List<BannerAdInfo> bannerAdInfoList = new ArrayList<BannerAdInfo>();
                                            List<BannerAdInfo> popupWindowAdInfoList = new ArrayList<BannerAdInfo>();
                                            // Each element is one ad space; its adspaceLocation
                                            // decides whether it feeds the home banners, the popup
                                            // or the splash.
                                            for (int k = 0; k < jsonAry.length(); k++) {
                                                JSONObject tempJson = jsonAry.getJSONObject(k);
                                                BannerAdInfo bannerAdInfo = new BannerAdInfo();
                                                bannerAdInfo.setAdType(tempJson.optString("adspaceLocation"));
                                                bannerAdInfo.setId(tempJson.optString("adspaceNo"));
                                                // Only the first creative, first image and first
                                                // event-track entry are read. A missing array or
                                                // object along this path throws, which is caught at
                                                // the end: the loop stops, items already stored stay
                                                // stored, and hasAdvertising is cleared even if an
                                                // OPEN ad was parsed earlier.
                                                JSONObject adCreativeJson = tempJson.optJSONArray("creative").getJSONObject(0);
                                                JSONObject admJson = adCreativeJson.optJSONObject("adm");
                                                bannerAdInfo.setBannerImageUrl(admJson.optJSONArray("imgs").getJSONObject(0).optString("url"));
                                                JSONObject interactionJson = adCreativeJson.optJSONObject("interactionObject");
                                                bannerAdInfo.setInteractionUrl(interactionJson.optString("url"));
                                                bannerAdInfo.setInteractionPackName(interactionJson.optString("packageName"));
                                                bannerAdInfo.setInteractiondeepUrl(interactionJson.optString("deepLink"));
                                                JSONObject eventJsonObj = adCreativeJson.optJSONArray("eventTrack").getJSONObject(0);
                                                bannerAdInfo.setEventShowUrl(eventJsonObj.optString("showUrl"));
                                                bannerAdInfo.setEventClickUrl(eventJsonObj.optString("clickUrl"));
                                                bannerAdInfo.setEventDownloadUrl(eventJsonObj.optString("downloadUrl"));
                                                // INDEX and DIALOG lists are stored again after each
                                                // add, so GlobalApplication always holds every item
                                                // of that kind parsed so far. If the response has
                                                // none of a kind, the previously stored list is
                                                // kept. For OPEN, each later item replaces the
                                                // earlier one.
                                                if (StringUtils.isEquals(tempJson.optString("adspaceLocation"), "INDEX")) {
                                                    bannerAdInfoList.add(bannerAdInfo);
                                                    GlobalApplication.instance().setBannerAdInfoList(bannerAdInfoList);
                                                } else if (StringUtils.isEquals(tempJson.optString("adspaceLocation"), "DIALOG")) {
                                                    popupWindowAdInfoList.add(bannerAdInfo);
                                                    GlobalApplication.instance().setPopupWindowAdInfoList(popupWindowAdInfoList);
                                                } else if (StringUtils.isEquals(tempJson.optString("adspaceLocation"), "OPEN")) {
                                                    // The loop's local bannerAdInfo hides the field, so
                                                    // the field is reached through SplashActivity.this.
                                                    SplashActivity.this.bannerAdInfo = bannerAdInfo;
                                                    hasAdvertising = true;
                                                    //创建Uri
                                                    Uri uri = Uri.parse(SplashActivity.this.bannerAdInfo.getBannerImageUrl());
                                                    // Auto-play is enabled so that animated images play
                                                    // as soon as they load.
                                                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                                            .setUri(uri).setAutoPlayAnimations(true).build();
                                                    advertImg.setController(controller);
                                                }
                                            }
                                        }
                                    } else {
                                        // A code other than "200" leaves the splash without an ad.
                                        hasAdvertising = false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    hasAdvertising = false;
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            hasAdvertising = false;
        }
    }

    // 获取启动广告图片
    private void queryNewSplashAdData() {
        // Fills the splash ad from the first element of "data" only, using the first
        // comma-separated image URL and the first address as deep link. For example, "a.png,b.png"
        // gives "a.png". An empty string splits to one empty element, so only a string made only
        // of commas reaches the else branches.
        try {
            JSONObject jsonData = new JSONObject();
            //请求广告公共参数
            jsonData.put("adPosition", "OPEN");
            HttpUtils.sendHttpRequest(Constants.QUERY_NEW_BANNER_DATA_URL, jsonData.toString(), new CommonHttpCallback(this) {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hasAdvertising = false;
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                    final String responseData = response.body().string();
                    L.d("httpx", "/ad/query responseData = " + responseData);
                    if (!StringUtils.isEmpty(responseData)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseData);
                                    if (StringUtils.isEquals(jsonObject.getString("code"), "200")) {
                                        JSONArray jsonAry = jsonObject.optJSONArray("data");
                                        // A response without a "data" array throws here; the catch
                                        // below clears the ad flag.
                                        if (jsonAry.length() > 0) {
                                            String itemTemp = jsonAry.get(0).toString();
                                            JSONObject obj = new JSONObject(itemTemp);
                                            BannerAdInfo bannerAdInfo = new BannerAdInfo();
                                            String[] bannerImgArr = obj.getString("adImgUrl").split(",");
                                            if (bannerImgArr.length > 0) {
                                                bannerAdInfo.setBannerImageUrl(bannerImgArr[0]);
                                            } else {
                                                bannerAdInfo.setBannerImageUrl("");
                                            }
                                            String[] addressArr = obj.getString("adAddress").split(",");
                                            if (addressArr.length > 0) {
                                                bannerAdInfo.setInteractiondeepUrl(addressArr[0]);
                                            } else {
                                                bannerAdInfo.setInteractiondeepUrl("");
                                            }
                                            // Only the image URL and deep link are filled, so the
                                            // other ad fields keep whatever a new BannerAdInfo
                                            // holds.
                                            SplashActivity.this.bannerAdInfo = bannerAdInfo;
                                            hasAdvertising = true;

                                            //创建Uri
                                            Uri uri = Uri.parse(SplashActivity.this.bannerAdInfo.getBannerImageUrl());

                                            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                                    .setUri(uri).setAutoPlayAnimations(true).build();
                                            advertImg.setController(controller);
                                        }
                                    } else {
                                        hasAdvertising = false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    hasAdvertising = false;
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            hasAdvertising = false;
        }
    }

    //首页banner广告
    private void queryMainBannerAdData() {
        // Builds one home banner per comma-separated image URL of the first element and pairs
        // addresses by position. With "a,b,c" and "x,y", three banners are made and the third gets
        // an empty deep link. All of them share the element's id and description. A failure, a
        // non-200 code or an empty array leaves the stored list unchanged.
        try {
            JSONObject jsonData = new JSONObject();
            //请求广告公共参数
            jsonData.put("adPosition", "INDEX");
            HttpUtils.sendHttpRequest(Constants.QUERY_NEW_BANNER_DATA_URL, jsonData.toString(), new CommonHttpCallback(this) {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                    final String responseData = response.body().string();
                    L.d("httpx", "ad/query = " + responseData);
                    if (!StringUtils.isEmpty(responseData)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseData);
                                    if (StringUtils.isEquals(jsonObject.getString("code"), "200")) {
                                        JSONArray jsonAry = jsonObject.optJSONArray("data");
                                        if (jsonAry.length() > 0) {
                                            List<BannerAdInfo> bannerAdInfoList = new ArrayList<BannerAdInfo>();
                                            String itemTemp = jsonAry.get(0).toString();

                                            JSONObject obj = new JSONObject(itemTemp);
                                            String bannerImageUrl = obj.getString("adImgUrl");
                                            String interactiondeepUrl = obj.getString("adAddress");

                                            String[] bannerImgArr = bannerImageUrl.split(",");
                                            String[] addressArr = interactiondeepUrl.split(",");
                                            for (int i = 0; i < bannerImgArr.length; i++) {
                                                BannerAdInfo bannerAdInfo = new BannerAdInfo();
                                                bannerAdInfo.setBannerImageUrl(bannerImgArr[i]);
                                                if (addressArr.length > i) {
                                                    bannerAdInfo.setInteractiondeepUrl(addressArr[i]);
                                                } else {
                                                    bannerAdInfo.setInteractiondeepUrl("");
                                                }

                                                bannerAdInfo.setAdType("INDEX");
                                                // A missing "id" or "adDesc" throws inside the loop,
                                                // so the whole new list is dropped before it is
                                                // stored.
                                                bannerAdInfo.setId(obj.getString("id"));
                                                bannerAdInfo.setBannerName(obj.getString("adDesc"));
                                                bannerAdInfoList.add(bannerAdInfo);
                                            }

                                            GlobalApplication.instance().setBannerAdInfoList(bannerAdInfoList);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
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

    // 首页弹窗广告图片
    private void queryNewPopupWindowAdData() {
        // Stores a one-item popup list built from the first element's first image URL and first
        // address. A failure, a non-200 code or empty data stores nothing and keeps the previous
        // list.
        try {
            JSONObject jsonData = new JSONObject();
            //请求广告公共参数
            jsonData.put("adPosition", "DIALOG");
            HttpUtils.sendHttpRequest(Constants.QUERY_NEW_BANNER_DATA_URL, jsonData.toString(), new CommonHttpCallback(this) {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                    final String responseData = response.body().string();
                    L.d("httpx", "home banner responseData = " + responseData);
                    if (!StringUtils.isEmpty(responseData)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseData);
                                    if (StringUtils.isEquals(jsonObject.getString("code"), "200")) {
                                        JSONArray jsonAry = jsonObject.optJSONArray("data");
                                        List<BannerAdInfo> bannerAdInfoList = new ArrayList<BannerAdInfo>();
                                        if (jsonAry.length() > 0) {
                                            String itemTemp = jsonAry.get(0).toString();
                                            JSONObject obj = new JSONObject(itemTemp);
                                            BannerAdInfo bannerAdInfo = new BannerAdInfo();
                                            String[] bannerImgArr = obj.getString("adImgUrl").split(",");
                                            if (bannerImgArr.length > 0) {
                                                bannerAdInfo.setBannerImageUrl(bannerImgArr[0]);
                                            } else {
                                                bannerAdInfo.setBannerImageUrl("");
                                            }
                                            String[] addressArr = obj.getString("adAddress").split(",");
                                            if (addressArr.length > 0) {
                                                bannerAdInfo.setInteractiondeepUrl(addressArr[0]);
                                            } else {
                                                bannerAdInfo.setInteractiondeepUrl("");
                                            }
                                            bannerAdInfo.setAdType("DIALOG");

                                            bannerAdInfo.setId(obj.getString("id"));
                                            bannerAdInfo.setBannerName(obj.getString("adDesc"));
                                            bannerAdInfoList.add(bannerAdInfo);
                                            // The list is stored only inside the non-empty branch,
                                            // so the empty list created above is never stored.
                                            GlobalApplication.instance().setPopupWindowAdInfoList(bannerAdInfoList);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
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


    private void initListener() {
        // Both steps run on the UI thread, so no tick can run between them. The flag also stops a
        // tick that runs after finish() but before onDestroy from starting the main page again.
        delayTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startMain();
                isGoToMain = true;
            }
        });
    }

    /**
     * 查询应用配置
     */
    private void queryAppConfig() {
        // Loads app config with infoType "1" and systemCode "parking". Parsing runs on the
        // callback thread and only writes values through SPManageUtils. A missing "data" object
        // throws and is caught, so nothing is saved. optString returns an empty string for a
        // missing key, so the phone number and city can be saved as empty.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("infoType", "1");
            jsonObject.put("systemCode", "parking");
            HttpUtils.sendHttpRequest(Constants.QUERY_APP_CONFIG, jsonObject.toString(), new CommonHttpCallback(SplashActivity.this) {

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseData);
                            if (StringUtils.isEquals(jsonObject.getString("code"), "200")) {
                                JSONObject jsonData = jsonObject.optJSONObject("data");

                                String nearbyParkingRange = jsonData.optString("nearbyParkingRange");
                                SPManageUtils.getInstance(SplashActivity.this).putSPString(
                                        Constants.CUSTOM_TEL, jsonData.optString("customTel"));
                                // The city value comes from the "county" field of the response.
                                SPManageUtils.getInstance(SplashActivity.this).putSPString(
                                        Constants.CURRENT_DEFAULT_CITY, jsonData.optString("county"));
                                // nearbyParkingRange must be an integer string. An empty or
                                // non-numeric value throws NumberFormatException after the
                                // others are saved, so only the range keeps its old value.
                                SPManageUtils.getInstance(SplashActivity.this).putSPInt(
                                        Constants.LOCATION_RANGE_KEY, Integer.valueOf(nearbyParkingRange));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            L.d("httpx", " Exception" + e.getMessage());
        }
    }

    /**
     * 跳转主页面
     */

    void startMain() {
        // Starts the home screen and finishes the splash. It does not set isGoToMain itself; the
        // timer checks the flag before calling it, and the skip button and ad tap set it.
        Intent intent = new Intent();
        intent.setClass(mContext, HomepageFragmentActivity.class);
        startActivity(intent);

        finish();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the splash for good (finished, not only sent to the background), and the
        // flag keeps the queued tick from opening the main page afterwards.
        isGoToMain = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        // Ticks still queued on the button after destruction find the flag set and do not start
        // the main page.
        super.onDestroy();
        isGoToMain = true;
    }
}
