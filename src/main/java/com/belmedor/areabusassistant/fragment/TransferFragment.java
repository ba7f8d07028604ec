/*
 * Runs transit transfer searches between a start and an end place and keeps a history of the
 * searches that found routes. The start and end places are held in startInfo and endInfo. They can
 * be set by the touch-opened chooser, by setStart and setEnd, by a history row, by the swap button
 * or by the saved home and company shortcuts. startQuery runs the analysis on a background thread.
 * Back on the UI thread it then opens a walking map, or saves the pair to FinalDb history and
 * opens the solutions list, or shows a message. The list header holds the home and company
 * entries, which are read from CollectRms under the keys "home" and "company".
 */
package com.belmedor.areabusassistant.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrerio.android.trafficTransferAnalyst.TransferTactic;
import com.belmedor.areabusassistant.activity.SetCommenAddressActivity;
import com.belmedor.areabusassistant.activity.TransferChooseActivity;
import com.belmedor.areabusassistant.activity.TransferSolutionsListActivity;
import com.belmedor.areabusassistant.adapter.HistoryTransferAdapter;
import com.belmedor.areabusassistant.adapter.SimpleListDialogAdapter;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.dialog.SimpleListDialog;
import com.belmedor.areabusassistant.info.Historytransfer;
import com.belmedor.areabusassistant.info.TrafficInfo;
import com.belmedor.areabusassistant.util.AppUtil;
import com.belmedor.areabusassistant.util.CollectRms;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.util.TrafficTransferUtil;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * @ClassName: TransferFragment
 * @Description: 换乘方案查询
 * 
 */
public class TransferFragment extends Fragment implements View.OnClickListener {

