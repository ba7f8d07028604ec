/*
 * Lets the user pick a place to store as the home or company address. Each edit of the box starts
 * a feature query on a new thread. The result rows become TrafficInfo entries in likeStations,
 * which the list adapter and the item listener both read by position. Tapping a row saves it to
 * history if it is new, stores it as JSON under "home" or "company", broadcasts the change and
 * closes the screen after 100 ms. The "commonaddress" extra chooses which of the two is stored.
 */
package com.belmedor.areabusassistant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrerio.android.data.GetFeaturesResult;
import com.torrerio.services.components.commontypes.Feature;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.TrafficInfo;
import com.belmedor.areabusassistant.util.AppUtil;
import com.belmedor.areabusassistant.util.Constants;
import com.belmedor.areabusassistant.util.DataUtil;
import com.belmedor.areabusassistant.util.RecordUtil;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;
import java.util.List;

public class SetCommenAddressActivity extends BaseActivity implements View.OnClickListener {
	private EditText editText_place ;
	private ListView lvChangeResult;
	private Button btnBack;
	private Button btnRefresh;
	private ProgressBar progressBar;
	private ImageButton btnVoice;
	/**
	 * Set to this activity in onCreate before getViews and init, which both use it.
	 */
	private Context context;
	  /**
	   * Rows of the last query shown; showQueryResult clears and refills it, and positions from
	   * the list index into it directly.
	   */
	  List<TrafficInfo> likeStations = new ArrayList<TrafficInfo>();
	/**
	 * 0 stores home and 1 stores company; the extra defaults to 0, and any other value stores
	 * nothing but still sends the broadcast.
	 */
	int commonaddress;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setcommenaddress);
		context = this;
		getViews();
		init();
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	private void getViews(){
		editText_place = (EditText) findViewById(R.id.editText_place);
		lvChangeResult = (ListView) findViewById(R.id.listView);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		btnVoice =(ImageButton) findViewById(R.id.btn_voice);

	}
	private void init(){
		btnVoice.setVisibility(View.VISIBLE);
		btnVoice.setOnClickListener(this);
		new RecordUtil(context).bindEditText(editText_place, btnVoice);
		editText_place.addTextChangedListener(new TextChange());
		commonaddress = getIntent().getIntExtra("commonaddress", 0);
		btnBack.setOnClickListener(this);
		btnRefresh.setVisibility(View.GONE);
		btnRefresh.setOnClickListener(this);
		lvChangeResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
                if (likeStations != null && likeStations.size()>0) {
					// History is keyed by name, so picking the same place twice stores it once.
					if (!historyIsSaved(likeStations.get(position).getName())) {
						finalDb.save(likeStations.get(position));
					}
					exit(likeStations.get(position));				
				}
			}
		});	
	}
	private boolean historyIsSaved(String name) {
		// escape quotes so the name cannot break out of the SQL literal
		String safeName = name == null ? null : name.replace("'", "''");
		List<TrafficInfo> list = finalDb.findAllByWhere(TrafficInfo.class, "name = '"+safeName+"'");
		return list.size()>0;
	}
	/**
	 * A null result or null feature array shows a toast and keeps the previous rows.
	 */
	public void showQueryResult(GetFeaturesResult result){
		if (!AppUtil.isNetworkAvailable(context)) {
			showShortToast(getString(R.string.net_error));
		}else {		
			if(result != null && result.features != null) {
				likeStations.clear();
				for(int i=0;i<result.features.length;i++){
					Feature feature = result.features[i];
					String[] str = feature.fieldValues;
					TrafficInfo info = new TrafficInfo();
					// Values are read as name, then longitude and latitude at indexes 2 and 3;
					// index 1 is not used here.
					info.setName(str[0]);
					info.setLng(str[2]);
					info.setLat(str[3]);
					likeStations.add(info);					
				}
				// A new adapter is set after each refill, so the list always shows the new rows.
				lvChangeResult.setAdapter(new TrafficAdapter(context));			
			} else{
				Toast.makeText(this,"查询结果为空!", Toast.LENGTH_LONG).show();
			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	class TrafficAdapter extends BaseAdapter{
		LayoutInflater inflater;

		public TrafficAdapter(Context context) {
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return likeStations.size()>0?likeStations.size():0;
		}

		@Override
		public Object getItem(int position) {
			return likeStations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on each call, sets the search icon and the station name, and hides
		 * the second text line.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view = null;
			if (view == null) {
				view = inflater.inflate(R.layout.adapter_traffic, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) view.findViewById(R.id.textView1);
				holder.tvMessage = (TextView) view.findViewById(R.id.textView2);
				holder.icon = (ImageView) view.findViewById(R.id.image_icon);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.icon.setImageResource(R.drawable.icon_search);
			holder.tvTitle.setText(likeStations.get(position).getName());
			holder.tvMessage.setVisibility(View.GONE);
			return view;
		}
		class ViewHolder {
			TextView tvTitle;
			TextView tvMessage;
			public ImageView icon,imagDelete;
		}
	}

	
	/**
	 * The broadcast carries the same 0 or 1 value, so its receiver can tell which address changed.
	 */
	private void exit(TrafficInfo info){
		switch (commonaddress) {
		case 0:
			crm.saveData("home", new Gson().toJson(info));
			break;
		case 1:
			crm.saveData("company", new Gson().toJson(info));
			break;
		default:
			break;
		}
		Intent intent = new Intent(Constants.setCommonAddressBroadcast);
		intent.putExtra("commonaddress", commonaddress);
		context.sendBroadcast(intent);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				finish();
			}
		}, 100);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_refresh:
    		if (TextUtils.isEmpty(editText_place.getText().toString())) {
    			showShortToast("输入框不可为空");
			}else {
				progressBar.setVisibility(View.VISIBLE);
				// Starts the same query as typing does, and passes through the same stale-text
				// check.
				new Thread(new QueryRunnable(editText_place.getText().toString())).start();	
				
			}
    		break;
		}
	}
	class QueryRunnable implements Runnable{

		String keyword;
		
		public QueryRunnable(String keyword) {
			this.keyword = keyword;
		}
		@Override
		public void run() {
			// Blocks this worker thread; the result is handled on the UI thread.
			final GetFeaturesResult queryResult = DataUtil.execute_geoSQL(keyword);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// A query for text no longer in the box is stale: its result is dropped.
					if (!keyword.equals(editText_place.getText().toString())) {
						return;
					}
					progressBar.setVisibility(View.INVISIBLE);
					// A null result means the query failed, which differs from an empty result,
					// handled by showQueryResult.
					if (queryResult != null) {
						showQueryResult(queryResult);
					}else {
						showShortToast("查询失败");
					}
				}
			});
		}
		
	}
	class TextChange implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			// An empty box hides the progress bar and brings back the voice button; the rows of
			// the last query stay in the list.
			if (TextUtils.isEmpty(s.toString())) {
				btnRefresh.setVisibility(View.GONE);
				btnVoice.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
			}else {
				btnRefresh.setVisibility(View.VISIBLE);
				btnVoice.setVisibility(View.GONE);
				
				progressBar.setVisibility(View.VISIBLE);
				// Every edit starts a new thread with no debounce; a result that arrives after
				// the text changed again is dropped in QueryRunnable.
				new Thread(new QueryRunnable(s.toString())).start();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
	}
}
