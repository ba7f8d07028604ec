/*
 * Shows the step-by-step detail of one transfer route handed over in the launching Intent: a start
 * row, one row per walking or riding segment, and an end row, all stacked into a LinearLayout. For
 * each bus segment it fires a one-time line query that fills in the intermediate stops and line
 * info. It also starts a poller that asks the server for approaching buses and redraws them,
 * repeating 15 seconds after each reply or failure. Pollers are kept in threadList and stopped in
 * onDestroy, so no further polls are scheduled after the screen closes. The map button forwards
 * the same segment list to MapDisplayActivity.
 */
package com.belmedor.areabusassistant.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.BusState;
import com.belmedor.areabusassistant.info.BusWaiting;
import com.belmedor.areabusassistant.info.LineInfo;
import com.belmedor.areabusassistant.info.LineStationInfo;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.util.TrafficTransferUtil.SinglePath;
import com.belmedor.areabusassistant.util.ViewUtil;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 公交方案查询详情
 */
public class TransferSolutionDetailActivity extends BaseActivity {
	protected Button btnBack;
	protected TextView tvSolutionTitle, tvStart, tvEnd;
	protected LinearLayout lvChangeResult;
	private String startstation, endstation;
	protected String title;
	protected ProgressDialog progressDialog;

	/**
	 * Segments of the chosen route, read from the "paths" extra; the map button forwards this same
	 * list.
	 */
	protected ArrayList<SinglePath> paths;
	protected Button btnMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_solution_detail);
		// getViews must run first, because initEvent writes into the views it looks up and then
		// builds the route rows.
		getViews();
		initEvent();

	}

	@Override
	public void onResume() {
		super.onResume();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping clears each pending poll and nulls its handler, so a reply still in flight no
		// longer reschedules.
		for(buswaitThread poller : threadList){
			poller.stop();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Holds one poller per bus segment of the current route; cleared each time addPaths rebuilds
	 * the rows.
	 */
	List<buswaitThread> threadList = new ArrayList<buswaitThread>();

	/**
	 * 获取各个view组件
	 */
	private void getViews() {
		tvSolutionTitle = (TextView) findViewById(R.id.textView1);
		tvStart = (TextView) findViewById(R.id.tv_start);
		tvEnd = (TextView) findViewById(R.id.tv_end);
		lvChangeResult = (LinearLayout) findViewById(R.id.lv_changeResult);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnMap = (Button) findViewById(R.id.btn_map);

	}

	/**
	 * 加载事件用于初始化数据
	 */
	private void initEvent() {
		progressDialog = new ProgressDialog(this);
		btnMap.setOnClickListener(new ClickListener());
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		startstation = intent.getStringExtra("startstation");
		endstation = intent.getStringExtra("endstation");
		tvStart.setText(startstation);
		tvEnd.setText(endstation);
		paths = (ArrayList<SinglePath>) intent.getSerializableExtra("paths");
		btnBack.setOnClickListener(new ClickListener());
		tvSolutionTitle.setText(title);

		addPaths(paths);
	}

	/**
	 * 点击事件类
	 */
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_map:
				Bundle extras = new Bundle();
				extras.putSerializable("paths", paths);
				extras.putInt("flag", 3);
				openActivity(MapDisplayActivity.class, extras);
			default:
				break;
			}
		}
	}

	/**
	 * Builds the route list in order: start row, one row per segment, end row. Walking segments
	 * get the simple layout with a foot icon and the segment text. Riding segments get the
	 * detailed layout with line name, boarding and alighting stops, and a stop count.
	 */
	private void addPaths(ArrayList<SinglePath> paths) {
		LayoutInflater inf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewStart = inf.inflate(
				R.layout.adapter_transfer_solution_detail, null);
		ImageView startIcon = (ImageView) viewStart.findViewById(R.id.imageView_type);
		startIcon.setImageResource(R.drawable.fromto_bus_detail_start_icon);
		TextView startText = (TextView) viewStart.findViewById(R.id.textView1);
		startText.setText(startstation);
		lvChangeResult.addView(viewStart);

		threadList.clear();

		for (SinglePath singlePath : paths) {
			if (singlePath.isWalk) {
				View view = inf.inflate(
						R.layout.adapter_transfer_solution_detail, null);
				TextView tvTitle = (TextView) view
						.findViewById(R.id.textView1);
				 ImageView type =
				 (ImageView) view.findViewById(R.id.imageView_type);
				 type.setImageResource(R.drawable.default_path_pathinfo_foot_normal);
				 tvTitle.setText(singlePath.path);
				 lvChangeResult.addView(view);
			 
			} else {
				View lineView = inf.inflate(
						R.layout.adapter_transfer_solution_detail2, null);
				TextView tv_linename = (TextView) lineView.findViewById(R.id.tv_linename);
				TextView tv_start = (TextView) lineView.findViewById(R.id.tv_start);
				TextView tv_lineinfo = (TextView) lineView.findViewById(R.id.tv_lineinfo);
				TextView tv_end = (TextView) lineView.findViewById(R.id.tv_end);
				final TextView tv_pass = (TextView) lineView.findViewById(R.id.tv_pass);
				TextView tv_endstation = (TextView) lineView.findViewById(R.id.tv_endstation);
				CheckBox cb_num=(CheckBox) lineView.findViewById(R.id.cb_num);
				LinearLayout layout_bus = (LinearLayout) lineView.findViewById(R.id.layout_bus);
				// Only lineType 0 starts live bus polling and the stop lookup; other riding
				// segments show static text with no expandable stop list.
				if(singlePath.lineType==0){ //公交车
					threadList.add(new buswaitThread(singlePath,layout_bus));
					new stationQueryThread(singlePath,tv_pass,tv_lineinfo);	
					// When passStopCount is 2, no toggle is attached and the checkbox drawable is
					// removed, so the stop list cannot be expanded.
					if(singlePath.passStopCount!=2){
						cb_num.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								tv_pass.setVisibility(isChecked?View.VISIBLE:View.GONE);
							}
						});
					}else{
						cb_num.setCompoundDrawables(null, null, null, null);
					}
				}else{
					cb_num.setCompoundDrawables(null, null, null, null);
				}
				// The label shows one less than passStopCount, e.g. passStopCount 4 gives "3站".
				cb_num.setText((singlePath.passStopCount-1) + "站");
				tv_linename.setText(singlePath.lineName);
				tv_start.setText(singlePath.startStopName);
				tv_end.setText(singlePath.endStopName);
				tv_endstation.setText(singlePath.endStation);
				lvChangeResult.addView(lineView);
			}
		}

		View viewEnd = inf.inflate(
				R.layout.adapter_transfer_solution_detail, null);
		ImageView endIcon = (ImageView) viewEnd.findViewById(R.id.imageView_type);
		endIcon.setImageResource(R.drawable.fromto_bus_detail_end_icon);
		TextView endText = (TextView) viewEnd.findViewById(R.id.textView1);
		endText.setText(endstation);
		lvChangeResult.addView(viewEnd);
	
	}

	/**
	 * Not a Thread: polling runs through a Handler bound to the constructing thread's Looper,
	 * which is the UI thread here because rows are built from onCreate. The constructor queues
	 * message 0 at once, so the first poll runs on the next loop pass; every reply then queues the
	 * next one.
	 */
	class buswaitThread{
		 SinglePath singlePath;
		LinearLayout layout;
		Handler handler;
		public buswaitThread(SinglePath singlePath,LinearLayout layout){
			this.singlePath=singlePath;
			this.layout=layout;
			handler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					getBusState();
				}
			};
			handler.sendEmptyMessage(0);
		}
		/**
		 * After stop the handler is null, and both callbacks check for null before rescheduling,
		 * which ends the cycle.
		 */
		public void stop(){
			if(handler!=null){
				handler.removeMessages(0);
				handler=null;
			}
		}
		
		public void getBusState() {
			AjaxParams params = new AjaxParams();
			params.put("stationNum", String.valueOf(singlePath.waitingIndex));
			params.put("lineName", singlePath.lineName);
			params.put("isUpDown", String.valueOf(singlePath.isUpDown));
			HttpUtils.getSingleton(context).post(ServerURL.url_getBusWaiting,
					params, new HttpUtils.ResultCallBack() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(Object t) {
							System.out.println("候车信息:"+singlePath.lineName+t.toString());
							try {
								BusWaiting busWaiting = new Gson().fromJson(
										t.toString(), BusWaiting.class);
								List<BusState> busStateList = busWaiting.getBus();
								// Clearing happens only after a successful parse, so a reply that
								// fails to parse leaves the previous bus views on screen.
								layout.removeAllViews();
								if (busStateList != null && busStateList.size()>0 ) {
									for (BusState busState : busStateList) {
										// Distance in stops from the bus to the waiting stop:
										// waitingIndex 7 with lastStation 4 gives 3, shown as
										// "3站"; lastStation 7 gives 0, shown as "进站"; lastStation
										// 9 gives -2 and is not shown.
										int num=singlePath.waitingIndex - busState.getLastStation();
										// 已驶过候车站的车辆不显示
										if(num>=0){
											View busview;
											if (num > 0) {
												busview = ViewUtil.getView2((singlePath.waitingIndex - busState.getLastStation()) + "站", context, R.drawable.bus_nor);
												
											} else {
												busview = ViewUtil.getView2("进站",  context, R.drawable.bus_jinzhan);

											}
											
											LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.WRAP_CONTENT,
													LinearLayout.LayoutParams.WRAP_CONTENT);
											layout.addView(busview, params);
										}
									}
								} else {
									// With no buses, the server's message is shown if present,
									// otherwise a fixed no-data text.
									TextView tv = new TextView(context);
									tv.setTextColor(getResources().getColor(R.color.green));
									tv.setTextSize(13);
									if (TextUtils.isEmpty(busWaiting.getMessage())) {
										tv.setText("暂无车辆数据");
									} else {
										tv.setText(busWaiting.getMessage());
									}
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									layout.addView(tv, params);
								}

							} catch (Exception e) {
								// A reply that does not parse is skipped; the next poll is still
								// scheduled below.
								e.printStackTrace();
							}

							if(handler!=null){
								// Removing first keeps at most one poll pending for this segment
								// before queueing the next one 15 seconds out.
								handler.removeMessages(0);
								handler.sendEmptyMessageDelayed(0, 15*1000);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// A failed request is retried on the same 15-second schedule.
							if(handler!=null){
								handler.removeMessages(0);
								handler.sendEmptyMessageDelayed(0, 15*1000);
							}
						}
					});
		}  

	}
	
	
	/**
	 * One-shot lookup: the constructor immediately requests the full line and, on reply, fills the
	 * expandable stop list and the line info text for one segment.
	 */
	class stationQueryThread{
		SinglePath singlePath;
		TextView tv_pass;
		TextView tvLineinfo;

		public stationQueryThread(SinglePath singlePath,TextView tv_pass,TextView tvLineinfo){
			this.singlePath=singlePath;
			this.tv_pass=tv_pass;
			this.tvLineinfo=tvLineinfo;
			queryLine(singlePath.lineName,singlePath.isUpDown);
		}
		
		
		private LineInfo lineInfo;

		/**
		 * 查询线路，填充途经站点和线路信息
		 */
		private void queryLine(String lineName, int isUpDown) {
			AjaxParams params = new AjaxParams();
			params.put("lineName", lineName.trim());
			params.put("isUpDown", String.valueOf(isUpDown));
			HttpUtils.getSingleton(context).post(ServerURL.url_getLine, params,
					true, new HttpUtils.ResultCallBack() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(Object t) {
							try {
								lineInfo = new Gson().fromJson(t.toString(),
										LineInfo.class);
							} catch (Exception e1) {
								e1.printStackTrace();
								// An unparsable reply returns early and leaves tv_pass as it was.
								return;

							}

							try {
								if (lineInfo != null) {
									StringBuffer buffer = new StringBuffer();
									// Lists only stops strictly between boarding and alighting,
									// one name per line with a blank line between names;
									// startIndex 2 and endIndex 5 lists stations 3 and 4.
									for (int i = singlePath.startIndex + 1; i < singlePath.endIndex; i++) {
										LineStationInfo stationInfo=lineInfo.getStations().get(i);
										buffer.append(stationInfo.getStationName() + "\n");
										if(i!=singlePath.endIndex-1){
											buffer.append("\n");
										}
									}
									tv_pass.setText(buffer.toString());
									tvLineinfo.setText(getExtra(lineInfo.getLineInfo()));
								}else{
									tv_pass.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								// Any failure above, such as an index outside the station list or
								// a null line info string reaching getExtra, hides the stop list
								// instead.
								tv_pass.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							tv_pass.setVisibility(View.GONE);
						}
					});
		}
		
		
		/**
		 * Returns the second ';'-separated part only when there are more than two parts: "a;b;c"
		 * gives "b", while "a;b" returns the whole text. String.split drops trailing empty parts,
		 * so "a;b;" also counts as two parts and comes back whole.
		 */
		private String getExtra(String text){
			String[] strings=  text.split(";");
			if(strings.length>2){
				return strings[1];
			}
			return text;
		}
		
		
	}
	
}
