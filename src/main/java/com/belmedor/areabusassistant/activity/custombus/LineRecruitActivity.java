package com.belmedor.areabusassistant.activity.custombus;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.LineOpenLineBean;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.view.MultiStateView;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 公交公司线路招聘
 */
public class LineRecruitActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_back;
	private Context context;
	private ListView listView;
	private MultiStateView mMultiStateView;
	private RadioGroup radioGroup;
	/**
	 * Per-group caches, filled only from a non-empty reply for the group still checked. Once a
	 * group is filled it is served from memory until the activity is recreated.
	 */
	private List<LineOpenLineBean> lineRecruitAM = new ArrayList<LineOpenLineBean>();
	private List<LineOpenLineBean> lineRecruitPM = new ArrayList<LineOpenLineBean>();

	/**
	 * Retry handler for the error and empty views. It queries the group that is checked at tap
	 * time.
	 */
	View.OnClickListener layoutClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			queryRecruitLine();
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_linerecruit);
		initView();
		initEvent();
		// The first load uses the group's initially checked button. Any id other than radio0
		// counts as the afternoon group (flag=1), including -1 when nothing is checked.
		queryRecruitLine();
	}

	public void initView() {
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
		mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
		btn_back = (Button) findViewById(R.id.btn_back);
		listView = (ListView) findViewById(R.id.listView);
	}

	public void initEvent() {
		btn_back.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				queryRecruitLine();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 查询招聘线路
	 */
	private void queryRecruitLine() {
		String url;
		// Captured so the callbacks can compare it with the selection when the reply arrives.
		final int checkedId = radioGroup.getCheckedRadioButtonId();
		if (checkedId == R.id.radio0) {
			url = ServerURL.url_getRecruitLines + "?flag=0";
			// Cache hit: show the stored list with no request and no loading state.
			if (lineRecruitAM.size() > 0) {
				mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
				listView.setAdapter(new LineAdapter(context, lineRecruitAM));
				return;
			}
		} else {
			url = ServerURL.url_getRecruitLines + "?flag=1";
			if (lineRecruitPM.size() > 0) {
				mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
				listView.setAdapter(new LineAdapter(context, lineRecruitPM));
				return;
			}
		}
		// 切换上下午后才到的应答丢弃, 既不缓存也不显示在另一组下; 该组再选中时重新查询
		HttpUtils.getSingleton(context).post(url, null, new HttpUtils.ResultCallBack() {

			@Override
			public void onSuccess(Object t) {
				// This compares ids, not requests. Switching away and back before a reply arrives
				// lets every pending reply for that id through, in arrival order.
				if (radioGroup.getCheckedRadioButtonId() != checkedId) {
					return;
				}
				try {
					List<LineOpenLineBean> list = new Gson().fromJson(t.toString(),
							new TypeToken<List<LineOpenLineBean>>() {
							}.getType());
					// An empty list shows EMPTY and caches nothing, so the next selection queries
					// again. A "null" body gives a null list; the exception is caught and also
					// shows EMPTY.
					if (list.size() > 0) {
						// This equals checkedId because of the guard above. A checked id other
						// than radio0 or radio1 is shown but not cached.
						switch (radioGroup.getCheckedRadioButtonId()) {
						case R.id.radio0:// 上午
							lineRecruitAM.clear();
							lineRecruitAM.addAll(list);
							break;
						case R.id.radio1:// 下午
							lineRecruitPM.clear();
							lineRecruitPM.addAll(list);
							break;
						default:
							break;
						}
						mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
						listView.setAdapter(new LineAdapter(context, list));
					} else {
						mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
				}
			}

			@Override
			public void onStart() {
				mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (radioGroup.getCheckedRadioButtonId() != checkedId) {
					return;
				}
				mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
			}
		});
	}

	/**
	 * Keeps the given list reference and indexes it directly; item ids are positions.
	 */
	class LineAdapter extends BaseAdapter {
		private List<LineOpenLineBean> list;
		private Context context;
		private LayoutInflater inflater;

		public LineAdapter(Context context, List<LineOpenLineBean> list) {
			super();
			this.list = list;
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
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
				convertView = inflater.inflate(R.layout.adapter_line_list, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.textView);
				holder.tv_startAddress = (TextView) convertView.findViewById(R.id.tv_startAddress);
				holder.tv_endAddress = (TextView) convertView.findViewById(R.id.tv_endAddress);
				holder.btn_detail = (Button) convertView.findViewById(R.id.btn_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final LineOpenLineBean line = list.get(position);
			holder.textView.setText("发车时间" + line.getStartTime());
			holder.tv_startAddress.setText(line.getStartAddress());
			holder.tv_endAddress.setText(line.getEndAddress());
			// Set again on every bind because rows are recycled. The listener captures this
			// position's line.
			holder.btn_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("lineId", line.getLineId() + "");
					bundle.putString("status", "0");// 线路招聘界面
					openActivity(LineDetailActivity.class, bundle);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView textView, tv_startAddress, tv_endAddress;
			Button btn_detail;
		}
	}

}
