/*
 * Turns the ordered station list passed in the intent into one entry per station and shows those
 * entries with the adapter that matches the "alarmflag" extra. Flag 0 builds boarding alarms, flag
 * 1 get-off alarms and flag 2 bus-wait entries. Any other value leaves the title unchanged and
 * sets no adapter. getViews must run before initEvent, because initEvent writes to the found
 * views. The entries are built in memory and passed to the adapters; nothing is stored here.
 */
package com.belmedor.areabusassistant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.areabusassistant.adapter.AlarmGetoffInsertAdapter;
import com.belmedor.areabusassistant.adapter.AlarmGetonInsertAdapter;
import com.belmedor.areabusassistant.adapter.BusWaitAddAdapter;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.AlarmGetoffInfo;
import com.belmedor.areabusassistant.info.AlarmGetonInfo;
import com.belmedor.areabusassistant.info.BusWaitInfo;
import com.belmedor.areabusassistant.info.LineStationInfo;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;

/**
 * 添加提醒结果页
 *
 */
public class AlarmInsertActivity extends BaseActivity implements View.OnClickListener {

    private ListView listview_result;

    private TextView tv_title;

    private Button btnBack;

    /**
     * Chooses which kind of entry is built. It is 0, the boarding case, when the extra is missing.
     */
    private int alarmflag;

    ArrayList<LineStationInfo> lineStationInfos;

    ArrayList<AlarmGetonInfo> alarmGetonInfos = new ArrayList<>();

    ArrayList<AlarmGetoffInfo> alarmGetoffInfos = new ArrayList<>();

    ArrayList<BusWaitInfo> buswaitinfos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_insert);
        getViews();
        initEvent();
    }

    private void initEvent() {
        btnBack.setOnClickListener(this);
        alarmflag = getIntent().getIntExtra("alarmflag", 0);
        // This extra must be present, because every case loops over it, and cases 0 and 2 also
        // read its last element.
        lineStationInfos = (ArrayList<LineStationInfo>) getIntent().getSerializableExtra("stations");
        switch (alarmflag) {
            case 0:
                tv_title.setText("添加上车提醒");

                String linename = getIntent().getStringExtra("linename");
                int isupdown = getIntent().getIntExtra("isupdown", 0);

                for (LineStationInfo lineStationInfo : lineStationInfos) {
                    AlarmGetonInfo alarmInfo = new AlarmGetonInfo();
                    alarmInfo.setStationId(lineStationInfo.getStationId());
                    alarmInfo.setStationName(lineStationInfo.getStationName());
                    alarmInfo.setLineName(linename);
                    alarmInfo.setStationCount(1);
                    alarmInfo.setIsUpDown(isupdown);
                    // Gives a 1-based stop number; the third station gets 3. indexOf returns the
                    // first equal element, so two equal entries would share a number.
                    alarmInfo.setStationNum(lineStationInfos.indexOf(lineStationInfo) + 1);
                    // The direction is the name of the last station, the same for every entry. For
                    // stations A, B, C each entry gets C.
                    alarmInfo.setOrientationInfo(lineStationInfos.get(lineStationInfos.size() - 1).getStationName());
                    // New boarding alarms cover the whole day, are switched on, and use a station
                    // count of 1.
                    alarmInfo.setStartTime("00:00");
                    alarmInfo.setEndTime("23:59");
                    alarmInfo.setAlarmSwitch(true);
                    alarmGetonInfos.add(alarmInfo);
                }
                listview_result.setAdapter(new AlarmGetonInsertAdapter(alarmGetonInfos, this));
                break;
            case 1:
                tv_title.setText("添加下车提醒");
                for (LineStationInfo lineStationInfo : lineStationInfos) {
                    AlarmGetoffInfo alarmInfo = new AlarmGetoffInfo();
                    alarmInfo.setStationId(lineStationInfo.getStationId());
                    alarmInfo.setStationName(lineStationInfo.getStationName());
                    // Get-off entries carry coordinates. Their distance "500" and switch "true"
                    // are stored as strings, unlike the boolean switch of boarding alarms.
                    alarmInfo.setLat(lineStationInfo.getLat());
                    alarmInfo.setLng(lineStationInfo.getLng());
                    alarmInfo.setDistance("500");
                    alarmInfo.setAlarmSwitch("true");
                    alarmGetoffInfos.add(alarmInfo);
                }
                listview_result.setAdapter(new AlarmGetoffInsertAdapter(alarmGetoffInfos, this));

                break;
            case 2:
                tv_title.setText("添加候车关注");
                // The case 0 locals are in scope across the whole switch but are not assigned when
                // control jumps here, so the extras are read again into new names.
                String waitLineName = getIntent().getStringExtra("linename");
                int waitIsUpDown = getIntent().getIntExtra("isupdown", 0);
                for (LineStationInfo lineStationInfo : lineStationInfos) {
                    BusWaitInfo busWaitInfo = new BusWaitInfo();
                    busWaitInfo.setStationName(lineStationInfo.getStationName());
                    // The end station is the last station in the list, as with the boarding
                    // direction.
                    busWaitInfo.setEndStationName(lineStationInfos.get(lineStationInfos.size() - 1).getStationName());
                    busWaitInfo.setLinename(waitLineName);
                    busWaitInfo.setIsUpDown(waitIsUpDown);
                    busWaitInfo.setStationNum(lineStationInfos.indexOf(lineStationInfo) + 1);
                    buswaitinfos.add(busWaitInfo);
                }
                // This adapter takes the context first, unlike the two alarm adapters.
                listview_result.setAdapter(new BusWaitAddAdapter(this, buswaitinfos));

                break;
        }
    }

    private void getViews() {
        listview_result = (ListView) findViewById(R.id.listView_result);
        btnBack = (Button) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
    }


    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Closes this screen and discards the unsaved entries.
                this.finish();
                break;
        }
    }
}
