/*
 * Shows the transit route plans between two points, with one tab per search tactic, starting from
 * a less-time result passed in the Intent. Each tab's result is cached in its own field. Checking
 * a tab with no cached result runs TrafficTransferUtil.executeTransferAnalyst on a background
 * thread. Back on the UI thread, the code then caches and lists the result, opens a walking map,
 * or re-checks the previous tab. oldCheckedId tracks the last tab whose plans reached the screen,
 * so re-checking it redraws from the cache without a new query. BusChangeAdapter turns one
 * result's group names into rows and opens the detail screen for a tapped row.
 */
package com.belmedor.areabusassistant.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torrerio.android.trafficTransferAnalyst.TransferTactic;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.TrafficInfo;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.util.TrafficTransferUtil;
import com.belmedor.areabusassistant.zhoushan.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TransferSolutionsListActivity extends BaseActivity implements
		View.OnClickListener {
	private ProgressDialog dialog;
	private RadioGroup radiogroup;
	protected ListView listview;
	protected Context context;
	private int oldCheckedId;// 之前选中的id
	/**
	 * 查询到的4中方案
	 */
	TrafficTransferUtil.SolutionsResult solutionsLessTime,
			solutionsLessTransfer, solutionsDistance, solutionsWalk;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_transfer_solutionlist);

		// Matches the default tab, whose data arrives in the Intent; this is the tab restored when
		// a later query fails.
		oldCheckedId = R.id.radio1;

		// The caller must pass a SolutionsResult under "result"; its startInfo and endInfo are the
		// endpoints reused for every other tactic's query.
		solutionsLessTime = (TrafficTransferUtil.SolutionsResult) getIntent().getExtras().getSerializable("result");

		// Logs an analytics event whose value is the start and end names joined by "--".
		MobclickAgent.onEvent(context, "transfer", solutionsLessTime.startInfo.getName()+"--"+solutionsLessTime.endInfo.getName());

		listview = (ListView) findViewById(R.id.listview);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		initializeData(solutionsLessTime);
		// Each case shows the cached result for its tactic or queries for it; here oldCheckedId
		// changes only when a cached result is shown, otherwise only after the query succeeds.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio1:
					if (solutionsLessTime == null) {
						startQuery(solutionsLessTime.startInfo, solutionsLessTime.endInfo,
								TransferTactic.LESS_TIME, checkedId);
					} else {
						initializeData(solutionsLessTime);
						oldCheckedId = checkedId;
					}
					break;
				case R.id.radio2:
					if (solutionsLessTransfer == null) {
						startQuery(solutionsLessTime.startInfo, solutionsLessTime.endInfo,
								TransferTactic.LESS_TRANSFER, checkedId);
					} else {
						initializeData(solutionsLessTransfer);
						oldCheckedId = checkedId;
					}
					break;
				case R.id.radio3:
					if (solutionsWalk == null) {
						startQuery(solutionsLessTime.startInfo, solutionsLessTime.endInfo,
								TransferTactic.LESS_WALK, checkedId);
					} else {
						initializeData(solutionsWalk);
						oldCheckedId = checkedId;
					}
					break;
				case R.id.radio4:
					if (solutionsDistance == null) {
						startQuery(solutionsLessTime.startInfo, solutionsLessTime.endInfo,
								TransferTactic.MIN_DISTANCE, checkedId);
					} else {
						initializeData(solutionsDistance);
						oldCheckedId = checkedId;
					}
					break;
				default:
					break;
				}
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		dialog = new ProgressDialog(context);
		dialog.setMessage("查询中,请稍后...");
		// Cancelling only hides the dialog. The thread keeps running and its result is still
		// applied when it returns, unless another tab is checked by then.
		dialog.setCancelable(true);
	}
	
	/**
	 * A new adapter is set on each switch, so the list shows exactly one result at a time.
	 */
	private void initializeData(TrafficTransferUtil.SolutionsResult solutionsResult) {
		listview.setAdapter(new BusChangeAdapter(solutionsResult, context));
	}

	// ==========================公共交通查询========================================
	private void startQuery(final TrafficInfo startInfo, final TrafficInfo endInfo,
							final TransferTactic transferTactic, final int checkedId) {
		System.out.println("起始点"+startInfo.getLng()+","+startInfo.getLat());
		System.out.println("结束点"+endInfo.getLng()+","+endInfo.getLat());
		// The dialog stays up until a result for the still-checked tab arrives on the UI thread.
		dialog.show();
		// The network call runs off the UI thread; all view updates are posted back with
		// runOnUiThread.
		new Thread() {
			// Held as a field of the thread so the posted Runnable can read what run() assigned.
			TrafficTransferUtil.SolutionsResult solutionsResult;
			@Override
			public void run() {
				solutionsResult = TrafficTransferUtil.executeTransferAnalyst(
						context, ServerURL.url_mapTraffic, transferTactic,
						startInfo, endInfo);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The user cancelled and checked another tab: this result is stale.
						if (radiogroup.getCheckedRadioButtonId() != checkedId) {
							return;
						}
						dialog.dismiss();
						// suggestWalking is tested first, so such a result is never cached or
						// listed; the tab goes back to oldCheckedId and the walking map opens
						// instead.
						if (solutionsResult != null && solutionsResult.suggestWalking) {// 建议步行
							// Checking the old tab fires the listener again, which finds that
							// tab's cached result and redraws it.
							radiogroup.check(oldCheckedId);
							TrafficTransferUtil.openWalkingMapActivity(context,
									startInfo, endInfo);
						}else if(solutionsResult==null){
							radiogroup.check(oldCheckedId);
							Toast.makeText(context,context.getString(R.string.no_transfer),Toast.LENGTH_SHORT).show();
						}else if (solutionsResult != null
								&& solutionsResult.groupNames.size() >= 1
								&& solutionsResult.groupNames.size() == solutionsResult.pathsResults
										.size()) {// 查询到方案,并且方案描述跟路径一致,则认为是正常的
							// Reached only when both lists are non-empty and the same size, which
							// the adapter relies on: a row position taken from groupNames indexes
							// pathsResults on tap. Only here does oldCheckedId move to a newly
							// queried tab.
							oldCheckedId = checkedId;
							switch (checkedId) {
							case R.id.radio1:
								solutionsLessTime = solutionsResult;
								initializeData(solutionsLessTime);
								break;
							case R.id.radio2:
								solutionsLessTransfer = solutionsResult;
								initializeData(solutionsLessTransfer);
								break;
							case R.id.radio3:
								solutionsWalk = solutionsResult;
								initializeData(solutionsWalk);
								break;
							case R.id.radio4:
								solutionsDistance = solutionsResult;
								initializeData(solutionsDistance);
								break;
							default:
								break;
							}
						} else {// 异常,没有查询到数据
							radiogroup.check(oldCheckedId);// 选中为上一次查询的那个
							Toast.makeText(context, "未查询到相关数据",
									Toast.LENGTH_SHORT).show();
						}
					}

				});
			}
		}.start();
	}

	/**
	 * Shows one row per group name of a single result; a null groupNames list gives zero rows.
	 */
	class BusChangeAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<String> list;
		TrafficTransferUtil.SolutionsResult solutionsResult;

		public BusChangeAdapter(TrafficTransferUtil.SolutionsResult solutionsResult, Context context) {
			this.solutionsResult = solutionsResult;
			setList(solutionsResult.groupNames);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		private void setList(List<String> list) {
			if (list != null) {
				this.list = list;
			} else {
				this.list = new ArrayList<String>();
			}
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
			ViewHolder holder;
			// Rows are recycled: the holder built on first inflation is kept in the view's tag, so
			// later binds skip findViewById.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.adapter_buschange, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView.findViewById(R.id.textView1);
				holder.tvMessage = (TextView) convertView.findViewById(R.id.textView2);
				holder.img_tuijian=(ImageView) convertView.findViewById(R.id.img_tuijian);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are titled by 1-based position, e.g. position 0 shows 乘车方案1; only that first
			// row shows img_tuijian, and INVISIBLE keeps the space in the others.
			holder.tvTitle.setText("乘车方案"+(position+1));
			holder.tvMessage.setText(list.get(position));
			holder.img_tuijian.setVisibility(position==0?View.VISIBLE:View.INVISIBLE);

			// A new listener is set on each bind so a recycled view opens the plan for its current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TrafficTransferUtil.PathsResult result= solutionsResult.pathsResults.get(position);
					// The cast requires the result's paths to be an ArrayList at run time; it goes
					// into the Bundle as a Serializable.
					ArrayList<TrafficTransferUtil.SinglePath> paths = (ArrayList<TrafficTransferUtil.SinglePath>) result.paths;
					Bundle bundle = new Bundle();
					bundle.putString("title", solutionsResult.groupNames.get(position));
					bundle.putString("startstation", solutionsResult.startInfo.getName());
					bundle.putString("endstation", solutionsResult.endInfo.getName());
					bundle.putSerializable("paths", paths);
					openActivity(TransferSolutionDetailActivity.class,bundle);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tvTitle;
			TextView tvMessage;
			ImageView img_tuijian;
		}
	}

	/**
	 * 返回按钮的点击事件
	 */
	@Override
	public void onClick(View v) {
		// Only btn_back registers this listener, so any click here closes the screen.
		finish();
	}
}
