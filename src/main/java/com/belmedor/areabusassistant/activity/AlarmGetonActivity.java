/*
 * Lists the boarding alarms in a ListView and shows an empty-state image when there are none; the
 * back button closes the screen. The list is rebuilt on every resume, so alarms changed on other
 * screens appear when the user returns.
 */
package com.belmedor.areabusassistant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.belmedor.areabusassistant.adapter.AlarmGetonAdapter;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.zhoushan.R;

/**
 * 上车提醒:列出 AlarmGeton 管理的上车闹铃
 *
 */
public class AlarmGetonActivity extends BaseActivity implements
        View.OnClickListener {

    private ListView lvAlarm;
    private Button btnBack;
    private AlarmGetonAdapter alarmAdapter;
    private View empty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_geton);
        getViews();
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // Runs before super.onResume on every resume, including the first one after onCreate, so
        // getViews must already have filled lvAlarm and empty.
        updateUI();
        super.onResume();
    }

    /**
     * 重新读取闹铃列表;列表为空时显示空视图
     */
    public void updateUI() {
        // A new adapter is built each time instead of refreshing the old one, and the count it
        // reports decides whether the empty view shows.
        alarmAdapter = new AlarmGetonAdapter(this);
        lvAlarm.setAdapter(alarmAdapter);
        if (alarmAdapter.getCount() > 0) {
            empty.setVisibility(View.GONE);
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
