/*
 * Binds nearby stations to two-line rows: the station name, and below it, under a "lines passing"
 * label, the lines that serve it. getView inflates a row only when no recycled convertView is
 * given. Otherwise it reuses the ViewHolder stored in the tag, so each row's TextViews are looked
 * up once.
 */
package com.belmedor.areabusassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.areabusassistant.info.StationInfo;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.List;

public class NearStationAdapter extends BaseAdapter {

    private List<StationInfo> list;
    private Context context;
    private LayoutInflater inflater;

    public NearStationAdapter(Context context, List<StationInfo> list) {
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
        // Returns the StationInfo at that position; the position also serves as the id.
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

            convertView = inflater.inflate(R.layout.adapter_near_station, null);
            holder = new ViewHolder();
            holder.tv_station = (TextView) convertView.findViewById(R.id.tv_station);
            holder.tv_stationinfo = (TextView) convertView.findViewById(R.id.tv_stationinfo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        holder.tv_station.setText(list.get(position).getStationName());
        // getPassLine is shown as given. Unlike the fields in NearLineAdapter, it is not trimmed
        // and its newlines are not removed.
        holder.tv_stationinfo.setText("经过线路:" + list.get(position).getPassLine());
        return convertView;
    }

    class ViewHolder {
        TextView tv_station, tv_stationinfo;
    }
}
