/*
 * Lists candidate stops as plain title rows, and a tap on a row turns that stop's AlarmGetoffInfo
 * into a stored get-off alarm. The tap is refused when five alarms are already stored or when a
 * record with the same stationId exists; otherwise the object is saved with FinalDb, the
 * AlarmGetoff service is started and the hosting activity is finished 100 ms later.
 */
package com.belmedor.areabusassistant.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.areabusassistant.info.AlarmGetoffInfo;
import com.belmedor.areabusassistant.service.AlarmGetoff;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

/**
 * 下车提醒则所有的路线站点中选择需要提醒的站点
 * 
 */
public class AlarmGetoffInsertAdapter extends BaseAdapter {

	Activity context;
	private ArrayList<AlarmGetoffInfo> list;
	LayoutInflater inflater;

	/**
	 * A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
	 */
	private void setList(ArrayList<AlarmGetoffInfo> list) {
		if (list != null) {
			this.list = list;
		} else
			this.list = new ArrayList<AlarmGetoffInfo>();
	}

	public AlarmGetoffInsertAdapter(ArrayList<AlarmGetoffInfo> list,
			Activity context) {
		this.context = context;
		setList(list);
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
		// 点击时判断站点是否添加过,未添加则保存为下车提醒
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored count is read fresh from the database on each tap, so alarms added or
				// deleted elsewhere are counted.
				int num = FinalDb.create(context).findAll(AlarmGetoffInfo.class)
						.size();
				// At exactly five stored records the tap only shows a toast and nothing is saved.
				if (num == 5) {
					Toast.makeText(context, "下车提醒不能超过五个",
							Toast.LENGTH_LONG).show();
				} else {
					AlarmGetoffInfo alarmInfo = list.get(position);
					if (isSaved(alarmInfo.getStationId())) {// 判断是否添加过
						Toast.makeText(context, "此站点已添加", Toast.LENGTH_LONG)
								.show();
					} else {
						FinalDb.create(context).save(alarmInfo);
						context.startService(new Intent(context,
								AlarmGetoff.class));
						Toast.makeText(context, "添加下车提醒成功,可在下车提醒中查看",
								Toast.LENGTH_LONG).show();
						// The activity is finished 100 ms later instead of at once, after the
						// toast and the service start have already been issued.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								context.finish();
							}
						}, 100);
					}
				}
			}
			// Looks the stop up with findById by stationId, so a stop counts as saved whenever any
			// record with that id is found.
			private boolean isSaved(String stationId) {
				AlarmGetoffInfo alarmInfo=FinalDb.create(context).findById(stationId, AlarmGetoffInfo.class);
				if(alarmInfo==null){
					return false;
				}else{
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
