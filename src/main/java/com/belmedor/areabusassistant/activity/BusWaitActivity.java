/*
 * Shows one bus line's stations for one direction, with live bus arrivals, road conditions and
 * detour stations. On creation the intent extras give the line name, direction and an optional
 * station; queryLine then loads both directions of the line. On success, getNearStation picks a
 * current station per direction, and updateList builds the adapter and starts the bus-state,
 * road-condition and detour requests. MyHandler drives the repeating polls: message 0 every 15 s
 * for bus state, message 2 every 60 s for road condition. A strong shake reads the latest arrival
 * message aloud through the application's shared synthesizer.
 */
package com.belmedor.areabusassistant.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.torrerio.android.maps.Point2D;
import com.belmedor.areabusassistant.AppContext;
import com.belmedor.areabusassistant.adapter.BusWaitAdapter;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.BusWaiting;
import com.belmedor.areabusassistant.info.LineInfo;
import com.belmedor.areabusassistant.info.LineStationInfo;
import com.belmedor.areabusassistant.info.LonLatInfo;
import com.belmedor.areabusassistant.info.RaoXing;
import com.belmedor.areabusassistant.info.SpecialLineInfo;
import com.belmedor.areabusassistant.util.AppUtil;
import com.belmedor.areabusassistant.util.CollectRms;
import com.belmedor.areabusassistant.util.Constants;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.LocationManager;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.util.WGSTOGCJ02;
import com.belmedor.areabusassistant.view.MultiStateView;
import com.belmedor.areabusassistant.view.floatingactionbutton.FloatingActionButton;
import com.belmedor.areabusassistant.view.floatingactionbutton.FloatingActionsMenu;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * HandlerLeak is suppressed because MyHandler is a non-static inner class that holds this
 * activity. The activity also serves as the click listener for all its buttons and as the
 * accelerometer listener.
 */
