/*
 * Binds search results to two-line rows and reuses rows through a ViewHolder kept in the view tag.
 * For type 1 the name field holds a place as JSON, which is parsed into PoiInfo for its name and
 * address; every other type shows the name alone.
 */
package com.belmedor.areabusassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.areabusassistant.info.PoiInfo;
import com.belmedor.areabusassistant.info.SearchInfo;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;

/**
 * 查询结果:类型0显示线路名称,类型1显示地点名称和地址
 */
public class SearchResultAdapter extends BaseAdapter {

	private ArrayList<SearchInfo> list;
	private LayoutInflater inflater;

	public SearchResultAdapter(ArrayList<SearchInfo> list, Context context) {
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SearchInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the row root's own layout parameters are not
			// applied.
			convertView = inflater.inflate(R.layout.adapter_search, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.textView1);
			holder.tvMessage = (TextView) convertView.findViewById(R.id.textView2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchInfo info = list.get(position);
		// A recycled row may arrive with its second line hidden, so the type 1 branch makes it
		// visible again each time.
		if (info.getType() == 1) {
			// Parsed again on every bind; nothing is cached between calls.
			PoiInfo poiInfo = new Gson().fromJson(info.getName(), PoiInfo.class);
			holder.tvTitle.setText(poiInfo.name);
			holder.tvMessage.setText(poiInfo.address);
			holder.tvMessage.setVisibility(View.VISIBLE);
		} else {
			holder.tvTitle.setText(info.getName());
			holder.tvMessage.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle, tvMessage;
	}
}
