/*
 * Lists saved transfer-search history from the FinalDb store, followed by one extra row that
 * clears it all. The constructor calls update, which loads every Historytransfer record, trims one
 * when there are more than ten, reverses the order and refreshes the list. getView shows each
 * record as "start＞end", taken from two JSON station fields. Each row has a delete button that
 * removes its record from both the database and the in-memory list. The extra row opens a
 * confirmation dialog whose confirm button deletes every listed record and reloads through update.
 */
package com.belmedor.areabusassistant.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.areabusassistant.base.BaseDialog;
import com.belmedor.areabusassistant.info.Historytransfer;
import com.belmedor.areabusassistant.info.TrafficInfo;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class HistoryTransferAdapter extends BaseAdapter {

	/**
	 * Replaced as a whole by update. getCount, getView and both delete paths read it, so it must
	 * be non-null before any of them run.
	 */
	private List<Historytransfer> list;
	private Context context;
	private Gson gson;
	private FinalDb finalDb;
	LayoutInflater inflater;

	public HistoryTransferAdapter(Context context) {
		this.context = context;
		gson = new Gson();
		finalDb = FinalDb.create(context);
		update();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Adds one row for the clear-all entry, but only when there are records. For example, 3
		// records give 4 rows with the clear row at position 3, and 0 records give 0 rows, which
		// hides the clear row.
		return list.size() > 0 ? list.size() + 1 : 0;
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

		View view = null;
		// A position equal to list.size() can only be the extra row that getCount adds.
		if (position == list.size()) {
			// trailing row: clear the whole history
			view = inflater.inflate(R.layout.clear_view, null);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDelDialog();
				}
			});
		} else {
			ViewHolder holder = null;
			if (view == null) {

				view = inflater.inflate(R.layout.adapter_historyinfo, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) view.findViewById(R.id.textView1);
				holder.tvMessage = (TextView) view.findViewById(R.id.textView2);
				holder.imagDelete = (ImageView) view.findViewById(R.id.imageView_delete);
				holder.icon = (ImageView) view.findViewById(R.id.image_icon);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.icon.setImageResource(R.drawable.icon_search);
			// Both station fields hold JSON, which is parsed into TrafficInfo only to read its
			// name.
			holder.tvTitle.setText(gson.fromJson(list.get(position).getStartStation(), TrafficInfo.class).getName() + "＞" + gson.fromJson(list.get(position).getEndStation(), TrafficInfo.class).getName());
			holder.tvMessage.setVisibility(View.GONE);
			holder.imagDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is captured when the row is bound. notifyDataSetChanged then
					// rebinds the remaining rows, so their listeners get the shifted positions.
					finalDb.delete(list.get(position));
					list.remove(position);
					notifyDataSetChanged();
				}
			});
		}

		return view;
	}

	class ViewHolder {
		public ImageView imagDelete, icon;
		TextView tvTitle, tvMessage;
	}

	@SuppressWarnings("unchecked")
	private void showDelDialog() {

		BaseDialog dialog = BaseDialog.getDialog(context, "提示", "要清空搜索历史吗?", "清空", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				for (Historytransfer searchInfo : list) {
					finalDb.delete(searchInfo);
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
		dialog.show();
	}

	@SuppressWarnings("unchecked")
	public void update() {
		list = finalDb.findAll(Historytransfer.class);
		// Only one record is removed per call: the first in findAll order. This happens before the
		// list is reversed.
		if (list.size() > 10) {
			finalDb.delete(list.get(0));
			list.remove(0);
		}
		Collections.reverse(list);
		notifyDataSetChanged();
	}
}
