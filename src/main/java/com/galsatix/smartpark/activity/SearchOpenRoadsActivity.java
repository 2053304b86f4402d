/*
 * Lists nearby parking lots that support monthly passes and lets the user pick one. The first
 * query is centred on a coordinate held by the application object, chosen by the searchType extra.
 * A search screen started for a result can supply a new centre, and the return button queries
 * around the stored location again. Each reply is parsed on the UI thread and filtered to lots
 * whose ifsupportmonth is "1". The filtered lots replace the adapter's list in place. Picking a
 * row stores its coordinates in the application object, posts a RoadsBackEvent over EventBus and
 * closes the screen.
 */
package com.galsatix.smartpark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatix.jsjklibrary.utils.ListUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.adapter.CommonAdapter;
import com.galsatix.smartpark.adapter.ViewHolder;
import com.galsatix.smartpark.base.BaseActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.RoadsDetailInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.RoadsBackEvent;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles row taps through onItemClick and view clicks through the onClick override, which is
 * registered on each clickable view in initView.
 */
public class SearchOpenRoadsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private RelativeLayout mLayoutBack;
    private RelativeLayout mRlayoutRoadsSearch;
    private RelativeLayout mLayoutSearchNoResult;
    private TextView mTvReturnCurrentPosition;//返回当前位置
    private ListView mLvRoadsSearchResult; //列表
    private GlobalApplication mContext;
    /**
     * The adapter is built over mRoadsList itself, so the list is always cleared and refilled in
     * place and never reassigned.
     */
    private CommonAdapter<RoadsDetailInfo> mCommonAdapter;
    private ArrayList<RoadsDetailInfo> mRoadsList;
    private String action;
    private String searchType;
    private TextView mTvRoadsNum;
    /**
     * Request code for starting SearchParkingActivity; onActivityResult only reacts to a result
     * carrying this same code.
     */
    private static final int CODE_RESULT_FOR_SEARCH = 12;


    @Override
    protected void initView(Bundle savedInstanceState) {
        // Both layouts are set before the lookups below, which find ids from the content and from
        // the title bar.
        setCustomView(R.layout.activity_search_open_rodes);
        setCustomTitleBar(R.layout.view_search_open_roads_titlebar);
        mRlayoutRoadsSearch = (RelativeLayout) findViewById(R.id.rl_roads_search);
        mLvRoadsSearchResult = (ListView) findViewById(R.id.lv_roads_search_result);
        mLayoutSearchNoResult = (RelativeLayout) findViewById(R.id.layout_search_no_result);
        mTvReturnCurrentPosition = (TextView) findViewById(R.id.tv_return_current_position);
        mLayoutBack = (RelativeLayout) findViewById(R.id.rl_back);
        mTvRoadsNum = (TextView) findViewById(R.id.tv_roads_num);
        mLayoutBack.setOnClickListener(this);
        mLvRoadsSearchResult.setOnItemClickListener(this);
        mTvReturnCurrentPosition.setOnClickListener(this);
        mRlayoutRoadsSearch.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        action = intent.getStringExtra("action");
        searchType = intent.getStringExtra("searchType");
        // The application object doubles as shared storage for coordinates: the location pair read
        // for "00", and the roads pair that onItemClick writes and "01" reads.
        mContext = (GlobalApplication) getApplicationContext();
        mRoadsList = new ArrayList<>();
        // Each row shows only the lot name; the other parsed fields are kept for doBack.
        mCommonAdapter = new CommonAdapter<RoadsDetailInfo>(mContext, mRoadsList, R.layout.view_search_roads_list_item) {
            @Override
            public void convert(ViewHolder holder, int pos, RoadsDetailInfo roadsDetailInfo) {
                holder.setText(R.id.tv_roads_name, roadsDetailInfo.getName());
            }
        };
        mLvRoadsSearchResult.setAdapter(mCommonAdapter);
        if (null != mContext && null != searchType) {
            // A null or unrecognized searchType issues no initial query, leaving the list empty
            // until the user searches.
            switch (searchType) {
                // "00" centres the query on the stored location coordinates; "01" centres it on
                // the roads coordinates that onItemClick writes.
                case "00": {
                    queryParkingList(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
                }
                break;
                case "01": {

                    queryParkingList(mContext.getRoadsLatitude(), mContext.getRoadsLongtitude());

                }
                break;

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Opens the search screen for a result; the picked coordinate arrives in onActivityResult.
        if (id == R.id.rl_roads_search) {
            Intent intent = new Intent();
            intent.setClass(SearchOpenRoadsActivity.this, SearchParkingActivity.class);
            startActivityForResult(intent, CODE_RESULT_FOR_SEARCH);
        } else if (id == R.id.tv_return_current_position) {
            // Queries around the stored location again and hides this button until
            // onActivityResult shows it after the next search.
            if (null != mContext)
                queryParkingList(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
            mTvReturnCurrentPosition.setVisibility(View.GONE);
        } else if (id == R.id.rl_back) {
            finish();
        }
    }

    /**
     * Builds the request body and posts it to the parking list endpoint. The gps field puts
     * longitude first, so latitude 30.5 and longitude 114.3 give "114.3,30.5", the same order the
     * reply is split in. Results arrive asynchronously and replace the shown list.
     */
    private void queryParkingList(double latitude, double longtitude) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gps", longtitude + "," + latitude);
            jsonObject.put("range", Constants.LOCATION_RANGE);
            jsonObject.put("type", "01");
            jsonObject.put("ifSuportMonth", "1");
            jsonObject.put("appVersion", "jstc.v3.0.0");
            jsonObject.put("deviceType", "1");
            jsonObject.put("topAccount", Constants.APP_TIANQI_ACCOUNT);
            HttpUtils.sendHttpRequest(Constants.QUERY_PARKING_LIST, jsonObject.toString(), new CommonHttpCallback(this) {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure the posted runnable does nothing, so the list and count
                    // from the last good reply stay on screen.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // A non-success status throws out of the callback before anything is posted,
                    // so the view is left unchanged.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    // The body is read on the callback thread; only the list and view updates are
                    // posted to the UI thread.
                    final String responseData = response.body().string();

                    // An empty body leaves the current list as it is.
                    if (!StringUtils.isEmpty(responseData)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // The reply is parsed into its own list first, so a malformed
                                    // response leaves the list and the count text as they were.
                                    ArrayList<RoadsDetailInfo> roadsList = new ArrayList<>();
                                    JSONObject json = new JSONObject(responseData);
                                    // "data" and "parklist" are read with getString and then
                                    // reparsed, which works whether the server nests them as JSON
                                    // or sends them as JSON-encoded strings.
                                    String dataString = json.getString("data");
                                    String parklistString = new JSONObject(dataString).getString("parklist");
                                    JSONArray jsonArray = new JSONArray(parklistString);
                                    // Counts only kept lots, so it always equals roadsList.size().
                                    int resultNum = 0;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        RoadsDetailInfo roadsDetailInfo = new RoadsDetailInfo();
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        roadsDetailInfo.setParkelecid(jsonObject.getString("parkelecid"));
                                        roadsDetailInfo.setCarrieroperator(jsonObject.getString("carrieroperator"));
                                        roadsDetailInfo.setName(jsonObject.getString("name"));
                                        roadsDetailInfo.setAddress(jsonObject.getString("adr"));
                                        // The gps string is split on the comma: index 0 is
                                        // longitude, index 1 is latitude. A value without a comma
                                        // or with a non-numeric part makes the reply malformed.
                                        roadsDetailInfo.setLongtitude(Double.valueOf(jsonObject.getString("gps").split(",")[0]));
                                        roadsDetailInfo.setLatitude(Double.valueOf(jsonObject.getString("gps").split(",")[1]));
                                        // Only "1" counts as supporting monthly passes. Entries
                                        // with "1", "0" and "1" keep two lots and set the text to
                                        // 共2个结果.
                                        boolean isOpenMonth = jsonObject.getString("ifsupportmonth").equals("1");
                                        if (isOpenMonth) {

                                            roadsList.add(roadsDetailInfo);
                                            resultNum++;
                                        }
                                    }
                                    // Swapped in only after the whole array parsed;
                                    // notifyDataSetChanged makes the ListView redraw from the
                                    // refilled list.
                                    mRoadsList.clear();
                                    mRoadsList.addAll(roadsList);
                                    mTvRoadsNum.setText("共" + resultNum + "个结果");
                                    mCommonAdapter.notifyDataSetChanged();


                                } catch (JSONException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mRoadsList directly; the empty check skips taps when no results are
        // loaded.
        if (!ListUtils.isEmpty(mRoadsList)) {
            if (null != mContext) {
                // The stored pair is what a later "01" searchType opens around.
                mContext.setRoadsLatitude(mRoadsList.get(position).getLatitude());
                mContext.setRoadsLongtitude(mRoadsList.get(position).getLongtitude());
            }
            // doBack finishes the activity after posting the event.
            doBack(mRoadsList.get(position));
        }

    }


    /**
     * Posts a RoadsBackEvent of type 17 with the lot's id, name and carrier to the default
     * EventBus, so registered subscribers receive the choice. Then it closes this screen.
     */
    protected void doBack(RoadsDetailInfo roads) {
        String parkelecid = roads.getParkelecid();
        String roadsName = roads.getName();
        String carrieroperator = roads.getCarrieroperator();//运营商
        RoadsBackEvent roadsBackEvent = new RoadsBackEvent();
        roadsBackEvent.setType(17);
        RoadsBackEvent.Data data = roadsBackEvent.new Data();
        data.setParkelecid(parkelecid);
        data.setName(roadsName);
        data.setCarrieroperator(carrieroperator);
        roadsBackEvent.setData(data);
        EventBus.getDefault().post(roadsBackEvent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == CODE_RESULT_FOR_SEARCH) {
            // A missing extra falls back to 0, so a result without coordinates queries around
            // latitude 0 and longitude 0.
            double latitude = data.getDoubleExtra("latitude", 0);
            double longtitude = data.getDoubleExtra("longtitude", 0);
            queryParkingList(latitude, longtitude);
            // The list is now centred on the searched point, so the button for querying around the
            // stored location is shown.
            mTvReturnCurrentPosition.setVisibility(View.VISIBLE);


        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }
}
