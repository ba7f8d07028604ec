/*
 * Lists the bus lines already in service and opens LineDetailActivity for the row tapped. onCreate
 * binds the views, then queryNewLine posts with no parameters to the open-lines endpoint. Its
 * callback moves the MultiStateView to LOADING, then to EMPTY, CONTENT or ERROR. The error and
 * empty views both rerun queryNewLine when tapped, so the list can be retried without leaving the
 * screen. LineAdapter shows each NewLine as its start and end address and passes its id as the
 * "ids" extra.
 */
package com.belmedor.areabusassistant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.belmedor.areabusassistant.info.NewLine;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.view.MultiStateView;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.List;

/**
 * @describe 已开通线路
 *
 */
public class LineOpenedActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private Button btn_back;
	private ListView listView;
	/**
	 * Replaced on each successful response; the adapter is handed this same list reference.
	 */
	private List<NewLine> newList;
	private MultiStateView mMultiStateView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = LineOpenedActivity.this;
		setContentView(R.layout.activity_lineopen);
		initView();
		initEvent();
		queryNewLine();
	}

	public void initView() {
		mMultiStateView=(MultiStateView) findViewById(R.id.multiStateView);
		// Both views get the retry listener before the first query, so a failed or empty result
		// can be retried with a tap.
		mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
		mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
		TextView tv_message=(TextView) mMultiStateView.getView(MultiStateView.ViewState.EMPTY).findViewById(R.id.textViewMessage);
		// Only the empty view's message is set here; the error view keeps its layout text.
		tv_message.setText("暂无已开通线路");
		btn_back = (Button) findViewById(R.id.btn_back);
		listView = (ListView) findViewById(R.id.listView);
	}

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
	
	/**
	 * A field initializer runs when the activity object is constructed, before onCreate, so
	 * initView can already attach it.
	 */
	View.OnClickListener layoutClick=new View.OnClickListener() {
		
		public void onClick(View v) {
			queryNewLine();
		}
	};

	/**
	 *获取已开通线路
	 */
	private void queryNewLine() {
		HttpUtils.getSingleton(context).post(ServerURL.url_getOpenLines, null, true,
				new HttpUtils.ResultCallBack() {

					@Override
					public void onSuccess(Object t) {
						try {
							// A JSON array body becomes a List<NewLine>. A body that is not an
							// array makes Gson throw, and a literal null body makes newList null
							// so size() throws; both end in the ERROR state.
							newList = new Gson().fromJson(t.toString(),new TypeToken<List<NewLine>>() {}.getType());
							// An empty array shows the EMPTY state and leaves any adapter set by
							// an earlier load in place.
							if (newList.size()<1) {
								mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
								return;
							}
							mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
							// A new adapter is set on every non-empty load, so a retry replaces
							// the rows instead of adding to them.
							listView.setAdapter(new LineAdapter(context, newList));
						} catch (Exception e) {
							e.printStackTrace();
							mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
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

	/**
	 * 获取的线路列表
	 */
	class LineAdapter extends BaseAdapter {
		private List<NewLine> list;
		private Context context;
		private LayoutInflater inflater;

		public LineAdapter(Context context, List<NewLine> list) {
			this.list = list;
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holder pattern: a new row is inflated and tagged with its holder, and a row the ListView
		 * recycles reuses that tag instead of calling findViewById again.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_line, null);
				holder = new ViewHolder();
				holder.tv_line = (TextView) convertView
						.findViewById(R.id.tv_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final NewLine line = list.get(position);
			holder.tv_line.setText(line.getStartAddress() + "---"
					+ line.getEndAddress());
			// A new listener is attached on every bind so that a recycled row opens the line it
			// now shows, captured through the final local line.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(context,LineDetailActivity.class);
					// LineDetailActivity reads this extra to choose which line to fetch.
					intent.putExtra("ids", line.getIds());
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tv_line;
		}
	}
}
