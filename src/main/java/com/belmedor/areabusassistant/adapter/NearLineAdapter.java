/*
 * Binds a list of nearby bus lines to rows. Each row shows the line name, the station it is
 * heading to, and a second line joining the nearest station with operating hours. Rows are
 * recycled through convertView, and the three TextViews are cached in a ViewHolder set as the
 * view's tag on first inflation.
 */
package com.belmedor.areabusassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.areabusassistant.info.NearLineInfo;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.List;

public class NearLineAdapter extends BaseAdapter {

    private List<NearLineInfo> list;
    private Context context;
    LayoutInflater inflater;

    public NearLineAdapter(Context context, List<NearLineInfo> list) {
        this.list = list;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the NearLineInfo itself; getItemId returns just the position.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.adapter_near_line, null);
            holder = new ViewHolder();
            holder.tv_line = (TextView) convertView.findViewById(R.id.tv_line);
            holder.tv_lineinfo = (TextView) convertView
                    .findViewById(R.id.tv_lineinfo);
            holder.tv_orientation = (TextView) convertView
                    .findViewById(R.id.tv_orientation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        holder.tv_line.setText(list.get(position).getLineName());
        // The destination is trimmed and wrapped in parentheses after the "heading to" label.
        holder.tv_orientation.setText("(开往:" + list.get(position).getToStation().trim() + ")");
        // Newlines are removed before trimming so multi-line text stays on one row; for example,
        // station "East Gate\n " becomes "East Gate". The station and the hours are joined by "|"
        // under their labels.
        holder.tv_lineinfo.setText("最近站点:"
                + list.get(position).getStationName().replace("\n", "").trim() + "|" + "运营时间:"
                + list.get(position).getTimeInfo().replace("\n", "").trim());
        return convertView;
    }

    class ViewHolder {
        TextView tv_line, tv_lineinfo;
        public TextView tv_orientation;
    }

}
