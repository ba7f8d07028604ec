/*
 * Shows the bus company's temporary lines. On create it posts a request for the line list, parses
 * the JSON reply with Gson and fills a ListView through the inner adapter. A MultiStateView
 * switches between loading, content, empty and error states. Tapping the error or empty view runs
 * the same query again, so the request can repeat any number of times. Each row's detail button
 * opens a web page for that line when a user id is stored, and opens the login screen otherwise.
 */
package com.belmedor.areabusassistant.activity.custombus;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.Dzgj_Line_Temp;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.view.MultiStateView;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.List;

/**
 * @describe 公交公司临时线路
 */
public class LineTempActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_back;
	private Context context;
	private ListView listView;
	private MultiStateView mMultiStateView;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before queryTempLine runs, so that the HTTP helper and any adapter built in the
		// callback get this activity.
		context = this;
		setContentView(R.layout.activity_linetemp);
		initView();
		initEvent();
		// Runs after initView, so mMultiStateView and listView exist by the time the callbacks
		// change state.
		queryTempLine();
	}

	/**
	 * 初始化View
	 */
	public void initView() {
		mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		// Both fallback views share layoutClick, so a tap on either one retries the query.
		mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
		mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
		btn_back = (Button) findViewById(R.id.btn_back);
		listView = (ListView) findViewById(R.id.listView);
	}

	/**
	 * 初始化事件
	 */
	public void initEvent() {
		btn_back.setOnClickListener(this);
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

	View.OnClickListener layoutClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			queryTempLine();
		}
	};

	/**
	 * 查询临时线路
	 */
	private void queryTempLine() {
		// No parameters are sent. onStart switches to LOADING, then onSuccess or onFailure sets
		// the final state.
		HttpUtils.getSingleton(context).post(ServerURL.url_getTempLines, null, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object t) {
				try {
					// The reply text is read as a JSON array of lines. A parse failure, or a null
					// list reaching size(), lands in the catch and shows EMPTY rather than ERROR.
					List<Dzgj_Line_Temp> list = new Gson().fromJson(t.toString(),
							new TypeToken<List<Dzgj_Line_Temp>>() {
							}.getType());
					if (list.size() > 0) {
						mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
						// Each successful query builds a new adapter that replaces the previous
						// list.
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
				mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
			}
		});
	}

	class LineAdapter extends BaseAdapter {
		private List<Dzgj_Line_Temp> list;
		private Context context;
		private LayoutInflater inflater;

		public LineAdapter(Context context, List<Dzgj_Line_Temp> list) {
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
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so the inflate and
			// findViewById calls run only for new rows.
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
			final Dzgj_Line_Temp line = list.get(position);
			// For a line with start time 08:00 and price 5, the row reads "发车时间:08:00 价格:5".
			holder.textView.setText("发车时间" + ":" + line.getStartTime() + " " + "价格" + ":" + line.getPrice());
			holder.tv_startAddress.setText(line.getStartAddress());
			holder.tv_endAddress.setText(line.getEndAddress());
			// The listener is set again on every bind, because a recycled row still holds the
			// listener for the line it showed before. The final line is captured for the click.
			holder.btn_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A non-empty stored uid counts as logged in. LoginActivity stores this value
					// after a successful sign-in.
					String uid = crm.loadData("uid");
					if (!TextUtils.isEmpty(uid)) {// 已登录
						Bundle bundle = new Bundle();
						// For a line with id 12, the page loaded is url_getTempLinesDetail
						// followed by "?id=12".
						bundle.putString("url", ServerURL.url_getTempLinesDetail + "?id="
								+ line.getId());
						bundle.putString("title", "线路详情");
						openActivity(WebActivity.class, bundle);
					} else {
						openActivity(LoginActivity.class, null);
					}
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