	/**
	 * The text in these two fields is what verification checks, and it can differ from startInfo
	 * and endInfo.
	 */
	private TextView etInputStart;
	private TextView etInputEnd;
	private TextView tvHome, tvCompany;
	/**
	 * endInfo stays null until an end is chosen, and the swap button can move that null into
	 * startInfo.
	 */
	private TrafficInfo startInfo;
	private TrafficInfo endInfo;
	private FinalDb finalDb;
	private ListView listView_result;
	/**
	 * Set in onAttach, so onAttach must run before onCreateView; the views, the database and the
	 * background callback all use it.
	 */
	private BaseActivity context;
	private Button btnQuery;
	private ImageButton btnchange, imgHome, imgCompany;
	private View rootView;
	private ClickListener listener;
	private ProgressDialog progressDialog;
	private HistoryTransferAdapter adapter;
	private Gson gson;
	private CollectRms collectRms;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		Log.i(getClass().getName(), "onAttach");
		// A host activity that is not a BaseActivity throws ClassCastException here.
		context = (BaseActivity) activity;
		finalDb = FinalDb.create(context);
		gson = new Gson();
		collectRms = new CollectRms(context);
	}

	/**
	 * 创建 实例对象，并传参
	 * 
	 * @param param
	 * @return
	 */
	public static TransferFragment newInstance(String param) {
		TransferFragment newFragment = new TransferFragment();
		Bundle bundle = new Bundle();
		// Arguments put in a Bundle are kept by the framework when it recreates the fragment.
		bundle.putString("hello", param);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_transfer, container,
				false);
		// getViews must run before initEvent, which uses btnQuery, the two fields and
		// listView_result found here.
		getViews();
		initEvent();
		return rootView;
	}

	private void getViews() {
		etInputStart = (TextView) rootView.findViewById(R.id.et_inputStart);
		etInputEnd = (TextView) rootView.findViewById(R.id.et_inputEnd);
		btnQuery = (Button) rootView.findViewById(R.id.btn_query);
		btnchange = (ImageButton) rootView.findViewById(R.id.button_change);
		listView_result = (ListView) rootView.findViewById(R.id.listView_result);
		// Called after listView_result is found and before initEvent sets the adapter; on older
		// Android versions addHeaderView fails if it is called after setAdapter.
		initTopview();
	}
	
	private void initTopview() {
		View transfer_topview = View.inflate(context, R.layout.transfer_topview, null);
		imgHome = (ImageButton) transfer_topview.findViewById(R.id.image_homeset);
		imgCompany = (ImageButton) transfer_topview.findViewById(R.id.image_companyset);
		tvHome = (TextView) transfer_topview.findViewById(R.id.tv_home);
		tvCompany = (TextView) transfer_topview.findViewById(R.id.tv_company);
		transfer_topview.findViewById(R.id.layout_home).setOnClickListener(this);
		transfer_topview.findViewById(R.id.layout_company).setOnClickListener(this);
		imgHome.setOnClickListener(this);
		imgCompany.setOnClickListener(this);
		// The header takes list position 0, so history rows start at position 1.
		listView_result.addHeaderView(transfer_topview);
		setHome();
		setCompany();
	}
	

	private void initEvent() {

		// The default start uses id 123 and a fixed name; upDateContent and both shortcuts rebuild
		// the same entry.
		startInfo = new TrafficInfo();
		startInfo.setId(123);
		startInfo.setName("我的位置");
		etInputStart.setText(startInfo.getName());

		// The query and swap buttons go to ClickListener, and the header rows go to the fragment's
		// own onClick.
		listener = new ClickListener();
		btnQuery.setOnClickListener(listener);
		btnchange.setOnClickListener(listener);

		// Touch, not click, opens the chooser; 0 marks the start field and 1 the end field.
		// Returning false leaves the event to the view. A single gesture fires several touch
		// events, so only the first, ACTION_DOWN, opens it.
		etInputStart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
					return false;
				}
				Intent intent = new Intent();
				intent.putExtra("startorend", 0);
				intent.setClass(context, TransferChooseActivity.class);
				startActivity(intent);
				return false;
			}
		});

		etInputEnd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
					return false;
				}
				Intent intent = new Intent();
				intent.putExtra("startorend", 1);
				intent.setClass(context, TransferChooseActivity.class);
				startActivity(intent);
				return false;
			}
		});

		adapter = new HistoryTransferAdapter(context);
		listView_result.setAdapter(adapter);
		listView_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header view
				if(position > 0){
					Historytransfer historytransfer = (Historytransfer) adapter.getItem(position - 1);
					// These fields hold the JSON written when the history row was saved in
					// startQuery, so the full place is restored and not just its name.
					startInfo = 	gson.fromJson(historytransfer.getStartStation(), TrafficInfo.class);
					endInfo = 	gson.fromJson(historytransfer.getEndStation(), TrafficInfo.class);
					
					etInputStart.setText(startInfo.getName());
					etInputEnd.setText(endInfo.getName());
					// Goes straight to the query without verification, because a saved pair has
					// already passed it.
					startQuery(startInfo, endInfo);
				}
				
			}
		});
		
		

		// loading对话框
		progressDialog = new ProgressDialog(getActivity());
		// One dialog is created here and reused by every query.
		progressDialog.setMessage("正在查询，请稍后...");
	}

	/**
	 * 设置起始点
	 * 
	 * @param trafficInfo
	 */
	public void setStart(TrafficInfo trafficInfo) {
		// Unlike setEnd, this only stores the start and does not start a query.
		startInfo = trafficInfo;
		etInputStart.setText(trafficInfo.getName());
	}

	/**
	 * 设置终点，并开始验证查询
	 * 
	 * @param trafficInfo
	 */
	public void setEnd(TrafficInfo trafficInfo) {
		endInfo = trafficInfo;
		etInputEnd.setText(trafficInfo.getName());
		// Choosing the end place runs the check and, if it passes, the query.
		verification();
	}

	/**
	 * 验证起点和终点
	 */
	private void verification() {

		// Only plain spaces are removed before comparing, so " Bus Stop " and "BusStop" count as
		// the same place.
		String startStation = etInputStart.getText().toString()
				.replaceAll(" ", "");
		String endStation = etInputEnd.getText().toString().replaceAll(" ", "");

		// A field cleared by a null swap reads back as "", so it is caught here.
		if ("".equals(startStation) || "".equals(endStation)) {
			Toast.makeText(getActivity(), "输入的站点不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (startStation.equals(endStation)
				&& !startStation.equals("地图选点")) {
			Toast.makeText(getActivity(), "起始站点不能相同", Toast.LENGTH_SHORT)
					.show();
		} else {
			startQuery(startInfo, endInfo);
		}

	}

	/**
	 * 执行查询
	 * 
	 * @param startInfo
	 * @param endInfo
	 */
	private void startQuery(final TrafficInfo startInfo,
			final TrafficInfo endInfo) {

		// The button stays disabled until the UI-thread callback enables it again, which blocks a
		// second query while one is running.
		btnQuery.setClickable(false);
		progressDialog.show();
		System.out.println("起始点" + startInfo.getLng() + "," + startInfo.getLat());
		System.out.println("结束点" + endInfo.getLng() + "," + endInfo.getLat());

		new Thread() {
			// The result is kept in a field of the thread so the posted Runnable can read it; it
			// is assigned before the Runnable is posted.
			private TrafficTransferUtil.SolutionsResult solutionsResult;

			public void run() {

				// Every query uses the fixed LESS_TIME tactic.
				TransferTactic transferTactic = TransferTactic.LESS_TIME;// 查询条件：最少时间

				solutionsResult = TrafficTransferUtil.executeTransferAnalyst(
						context, ServerURL.url_mapTraffic, transferTactic,
						startInfo, endInfo);

				// The analysis runs off the UI thread; dialog, button and Toast calls must go back
				// through runOnUiThread. The fragment may be detached by then: on another tab
				// strings and the next screen go through the activity, not the fragment; an
				// activity closed or rotated away drops the result.
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (context.isFinishing() || context.isChangingConfigurations()) {
							return;
						}

						progressDialog.dismiss();
						btnQuery.setClickable(true);
						// Network state is checked only after the analysis returns; with no
						// network the error message is shown whatever the result is.
						if (!AppUtil.isNetworkAvailable(context)) {

							Toast.makeText(context,
									context.getString(R.string.net_error),
									Toast.LENGTH_SHORT).show();

						} else if (solutionsResult != null
								&& solutionsResult.suggestWalking) {

							TrafficTransferUtil.openWalkingMapActivity(context,
									startInfo, endInfo);

						} else if (solutionsResult != null
								&& solutionsResult.groupNames.size() >= 1
								&& solutionsResult.groupNames.size() == solutionsResult.pathsResults
										.size()) {

							// Duplicates are found by names only, so a pair with the same names
							// but other coordinates is not saved again.
							if(!historyIsSaved(startInfo, endInfo)){
								Historytransfer transfer = new Historytransfer();
								transfer.setStartStationName(startInfo.name);
								transfer.setEndStationName(endInfo.name);
								transfer.setStartStation(new Gson().toJson(startInfo));
								transfer.setEndStation(new Gson().toJson(endInfo));
								finalDb.save(transfer);
								// Refreshes the history list so the new row appears below the
								// header.
								adapter.update();
							}
							
							Intent intent = new Intent(context,
									TransferSolutionsListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("result", solutionsResult);
							intent.putExtras(bundle);
							context.startActivity(intent);

						} else {
							Toast.makeText(
									context,
									context.getString(R.string.no_transfer),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			};
		}.start();

	}
	/**
	 * 查询是否是已经存在
	 * @param startInfo
	 * @param endInfo
	 * @return
	 */
	public boolean historyIsSaved(TrafficInfo startInfo, TrafficInfo endInfo){
		// Matches rows on both names; escapeSql turns O'Hare into 'O''Hare' so the quote does not
		// end the literal.
		List<Historytransfer> list = finalDb.findAllByWhere(Historytransfer.class, "startStationName = '"+escapeSql(startInfo.getName())+"' and endStationName= '"+escapeSql(endInfo.getName())+"'");
			// Any matching row, however many there are, counts as saved.
			if(list.size() > 0){
				return true;
			}else{
				return false;
			}
		
	}

	// doubles single quotes so a name can be used inside a SQL string literal
	private static String escapeSql(String value) {
		// String.valueOf turns a null name into the text "null" instead of throwing.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Resets the form: reloads the history, restores the default start, clears the end and reloads
	 * the header entries.
	 */
	public void upDateContent() {
		adapter.update();
		startInfo = new TrafficInfo();
		startInfo.setId(123);
		startInfo.setName("我的位置");
		etInputStart.setText(startInfo.getName());
		etInputEnd.setText(null);
		setHome();
		setCompany();
	}

	/**
	 * 内部点击事件
	 * 
	 * @ClassName: ClickListener
	 * 
	 */
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_change:
				// Swaps the stored places as well as the labels, so a later query uses the swapped
				// pair; a null place gives an empty field.
				TrafficInfo temp = startInfo;
				startInfo = endInfo;
				endInfo = temp;
				if (startInfo != null) {
					etInputStart.setText(startInfo.getName());
				} else {
					etInputStart.setText(null);
				}
				if (endInfo != null) {
					etInputEnd.setText(endInfo.getName());
				} else {
					etInputEnd.setText(null);
				}

				break;
			case R.id.btn_query:
				verification();
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The image buttons open the delete/edit dialog, and the row layouts search or ask for an
		// address.
		case R.id.image_homeset:
			
			// 显示 dialog
			showDialog(0);
			break;
		case R.id.layout_home: {
			// With nothing saved, the address setter opens; commonaddress 0 means home and 1 means
			// company.
			String home = collectRms.loadData("home");
			if (TextUtils.isEmpty(home)) {
				Intent intent = new Intent(context, SetCommenAddressActivity.class);
				intent.putExtra("commonaddress", 0);
				startActivity(intent);
			} else {
				// 开啟查詢
				endInfo = new Gson().fromJson(home, TrafficInfo.class);
				startInfo = new TrafficInfo();
				startInfo.setId(123);
				startInfo.setName("我的位置");
				etInputStart.setText(startInfo.getName());
				etInputEnd.setText(endInfo.getName());
				startQuery(startInfo, endInfo);
				
			}
			break;
		}
		case R.id.image_companyset:
			// 显示 dialog

			showDialog(1);
			break;
		case R.id.layout_company: {
			String company = collectRms.loadData("company");
			if (TextUtils.isEmpty(company)) {
				Intent intent = new Intent(context, SetCommenAddressActivity.class);
				intent.putExtra("commonaddress", 1);
				startActivity(intent);
			} else {
				// 开啟查詢
				endInfo = new Gson().fromJson(company, TrafficInfo.class);
				startInfo = new TrafficInfo();
				startInfo.setId(123);
				startInfo.setName("我的位置");
				etInputStart.setText(startInfo.getName());
				etInputEnd.setText(endInfo.getName());
				startQuery(startInfo, endInfo);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * address is 0 for home and 1 for company; list position 0 deletes and 1 edits, in the order
	 * the adapter is given.
	 */
	void showDialog(final int address) {
		SimpleListDialog mDialog = new SimpleListDialog(context);
		mDialog.setTitle("您要选择的操作是");
		mDialog.setTitleLineVisibility(View.GONE);
		mDialog.setAdapter(new SimpleListDialogAdapter(context, "删除", "编辑"));
		mDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {

					@Override
					public void onItemClick(int position) {
						switch (position) {
						case 0: // 删除
							// After removal the header row is reloaded, so its text clears and its
							// image button is hidden.
							collectRms.removeData(address == 0 ? "home": "company");
							if (address == 0) {
								setHome();
							} else {
								setCompany();
							}
							break;
						case 1: // 编辑
							Intent intent = new Intent(context,SetCommenAddressActivity.class);
							intent.putExtra("commonaddress", address);
							startActivity(intent);
							break;
						default:
							break;
						}

					}
				});
		mDialog.show();
	}

	public void setHome() {
		String home = collectRms.loadData("home");
		if (!TextUtils.isEmpty(home)) {
			TrafficInfo info = new Gson().fromJson(home, TrafficInfo.class);
			tvHome.setText(info.getName());
			// The image button appears only when an address is saved, so delete and edit are
			// offered only for saved entries.
			imgHome.setVisibility(View.VISIBLE);
		} else {
			tvHome.setText(null);
			imgHome.setVisibility(View.INVISIBLE);
		}
	}

	public void setCompany() {
		String company = collectRms.loadData("company");
		if (!TextUtils.isEmpty(company)) {
			TrafficInfo info = new Gson().fromJson(company, TrafficInfo.class);
			tvCompany.setText(info.getName());
			// The company entry follows the same rule as home, using the "company" key.
			imgCompany.setVisibility(View.VISIBLE);
		} else {
			tvCompany.setText(null);
			imgCompany.setVisibility(View.INVISIBLE);
		}
	}

}
