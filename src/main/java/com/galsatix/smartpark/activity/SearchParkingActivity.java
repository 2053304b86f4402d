/*
 * Lets the user find a parking place or an address by typing or speaking, then hands the chosen
 * place back and closes. Every change to the input box starts a map POI search in the current
 * city. Its callback rebuilds the shared result list and then asks the app's own server for parks
 * with the same keyword, which are put in front of the map results before the list is redrawn.
 * Speech input runs through a recognizer whose callbacks post messages to a main-thread handler;
 * that handler writes the text into the input box, which starts the search. Picking a result or a
 * history row stores it as the newest history row of the logged-in user, then either posts it over
 * EventBus or returns it as the activity result.
 */
package com.galsatix.smartpark.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.jsjklibrary.utils.ListUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activityold.HomepageFragmentOldActivity;
import com.galsatix.smartpark.adapter.CommonAdapter;
import com.galsatix.smartpark.adapter.ViewHolder;
import com.galsatix.smartpark.base.BaseActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.LocationInfo;
import com.galsatix.smartpark.bean.ParkingDetailInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.ObjectUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.util.T;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 功    能：搜索停车场
 */
public class SearchParkingActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener, Inputtips.InputtipsListener, AdapterView.OnItemClickListener {

    private EditText mEtInput;
    /**
     * Rows shown in the result list. Each accepted POI reply clears it and fills it with map
     * items, and server parks are then added at its front. The result adapter reads this list
     * directly.
     */
    private ArrayList<ParkingDetailInfo> mParkingList;
    /**
     * Up to ten stored history rows of the logged-in user, newest first. The history adapter reads
     * this same list, so it is only changed in place.
     */
    private ArrayList<ParkingDetailInfo> mParkingHistoryList;
    private ListView mLvSearchHistory;
    private ListView mLvSearchResult;
    private Button mBtnDeleteHistory;
    private CommonAdapter<ParkingDetailInfo> mHistoryAdapter;
    private CommonAdapter<ParkingDetailInfo> mCommonAdapter;
    private ImageView mIvDeleteAll;
    private RelativeLayout mLayoutSearchNoResult;
    /**
     * The "action" extra of the starting intent. When it is "js", doBack posts an event instead of
     * setting an activity result.
     */
    private String action;
    private GlobalApplication mContext;
    /**
     * The latest POI query. onPoiSearched compares each reply's query with it, so replies to
     * earlier keystrokes are dropped.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private SpeechRecognizer mSpeechRecognizer;
    private BottomSheetDialog mSpeechBottomSheetDialog;
    /**
     * Read from the intent. When true, the speech sheet opens and listening starts as soon as the
     * view is built.
     */
    private boolean isSpeechRecognition;
    /**
     * Text gathered across all onResult calls of one utterance. It is reset only when speech
     * begins.
     */
    private String speechRecognitionResult = "";
    private int currentPage = 0;
    /**
     * List of the latest server search. A server reply whose list is no longer this one is
     * ignored.
     */
    private ArrayList<ParkingDetailInfo> mGalsatixParkList = new ArrayList<>();

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_search_parking);
        setCustomTitleBar(R.layout.view_search_parking_titlebar);
        mEtInput = (EditText) viewTitleBar.findViewById(R.id.et_search_parking);
        mLvSearchHistory = (ListView) findViewById(R.id.lv_search_history);
        mLvSearchResult = (ListView) findViewById(R.id.lv_search_result);
        mBtnDeleteHistory = (Button) findViewById(R.id.tv_delete_all_history);
        mIvDeleteAll = (ImageView) findViewById(R.id.iv_del_all);
        mLayoutSearchNoResult = (RelativeLayout) findViewById(R.id.layout_search_no_result);
        mIvDeleteAll.setOnClickListener(this);
        mBtnDeleteHistory.setOnClickListener(this);
        mEtInput.addTextChangedListener(new InputTextWatcher());
        // Pressing DONE on the keyboard runs the same search, with the same view changes, as a
        // text change does. Returning false leaves the default editor handling in place.
        mEtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    citySearch(0, mEtInput.getText().toString(), 10);
                    showHistoryList(false);
                    mIvDeleteAll.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        mLvSearchResult.setOnItemClickListener(this);
        mLvSearchHistory.setOnItemClickListener(this);
        findViewById(R.id.iv_speech_recognition).setOnClickListener(this);
        // Dragging the list hides the soft keyboard. Returning false leaves the event to the list,
        // so scrolling and item clicks still work.
        mLvSearchHistory.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:    //移动
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        break;
                }
                return false;
            }
        });

        // Same keyboard-hiding behaviour as on the history list.
        mLvSearchResult.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:    //移动
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        break;
                }
                return false;
            }
        });
        mEtInput.requestFocus();
        // Set before initSpeechRecognitionView, which checks it to decide whether to start
        // listening at once.
        isSpeechRecognition = getIntent().getBooleanExtra("isSpeechRecognition", false);
        initSpeechRecognitionView();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        mParkingList = new ArrayList<>();
        mParkingHistoryList = new ArrayList<>();
        action = getIntent().getStringExtra("action");

        mContext = (GlobalApplication) getApplicationContext();
        //查询
        mParkingHistoryList.addAll(DataSupport.where("userId = ?", mContext.getLoginUserId()).order("id desc").
                limit(10).find(ParkingDetailInfo.class));
        // With no stored history, the empty result list is shown instead of an empty history list.
        if (!ListUtils.isEmpty(mParkingHistoryList)) {
            showHistoryList(true);
        } else {
            showHistoryList(false);
        }
        mCommonAdapter = new CommonAdapter<ParkingDetailInfo>(mContext, mParkingList, R.layout.item_search_history) {
            @Override
            public void convert(ViewHolder holder, int position, ParkingDetailInfo parkingDetailInfo) {
                // Server parks always carry a non-null type, because optString gives "" when the
                // field is missing. Map POI items never get a type. The icon therefore tells the
                // two sources apart.
                if (parkingDetailInfo.getType() != null) {
                    holder.setImageResource(R.id.iv_search_icon, R.drawable.icon_search_park);
                } else {
                    holder.setImageResource(R.id.iv_search_icon, R.drawable.ic_address);
                }
                holder.setText(R.id.tv_parking_name, parkingDetailInfo.getName());
                holder.setText(R.id.tv_parking_address, StringUtils.isEmpty(parkingDetailInfo.getAddress()) ? "" : parkingDetailInfo.getAddress());
            }
        };
        mLvSearchResult.setAdapter(mCommonAdapter);

        // Same row layout and icon rule as the result adapter, but bound to the history list.
        mHistoryAdapter = new CommonAdapter<ParkingDetailInfo>(mContext, mParkingHistoryList, R.layout.item_search_history) {
            @Override
            public void convert(ViewHolder holder, int position, ParkingDetailInfo parkingDetailInfo) {
                if (parkingDetailInfo.getType() != null) {
                    holder.setImageResource(R.id.iv_search_icon, R.drawable.icon_search_park);
                } else {
                    holder.setImageResource(R.id.iv_search_icon, R.drawable.ic_address);
                }
                holder.setText(R.id.tv_parking_name, parkingDetailInfo.getName());
                holder.setText(R.id.tv_parking_address, StringUtils.isEmpty(parkingDetailInfo.getAddress()) ? "" : parkingDetailInfo.getAddress());
            }
        };
        mLvSearchHistory.setAdapter(mHistoryAdapter);
    }

    private void initSpeechRecognitionView() {

        View view = View.inflate(this, R.layout.sheet_parking_speech_search, null);
        SimpleDraweeView speechView = (SimpleDraweeView) view.findViewById(R.id.img_voice_line);
        RelativeLayout mCloseBtn = (RelativeLayout) view.findViewById(R.id.rl_speech_close_btn);
        RelativeLayout mSpeechStopBtn = (RelativeLayout) view.findViewById(R.id.rl_speech_stop_btn);
        // A res-scheme URI lets Fresco load the animated drawable by its resource id. Auto-play
        // starts the animation as soon as the view shows it.
        Uri mUri = new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                .path(String.valueOf(R.drawable.ic_speech_search_voice_line))
                .build();
        DraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                .setUri(mUri)
                .setAutoPlayAnimations(true)
                .build();
        speechView.setController(mDraweeController);
        mCloseBtn.setOnClickListener(this);
        mSpeechStopBtn.setOnClickListener(this);

        // The sheet is built once and reused for every speech session.
        mSpeechBottomSheetDialog = new BottomSheetDialog(this);
        mSpeechBottomSheetDialog.setContentView(view);
        // The recognizer must exist before startSpeechRecognition, which runs right after this
        // when the intent asked for speech.
        initSpeechRecognitionData();
        if (isSpeechRecognition) {
            mSpeechBottomSheetDialog.show();
            startSpeechRecognition();
        }
    }

    private void initSpeechRecognitionData() {
        mSpeechRecognizer = SpeechRecognizer.createRecognizer(this, mInitListener);
        mSpeechRecognizer.setParameter(SpeechConstant.CLOUD_GRAMMAR, null);
        mSpeechRecognizer.setParameter(SpeechConstant.SUBJECT, null);
        // Results come back as JSON, which onResult parses, and recognition is for Mandarin
        // Chinese.
        mSpeechRecognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
        mSpeechRecognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        mSpeechRecognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
        // Listening gives up after 4000 ms of silence before speech and ends after 1000 ms of
        // silence after it. ASR_PTT "0" asks for text without punctuation.
        mSpeechRecognizer.setParameter(SpeechConstant.VAD_BOS, "4000");
        mSpeechRecognizer.setParameter(SpeechConstant.VAD_EOS, "1000");
        mSpeechRecognizer.setParameter(SpeechConstant.ASR_PTT, "0");
    }

    private void startSpeechRecognition() {
        // Starts one listening session. Its callbacks arrive in mRecogListener.
        mSpeechRecognizer.startListening(mRecogListener);
    }

    /**
     * Only a non-success code does anything, and it only shows a toast with that code.
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != ErrorCode.SUCCESS) {
                T.showShort(mContext, "初始化失败,错误码：" + code);
            }
        }
    };

    private RecognizerListener mRecogListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            L.d("RecognizerListener", "听音开始");
            // Clearing here keeps the pieces of this utterance from being joined to the previous
            // one.
            speechRecognitionResult = "";
        }

        @Override
        public void onEndOfSpeech() {
            L.d("RecognizerListener", "听音结束");
            // Posts message 1, which stops listening and closes the sheet.
            sendRecognizerResult(1);
        }

        @Override
        public void onResult(RecognizerResult results, boolean islast) {
            try {
                // Each result holds a "ws" array of words, and each word has a "cw" array of
                // candidates. The "w" of every candidate is appended. For example, ws
                // [{cw:[{w:"car"}]},{cw:[{w:"park"}]}] adds "carpark".
                JSONObject object = new JSONObject(results.getResultString());
                JSONArray array = new JSONArray(object.getString("ws"));

                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    JSONArray array2 = new JSONArray(jsonObject.getString("cw"));
                    for (int j = 0; j < array2.length(); j++) {
                        JSONObject cwObject = array2.getJSONObject(j);
                        String cwString = cwObject.getString("w");
                        speechRecognitionResult = speechRecognitionResult + cwString;
                    }
                }
                // Message 0 is posted after every result, so the input box, and with it the
                // search, follows the text as it grows.
                sendRecognizerResult(0);
                L.d("RecognizerListener", "语音识别结束，识别结果为：" + speechRecognitionResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Errors are only logged. The sheet is not dismissed here.
            L.d("RecognizerListener", "错误码" + error);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            L.d("RecognizerListener", "监听语音变化");
        }
    };

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Copies the gathered text into the input box and puts the cursor at its end.
                    // setText fires InputTextWatcher, which starts a search. An empty result
                    // leaves the box as it is.
                    if (!StringUtils.isEmpty(speechRecognitionResult)) {
                        mEtInput.setText(speechRecognitionResult);
                        mEtInput.setSelection(speechRecognitionResult.length());
                    }
                    break;
                case 1:
                    // Ends the session and hides the sheet after speech ends.
                    mSpeechRecognizer.stopListening();
                    mSpeechBottomSheetDialog.dismiss();
                    break;
            }
        }
    };

    private void sendRecognizerResult(final int msg) {
        // Posts from a short-lived thread. The handler moves the work back to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = msg;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_delete_all_history://删除全部历史纪录
                // Deletes every stored row of this user, not just the 10 on screen.
                DataSupport.deleteAll(ParkingDetailInfo.class, "userId = ?", mContext.getLoginUserId());
                mParkingHistoryList.clear();
                mHistoryAdapter.notifyDataSetChanged();
                break;
            case R.id.iv_del_all://清除输入框
                // Setting "" fires the watcher, which shows the history and hides the clear icon.
                // The no-result layout is hidden here because the watcher does not touch it.
                mEtInput.setText("");
                mLayoutSearchNoResult.setVisibility(View.GONE);
                break;
            case R.id.iv_speech_recognition://语音识别
                // Reuses the sheet and the recognizer built in initView for a new session.
                mSpeechBottomSheetDialog.show();
                startSpeechRecognition();
                break;
            case R.id.rl_speech_close_btn://语音识别关闭按钮
                // Closing ends the session without posting any message. Text already written into
                // the input box stays.
                mSpeechBottomSheetDialog.dismiss();
                mSpeechRecognizer.stopListening();
                break;
            case R.id.rl_speech_stop_btn://语音识别完成按钮
                mSpeechRecognizer.stopListening();
                mSpeechBottomSheetDialog.dismiss();
                break;
        }
    }

    /***
     * 开始搜索城市
     *
     * @param currentPage  当前页
     * @param keyWord      搜索关键字
     * @param itemsPerPage 每页条数
     */
    private void citySearch(int currentPage, String keyWord, int itemsPerPage) {
        try {
            this.currentPage = 0;
            //第一个参数表示搜索字符串，第二个参数表示poi搜索类型
            query = new PoiSearch.Query(keyWord, "", mContext.getLocationCity());
            query.setPageSize(10);  // 设置每页最多返回多少条poi item
            query.setPageNum(this.currentPage);  // 设置查第一页
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();  // 异步搜索
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void seacrhGalsatixParkList(final String keyWord) {
        // Each search fills its own list; only the latest search's list may reach the screen.
        final ArrayList<ParkingDetailInfo> parkList = mGalsatixParkList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        try {
            // The request body carries the typed name and the account constant and is sent to the
            // park keyword endpoint.
            jsonObject.put("parkName", keyWord);
            jsonObject.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HttpUtils.sendHttpRequest(Constants.PARK_SEARCH_KEYVALUE, jsonObject.toString(), new CommonHttpCallback(this) {
                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);

                    // On failure, whatever the map search put into mParkingList is shown alone, on
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showParkingListInfo();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);

                    if (response.isSuccessful()) {
                        String responseData = response.body().string();
                        Log.e("gaode_poi", "onResponse: " + responseData);
                        try {
                            JSONObject object = new JSONObject(responseData);
                            String code = object.optString("code");

                            // Any code other than "200", an unsuccessful HTTP status or a body
                            // that is no JSON shows the map results alone, as a network failure
                            // does.
                            if (code.equals("200")) {

                                // Missing string fields become "" and missing coordinates become
                                // NaN through optString and optDouble. An empty or absent "data"
                                // array adds nothing.
                                JSONArray jsonArray = object.optJSONArray("data");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        ParkingDetailInfo parkingDetailInfo = new ParkingDetailInfo();
                                        parkingDetailInfo.setName(jsonObject.optString("parkName"));
                                        parkingDetailInfo.setAddress(jsonObject.optString("parkAddr"));
                                        parkingDetailInfo.setLongtitude(jsonObject.optDouble("longitude"));
                                        parkingDetailInfo.setLatitude(jsonObject.optDouble("latitude"));
                                        parkingDetailInfo.setType(jsonObject.optString("parkType"));

                                        parkList.add(parkingDetailInfo);
                                    }
                                }

                                // Network callbacks run off the main thread; the list and the view
                                // must be updated on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A reply for an older keystroke leaves the newer results.
                                        if (parkList != mGalsatixParkList) {
                                            return;
                                        }
                                        if (parkList.size() > 0) {
                                            //搜索到的停车场放到第一位
                                            mParkingList.addAll(0, parkList);
                                        }
                                        showParkingListInfo();
                                    }
                                });
                                // Returning here skips the fallback call below once a "200" reply
                                // has been handled.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reuses onFailure with a null exception, so the parent callback's failure
                    // handling and the list refresh run for these cases too.
                    onFailure(call, null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showParkingListInfo() {
        // An empty list shows the no-result layout. The adapter is notified because it reads
        // mParkingList directly.
        if (!ListUtils.isEmpty(mParkingList)) {
            mLayoutSearchNoResult.setVisibility(View.GONE);
        } else {
            mLayoutSearchNoResult.setVisibility(View.VISIBLE);
        }
        mCommonAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // A late reply to an earlier keystroke neither clears nor searches again.
        if (result != null && result.getQuery() != null && !result.getQuery().equals(query)) {
            return;
        }
        if (mParkingList != null) {
            // Clearing before filling makes each accepted reply replace the previous results
            // instead of adding to them.
            mParkingList.clear();// 清空搜索结果
        }
        // On an error code the list stays empty, but the server search below still runs.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(query)) {// 是否是同一条
                    showHistoryList(false);
                    Log.e("gaode_poi", "onPoiSearched: " + result.getPois().size());
                    List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    for (int i = 0; i < poiItems.size(); i++) {
                        try {
                            ParkingDetailInfo info = new ParkingDetailInfo();
                            info.setName(ObjectUtils.nullStrToEmpty(poiItems.get(i).getTitle()));
                            // The address is the district name followed directly by the snippet,
                            // with nulls turned into empty strings.
                            info.setAddress(ObjectUtils.nullStrToEmpty(poiItems.get(i).getAdName()) + ObjectUtils.nullStrToEmpty(poiItems.get(i).getSnippet()));
                            info.setLatitude(ObjectUtils.nullDoubleToDefault(poiItems.get(i).getLatLonPoint().getLatitude()));
                            info.setLongtitude(ObjectUtils.nullDoubleToDefault(poiItems.get(i).getLatLonPoint().getLongitude()));
                            // The search mark is the sum of latitude and longitude turned into
                            // text. For example, 30.5 and 114.25 give "144.75".
                            info.setSearchmark(ObjectUtils.nullDoubleToDefault(poiItems.get(i).getLatLonPoint().getLatitude()) + ObjectUtils.nullDoubleToDefault(poiItems.get(i).getLatLonPoint().getLongitude()) + "");
                            mParkingList.add(info);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // The server search uses the current input text rather than the query's keyword. It runs
        // whatever the POI outcome was, so it refreshes the screen in every case.
        seacrhGalsatixParkList(mEtInput.getText().toString());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A fresh copy is saved instead of the shown item, so the stored row gets a new id and the
        // current user id.
        ParkingDetailInfo info = new ParkingDetailInfo();
        if (parent.getId() == R.id.lv_search_result && !ListUtils.isEmpty(mParkingList)) {
            info.setAddress(mParkingList.get(position).getAddress());
            info.setName(mParkingList.get(position).getName());
            info.setLongtitude(mParkingList.get(position).getLongtitude());
            info.setLatitude(mParkingList.get(position).getLatitude());
            info.setSearchmark(mParkingList.get(position).getSearchmark());
            info.setType(mParkingList.get(position).getType());
            info.setUserId(mContext.getLoginUserId());
            // Stored rows with the same name are deleted first, so a place appears once in history
            // and moves to the top through the "id desc" order.
            for (ParkingDetailInfo s : mParkingHistoryList) {
                if (StringUtils.isEquals(s.getName(), info.getName())) {
                    DataSupport.deleteAll(ParkingDetailInfo.class, "name = ? and userId = ?", info.getName(), info.getUserId());
                }
            }
            // Saving adds a row with a higher id, which the "id desc" history order puts first
            // next time.
            info.save();
            // The list item itself, not the saved copy, is handed to doBack.
            doBack(mParkingList.get(position));
        } else if (parent.getId() == R.id.lv_search_history && !ListUtils.isEmpty(mParkingHistoryList)) {
            // Picking a history row saves it again the same way, which moves it to the top of the
            // history.
            info.setAddress(mParkingHistoryList.get(position).getAddress());
            info.setName(mParkingHistoryList.get(position).getName());
            info.setLongtitude(mParkingHistoryList.get(position).getLongtitude());
            info.setLatitude(mParkingHistoryList.get(position).getLatitude());
            info.setSearchmark(mParkingHistoryList.get(position).getSearchmark());
            info.setType(mParkingHistoryList.get(position).getType());
            info.setUserId(mContext.getLoginUserId());
            for (ParkingDetailInfo s : mParkingHistoryList) {
                if (StringUtils.isEquals(s.getName(), info.getName())) {
                    DataSupport.deleteAll(ParkingDetailInfo.class, "name = ? and userId = ?", info.getName(), info.getUserId());
                }

            }
            info.save();
            doBack(mParkingHistoryList.get(position));
        }
    }

    protected void doBack(ParkingDetailInfo detailInfo) {
        double longtitude = detailInfo.getLongtitude();
        double latitude = detailInfo.getLatitude();
        String name = detailInfo.getName();
        String address = detailInfo.getAddress();

        // The chosen name is kept in the application before the screen closes.
        mContext.setSerachLocationAddress(name);
        if (StringUtils.isEquals(action, "js")) {
            // For "js" the place goes out as a LocationInfo of type 14 over EventBus, carrying
            // coordinates, address and name.
            LocationInfo location = new LocationInfo();
            location.setType(14);
            LocationInfo.Data data = location.new Data();
            data.setLatitude(latitude);
            data.setLongitude(longtitude);
            data.setAddress(address);
            data.setName(name);
            location.setData(data);
            EventBus.getDefault().post(location);
        } else {
            // Otherwise the caller gets RESULT_OK with the extras "latitude", "longtitude",
            // "name", "address" and "parktype".
            Intent intent = new Intent(this, HomepageFragmentOldActivity.class);
            intent.putExtra("latitude", latitude);
            intent.putExtra("longtitude", longtitude);
            intent.putExtra("name", name);
            intent.putExtra("address", address);
            intent.putExtra("parktype", detailInfo.getType());
            setResult(Activity.RESULT_OK, intent);
        }
        // The activity finishes on both paths.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void showHistoryList(boolean showHistory) {
        // Exactly one of the two lists is visible at a time, and the delete-history button follows
        // the history list.
        if (showHistory) {
            mLvSearchHistory.setVisibility(View.VISIBLE);
            mLvSearchResult.setVisibility(View.GONE);
            mBtnDeleteHistory.setVisibility(View.VISIBLE);
        } else {
            mLvSearchHistory.setVisibility(View.GONE);
            mLvSearchResult.setVisibility(View.VISIBLE);
            mBtnDeleteHistory.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {

    }

    @Override
    public void onGetInputtips(List<Tip> tips, int rCode) {

    }

    class InputTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String newText = editable.toString();
            // Every non-empty change starts a new search, so each keystroke sends one. Late
            // replies are filtered in onPoiSearched and seacrhGalsatixParkList.
            if (newText.length() > 0) {
                citySearch(0, newText, 10);
                showHistoryList(false);
                mIvDeleteAll.setVisibility(View.VISIBLE);
            } else {
                // Empty input goes back to the history list and hides the clear icon.
                showHistoryList(true);
                mIvDeleteAll.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any open session and releases the recognizer. The null check covers the case where
        // it was never created.
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.stopListening();
            mSpeechRecognizer.destroy();
        }
    }
}
