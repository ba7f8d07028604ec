/*
 * Searches bus lines and places as the user types, and opens the chosen one. Each edit of the box
 * waits 500 ms without a further edit, then fetches the full line list. The line names that match
 * the upper-cased text are sorted by length and handed to a worker thread, which runs a feature
 * query for the same text. The handler then shows the matched lines followed by the feature rows.
 * An empty box shows the search history instead. Picking a row saves it to history if it is new,
 * opens the line or map screen, and closes this one.
 */
package com.belmedor.areabusassistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torrerio.android.data.GetFeaturesResult;
import com.torrerio.android.maps.Point2D;
import com.torrerio.services.components.commontypes.Feature;
import com.belmedor.areabusassistant.adapter.HistorySearchInfoAdapter;
import com.belmedor.areabusassistant.adapter.SearchResultAdapter;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.PoiInfo;
import com.belmedor.areabusassistant.info.SearchInfo;
import com.belmedor.areabusassistant.util.AppUtil;
import com.belmedor.areabusassistant.util.Constants;
import com.belmedor.areabusassistant.util.DataUtil;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.RecordUtil;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.zhoushan.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * 
 * 查询界面
 *
 */
public class SearchActivity extends BaseActivity implements
        View.OnClickListener {
	/**
	 * Created in onCreate on the main thread; all list and progress updates pass through its
	 * message codes 1 to 4.
	 */
	private Handler handler;
    private ListView listview_result;  
    private Button btnBack;  
    private EditText editSearch;
    private Button btnRefresh;
    private ProgressBar progressBar;
    /**
     * Upper-cased box text, written by afterTextChanged and read when message 1 arrives, so
     * matching always uses the newest text even if the line list was requested for older text.
     */
    private String searchText;
    private ImageButton btnVoice;
    private RecordUtil recordUtil;
    /**
     * Last started feature query; starting another interrupts it, and its run only posts when it
     * is not interrupted.
     */
    private QueryRunnable searchThread;
    /**
     * Both listeners compare the list's adapter with this one to tell result mode from history
     * mode.
     */
    private SearchResultAdapter searchResultAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(){
        	@SuppressWarnings("unchecked")
			@Override
        	public void handleMessage(Message msg) {
        		super.handleMessage(msg);
        		switch (msg.what) {
				case 1:{
					String str = msg.obj.toString();
					ArrayList<SearchInfo> lineMatches = new ArrayList<SearchInfo>();
					try {
					       JSONArray array = new JSONArray(str);
		                    for (int i = 0; i < array.length(); i++) {
		                        // A name matches when the text appears after only non-digit
		                        // characters; for text "12", "12路" and "K12" match but "112路" does
		                        // not. Pattern.quote keeps regex signs in the text literal.
		                        if (array.getJSONObject(i).getString(
		                                "line_name").matches("\\D*"+Pattern.quote(searchText)+".*")) {
		                            SearchInfo info = new SearchInfo();
		                            info.setType(0);
		                            info.setName(array.getJSONObject(i)
		                                    .getString("line_name"));
		                            lineMatches.add(info);
		                        }
		                    }
		                    // 按照线路的长度进行排序
		                    Collections.sort(lineMatches, new Comparator<SearchInfo>() {
		                        @Override
		                        public int compare(SearchInfo lhs, SearchInfo rhs) {
		                            String preSi = lhs.getName();
		                            String sufSi = rhs.getName();
		                            return preSi.length() - sufSi.length();
		                        }
		                    });
						}catch (Exception e) {
							e.printStackTrace();
						}finally {
							// Runs even when the JSON cannot be parsed, so the feature query still
							// starts with whatever lines matched before the failure, possibly
							// none.
							if (searchThread != null) {
								searchThread.interrupt();
							}
							searchThread = new QueryRunnable(searchText, lineMatches);
			                searchThread.start();
						}
					}
					break;
				case 2:
					// The line list could not be had: the search stops with the network message.
					progressBar.setVisibility(View.INVISIBLE);
					showShortToast(getString(R.string.net_error));
					break;
				// Sent by afterTextChanged 500 ms after the last edit, so a burst of typing costs
				// one line-list request.
				case 3:

					queryAllLine();
					break;
				case 4:{
					progressBar.setVisibility(View.INVISIBLE);
                    // Feature rows are appended after the line matches from message 1, so lines
                    // always come first in the list.
                    GetFeaturesResult queryResult = (GetFeaturesResult) msg.obj;
                    ArrayList<SearchInfo> searchResults = (ArrayList<SearchInfo>) msg.getData().getSerializable("data");
                    if (queryResult != null && queryResult.features != null) {
                        for (int i = 0; i < queryResult.features.length; i++) {
                            Feature feature = queryResult.features[i];
                            // Each feature's values are read as name, address and the two
                            // coordinates at indexes 0 to 3; an empty address gets a placeholder
                            // text.
                            String[] strs = feature.fieldValues;

                            PoiInfo info = new PoiInfo();
                            info.name = strs[0];
                            if (TextUtils.isEmpty(strs[1])) {
                                info.address = "未获取详细信息";
                            } else {
                                info.address = strs[1];
                            }
                            info.point2d = new Point2D(
                                    Double.parseDouble(strs[2]),
                                    Double.parseDouble(strs[3]));

                            // Type 1 marks a place, stored as PoiInfo JSON in the name; type 0
                            // marks a line name.
                            SearchInfo searchinfo = new SearchInfo();
                            searchinfo.setType(1);
                            searchinfo.setName(new Gson().toJson(info));
                            searchResults.add(searchinfo);
                        }
                    }
                    // If the box was cleared while the queries ran, the history list stays and
                    // these results are not shown.
                    if (!TextUtils.isEmpty(editSearch.getText().toString())) {
                        searchResultAdapter = new SearchResultAdapter(
                                searchResults, context);
                        listview_result.setAdapter(searchResultAdapter);
                        if (searchResults.size() < 1)
                            showShortToast("未匹配出相关数据");
                    }}
					break;

				default:
					break;
				}
        	}
        	
        };
        setContentView(R.layout.activity_search);
        getViews();
        initEvent();
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Also called from the keyboard action with position 0 and null views while the
			// results are shown, so only the adapter is used here. A history row shown in their
			// place opens through its own click listener, as a tap on it does.
			if (listview_result.getAdapter() != searchResultAdapter) {
				view.performClick();
			} else if (searchResultAdapter != null && searchResultAdapter.getCount() > 0) {
				// Only names not already in the history table are saved, and only then is the
				// update broadcast with the search fragment tag.
				SearchInfo searchInfo = searchResultAdapter.getItem(position);
				if (!historyIsSaved(searchInfo.getName())) {
					finalDb.save(searchInfo);
					Intent intent = new Intent(Constants.updateBroadcast);
		            intent.putExtra("fragmenttag", "searchFragment");
		            context.sendBroadcast(intent);
				}
				Intent intent = new Intent();
				switch (searchInfo.getType()) {
				// A line opens the waiting screen with an empty line number, direction 0 and
				// station -1.
				case 0:
					MobclickAgent.onEvent(context, "search", searchInfo.getName());				
					
					intent.putExtra("line_no", "");
					intent.putExtra("name", searchInfo.getName());
					intent.putExtra("isUpDown", 0);
					intent.putExtra("stationNum", -1);
					intent.setClass(context, BusWaitActivity.class);
					break;

				case 1:
					PoiInfo poiInfo = new Gson().fromJson(searchInfo.getName(), PoiInfo.class);
					MobclickAgent.onEvent(context, "search", poiInfo.name);				
					
					// A place whose name ends with the station suffix opens the station map with
					// the suffix stripped; any other place opens the place map with type 2.
					if (poiInfo.name.endsWith("(公交站点)")) {
						intent.putExtra("name", poiInfo.name.replace("(公交站点)", ""));
						intent.putExtra("tag", AroundStationMapActivity.STATIONQUERY);
						intent.setClass(context, AroundStationMapActivity.class);	
					}else {						
						Bundle bundle = new Bundle();
						bundle.putSerializable("poiinfo", poiInfo);
						bundle.putInt("type", 2);
						intent.putExtras(bundle);
						intent.setClass(context, PoiMapSearchActivity.class);
					}
					break;
					
				default:
					break;
				}
				startActivity(intent);
				finish();				
			}
		}
	};
    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Counts as a submit for SEND from this box, DONE from any view, or an Enter key-down.
			if ((editSearch.getId() == v.getId() && actionId == EditorInfo.IME_ACTION_SEND)
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| (event != null
							&& KeyEvent.KEYCODE_ENTER == event.getKeyCode()
							&& event.getAction() == KeyEvent.ACTION_DOWN)) {
				handled = true;
			}
			if (handled &&listview_result.getAdapter() != null && listview_result.getCount() >0) {
				// Enter opens the first row the list shows: a search result through the item
				// listener, else the newest history entry, as a tap on its row does.
				if (listview_result.getAdapter() == searchResultAdapter) {
					mOnItemClickListener.onItemClick(null, null, 0, 0);
				} else {
					listview_result.getAdapter().getView(0, null, listview_result).performClick();
				}
				return true;
			}

			// False leaves the action to the default handling when nothing was opened.
			return false;
		}
	};

    private void initEvent() {
        btnBack.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        btnRefresh.setVisibility(View.GONE);
        btnVoice.setVisibility(View.VISIBLE);
        btnVoice.setOnClickListener(this);
        recordUtil =new  RecordUtil(context);
        recordUtil.bindEditText(editSearch, btnVoice);
        editSearch.addTextChangedListener(textWatcher);
        editSearch.setOnEditorActionListener(mOnEditorActionListener);
        listview_result.setOnItemClickListener(mOnItemClickListener);
        // History is shown first, before any text is typed.
        listview_result.setAdapter(new HistorySearchInfoAdapter(context));

        // Lets the caller open the voice dialog as soon as the screen appears.
        if (getIntent().getBooleanExtra("showvoice", false)) {
        	recordUtil.showVoiceDialog();
		}
    }
    
    private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			// Without a network only the toast is shown; no search is scheduled and the list is
			// left as it is.
			if (!AppUtil.isNetworkAvailable(context)) {
				showShortToast(getString(R.string.net_error));
			}else if (!TextUtils.isEmpty(str)) {
				searchText = str.toUpperCase();	
				// Dropping the pending message restarts the 500 ms wait: typing "1" and then "12"
				// within that time sends one request, for "12".
				handler.removeMessages(3);
				handler.sendEmptyMessageDelayed(3, 500);
				btnRefresh.setVisibility(View.GONE);
				btnVoice.setVisibility(View.GONE);
			}else {
				btnRefresh.setVisibility(View.GONE);
				btnVoice.setVisibility(View.VISIBLE);
				// A fetch already scheduled still runs, but its results are not shown because the
				// box is empty when message 4 arrives.
				listview_result.setAdapter(new HistorySearchInfoAdapter(context));
			}
		}
	};
	/**
	 * True when a stored SearchInfo has exactly this name.
	 */
	public boolean historyIsSaved(String name){
		// escape quotes so the name cannot break out of the SQL literal
		String safeName = name == null ? null : name.replace("'", "''");
		List<SearchInfo> list = finalDb.findAllByWhere(SearchInfo.class, "name = '"+safeName+"'");
		return list.size()>0;
	}
  
    private void getViews() {
        listview_result = (ListView) findViewById(R.id.listView_result);
        btnBack = (Button) findViewById(R.id.btn_back);
        editSearch = (EditText) findViewById(R.id.et_inputLine);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        btnVoice = (ImageButton) findViewById(R.id.btn_voice);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override  
    public void onResume() {  
        super.onResume();
    }

	/**
     * 查询所有线路信息
     *
     */
    protected void queryAllLine() {
		// onStart shows the progress bar; success hands the body to the handler as message 1 and
		// failure as message 2, and messages 2 and 4 hide the bar again.
		HttpUtils.getSingleton(context).post(ServerURL.url_getAllLines, null, true, new HttpUtils.ResultCallBack() {
			
			@Override
			public void onSuccess(Object t) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = t.toString();
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				handler.sendEmptyMessage(2);
			}
			
			@Override
			public void onStart() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
      

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A line-list fetch still waiting for typing to pause is dropped with the screen.
        handler.removeMessages(3);
		// Sets the worker's interrupt flag, so a query that returns after this point does not post
		// message 4.
		if (searchThread != null) {
			searchThread.interrupt();
		}
    }

    @Override
    public void onPause() {
        super.onPause();
        editSearch.clearFocus();
    }

    @Override  
    public void onClick(View v) { 
    	switch(v.getId()){
    	case R.id.btn_back:
    		finish();
    		break;
    	case R.id.btn_refresh:
    		if (TextUtils.isEmpty(editSearch.getText().toString())) {
    			showShortToast("输入框不可为空");
			}else {
				// Fetches at once with the current searchText, without the typing delay.
				queryAllLine();
			}
    		break;
    	}	
    }

	/**
	 * Carries the line matches along so that message 4 can show lines and places together; the
	 * feature query blocks on this thread, not on the main one.
	 */
	class QueryRunnable extends Thread{

		String keyword;
		ArrayList<SearchInfo> lineMatches;
		
		public QueryRunnable(String keyword, ArrayList<SearchInfo> lineMatches) {
			this.keyword = keyword;
			this.lineMatches = lineMatches;
		}
		
		@Override
		public void run() {
			GetFeaturesResult queryResult = DataUtil.execute_geoSQL(keyword);
			// Also true when this thread was interrupted during the query, because the flag is
			// only read after the query returns.
			if (!interrupted()) {
				Message msg = new Message();
				msg.what = 4;
				msg.obj = queryResult;
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", lineMatches);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}
}
