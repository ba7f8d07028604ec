/*
 * Lists candidate stops as plain title rows, and a tap on a row adds that stop's AlarmGetonInfo as
 * a get-on alarm through the AlarmGeton manager. The tap is refused when five records are already
 * stored or when a record with the same stationId exists. Otherwise the add is done, a success
 * toast is shown and the hosting activity is finished 100 ms later.
 */
package com.belmedor.areabusassistant.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.areabusassistant.info.AlarmGetonInfo;
import com.belmedor.areabusassistant.service.AlarmGeton;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

/**
 * 上车提醒则所有的路线站点中选择需要提醒的站点
 * 
 *
 */
public class AlarmGetonInsertAdapter extends BaseAdapter {

	Activity context;
	private ArrayList<AlarmGetonInfo> list;
	LayoutInflater inflater;

	/**
	 * A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
	 */
	private void setList(ArrayList<AlarmGetonInfo> list) {
		if (list != null) {
			this.list = list;
		} else
			this.list = new ArrayList<AlarmGetonInfo>();
	}

	public AlarmGetonInsertAdapter(ArrayList<AlarmGetonInfo> alarmInfos,
			Activity context) {
		this.context = context;
		setList(alarmInfos);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_alarm_insert, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.textView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(list.get(position).getStationName());
		// 点击时判断站点是否添加过,未添加则添加为上车提醒
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The limit is counted from the FinalDb records, read fresh on every tap, even
				// though the add itself goes through the manager.
				int num = FinalDb.create(context).findAll(AlarmGetonInfo.class)
						.size();
				// At exactly five stored records the tap only shows a toast and nothing is added.
				if (num == 5) {
					Toast.makeText(context, "上车提醒不能超过五个",
							Toast.LENGTH_LONG).show();
				} else {
					AlarmGetonInfo alarmInfo = list.get(position);
					if (isSaved(alarmInfo)) {// 判断是否添加过
						Toast.makeText(context, "此站点已添加", Toast.LENGTH_LONG)
								.show();
					} else {
						// Unlike the get-off insert path, this adapter neither saves to FinalDb
						// nor starts a service itself; both are left to addNewAlarm.
						AlarmGeton.getAlarmManager(context).addNewAlarm(
								alarmInfo);
						Toast.makeText(context, "添加上车提醒成功,可在上车提醒中查看",
								Toast.LENGTH_LONG).show();
						// Finishing is delayed 100 ms, so it runs after the add call and the toast
						// have already been issued.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								context.finish();
							}
						}, 100);
					}
				}
			}

			// A station counts as already added when any record with its stationId exists,
			// whatever its line, because the stationId is the record's key.
			private boolean isSaved(AlarmGetonInfo alarmInfo) {
				AlarmGetonInfo savedInfo = FinalDb.create(context).findById(
						alarmInfo.getStationId(), AlarmGetonInfo.class);
				if (savedInfo == null) {
					return false;
				} else {
					return true;
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
	}

}
