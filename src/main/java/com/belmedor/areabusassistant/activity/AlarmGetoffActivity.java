/*
 * Shows the saved get-off alarms from the local FinalDb store in a list, and reloads that list
 * once a second while the screen is visible and at least one alarm exists. onResume posts message
 * 0 to the handler, and the handler calls updateUI. updateUI reads every AlarmGetoffInfo row,
 * rebuilds the adapter and, if the list is not empty, posts the next message 1000 ms later.
 * onPause removes the pending message, which ends the loop.
 */
package com.belmedor.areabusassistant.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.belmedor.areabusassistant.adapter.AlarmGetoffAdapter;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.AlarmGetoffInfo;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 下车提醒
 *
 */
public class AlarmGetoffActivity extends BaseActivity implements
        View.OnClickListener {
    private Context context;

    private List<AlarmGetoffInfo> stationInfolist;

    private ListView lvAlarm;
    private Button btnBack;
    private AlarmGetoffAdapter alarmAdapter;
    private FinalDb fd;
    private View empty;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateUI();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        fd = FinalDb.create(context);
        setContentView(R.layout.activity_alarm_getoff);
        // The views must be found before init and before the first updateUI, since both use these
        // fields.
        getViews();
        init();
    }

    @Override
    public void onResume() {
        // Starts the refresh loop each time the screen comes back into view.
        handler.sendEmptyMessage(0);
        super.onResume();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    public void onPause() {
        // Removes the queued reload so the loop stops while the screen is hidden.
        handler.removeMessages(0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler = null;
    }

    private void init() {
        btnBack.setOnClickListener(this);
    }

    public void updateUI() {
        // Re-reads the whole table on each tick and replaces the adapter rather than updating it.
        stationInfolist = fd.findAll(AlarmGetoffInfo.class);
        alarmAdapter = new AlarmGetoffAdapter(stationInfolist,
                this);
        lvAlarm.setAdapter(alarmAdapter);
        // Only a non-empty list reschedules. With 3 alarms the next reload runs 1000 ms later.
        // With 0 alarms the empty view shows and polling stops until the next onResume.
        if (stationInfolist.size() > 0) {
            empty.setVisibility(View.GONE);
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            empty.setVisibility(View.VISIBLE);
        }
    }

    private void getViews() {
        lvAlarm = (ListView) findViewById(R.id.lv_alarm);
        btnBack = (Button) findViewById(R.id.btn_back);
        empty = findViewById(R.id.image_empty);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
