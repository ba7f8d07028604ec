/*
 * Shows a numbered list of plain result strings, each with every space removed and a 1-based order
 * number beside it. getView reuses convertView when the list supplies one. Its child TextViews are
 * kept in a ViewHolder tag, so findViewById runs only on first inflation.
 */
package com.belmedor.areabusassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.areabusassistant.zhoushan.R;

import java.util.List;

public class LineAndStationResultAdapter extends BaseAdapter {

    private class ViewHolder {
        private TextView tvResult;
        private TextView orderView;
    }

    public Context context;
    public List<String> parentResult;
    LayoutInflater inflater;

    public LineAndStationResultAdapter(Context context, List<String> parentResult) {
        this.context = context;
        this.parentResult = parentResult;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return parentResult.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_lineandstation_result,
                    null);
            holder.tvResult = (TextView) convertView
                    .findViewById(R.id.tv_result);
            holder.orderView = (TextView) convertView.findViewById(R.id.orderView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // replaceAll treats " " as a regex that matches single spaces, so "Route 12 Up" becomes
        // "Route12Up". Tabs and other whitespace are kept.
        holder.tvResult.setText(parentResult.get(position).replaceAll(" ",""));
        // The number is position plus one, so the first row shows "1". The trailing empty string
        // turns the int sum into a String after the addition.
        holder.orderView.setText(position + 1 + "");
        return convertView;
    }
}
