/*
 * Shows the departures of one bus line, named by the "lineId" and "status" extras, and lets the
 * rider buy a seat on one. queryLineDetail sends both extras to the detail URL and moves a
 * MultiStateView through LOADING, then CONTENT, EMPTY or ERROR. Taps on the error or empty view
 * run the same query again. On CONTENT a LineAdapter is built over the parsed list, and the same
 * status string decides how each row is drawn. The Buy button reads the stored uid when tapped and
 * opens either the order page or the login screen.
 */
package com.belmedor.areabusassistant.activity.custombus;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.LineOpenLineBean;
import com.belmedor.areabusassistant.util.CollectRms;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.HttpUtils.ResultCallBack;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.view.MultiStateView;
import com.belmedor.areabusassistant.view.MultiStateView.ViewState;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class LineDetailActivity extends BaseActivity implements OnClickListener {
	private Context context;
	private ListView listView;
	private List<LineOpenLineBean> lineList;
	private Button btn_back;
	private String lineId,status;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Both extras are read before any view work because queryLineDetail sends them to the
		// server and the adapter compares status with "1" on every row.
		lineId=getIntent().getStringExtra("lineId");
		status=getIntent().getStringExtra("status");
		setContentView(R.layout.activity_linedetail);
		initView();
		initEvent();
		// Must run after initView, since the request callbacks write to mMultiStateView and
		// listView, which initView assigns.
		queryLineDetail();
	}

	public void initView() {
		mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		mMultiStateView.getView(ViewState.ERROR).setOnClickListener(layoutClick);
		mMultiStateView.getView(ViewState.EMPTY).setOnClickListener(layoutClick);
		
		btn_back = (Button) findViewById(R.id.btn_back);
		listView = (ListView) findViewById(R.id.listView);

	}

	public void initEvent() {
		btn_back.setOnClickListener(this);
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
	/**
	 * Shared by the ERROR and EMPTY views, so tapping either one repeats the whole request with
	 * the same lineId and status.
	 */
	OnClickListener layoutClick=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			queryLineDetail();
		}
	};
	private MultiStateView mMultiStateView;
	

	private void queryLineDetail() {
		AjaxParams params = new AjaxParams();
		params.put("lineId", lineId);
		params.put("status", status);
		HttpUtils.getSingleton(context).get(ServerURL.url_getLineDetail, params, new ResultCallBack() {

			@Override
			public void onSuccess(Object t) {
				System.out.println(t.toString());
				try {
					lineList = new Gson().fromJson(t.toString(),
							new TypeToken<List<LineOpenLineBean>>() {
							}.getType());
					// An empty array shows the EMPTY state; a body that does not parse, or parses to
					// null, shows the ERROR state, whose tap asks again.
					if(lineList.size()<1){
						mMultiStateView.setViewState(ViewState.EMPTY);
					}else{
						mMultiStateView.setViewState(ViewState.CONTENT);
						listView.setAdapter(new LineAdapter(context, lineList));
					}
				} catch (Exception e) {
					e.printStackTrace();
					mMultiStateView.setViewState(ViewState.ERROR);
				}
			}

			@Override
			public void onStart() {
				// Runs before the reply arrives, so the LOADING view stays up until onSuccess or
				// onFailure replaces it.
				mMultiStateView.setViewState(ViewState.LOADING);
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				mMultiStateView.setViewState(ViewState.ERROR);
			}
		});
	}
	/**
	 * Binds each LineOpenLineBean to one row of adapter_line_detail, reusing inflated rows through
	 * a ViewHolder kept in the view's tag.
	 */
	class LineAdapter extends BaseAdapter {
		private List<LineOpenLineBean> list;
		private LayoutInflater inflater;
		private Context context;

		public LineAdapter(Context context, List<LineOpenLineBean> list) {
			this.list = list;
			this.context = context;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
				convertView = inflater.inflate(R.layout.adapter_line_detail,
						null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.textView);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tv_startAddress = (TextView) convertView.findViewById(R.id.tv_startAddress);
				holder.tv_endAddress = (TextView) convertView.findViewById(R.id.tv_endAddress);
				holder.btn_buy = (Button) convertView.findViewById(R.id.btn_buy);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final LineOpenLineBean line = list.get(position);
			
			// A recycled row may still carry the sold-out look from an earlier position, so the
			// Buy text, background and clickability are reset on every bind, before the seat check
			// below.
			holder.btn_buy.setText("购买");
			holder.btn_buy.setBackgroundResource(R.drawable.btn_buy);
			holder.btn_buy.setClickable(true);
			// The listener captures this row's line. The uid is read only when tapped, so a login
			// made after the list was drawn is picked up. With a uid, the order URL carries the
			// line's lineOpenId and that uid as query parameters.
			holder.btn_buy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String uid =new CollectRms(context).loadData("uid");
					if (!TextUtils.isEmpty(uid)) {

						Bundle bundle=new Bundle();
						bundle.putString("url", ServerURL.url_order+"?lineOpenId="+line.getLineOpenId()+"&id="+new CollectRms(context).loadData("uid"));
						
						bundle.putString("title", "购买");
						openActivity(WebActivity.class, bundle);
					}
					else{
						openActivity(LoginActivity.class, null);
					}
				}
			});
			
			// Status "1" rows show only the start time and bus number. Any other status adds
			// booked and free seats, where free = busPc - count; for example, busPc 45 and count
			// 30 show 余座:15.
			if(status.equals("1")){
				
				holder.textView.setText("发车时间:"
						+ line.getStartTime()+" 车号:"+line.getBusNum());
			}else{
				holder.textView.setText("发车时间:"
						+ line.getStartTime()+" 已预定:"+line.getCount()+" 余座:"
						+(line.getBusPc()-line.getCount())
						+" 车号:"+line.getBusNum());
				// Only an exact zero disables the button. This must come after setOnClickListener
				// above, because setting a click listener makes the view clickable again. For
				// example, busPc 45 and count 45 give 0, so the row shows 无座 with the invalid
				// background.
				if((line.getBusPc()-line.getCount())==0){
					holder.btn_buy.setText("无座");
					holder.btn_buy.setBackgroundResource(R.drawable.btn_buy_invalid);
					holder.btn_buy.setClickable(false);
				}
			}
			holder.tv_startAddress.setText(line.getStartAddress());
			holder.tv_endAddress.setText(line.getEndAddress());
			// Concatenating with an empty string turns the price into its text form for setText.
			holder.tv_price.setText(""+line.getPrice());
			return convertView;
		}

		class ViewHolder {
			Button btn_buy;
			TextView textView,tv_price,tv_startAddress,tv_endAddress;
		}
	}
}
