/*
 * Shows each get-on alarm held by the AlarmGeton manager as a row with the stop name, line and
 * direction, an on/off switch, a stops-ahead picker, a time-window picker and a delete action.
 * Turning the switch on or off and deleting go through the manager's resumeAlarm, stopAlarm and
 * removeAlarm. The stops-ahead and time-window edits instead change the row object in place, write
 * it with FinalDb and redraw the list. Deleting the last alarm calls updateUI on the hosting
 * AlarmGetonActivity.
 */
package com.belmedor.areabusassistant.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.areabusassistant.activity.AlarmGetonActivity;
import com.belmedor.areabusassistant.base.BaseDialog;
import com.belmedor.areabusassistant.dialog.SimpleListDialog;
import com.belmedor.areabusassistant.dialog.TimeRangeDialog;
import com.belmedor.areabusassistant.info.AlarmGetonInfo;
import com.belmedor.areabusassistant.service.AlarmGeton;
import com.belmedor.areabusassistant.view.SwitchButton;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 上车提醒首页的listview
 * 
 */
public class AlarmGetonAdapter extends BaseAdapter {
	/**
	 * Shared by all rows and reassigned on every getView call to the holder of the row being
	 * bound.
	 */
	ViewHolder holder = null;
	/**
	 * May be null if the manager returns none; getCount treats that as an empty list.
	 */
	List<AlarmGetonInfo> data;

	Context context;
	LayoutInflater inflater;
	/**
	 * Rebuilt with the same five stop counts on every getView call and read by the picker to map a
	 * chosen index back to a count.
	 */
	List<String> datas;// 提前提醒的范围

	/**
	 * The rows come from the AlarmGeton manager, and every edit below goes through that manager or
	 * changes its objects directly; the stops-ahead and time-window edits also store the row with
	 * FinalDb.
	 */
	public AlarmGetonAdapter(Context context) {
		AlarmGeton alarmManager = AlarmGeton.getAlarmManager(context);
		data = alarmManager.getAlarmGetonInfos();
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_alarmgeton, null);
			holder = new ViewHolder();
			holder.tvOption = (TextView) convertView
					.findViewById(R.id.tv_option);
			holder.btnSwitch = (SwitchButton) convertView
					.findViewById(R.id.btn_switch);
			holder.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.tv_stationcount_select_layout = (LinearLayout) convertView
					.findViewById(R.id.tv_stationcount_select_layout);
			holder.tv_stationcount_select = (TextView) convertView
					.findViewById(R.id.tv_stationcount_select);
			holder.tv_time_select_layout = (LinearLayout) convertView
					.findViewById(R.id.tv_time_select_layout);
			holder.tv_time_select = (TextView) convertView
					.findViewById(R.id.tv_time_select);
			holder.tv_delete = (TextView) convertView
					.findViewById(R.id.tv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvOption.setText(data.get(position).getStationName());
		holder.tv_distance.setText(data.get(position).getLineName() + "  开往:"
				+ data.get(position).getOrientationInfo());
		// A recycled row still carries its previous alarm's listener; detached before setChecked.
		holder.btnSwitch.setOnCheckedChangeListener(null);
		if (data.get(position).getAlarmSwitch())
			holder.btnSwitch.setChecked(true);
		else
			holder.btnSwitch.setChecked(false);
		holder.btnSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The flag is set on the object before the manager call, so resumeAlarm
						// and stopAlarm receive the updated object. This handler does not call
						// notifyDataSetChanged.
						data.get(position).setAlarmSwitch(isChecked);
						if (isChecked) {
							AlarmGeton.getAlarmManager(context).resumeAlarm(
									data.get(position));
						} else {
							AlarmGeton.getAlarmManager(context).stopAlarm(
									data.get(position));
						}
						if (isChecked) {
							Toast.makeText(context, "开启闹铃", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(context, "关闭闹铃", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

		datas = new ArrayList<String>();
		datas.add("1站");
		datas.add("2站");
		datas.add("3站");
		datas.add("4站");
		datas.add("5站");
		// The count is stored as an int, so the 站 suffix is added only for display.
		holder.tv_stationcount_select.setText("提前提醒:"
				+ data.get(position).getStationCount() + "站");
		holder.tv_stationcount_select_layout
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						final SimpleListDialog mDialog = new SimpleListDialog(
								context);
						mDialog.setTitle("设定提前提醒");
						mDialog.setTitleLineVisibility(View.GONE);
						mDialog.setAdapter(new SimpleListDialogAdapter(context,
								datas));
						mDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
							@Override
							public void onItemClick(final int index) {
								AlarmGetonInfo alarmInfo = data.get(position);
								// Choosing "3站" strips the suffix to "3", parses it to 3 and
								// stores that as the stations-ahead count.
								alarmInfo.setStationCount(Integer
										.parseInt(datas.get(index).replace("站",
												"")));
								// A new FinalDb handle is created for each write, and the list is
								// redrawn afterward so the label shows the new count.
								FinalDb.create(context).update(alarmInfo);
								notifyDataSetChanged();
							}
						});
						mDialog.show();
					}
				});

		// Shows the stored start and end strings joined by a dash, with no reformatting.
		holder.tv_time_select.setText(data.get(position).getStartTime() + "-"
				+ data.get(position).getEndTime());
		holder.tv_time_select_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final TimeRangeDialog mDialog = new TimeRangeDialog(
								context);
						mDialog.setTitle("设置提醒时间段");
						// The dialog opens preset to the alarm's current start and end times.
						mDialog.setValues(data.get(position).getStartTime(),
								data.get(position).getEndTime());
						mDialog.setOnConfirmListener(new TimeRangeDialog.OnConfirmListener() {

							@Override
							public void onConfirmClick(String minValue,
									String maxValue) {
								// The start and end times are stored exactly as TimeRangeDialog
								// returns them.
								data.get(position).setStartTime(minValue);
								data.get(position).setEndTime(maxValue);
								FinalDb.create(context).update(data.get(position));
								notifyDataSetChanged();
							}
						});
						mDialog.show();
					}
				});
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseDialog dialog = BaseDialog.getDialog(context, "提示",
						"是否删除此闹铃?", "确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Removal goes through the manager instead of this adapter's list.
								// The emptiness check below then reads data, the list obtained
								// from the manager when the adapter was built.
								AlarmGeton.getAlarmManager(context)
										.removeAlarm(data.get(position));
								notifyDataSetChanged();
								// The cast requires the adapter to have been built with an
								// AlarmGetonActivity as its context; it runs only once no alarms
								// remain.
								if (data.size() < 1) {
									((AlarmGetonActivity) context).updateUI();

								}
							}
						}, "取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.show();
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView tvOption;
		SwitchButton btnSwitch;
		TextView tv_distance;
		LinearLayout tv_stationcount_select_layout;
		TextView tv_stationcount_select;
		LinearLayout tv_time_select_layout;
		TextView tv_time_select;
		TextView tv_delete;

	}

}