@SuppressLint("HandlerLeak")
public class BusWaitActivity extends BaseActivity implements View.OnClickListener, SensorEventListener {
    private ListView listView_result;
    private Button btnBack;
    private Button btnRefresh;
    private ImageButton btnChange;
    private Button btnMap;
    private FloatingActionsMenu multiple_actions;
    private FloatingActionButton action_a;
    private FloatingActionButton action_b;
    private FloatingActionButton action_c;
    private List<LineInfo> lineInfos;
    private LineInfo lineInfo;
    private TextView tv_lineInfo;
    private TextView tv_start;
    private TextView tv_end;
    private TextView tv_top;
    private MultiStateView mMultiStateView;
    /**
     * Last road-condition array that was parsed. It is passed to the adapter only when it has
     * exactly one entry per station.
     */
    JSONArray roadConditionArr;
    private String lineName;
    /**
     * Station name from the intent. When it is set, updateList uses it to choose the current
     * station in whichever direction is shown.
     */
    String stationName = null;
    /**
     * Direction index, 0 or 1. It is used directly as the index into lineInfos and is sent as-is
     * in every request.
     */
    private int isUpDown;
    /**
     * True while a bus-state request is in flight. It is set in onStart and cleared in both
     * onSuccess and onFailure.
     */
    boolean busStateLoading = false;
    boolean roadConditionLoading = false;
    /**
     * True until the first successful line load, so initselection scrolls the list only once per
     * screen.
     */
    boolean firstTag = true;
    private BusWaitAdapter busWaitAdapter;
    /**
     * Latest parsed bus-state answer, and null until one arrives or after an unreadable one. Both
     * the shake handler and the map button read it.
     */
    private BusWaiting busWaiting;
    private SpeechSynthesizer mTts;// 语音合成对象
    /**
     * Set to null in onDestroy. Every HTTP callback checks it before scheduling another poll.
     */
    private MyHandler handler = null;
    SensorManager sensorManager = null;
    Vibrator vibrator = null;
    private ProgressBar progressBar;
    // 进度加载(点击布局重新加载)
    View.OnClickListener layoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retries the whole line load with the same name. It is reachable only from the error
            // and empty views.
            queryLine(lineName);
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before initEvent runs, because initEvent may pass it to
        // SpecialLineInfo.getSpecialLine.
        handler = new MyHandler();
        // The synthesizer belongs to the application object, not to this screen.
        mTts = ((AppContext) getApplicationContext()).mTts;
        //获取传感器管理器的实例
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        //获取手机振动器的实例
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // 根据配置注册加速度传感器
        if (new CollectRms(context).loadConfigData("voice", true)) {
            // The shake listener is registered only when the "voice" setting is on; a missing
            // setting counts as on.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
        // The layout must be set before getViews, since every findViewById call depends on it.
        setContentView(R.layout.activity_buswait);

        getViews();
        initEvent();
        // lineName is only known after initEvent has read the intent, so the load comes last.
        queryLine(lineName);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 重写销毁事件
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops both pending poll messages so the timers stop firing after the screen is gone.
            // HTTP callbacks that arrive later find no handler and schedule nothing.
            handler.removeMessages(0);
            handler.removeMessages(2);
            handler = null;
        }
        // 注销传感器监听
        sensorManager.unregisterListener(this);
        // The synthesizer is the application's, shared with other screens: it is only stopped here.
        mTts.stopSpeaking();
        firstTag = true;
    }

    private void getViews() {
        multiple_actions = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
        action_a = (FloatingActionButton) findViewById(R.id.action_a);
        action_b = (FloatingActionButton) findViewById(R.id.action_b);
        action_c = (FloatingActionButton) findViewById(R.id.action_c);
        listView_result = (ListView) findViewById(R.id.listView_result);

        btnBack = (Button) findViewById(R.id.btn_back);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        btnChange = (ImageButton) findViewById(R.id.btn_change);
        btnMap = (Button) findViewById(R.id.btn_map);
        tv_lineInfo = (TextView) findViewById(R.id.textView2);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
        tv_top = (TextView) findViewById(R.id.tv_top);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * 初始化的时候处理一些点击事件或者通过UI传过来的一些参数
     */
    private void initEvent() {
        mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
        mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
        mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
        Intent intent = getIntent();
        lineName = intent.getStringExtra("name");
        // A missing "isUpDown" extra means direction 0.
        isUpDown = intent.getIntExtra("isUpDown", 0);
        stationName = getIntent().getStringExtra("stationName");

        tv_top.setText(lineName);
        // 特殊线路显示标记
        if (SpecialLineInfo.specialLine.contains(lineName.replace("路", "")))
            findViewById(R.id.line_point).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.line_point).setVisibility(View.GONE);

        // All buttons share this activity as their listener; onClick tells them apart by view id.
        btnBack.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        btnMap.setOnClickListener(this);
        btnChange.setOnClickListener(this);

        action_a.setOnClickListener(this);
        action_b.setOnClickListener(this);
        action_c.setOnClickListener(this);
        // 若特殊线路集合为空就获取一遍
        if (SpecialLineInfo.specialLine.size() == 0) SpecialLineInfo.getSpecialLine(context, handler);

        // Slides the floating menu 150 px down while a finger is on the list and back up on
        // release. Returning false leaves the touch to the list, so scrolling still works.
        listView_result.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        startFloatingButtonAnimation(0, 150);
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        startFloatingButtonAnimation(150, 0);
                    }
                    break;

                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 浮动按钮的平移动画
     */
    protected void startFloatingButtonAnimation(int start, int end) {
        // 折叠浮动按钮
        multiple_actions.collapse();

        // Moves only along Y, from start to end in pixels. fillAfter keeps the menu drawn at the
        // end position once the 500 ms animation is over.
        TranslateAnimation animation = new TranslateAnimation(0, 0, start, end);
        animation.setFillAfter(true);
        animation.setDuration(500);
        animation.setRepeatCount(0);
        multiple_actions.startAnimation(animation);
    }

    /**
     * 获取实时到站
     */
    public void getBusState() {
        // busStateLoading stays true from onStart until success or failure, so a refresh tap or timer firing
        // during a request does not start a second one.
        if (!busStateLoading) {
            AjaxParams params = new AjaxParams();
            // Uses the current direction's 1-based station number, so lineInfo must already be
            // loaded; every caller checks this first.
            params.put("stationNum", lineInfo.getStationNum() + "");
            params.put("lineName", lineName);
            params.put("isUpDown", isUpDown + "");

            HttpUtils.getSingleton(context).post(ServerURL.url_getBusWaiting, params, new HttpUtils.ResultCallBack() {

                @Override
                public void onStart() {
                    busStateLoading = true;
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(Object t) {
                    progressBar.setVisibility(View.INVISIBLE);
                    System.out.println(t.toString());
                    busStateLoading = false;
                    try {
                        busWaiting = new Gson().fromJson(t.toString(), BusWaiting.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An unreadable answer is skipped below, and polling goes on.
                        busWaiting = null;
                    }
                    // The results are only applied once the adapter has stations and the answer
                    // held a state. Speech is stopped first so a stale arrival message is not read
                    // over the new list.
                    if (busWaiting != null && busWaitAdapter.getCount() > 0) {
                        // 先停止播报
                        mTts.stopSpeaking();
                        busWaitAdapter.setBusStateList(busWaiting.getBus(), busWaiting.getMessage(), lineName);
                        // Other components receive the same bus list as JSON under "busstatelist"
                        // through this broadcast.
                        Intent updateIntent = new Intent(Constants.busstateupdateBroadcast);
                        updateIntent.putExtra("busstatelist", new Gson().toJson(busWaiting.getBus()));
                        sendBroadcast(updateIntent);
                    }
                    // No handler means the screen is gone (onDestroy nulls it): no next poll.
                    if (handler == null) return;
                    handler.removeMessages(0);
                    // Clearing any pending message 0 first keeps at most one bus-state poll
                    // queued. Example: a manual refresh during the 15 s wait restarts the count
                    // instead of adding a second timer.
                    handler.sendEmptyMessageDelayed(0, 15 * 1000);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    progressBar.setVisibility(View.INVISIBLE);
                    busStateLoading = false;
                    // On failure the adapter gets no buses and the error text in place of the
                    // arrival message.
                    busWaitAdapter.setBusStateList(null, "网络访问异常", lineName);
                    // 失败后稍后重试
                    if (handler == null) return;
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 15 * 1000);
                }
            });
        }

    }

    /**
     * 获取路面状况
     */
    public void getRoadCondition() {
        // roadConditionLoading guards road-condition requests the same way busStateLoading guards bus-state requests.
        if (!roadConditionLoading) {
            AjaxParams params = new AjaxParams();
            params.put("lineName", lineName);
            params.put("isUpDown", isUpDown + "");

            HttpUtils.getSingleton(context).post(ServerURL.url_queryRoadState, params, new HttpUtils.ResultCallBack() {

                @Override
                public void onStart() {
                    roadConditionLoading = true;
                }

                @Override
                public void onSuccess(Object t) {
                    roadConditionLoading = false;
                    if (t != null) {
                        if (busWaitAdapter.getCount() > 0) {
                            try {
                                roadConditionArr = new JSONArray(t.toString());
                                // The array is kept only when its length equals the station count.
                                // Example: 20 stations with 19 entries leaves the adapter's road
                                // condition unchanged.
                                if (busWaitAdapter.getCount() == roadConditionArr.length())
                                    busWaitAdapter.setRoadCondition(roadConditionArr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (handler == null) return;
                    handler.removeMessages(2);
                    // After success the next road-condition fetch comes in 60 s, while after
                    // failure (below) it comes in 10 s.
                    handler.sendEmptyMessageDelayed(2, 60 * 1000);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    roadConditionLoading = false;
                    if (handler == null) return;
                    handler.removeMessages(2);
                    handler.sendEmptyMessageDelayed(2, 10 * 1000);
                }
            });
        }

    }

    /**
     * 获取绕行站点
     *
     * @param isUpDown 线路方向
     */
    public void getAwayStations(int isUpDown) {
        // The parameter shadows the isUpDown field, so the caller chooses the direction that is
        // sent.
        AjaxParams params = new AjaxParams();
        params.put("lineName", lineName);
        params.put("isUpDown", isUpDown + "");
        HttpUtils.getSingleton(context).post(ServerURL.url_getAway, params, true, new HttpUtils.ResultCallBack() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object t) {
                try {
                    List<RaoXing> raoxingList = new Gson().fromJson(t.toString(), new TypeToken<List<RaoXing>>() {
                    }.getType());
                    // The hint toast and detour marks appear only when the list is non-empty and
                    // stations are shown. A failed detour request is not retried.
                    if (raoxingList.size() > 0 && busWaitAdapter.getCount() > 0) {
                        showShortToast("点击绕行站点查看绕行原因");
                        busWaitAdapter.setRaoxingList(raoxingList);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });

    }

    /**
     * 获取该线路数据
     *
     * @param name 线路名称
     */
    private void queryLine(String name) {
        AjaxParams params = new AjaxParams();
        // The name is trimmed before it is sent; lineName itself keeps any spaces.
        params.put("lineName", name.trim());
        HttpUtils.getSingleton(context).post(ServerURL.url_getLineAll, params, true, new HttpUtils.ResultCallBack() {

            @Override
            public void onSuccess(Object t) {
                String result = t.toString();
                Log.i("MSG", "线路详情:" + result);
                try {
                    // The answer is a list of LineInfo, one per direction, indexed by isUpDown in
                    // updateList.
                    lineInfos = new Gson().fromJson(result, new TypeToken<List<LineInfo>>() {
                    }.getType());
                    if (lineInfos != null && lineInfos.size() > 0) {
                        mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        // 有两个方向时才显示切换按钮
                        btnChange.setVisibility(lineInfos.size() == 2 ? View.VISIBLE : View.INVISIBLE);
                        findViewById(R.id.tv_divider).setVisibility(lineInfos.size() == 2 ? View.VISIBLE : View.INVISIBLE);
                        // getNearStation must run before updateList, because the adapter is built
                        // from the station number it sets.
                        getNearStation(lineInfos);// 得到离自己最近的站
                        updateList(isUpDown);
                        // Later successful reloads, such as a retry after an empty answer, do not
                        // scroll the list again.
                        if (firstTag) {
                            initselection();
                            firstTag = false;
                        }
                    } else mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                } catch (Exception e) {
                    e.printStackTrace();
                    mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onStart() {
                mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }
        });
    }

    /**
     * 显示指定方向的站点列表
     */
    protected void updateList(int isUpDown) {
        if (lineInfos != null && lineInfos.size() >= 1) {
            // Selects the direction's data. This also becomes the lineInfo that every request and
            // button uses from now on.
            lineInfo = lineInfos.get(isUpDown);
            if (lineInfo.getStations() != null && lineInfo.getStations().size() >= 1) {
                tv_lineInfo.setText(lineInfo.getLineInfo());
                // Counts stations 1-based until the name matches. Example: with stations A, B, C
                // and stationName "B", the loop breaks with i = 2. With no match, i ends at the
                // station count, which is the last station. This value replaces the one
                // getNearStation set.
                if (!TextUtils.isEmpty(stationName)) {
                    int i = 0;
                    for (LineStationInfo lsinfo : lineInfo.getStations()) {
                        i++;
                        if (lsinfo.getStationName().equals(stationName)) break;
                    }
                    lineInfo.setStationNum(i);
                }
                tv_start.setText(lineInfo.getStations().get(0).getStationName());
                tv_end.setText(lineInfo.getStations().get(lineInfo.getStations().size() - 1).getStationName());
                // Each call builds a fresh adapter, so earlier bus states, road conditions and
                // detour marks are dropped. The three requests below fill it again.
                busWaitAdapter = new BusWaitAdapter(lineInfo.getStations(), lineInfo.getStationNum(), BusWaitActivity.this);
                listView_result.setAdapter(busWaitAdapter);
                /* 更新数据 */
                getBusState();
                // 路面状况
                getRoadCondition();
                // The bus-state and road-condition requests start their own polling through the
                // handler, while the detour stations are fetched once per list build.
                getAwayStations(isUpDown);
            }
        }
    }

    /**
     * 获取离自己最近的站点
     */
    void getNearStation(List<LineInfo> lineInfos) {
        // Runs for every direction, so each direction gets its own nearest station.
        for (LineInfo lineInfo : lineInfos) {
            int nearestIndex = 0;
            double distance = 0;
            // The current location is held in GCJ-02 and converted to WGS-84. Station coordinates
            // are measured against this WGS-84 point.
            Map<String, Double> map = WGSTOGCJ02.gcj2wgs(LocationManager.geoPointGCJ02.x, LocationManager.geoPointGCJ02.y);
            Point2D geoPointWGS84 = new Point2D(map.get("lon"), map.get("lat"));

            for (LineStationInfo station : lineInfo.getStations()) {
                double stationDistance = LocationManager.getDistance(station.getLng(), station.getLat(), geoPointWGS84.x,
                        geoPointWGS84.y);
                // A distance of 0 means no station has been chosen yet, so the first station is
                // always taken and later ones replace it only when closer.
                if (distance == 0 || stationDistance < distance) {
                    distance = stationDistance;
                    nearestIndex = lineInfo.getStations().indexOf(station);
                }
            }
            // Stores a 1-based number. Example: the nearest station at index 4 gives station
            // number 5.
            lineInfo.setStationNum(nearestIndex + 1);
        }
        // A positive "stationNum" extra replaces the nearest-station result, but only for the
        // direction opened from the intent.
        int stationNum = getIntent().getIntExtra("stationNum", 0);// 传进来要去到哪个站点
        if (stationNum > 0) {
            lineInfos.get(isUpDown).setStationNum(stationNum);
        }
    }

    /**
     * 初始化listview的选择
     */
    protected void initselection() {
        // Scrolls so that up to two stations above the current one stay in view. Example: station
        // 10 (position 9) selects position 7. Station 3 selects position 2, because 2 is not
        // greater than 2.
        int i = lineInfo.getStationNum() - 1 > 2 ? lineInfo.getStationNum() - 3 : lineInfo.getStationNum() - 1;
        listView_result.setSelection(i);
    }

    /**
     * 切换按钮的旋转状态
     */
    int btntag = 0;

    private void startLoadingAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(btntag == 0 ? 0 : 180, btntag != 0 ? 0 : 180, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The state flips only when the 500 ms rotation ends. A second tap before then
                // repeats the same rotation.
                btntag = btntag == 0 ? 1 : 0;
            }
        });
        btnChange.startAnimation(rotateAnimation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:// 后退
                finish();
                break;
            case R.id.btn_refresh:// 刷新实时公交
                // The refresh does nothing until a line is loaded. It scrolls back to the current
                // station, and the request is skipped if one is already in flight.
                if (lineInfo != null) {
                    initselection();
                    getBusState();
                }
                break;
            case R.id.btn_map:// 线路地图
                if (lineInfo != null) {
                    List<String> lineStation = new ArrayList<String>();
                    List<LonLatInfo> lineLonLat = lineInfo.getPoints();
                    List<LonLatInfo> lineLonLat_station = new ArrayList<LonLatInfo>();
                    // Builds two lists in station order: names, and one coordinate per station.
                    for (int i = 0; i < lineInfo.getStations().size(); i++) {
                        lineStation.add(lineInfo.getStations().get(i).getStationName());
                        LonLatInfo latInfo = new LonLatInfo(lineInfo.getStations().get(i).getLng(), lineInfo.getStations().get(i)
                                .getLat());
                        lineLonLat_station.add(latInfo);
                    }
                    if (lineLonLat != null && lineLonLat.size() >= 1) {
                        for (int i = 0; i < lineLonLat.size(); i++) {
                            LonLatInfo lonLatInfo = lineLonLat.get(i);
                            // Removes points with missing coordinates from lineInfo's own list in
                            // place. The i-- step rechecks the element that shifted into the
                            // removed slot.
                            if (lonLatInfo == null || lonLatInfo.getLat() == null || lonLatInfo.getLng() == null) {
                                lineLonLat.remove(i);
                                i--;
                            }
                        }// 数据去除后进入线路详情
                        Intent intent = new Intent(context, MapDisplayActivity.class);
                        intent.putExtra("line", lineName);
                        intent.putExtra("currentstationnum", lineInfo.getStationNum());
                        intent.putParcelableArrayListExtra("latlon", (ArrayList<? extends Parcelable>) lineLonLat);
                        intent.putStringArrayListExtra("station", (ArrayList<String>) lineStation);
                        intent.putParcelableArrayListExtra("latlon_station", (ArrayList<? extends Parcelable>) lineLonLat_station);
                        // When no bus state has arrived yet, this sends the JSON text for null.
                        intent.putExtra("busstatelist", new Gson().toJson(busWaiting == null ? null : busWaiting.getBus()));
                        intent.putExtra("flag", 0);
                        startActivity(intent);
                    } else
                        showShortToast("线路数据为空");
                }
                break;
            case R.id.action_a:// 站点提醒
                // Each alarm intent fills its extras in an instance initializer of an anonymous
                // Intent subclass. The alarms open only once lineInfo is loaded.
                if (lineInfo != null) startActivity(new Intent(context, AlarmInsertActivity.class) {
                    {
                        putExtra("alarmflag", 0);
                        putExtra("linename", lineName);
                        putExtra("isupdown", isUpDown);
                        putExtra("stations", lineInfo.getStations());
                    }
                });
                break;
            case R.id.action_b:// 乘车提醒
                if (lineInfo != null) startActivity(new Intent(context, AlarmInsertActivity.class) {
                    {
                        putExtra("alarmflag", 1);
                        putExtra("stations", lineInfo.getStations());
                    }
                });
                break;
            case R.id.action_c:// 线路提醒
                if (lineInfo != null) startActivity(new Intent(context, AlarmInsertActivity.class) {
                    {
                        putExtra("alarmflag", 2);
                        putExtra("linename", lineName);
                        putExtra("isupdown", isUpDown);
                        putExtra("stations", lineInfo.getStations());
                    }
                });
                break;

            case R.id.btn_change:// 切换线路方向
                startLoadingAnimation();
                // Toggles between 0 and 1. The button is shown only for two-direction lines, so
                // index 1 exists.
                isUpDown = isUpDown == 0 ? 1 : 0;
                updateList(isUpDown);
                initselection();
                break;

            default:
                break;
        }
    }

    /**
     * Changes the current direction's station number. The next bus-state request and initselection
     * use the new value, and lineInfo must be loaded first.
     */
    public void setStationNum(int stationNum) {
        lineInfo.setStationNum(stationNum);
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // While the app is in the background or speech is playing, the poll is put off 15
                // s without a request. Otherwise getBusState queues the next poll from its
                // callbacks. If lineInfo is still null, nothing is queued and polling stops.
                case 0:// 实时公交15秒刷新一次
                    if (AppUtil.isApplicationBroughtToBackground(context) || mTts.isSpeaking()) {// 若app在后台运行或正在播报则暂缓刷新
                        sendEmptyMessageDelayed(0, 15 * 1000);
                    } else {
                        if (lineInfo != null) getBusState();
                    }
                    break;
                case 1:// 为特殊线路增加标签

                    // Repeats the special-line tag check from initEvent, for when the special-line
                    // set has been filled since then.
                    if (SpecialLineInfo.specialLine.contains(lineName.replace("路", "")))
                        findViewById(R.id.line_point).setVisibility(View.VISIBLE);
                    else
                        findViewById(R.id.line_point).setVisibility(View.GONE);

                    break;
                case 2:// 路面状况列表循环获取
                    if (AppUtil.isApplicationBroughtToBackground(context)) {// 若app在后台运行则暂缓获取
                        // The road-condition poll is put off only while the app is in the
                        // background, not while speech is playing.
                        sendEmptyMessageDelayed(2, 60 * 1000);
                    } else {
                        getRoadCondition();
                    }
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        //values[0]:X轴，values[1]：Y轴，values[2]：Z轴
        float[] values = event.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // Fires when any axis exceeds 17 m/s², well above the roughly 9.8 of gravity alone, so
            // only a shake triggers it. It also needs a bus-state answer to read out.
            if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17) && busWaiting != null) {
                Log.d("sensor x ", "============ values[0] = " + values[0]);
                Log.d("sensor y ", "============ values[1] = " + values[1]);
                Log.d("sensor z ", "============ values[2] = " + values[2]);
                vibrator.vibrate(500);
                // While the message is being read, mTts.isSpeaking() is true, which makes
                // MyHandler put off the bus-state poll.
                mTts.startSpeaking(busWaiting.getMessage(), new SynthesizerListener() {

                    @Override
                    public void onSpeakResumed() {
                        //Do nothing
                    }

                    @Override
                    public void onSpeakProgress(int percent, int beginPos, int endPos) {
                        //Do nothing
                    }

                    @Override
                    public void onSpeakPaused() {
                        //Do nothing
                    }

                    @Override
                    public void onSpeakBegin() {
                        //Do nothing
                    }

                    @Override
                    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
                        //Do nothing
                    }

                    @Override
                    public void onCompleted(SpeechError error) {
                        // Only errors are reported. Successful completion is silent.
                        if (error != null) {
                            Toast.makeText(context, "播放出错", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
                        //Do nothing
                    }
                });
            }
        }

    }

    /**
     * Required by SensorEventListener. Accuracy changes do not affect shake detection.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
