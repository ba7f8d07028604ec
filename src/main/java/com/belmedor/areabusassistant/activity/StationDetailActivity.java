/*
 * Asks the server for stations matching a name and lists the bus lines that pass through the exact
 * match; tapping a line opens BusWaitActivity. initEvent reads the "name" extra and calls
 * queryStationByName. Its callback moves mMultiStateView to LOADING, then to CONTENT, EMPTY or
 * ERROR. Tapping the error or empty view repeats the query. stationName, stationInfo and
 * stationLines are shared between the callback and onItemClick. The list gets its click listener
 * only after a matching station has filled stationLines.
 */
package com.belmedor.areabusassistant.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.areabusassistant.adapter.LineAndStationResultAdapter;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.StationInfo;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.view.MultiStateView;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 根据站名查询线路和站牌
 */
public class StationDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView lvStationResult;
    /**
     * Starts empty and is replaced in the success callback by the sorted line names. onItemClick
     * reads it by row position.
     */
    private List<String> stationLines = new ArrayList<String>();
    private LineAndStationResultAdapter resultAdapter;
    private TextView tvtop;
    private MultiStateView mMultiStateView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_detail);
        getViews();
        initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void getViews() {
        tvtop = (TextView) this.findViewById(R.id.tv_top);
        lvStationResult = (ListView) this.findViewById(R.id.lv_stationResult);
        mMultiStateView = ((MultiStateView) this.findViewById(R.id.multiStateView));
        // Tapping the error or empty state runs the same query again, so these views act as a
        // retry.
        mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
        mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
    }

    private void initEvent() {
        this.findViewById(R.id.btn_back).setOnClickListener(this);
        // Must be set before the query runs and before the retry listener can fire, since both use
        // this field.
        stationName = getIntent().getStringExtra("name");
        tvtop.setText(stationName);
        queryStationByName(stationName);
    }

    View.OnClickListener layoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            queryStationByName(stationName);
        }
    };

    /**
     * Set only when a result's trimmed name exactly equals the searched name.
     */
    private StationInfo stationInfo;
    private String stationName;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String sname;
        // Cuts the name at the first "(" so BusWaitActivity gets the bare station name; for
        // example "East Gate(North)" gives "East Gate". A null name or one without "(" passes
        // through unchanged.
        if (!TextUtils.isEmpty(stationName) && stationName.contains("(")) {
            sname = stationName.substring(0, stationName.indexOf("("));
        } else {
            sname = stationName;
        }
        Bundle bundle = new Bundle();
        bundle.putString("name", stationLines.get(position));
        bundle.putString("stationName", sname);
        // The same fixed isUpDown and stationNum values are passed for every line; only the line
        // name and station name vary.
        bundle.putInt("isUpDown", 0);
        bundle.putInt("stationNum", -1);
        this.openActivity(BusWaitActivity.class, bundle);
    }

    private void queryStationByName(final String stationName) {
        AjaxParams params = new AjaxParams();
        params.put("stationName", stationName);
        HttpUtils.getSingleton(context).post(ServerURL.url_getStationLikeMore, params, true, new HttpUtils.ResultCallBack() {
            @Override
            public void onSuccess(Object t) {
                try {
                    // Parses the response text as a JSON array of StationInfo. A parse error lands
                    // in the catch and shows ERROR.
                    List<StationInfo> stationInfoList = new Gson().fromJson(t.toString(), new TypeToken<List<StationInfo>>() {
                    }.getType());
                    // A null or empty list shows EMPTY. Any non-empty list shows CONTENT, even
                    // when no item matches exactly.
                    if (stationInfoList == null || stationInfoList.size() == 0) {
                        mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        return;
                    } else {
                        mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        for (StationInfo sif : stationInfoList) {
                            // Only the server's name is trimmed, not the searched one. A server
                            // name "Harbor " matches a search for "Harbor", but a search for
                            // "Harbor " matches nothing.
                            if (stationName.equals(sif.getStationName().trim())) {
                                stationInfo = sif;
                                break;
                            }
                        }
                        if (stationInfo != null) {
                            // passLine holds comma-separated line names; for example "12,3,101"
                            // splits into "12", "3" and "101". Arrays.asList gives a fixed-size
                            // list backed by the array, which sort can still reorder in place.
                            stationLines = Arrays.asList(stationInfo.getPassLine().split(","));
                            // Plain string order, not numeric order: the example above sorts to
                            // "101", "12", "3".
                            Collections.sort(stationLines, new Comparator<String>() {
                                public int compare(String lhs, String rhs) {
                                    return lhs.compareTo(rhs);
                                }
                            });
                            resultAdapter = new LineAndStationResultAdapter(StationDetailActivity.this, stationLines);
                            lvStationResult.setAdapter(resultAdapter);
                            // The listener is attached only once lines exist, so onItemClick never
                            // runs against the empty initial list.
                            lvStationResult.setOnItemClickListener(StationDetailActivity.this);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }

            @Override
            public void onStart() {
                // onStart runs before the request is sent and shows the loading state until
                // success or failure replaces it.
                mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
        }
    }

}
