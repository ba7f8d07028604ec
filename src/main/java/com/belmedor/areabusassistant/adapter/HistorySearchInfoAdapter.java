/*
 * A list of saved search history, loaded from FinalDb in reverse of findAll order and capped near
 * ten entries. Type 0 entries hold a line name. Type 1 entries hold a PoiInfo serialized with
 * Gson. Tapping a row opens the matching screen, the delete icon removes that one entry, and an
 * extra last row asks for confirmation before clearing everything. update reloads the list with
 * the same trimming as the constructor.
 */
package com.belmedor.areabusassistant.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.areabusassistant.activity.AroundStationMapActivity;
import com.belmedor.areabusassistant.activity.BusWaitActivity;
import com.belmedor.areabusassistant.activity.PoiMapSearchActivity;
import com.belmedor.areabusassistant.base.BaseDialog;
import com.belmedor.areabusassistant.info.PoiInfo;
import com.belmedor.areabusassistant.info.SearchInfo;
import com.belmedor.areabusassistant.zhoushan.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class HistorySearchInfoAdapter extends BaseAdapter {
	private FinalDb finalDb;
	private List<SearchInfo> list;
	private Context context;
	LayoutInflater inflater;

	public HistorySearchInfoAdapter(Context context) {
		this.context = context;
		finalDb = FinalDb.create(context);
		list = finalDb.findAll(SearchInfo.class);
		Collections.reverse(list);
		// When more than ten entries exist, only the entry at the end of the reversed list is
		// deleted from the database and from the list. For example, with 12 stored, 11 remain.
		if (list.size() > 10) {
			finalDb.delete(list.get(list.size() - 1));
			list.remove(list.size() - 1);
		}

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// An empty history gives zero rows, so the clear row is also hidden.
		int size = list.size();
		// 最後列加一個清空歷史目錄按鈕
		return size > 0 ? size + 1 : 0;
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
		// The position just past the last entry is the clear row, and it is inflated fresh on each
		// bind.
		if (position == list.size()) {
			convertView = inflater.inflate(R.layout.clear_view, null);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDelDialog();
				}
			});

			return convertView;
		}

		ViewHolder holder = null;
		// 不复用 convertView，每次重新创建
		convertView = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_historyinfo, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.textView1);
			holder.tvMessage = (TextView) convertView.findViewById(R.id.textView2);
			holder.imagDelete = (ImageView) convertView.findViewById(R.id.imageView_delete);
			holder.icon = (ImageView) convertView.findViewById(R.id.image_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Type 1 entries store JSON, so the title is the parsed PoiInfo name. Any other type
		// leaves the freshly inflated title unset.
		switch (list.get(position).getType()) {
			case 0:
				holder.tvTitle.setText(list.get(position).getName());
				holder.icon.setImageDrawable(context.getResources().getDrawable(
						R.drawable.icon_hisline));
				break;
			case 1:
				holder.tvTitle.setText(new Gson().fromJson(list.get(position).getName(), PoiInfo.class).name);
				holder.icon.setImageDrawable(context.getResources().getDrawable(
						R.drawable.icon_hisstation));
				break;
		}
		holder.tvMessage.setVisibility(View.GONE);
		holder.imagDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position captured at bind time is deleted, and the redraw rebinds the
				// listeners with the new positions.
				finalDb.delete(list.get(position));
				list.remove(position);
				notifyDataSetChanged();
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchInfo info = list.get(position);
				Intent intent = new Intent();
				// Line entries open BusWaitActivity with isUpDown 0 and stationNum -1. POI names
				// ending in "(公交站点)" open the station map query with the suffix removed. Other
				// POIs are passed as a serializable to PoiMapSearchActivity with type 2. Each
				// branch logs a "search" analytics event first.
				switch (info.getType()) {
					case 0:
						MobclickAgent.onEvent(context, "search", info.getName());

						intent.putExtra("name", info.getName());
						intent.putExtra("isUpDown", 0);
						intent.putExtra("stationNum", -1);
						intent.setClass(context, BusWaitActivity.class);
						break;
					case 1:
						PoiInfo poiInfo = new Gson().fromJson(info.getName(), PoiInfo.class);
						MobclickAgent.onEvent(context, "search", poiInfo.name);

						if (poiInfo.name.endsWith("(公交站点)")) {
							intent.putExtra("name", poiInfo.name.replace("(公交站点)", ""));
							intent.putExtra("tag", AroundStationMapActivity.STATIONQUERY);
							intent.setClass(context, AroundStationMapActivity.class);
						} else {
							Bundle bundle = new Bundle();
							bundle.putSerializable("poiinfo", poiInfo);
							bundle.putInt("type", 2);
							intent.putExtras(bundle);
							intent.setClass(context, PoiMapSearchActivity.class);
						}
						break;
				}

				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Confirming deletes every entry currently in the list from the database, then reloads through
	 * update.
	 */
	private void showDelDialog() {
		BaseDialog mDialog = BaseDialog.getDialog(context, "提示", "要清空搜索历史吗?",
				"清空", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (SearchInfo info : list) {
							finalDb.delete(info);
						}

						update();
						dialog.dismiss();
					}
				}, "取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		mDialog.show();
	}

	/**
	 * The history is reloaded from the database, reversed, trimmed by at most one entry as in the
	 * constructor, and redrawn.
	 */
	public void update() {
		list = finalDb.findAll(SearchInfo.class);
		Collections.reverse(list);
		if (list.size() > 10) {
			finalDb.delete(list.get(list.size() - 1));
			list.remove(list.size() - 1);
		}

		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView imagDelete;
		TextView tvTitle;
		TextView tvMessage;
		ImageView icon;
	}

}
