/*
 * Lists opened bus lines for one of two radio choices: radio0 asks the server with flag 0, and any
 * other choice asks with flag 1. queryOpenLine runs at start, on each radio change, and on taps of
 * the error or empty view. It first shows a non-empty cached list for the checked choice, and only
 * otherwise posts a request. A reply for the still-checked choice fills lineOpenAM or lineOpenPM
 * and is shown through a LineAdapter, whose detail button opens LineDetailActivity for that line.
 */
package com.belmedor.areabusassistant.activity.custombus;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.LineOpenLineBean;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.HttpUtils.ResultCallBack;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.view.MultiStateView;
import com.belmedor.areabusassistant.view.MultiStateView.ViewState;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;
import java.util.List;

public class LineOpenedActivity extends BaseActivity implements OnClickListener {
	private Context context;
	private ListView listView;
	private RadioGroup radioGroup;
	/**
	 * Per-choice caches. A list is stored only when it is non-empty, so an empty answer is
	 * requested again the next time that choice is shown.
	 */
	private List<LineOpenLineBean> lineOpenAM = new ArrayList<LineOpenLineBean>();
	private List<LineOpenLineBean> lineOpenPM = new ArrayList<LineOpenLineBean>();
	private Button btn_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_lineopen);
		initView();
		initEvent();
		queryOpenLine();
	}

	public void initView() {
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		mMultiStateView.getView(ViewState.ERROR).setOnClickListener(layoutClick);
		mMultiStateView.getView(ViewState.EMPTY).setOnClickListener(layoutClick);
		((TextView)mMultiStateView.getView(ViewState.EMPTY).findViewById(R.id.textViewMessage)).setText("暂无已开通线路");
		btn_back = (Button) findViewById(R.id.btn_back);
		listView = (ListView) findViewById(R.id.listView);

	}

	public void initEvent() {
		btn_back.setOnClickListener(this);
		// Every change of choice goes through queryOpenLine, which serves the cache when it can.
		// Switching back to a choice that already has lines therefore makes no request.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				queryOpenLine();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back://返回
			finish();
			break;

		default:
			break;
		}
	}
	OnClickListener layoutClick=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			queryOpenLine();
		}
	};
	private MultiStateView mMultiStateView;
	

	private void queryOpenLine() {
		final String url;
		// Captured once so the callbacks can compare it with the choice that is checked when the
		// reply arrives.
		final int checkedId = radioGroup.getCheckedRadioButtonId();
		if (checkedId == R.id.radio0) {
			// For example, radio0 gives url_getOpenLines followed by "?flag=0".
			url = ServerURL.url_getOpenLines + "?flag=" + 0;
			if (lineOpenAM.size() > 0) {
				mMultiStateView.setViewState(ViewState.CONTENT);
				listView.setAdapter(new LineAdapter(context, lineOpenAM));
				return;
			}
		} else {
			url = ServerURL.url_getOpenLines + "?flag=" + 1;
			if (lineOpenPM.size() > 0) {
				mMultiStateView.setViewState(ViewState.CONTENT);
				listView.setAdapter(new LineAdapter(context, lineOpenPM));
				return;
			}
		}
		// A reply that arrives after the user has switched groups is dropped, so it is neither cached
		// nor shown under the other group; its group is asked for again when it is checked.
		HttpUtils.getSingleton(context).post(url, null, new ResultCallBack() {

			@Override
			public void onSuccess(Object t) {
				if (radioGroup.getCheckedRadioButtonId() != checkedId) {
					return;
				}
				try {
					List<LineOpenLineBean> list = new Gson().fromJson(
							t.toString(),
							new TypeToken<List<LineOpenLineBean>>() {
							}.getType());
					
					// The switch stores the list in the cache that matches the checked button. A
					// checked id other than radio0 or radio1 is shown but not cached.
					if(list.size()>0){
						switch (radioGroup.getCheckedRadioButtonId()) {
						case R.id.radio0:
							lineOpenAM.clear();
							lineOpenAM.addAll(list);
							break;
						case R.id.radio1:

							lineOpenPM.clear();
							lineOpenPM.addAll(list);
							break;
						default:
							break;
						}
						mMultiStateView.setViewState(ViewState.CONTENT);
						listView.setAdapter(new LineAdapter(context, list));
					}else{
						mMultiStateView.setViewState(ViewState.EMPTY);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					// A body that does not parse, or parses to null, shows the EMPTY view here
					// rather than ERROR, which offers the same retry tap as an empty list.
					mMultiStateView.setViewState(ViewState.EMPTY);

				}
			}

			@Override
			public void onStart() {
				mMultiStateView.setViewState(ViewState.LOADING);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (radioGroup.getCheckedRadioButtonId() != checkedId) {
					return;
				}
				mMultiStateView.setViewState(ViewState.ERROR);

			}
		});
	}

	class LineAdapter extends BaseAdapter {
		private List<LineOpenLineBean> list;
		private LayoutInflater inflater;
		private Context context;

		public LineAdapter(Context context, List<LineOpenLineBean> list) {
			this.list = list;
			this.context = context;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_line_list,
						null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.textView);
				holder.tv_startAddress = (TextView) convertView
						.findViewById(R.id.tv_startAddress);
				holder.tv_endAddress = (TextView) convertView
						.findViewById(R.id.tv_endAddress);
				holder.btn_detail = (Button) convertView
						.findViewById(R.id.btn_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final LineOpenLineBean line = list.get(position);
			holder.textView.setText("发车时间" + line.getStartTime());
			holder.tv_startAddress.setText(line.getStartAddress());
			holder.tv_endAddress.setText(line.getEndAddress());

			// Set on every bind so a recycled row opens the line now at this position. The lineId
			// is sent as a string, and status "1" makes LineDetailActivity show start time and bus
			// number without seat counts.
			holder.btn_detail.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("lineId", "" + line.getLineId());
					bundle.putString("status", "1");
					openActivity(LineDetailActivity.class, bundle);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView textView;
			TextView tv_startAddress, tv_endAddress;
			Button btn_detail;
		}
	}
}
