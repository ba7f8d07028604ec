/*
 * A list of candidate stations, where tapping one adds it to the stored waiting-watch entries in
 * FinalDb. A tap first reads all stored BusWaitInfo rows and refuses when the count equals five.
 * It then refuses a station already saved with the same line, station and end station. If neither
 * applies, the user picks a label from a dialog, the entry is saved with that label, and the
 * activity closes shortly afterwards.
 */
package com.belmedor.areabusassistant.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.areabusassistant.dialog.SimpleListDialog;
import com.belmedor.areabusassistant.info.BusWaitInfo;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class BusWaitAddAdapter extends BaseAdapter {

	Activity context;
	private List<BusWaitInfo> infos;

	public BusWaitAddAdapter(Activity context, List<BusWaitInfo> busWaitInfos) {
		super();
		this.context = context;
		this.infos = busWaitInfos;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_buswait_add,
					null);
			ViewHolder holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.textView);

			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tvTitle.setText(infos.get(position).getStationName());
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FinalDb finalDb = FinalDb.create(context);
				List<BusWaitInfo> busWaitInfos = finalDb
						.findAll(BusWaitInfo.class);
				// The limit check compares the number of stored entries with five.
				if (busWaitInfos.size() == 5) {
					Toast.makeText(context, "候车关注不能超过五个",
							Toast.LENGTH_SHORT).show();
				} else {
					final BusWaitInfo busWaitInfo = infos.get(position);
					if (isSaved(busWaitInfo)) {
						Toast.makeText(context, "已添加", Toast.LENGTH_SHORT).show();
					} else {
						final SimpleListDialog mDialog = new SimpleListDialog(context);
						mDialog.setTitle("设置标签");
						mDialog.setTitleLineVisibility(View.GONE);
						// The dialog lists this string array, and the index it reports is used to
						// look up the chosen label.
						final String[] tags = context.getResources().getStringArray(R.array.busWaitInfotag);
						mDialog.setAdapter(new SimpleListDialogAdapter(context, tags));

						mDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
							@Override
							public void onItemClick(int index) {
								// index is the position of the tag picked in the dialog.
								busWaitInfo.setTag(tags[index]);
								FinalDb finalDb = FinalDb
										.create(context);
								finalDb.save(busWaitInfo);
								Toast.makeText(context, "添加关注成功,可在候车关注中查看",
										Toast.LENGTH_SHORT).show();
								// The Handler is created in the click callback, so cancelling the
								// dialog and finishing the activity run on that thread 100 ms
								// after saving.
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										mDialog.cancel();
										context.finish();
									}
								}, 100);
							}
						});
						mDialog.show();
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * The match is on line name, station name and end station name together, built as a
	 * where-clause string.
	 */
	private boolean isSaved(BusWaitInfo busWaitInfo) {
		FinalDb finalDb = FinalDb.create(context);
		List<BusWaitInfo> busWaitInfos = finalDb.findAllByWhere(
				BusWaitInfo.class, "linename ='" + escapeSql(busWaitInfo.getLinename())
						+ "' and stationName='" + escapeSql(busWaitInfo.getStationName())
						+ "' and endStationName='"
						+ escapeSql(busWaitInfo.getEndStationName()) + "'");
		if (busWaitInfos.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	// 转义单引号，避免拼接的查询条件被破坏
	private static String escapeSql(String value) {
		// Single quotes are doubled, so a'b becomes a''b; null stays null, and string
		// concatenation then writes it as the text "null".
		return value == null ? null : value.replace("'", "''");
	}

	class ViewHolder {
		TextView tvTitle;
	}
}
