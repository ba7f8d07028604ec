/*
 * A station list for one bus line, with live bus positions, detour marks, road-condition colours
 * and a spoken notice for the selected station. Each row shows a station's 1-based number and
 * name, a connecting segment below it, and bus icons. The activity pushes data in through
 * setBusStateList, setRaoxingList, setRoadCondition and clearRaoxingList, and each of these
 * redraws the list. Tapping a station records it on the activity and in selectPosition, then calls
 * the activity's getBusState. The selected row expands to show the message field, and tapping that
 * text reads it aloud through the application's shared SpeechSynthesizer.
 */
package com.belmedor.areabusassistant.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.belmedor.areabusassistant.AppContext;
import com.belmedor.areabusassistant.activity.BusWaitActivity;
import com.belmedor.areabusassistant.info.BusState;
import com.belmedor.areabusassistant.info.LineStationInfo;
import com.belmedor.areabusassistant.info.RaoXing;
import com.belmedor.areabusassistant.info.SpecialLineInfo;
import com.belmedor.areabusassistant.util.ViewUtil;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BusWaitAdapter extends BaseAdapter {

  /**
   * Stations in route order. A row's position + 1 is the station number compared with
   * selectPosition, RaoXing label ranges and BusState.getLastStation().
   */
  private List<LineStationInfo> list;
  LayoutInflater inflater;
  /**
   * One segment colour per row, sized once from the list given to the constructor;
   * setRoadCondition overwrites entries by row index.
   */
  private int[] lineColors;
  /**
   * Only the JSON object setRoadCondition is currently reading; it is overwritten on each loop
   * step.
   */
  private JSONObject roadCondition;
  private BusWaitActivity context;
  private List<BusState> busStateList = new ArrayList<BusState>();
  private List<RaoXing> raoxingzhandianList = new ArrayList<RaoXing>();
  /**
   * 1-based number of the highlighted station, matched against position + 1 in getView.
   */
  private Integer selectPosition;
  /**
   * Line name, checked against SpecialLineInfo.specialLine after "路" is removed, to decide whether
   * load-factor icons are drawn.
   */
  private String lineName = "";
  private String message = "";// 提示语音信息
  private SpeechSynthesizer mTts;

  public BusWaitAdapter(List<LineStationInfo> list, Integer selectPosition,
                        BusWaitActivity context) {
    super();
    this.context = context;
    mTts = ((AppContext) context.getApplicationContext()).mTts;

    this.selectPosition = selectPosition;

    setList(list);
    // Every segment starts in the theme colour until setRoadCondition supplies per-segment states.
    lineColors = new int[list.size()];
    for (int i = 0; i < lineColors.length; i++) {
      lineColors[i] = context.getResources().getColor(R.color.theme_color);
    }
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public void setList(List<LineStationInfo> list) {
    if (null != list) {
      this.list = list;
    } else {
      this.list = new ArrayList<LineStationInfo>();
    }
    BusWaitAdapter.this.notifyDataSetChanged();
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
  public View getView(final int position, View convertView, ViewGroup parent) {
    // Views and the holder are built only for a fresh row; recycled rows reuse the holder stored
    // in the tag.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.adapter_buswaitresult, null);
      ViewHolder holder = new ViewHolder();
      holder.stationName = (TextView) convertView.findViewById(R.id.station_name);
      holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
      holder.stationNo = (TextView) convertView.findViewById(R.id.station_no);
      holder.shixian = (ImageView) convertView.findViewById(R.id.shixian);
      holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linnerlayout);
      holder.scrollView = (View)convertView.findViewById(R.id.scrolllayout);
      holder.linner_onstation = (LinearLayout) convertView.findViewById(R.id.linner_onstation);
      convertView.setTag(holder);
    }

    final ViewHolder holder = (ViewHolder) convertView.getTag();
    holder.shixian.setBackgroundColor(lineColors[position]);
    // The last station has no following segment, so its line is hidden but still takes up its
    // space.
    holder.shixian.setVisibility(list.size() == position + 1 ? View.INVISIBLE : View.VISIBLE);
    holder.stationName.setText(list.get(position).getStationName());
    holder.stationNo.setText(new StringBuilder().append(position + 1).toString());
    // Colour and size are reset on every bind because a recycled row may still carry the
    // highlighted style.
    holder.stationName.setTextColor(context.getResources().getColor(R.color.black));
    holder.stationName.setTextSize(16.0F);
    holder.stationName.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        context.setStationNum(position + 1);
        // The old message is cleared so the newly selected row does not show the previous
        // station's text before new bus data arrives.
        message = "";

        selectPosition = position + 1;
        notifyDataSetChanged();

        context.getBusState();
      }
    });

    // Each RaoXing whose inclusive label range covers this station number marks the name with "
    // (绕)", greys it, and replaces the select-click with a dialog showing the off-line text. For
    // example, start 3 and end 5 match positions 2 to 4. If ranges overlap, the last matching
    // entry's listener is the one kept.
    for (final RaoXing raoXing : raoxingzhandianList) {
      if ((position + 1) >= raoXing.getStart_label_no() && (position + 1) <= raoXing
          .getEnd_label_no()) {
        holder.stationName.setText(
            new StringBuilder().append(list.get(position).getStationName()).append(" (绕)")
                .toString());
        holder.stationName.setTextColor(context.getResources().getColor(R.color.dark_gray));
        holder.stationName.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            new AlertDialog.Builder(context).setTitle("提示").setMessage(raoXing.getOff_line_string())
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                  }
                }).show();
          }
        });
      }
    }

    // This runs after the detour styling, so a selected detour station still gets the highlight
    // colour and size.
    if (selectPosition == (position + 1)) {
      holder.stationName.setTextColor(context.getResources().getColor(R.color.background_topbar));
      holder.stationName.setTextSize(20.0F);

      holder.scrollView.setVisibility(View.VISIBLE);
      holder.tvMessage.setText(message);
      holder.tvMessage.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // The current value of message is spoken, so text set later by setBusStateList is the
          // text that is read.
          mTts.startSpeaking(message, mTtsListener);
        }
      });
    } else {
      holder.scrollView.setVisibility(View.GONE);
      // Removing the listener stops a recycled, unselected row from speaking.
      holder.tvMessage.setOnClickListener(null);
    }

    // Both bus containers are emptied on every bind so icons from a recycled row do not remain.
    holder.linner_onstation.removeAllViews();
    holder.linearLayout.removeAllViews();
    if (busStateList != null && busStateList.size() > 0) {
      for (BusState busState : busStateList) {
        // A bus is drawn on the row of its last passed station: lastStation 4 lands on position 3,
        // which is station number 4.
        if (busState.getLastStation() - 1 == position) {
          View busview = null;
          // away == 2 selects the detour icon before any other field is checked.
          if (busState.getAway() == 2) {
            busview = ViewUtil.getView("", context, R.drawable.bus_raoxing);
          } else {

            if (busState.getIsStation() == 0) {
              busview = ViewUtil.getView("", context, R.drawable.bus_jinzhan);
            } else if (SpecialLineInfo.specialLine.contains(lineName.replace("路", "")) && (
                busState.getFactor() != -1)) {
              if (busState.getFactor() > 5) {
                busview = ViewUtil
                    .getView("" + busState.getFactor(), context, R.drawable.bus_shushi);
              } else if (busState.getFactor() <= 5 && busState.getFactor() > 2) {
                busview = ViewUtil
                    .getView("" + busState.getFactor(), context, R.drawable.bus_zhengchang);
              } else if (busState.getFactor() <= 2) {
                busview = ViewUtil
                    .getView("" + busState.getFactor(), context, R.drawable.bus_baoman);
              }
            } else {
              busview = ViewUtil.getView("", context, R.drawable.bus_nor);
            }
          }

          // A positive resource id overlays the bus-type image on the chosen icon.
          if (busState.getBusTypeRes() > 0) {
            ImageView imgType = (ImageView) busview.findViewById(R.id.bustype);
            imgType.setImageResource(busState.getBusTypeRes());
          }

          // Buses with isStation 0 go into the on-station container; all others go into the
          // between-stations container.
          if (busState.getIsStation() == 0) {
            holder.linner_onstation.addView(busview);
          } else {
            holder.linearLayout.addView(busview);
          }
        }
      }
    }

    return convertView;
  }

  /**
   * Empty or null text becomes the default notice. Otherwise all newlines and spaces are removed
   * and each ";" is followed by a newline. For example, "A; B;" becomes "A;\nB;\n", and the
   * trailing newline is then cut, giving "A;\nB;". A null busStatelist is tolerated because
   * getView checks for null.
   */
  public void setBusStateList(List<BusState> busStatelist, String busmessage, String linename) {
    this.busStateList = busStatelist;
    if (TextUtils.isEmpty(busmessage)) {
      message = "暂无车辆信息";
    } else {
      message = busmessage.replace("\n", "").replace(";", ";\n").replace(" ", "");
    }

    if (message.endsWith("\n")) {
      message = message.substring(0, message.lastIndexOf("\n"));
    }

    this.lineName = linename;
    notifyDataSetChanged();
  }

  /**
   * The entries are copied into the adapter's own list, replacing any previous detours.
   */
  public void setRaoxingList(List<RaoXing> raoxingList) {
    raoxingzhandianList.clear();
    for (RaoXing raoXing : raoxingList) {
      raoxingzhandianList.add(raoXing);
    }

    notifyDataSetChanged();
  }

  /**
   * Object i sets the colour of segment i: state 1 is red, 2 is orange and 3 is the theme colour.
   * Any other state leaves that segment's colour unchanged.
   */
  public void setRoadCondition(JSONArray roadConditionArr) {

    for (int i = 0, len = roadConditionArr.length(); i < len; i++) {
      roadCondition = roadConditionArr.optJSONObject(i);
      switch (Integer.valueOf(roadCondition.optString("state"))) {
        case 1:
          lineColors[i] = context.getResources().getColor(R.color.red);
          break;
        case 2:
          lineColors[i] = context.getResources().getColor(R.color.orange);
          break;
        case 3:
          lineColors[i] = context.getResources().getColor(R.color.theme_color);
          break;
      }
    }

    notifyDataSetChanged();
  }

  public void clearRaoxingList() {
    raoxingzhandianList.clear();
    notifyDataSetChanged();
  }

  /**
   * 视图缓存
   */
  class ViewHolder {

    TextView stationName;
    TextView stationNo;
    TextView tvMessage;

    ImageView shixian;
    LinearLayout linearLayout;
    LinearLayout linner_onstation;
    View scrollView;
  }

  /**
   * Only completion is handled: a toast is shown when synthesis ends with an error.
   */
  private SynthesizerListener mTtsListener = new SynthesizerListener() {
    @Override
    public void onSpeakBegin() {
    }

    @Override
    public void onSpeakPaused() {
    }

    @Override
    public void onSpeakResumed() {
    }

    @Override
    public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
    }

    @Override
    public void onSpeakProgress(int percent, int beginPos, int endPos) {
    }

    @Override
    public void onCompleted(SpeechError error) {
      if (error != null) {
        Toast.makeText(context, "播放出错", Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }
  };
}
