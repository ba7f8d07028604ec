/*
 * Binds each saved get-off alarm to a row showing its stop name, the current distance to that
 * stop, an on/off switch, an alert-distance picker and a delete action. Every edit changes the
 * AlarmGetoffInfo in the shared list, writes that object back with FinalDb, redraws the list and
 * then starts the AlarmGetoff service again with a fresh Intent. Deleting the last alarm calls
 * updateUI on the owning AlarmGetoffActivity.
 */
package com.belmedor.areabusassistant.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationListener;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrerio.android.maps.Point2D;
import com.belmedor.areabusassistant.activity.AlarmGetoffActivity;
import com.belmedor.areabusassistant.base.BaseDialog;
import com.belmedor.areabusassistant.dialog.SimpleListDialog;
import com.belmedor.areabusassistant.info.AlarmGetoffInfo;
import com.belmedor.areabusassistant.service.AlarmGetoff;
import com.belmedor.areabusassistant.util.LocationManager;
import com.belmedor.areabusassistant.util.WGSTOGCJ02;
import com.belmedor.areabusassistant.view.SwitchButton;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * 下车提醒首页列表
 * 
 */
public class AlarmGetoffAdapter extends BaseAdapter {
	/**
	 * Shared by all rows: every getView call overwrites it with the holder of the row being bound,
	 * so code that reads this field later sees whichever row was bound most recently.
	 */
	ViewHolder holder = null;
	/**
	 * Held by reference, not copied, so the removal in the delete handler also shrinks the list
	 * the caller passed in.
	 */
	List<AlarmGetoffInfo> data;
	AlarmGetoffActivity context;
	Handler handler;
	FinalDb finalDb;
	LayoutInflater inflater;
	LocationListener locationListener;
	NetworkInfo netCheck;
	/**
	 * Rebuilt with the same five choices on every getView call; the picker dialog reads it both to
	 * fill its rows and to turn the chosen index back into a distance.
	 */
	List<String> datas;// 提前提醒的范围

	public AlarmGetoffAdapter(List<AlarmGetoffInfo> alarmInfoList,
			AlarmGetoffActivity context) {
		data = alarmInfoList;
		this.context = context;
		handler = new Handler();
		// One FinalDb instance per adapter, used for both the update and delete paths below.
		finalDb = FinalDb.create(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return data.size();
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
			convertView = inflater.inflate(R.layout.adapter_alarmgetoff, null);
			holder = new ViewHolder();
			holder.tvOption = (TextView) convertView
					.findViewById(R.id.tv_option);
			holder.btnSwitch = (SwitchButton) convertView
					.findViewById(R.id.btn_switch);
			holder.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.tv_distance_select_layout = (LinearLayout) convertView
					.findViewById(R.id.tv_distance_select_layout);
			holder.tv_distance_select = (TextView) convertView
					.findViewById(R.id.tv_distance_select);
			holder.tv_delete = (TextView) convertView
					.findViewById(R.id.tv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvOption.setText(data.get(position).getStationName());
		// The current position is read from LocationManager.geoPointGCJ02 (x passed as longitude,
		// y as latitude) and converted to WGS-84 through the "lon" and "lat" map keys before it is
		// measured against the stop's stored lng/lat.
		Map<String, Double> map = WGSTOGCJ02.gcj2wgs(
				LocationManager.geoPointGCJ02.x, LocationManager.geoPointGCJ02.y);
		Point2D geoPointWGS84 = new Point2D(map.get("lon"), map.get("lat"));
		double distance = LocationManager.getDistance(data.get(position)
				.getLng(), data.get(position).getLat(), geoPointWGS84.x,
				geoPointWGS84.y);
		// The double is appended unrounded, so any fraction digits from getDistance show up in the
		// label.
		holder.tv_distance.setText("距离:" + distance + "米");
		// The switch state is persisted as the string "true" or "false", not as a boolean, so
		// equals is used. A null value here would throw.
		// A recycled row still carries its previous alarm's listener, so it is detached before
		// setChecked runs and this row's listener is attached after.
		holder.btnSwitch.setOnCheckedChangeListener(null);
		if (data.get(position).getAlarmSwitch().equals("true"))
			holder.btnSwitch.setChecked(true);
		else
			holder.btnSwitch.setChecked(false);
		// On toggle the flag is stored as "true" or "false" via String.valueOf, the record is
		// updated, the list redrawn and the service started again before the toast is shown.
		holder.btnSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						data.get(position).setAlarmSwitch(
								String.valueOf(isChecked));
						finalDb.update(data.get(position));
						notifyDataSetChanged();
						context.startService(new Intent(context,
								AlarmGetoff.class));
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
		datas.add("500米");
		datas.add("1000米");
		datas.add("1500米");
		datas.add("2000米");
		datas.add("2500米");
		// The stored distance is kept as a bare number such as "1500", so the 米 suffix is added
		// here when the row is drawn.
		holder.tv_distance_select.setText("提醒距离: "
				+ data.get(position).getDistance() + "米");
		holder.tv_distance_select_layout
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						final SimpleListDialog mDialog = new SimpleListDialog(
								context);
						mDialog.setTitle("设定提醒距离");
						mDialog.setTitleLineVisibility(View.GONE);
						mDialog.setAdapter(new SimpleListDialogAdapter(context,
								datas));
						mDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
							@Override
							public void onItemClick(final int index) {
								// Posted to the Handler created in the constructor, so the update
								// runs as a separate message on that thread after onItemClick
								// returns.
								handler.post(new Runnable() {
									@Override
									public void run() {
										holder.tv_distance_select.setText("提醒距离: "
												+ datas.get(index));
										AlarmGetoffInfo alarmInfo = data
												.get(position);
										// Only the number is stored: choosing "1500米" saves
										// "1500", which the label code above turns back into
										// "提醒距离: 1500米" on the next redraw.
										alarmInfo.setDistance(datas.get(index)
												.replace("米", ""));
										finalDb.update(alarmInfo);
										notifyDataSetChanged();
										context.startService(new Intent(
												context, AlarmGetoff.class));
									}
								});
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
								// The record is deleted while data.get(position) still returns it;
								// removing from the list first would shift the next alarm into
								// this position and delete that one instead.
								finalDb.delete(data.get(position));
								data.remove(position);
								notifyDataSetChanged();
								context.startService(new Intent(context,
										AlarmGetoff.class));
								// Once the list is empty, the activity is told to refresh, since
								// no rows remain to show.
								if (data.size() < 1) {
									context.updateUI();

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
		LinearLayout tv_distance_select_layout;
		TextView tv_distance_select;
		TextView tv_delete;
	}

}
