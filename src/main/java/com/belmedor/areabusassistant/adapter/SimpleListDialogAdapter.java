/*
 * Adapts a list of strings for SimpleListDialog, one text row per string in the given order, and
 * reuses recycled rows.
 */
package com.belmedor.areabusassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.areabusassistant.zhoushan.R;

import java.util.Arrays;
import java.util.List;

/**
 * SimpleListDialog 的列表项，每项一行文字，顺序与传入的一致。
 */
public class SimpleListDialogAdapter extends BaseAdapter {

	private List<String> list;
	private LayoutInflater inflater;

	public SimpleListDialogAdapter(Context context, String... items) {
		// Arrays.asList wraps the varargs array as a fixed-size list backed by it, so later
		// changes to that array's items show in the adapter.
		this(context, Arrays.asList(items));
	}

	public SimpleListDialogAdapter(Context context, List<String> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent without attaching, so the row keeps its layout parameters.
			// The text is set on every call, whether the row is new or recycled.
			convertView = inflater.inflate(R.layout.listitem_dialog, parent, false);
		}
		((TextView) convertView.findViewById(R.id.listitem_dialog_text)).setText(list.get(position));
		return convertView;
	}
}
