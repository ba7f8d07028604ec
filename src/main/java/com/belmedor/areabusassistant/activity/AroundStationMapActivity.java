/*
 * Shows bus stations on a tiled map in one of two modes picked by the "tag" intent extra: a search
 * by station name, or a list of stations around a center point that is fetched again as the map is
 * dragged. Each query is an HTTP POST whose JSON reply Gson parses into stationInfoList, the
 * single list that the markers, the bottom gallery, the marker click handler and the list button
 * all read. addMarks must run before selectPoi, because markers carry list indices in their
 * snippets and the gallery selection uses indexOf on the same list. A tap on a marker and a
 * gallery swipe both end in selectPoi, which draws one highlight marker. A location broadcast
 * moves the "my position" overlay, and each gallery card can start a transfer query on a
 * background thread.
 */
package com.belmedor.areabusassistant.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.torrerio.android.maps.DefaultItemizedOverlay;
import com.torrerio.android.maps.ItemizedOverlay;
import com.torrerio.android.maps.LayerView;
import com.torrerio.android.maps.MapView;
import com.torrerio.android.maps.MapView.MapViewEventListener;
import com.torrerio.android.maps.OverlayItem;
import com.torrerio.android.maps.Point2D;
import com.torrerio.android.maps.PointOverlay;
import com.torrerio.android.maps.Util;
import com.torrerio.android.trafficTransferAnalyst.TransferTactic;
import com.belmedor.areabusassistant.base.ActivityStackControlUtil;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.StationInfo;
import com.belmedor.areabusassistant.info.TrafficInfo;
import com.belmedor.areabusassistant.util.AppUtil;
import com.belmedor.areabusassistant.util.Constants;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.HttpUtils.ResultCallBack;
import com.belmedor.areabusassistant.util.LocationManager;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.util.TrafficTransferUtil;
import com.belmedor.areabusassistant.util.TrafficTransferUtil.SolutionsResult;
import com.belmedor.areabusassistant.util.WGSTOGCJ02;
import com.belmedor.areabusassistant.view.DetialGallery;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

public class AroundStationMapActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * One marker per station in stationInfoList; each item's snippet is its index in that list,
	 * which the click handler parses back.
	 */
	private DefaultItemizedOverlay defaultItemizedOverlay;
	/**
	 * Holds at most one item, the selected station, because selectPoi clears it before each add.
	 */
	private DefaultItemizedOverlay selectOverlay;
	private MapView mapView;
	private Button btnList;
	private Button btnback;
	/**
	 * Center of the last around-station query. moveEnd replaces it only once the map has moved
	 * past the threshold, so small drags add up instead of resetting it.
	 */
	private Point2D queryCenterPoint;
	private ImageView img_center;
	private ProgressDialog dialog;
	/**
	 * Created here so that initEvent and the broadcast receiver update the same instance; their
	 * contains() checks keep it from being added twice.
	 */
	private PointOverlay locationOverlay = new PointOverlay();
	public static final int STATIONQUERY = 1;// 站点查询
	public static final int STATIONAROUND = 2;// 周边站点查询
	/**
	 * Read from the "tag" extra. It is 0 when the extra is absent, which falls to the default
	 * case, so no query runs.
	 */
	private int tag;
	private String stationName;
	/**
	 * Never reassigned; results are cleared and refilled in place, so the adapter and listeners
	 * that hold this instance see the new contents.
	 */
	private ArrayList<StationInfo> stationInfoList = new ArrayList<StationInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getView must run before initEvent, because initEvent uses the views and overlays that
		// getView creates.
		setContentView(R.layout.activity_aroundstation_map);
		getView();
		initEvent();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.locationBroadcast);
		// Registered after the map is set up; onDestroy unregisters it.
		registerReceiver(receiver, intentFilter);
         
		// Only warns. The query in initEvent is still sent and reports its own failure.
		if (!AppUtil.isNetworkAvailable(context)) {
			Toast.makeText(context,
					getString(R.string.net_error),
					Toast.LENGTH_SHORT).show();
		}
		
	}

	private void initEvent() {
		gallery.setVisibility(View.GONE);
		btnList.setOnClickListener(this);
		findViewById(R.id.location).setOnClickListener(this);
		findViewById(R.id.btn_zoomin).setOnClickListener(this);
		findViewById(R.id.btn_zoomout).setOnClickListener(this);
		// Gallery is shown on a marker tap because a new query hides it in onStart until results
		// arrive.
		defaultItemizedOverlay.setOnClickListener(new ItemizedOverlay.OnClickListener() {
			@Override
			public void onClicked(ItemizedOverlay target, final OverlayItem item) {
				gallery.setVisibility(View.VISIBLE);
				// the snippet holds the station's index in the list
				selectPoi(stationInfoList.get(Integer.parseInt(item.getSnippet())));
			
			}
		});
		mapView.setClickable(true);
		LayerView layerView = new LayerView(this);
		layerView
				.setURL(ServerURL.url_map);
		layerView.setScales(new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0 });
		mapView.addLayer(layerView);
		mapView.setBuiltInZoomControls(false);
		mapView.setCacheSize(150);
		mapView.getController().setZoom(15);
		
		// Overlay points are set in map coordinates, so the GCJ-02 lon/lat fix is converted with
		// lonLat2Mercator first.
		locationOverlay.setData(Util.lonLat2Mercator(LocationManager.geoPointGCJ02.x, LocationManager.geoPointGCJ02.y));
		locationOverlay.setBitmap(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.icon_geo));
		if (!mapView.getOverlays().contains(locationOverlay)) {
			mapView.getOverlays().add(locationOverlay);
		}
		// queryCenterPoint holds lon/lat (GCJ-02), not Mercator; moveEnd compares against it in the
		// same units.
		queryCenterPoint = new Point2D(LocationManager.geoPointGCJ02.x,LocationManager.geoPointGCJ02.y);
		
		// Centering is deferred one second. The runnable acts only if this activity is still the
		// top of ActivityStackControlUtil's stack and the map exists, so a late callback does
		// nothing after the user has left.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Activity activity=ActivityStackControlUtil.getActivityStackControlUtil().currentActivity();
				if(activity==AroundStationMapActivity.this&&mapView!=null){
				    mapView.getController().setCenter(Util.lonLat2Mercator(queryCenterPoint.x, queryCenterPoint.y));
				}
			}

		}, 1000);

		// 判断跳转方式
		Intent intent = getIntent();
		tag = intent.getIntExtra("tag", 0);
		switch (tag) {
		case STATIONQUERY:// 站点查询
			// Name search shows only its results, so the list button, spinner and center crosshair
			// are hidden.
			btnList.setVisibility(View.GONE);
			img_progress.setVisibility(View.GONE);
			img_center.setVisibility(View.GONE);
			tv_title.setText("站点查询");
			stationName = intent.getStringExtra("name");
			queryStationByName(stationName);
			break;
		case STATIONAROUND:// 周边站点
			tv_title.setText("周边站点");
			// The server gets WGS-84 coordinates, so the GCJ-02 center is converted back and read
			// from the result map by its "lon" and "lat" keys.
			Map<String, Double> pointEarth=WGSTOGCJ02.gcj2wgs(queryCenterPoint.x, queryCenterPoint.y);
			Point2D wgsPoint = new Point2D(pointEarth.get("lon"), pointEarth.get("lat"));
			queryNearStation(wgsPoint);
			// Only the around mode listens for map moves, so a name search never queries again
			// when the map is dragged.
			mapView.addMapViewEventListener(new MapViewEventAdapter());// 监听移动
			break;
		default:
			break;
		}
		
	}

	private void getView() {
		img_progress = (ImageView) findViewById(R.id.img_progress);
		img_center = (ImageView) findViewById(R.id.img_center);
		// Cancelable, so the user can dismiss it while a search or transfer query is still
		// running.
		dialog = new ProgressDialog(context);
		dialog.setMessage("查询中,请稍后...");
		dialog.setCancelable(true);
		gallery = (DetialGallery) findViewById(R.id.vPager);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btnList = (Button) findViewById(R.id.btn_list);
		btnback = (Button) findViewById(R.id.btn_back);
		btnback.setOnClickListener(this);
		// Overlays are only created here; addMarks and selectPoi add them to the map the first
		// time they are used.
		defaultItemizedOverlay = new DefaultItemizedOverlay(getResources()
				.getDrawable(R.drawable.iconmarka));
		selectOverlay = new DefaultItemizedOverlay(getResources().getDrawable(
				R.drawable.travel_guide_marker));
		mapView = (MapView) findViewById(R.id.mapview);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mapView!=null){
		    mapView.destroy();
		}
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

	/**
	 * Replaces the highlight marker with the given station, recenters the map only in name-search
	 * mode, then moves the gallery to match. Each caller passes an element taken from
	 * stationInfoList, so indexOf finds it.
	 */
	protected void selectPoi(StationInfo info) {
		Point2D mercator = WGSTOGCJ02.transformaspoint2(info.getLng(),info.getLat());
		final OverlayItem overlayItem = new OverlayItem(mercator,
				info.getStationName(), "");
		overlayItem.setMarker(getResources().getDrawable(
				R.drawable.travel_guide_marker));
		selectOverlay.clear();
		selectOverlay.addItem(overlayItem);
		if (!mapView.getOverlays().contains(selectOverlay)) {
			mapView.getOverlays().add(selectOverlay);
		}
		if (tag == STATIONQUERY) {
			
			// Same one-second deferred, top-of-stack-guarded centering as in initEvent, here on
			// the selected marker's point.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Activity activity=ActivityStackControlUtil.getActivityStackControlUtil().currentActivity();
					if(activity==AroundStationMapActivity.this&&mapView!=null){
					    mapView.getController().setCenter(overlayItem.getPoint());
					}
				}
			}, 1000);
			
		}
		mapView.invalidate();
		gallery.setSelection(stationInfoList.indexOf(info));
	}

	/**
	 * Rebinds the gallery to a new adapter and rebuilds every station marker. Markers are numbered
	 * by position: the third station gets snippet "2", which the marker click handler turns back
	 * into index 2.
	 */
	protected void addMarks(final List<StationInfo> stationInfoList) {
		gallery.setVisibility(View.VISIBLE);
		gallery.setAdapter(new MyAdapter(stationInfoList));
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectPoi(stationInfoList.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		defaultItemizedOverlay.clear();
		for (int i = 0; i < stationInfoList.size(); i++) {
			StationInfo station = stationInfoList.get(i);
			// Station coordinates come as lng/lat and are converted into the map space that the
			// overlays and setCenter use.
			Point2D mercator=WGSTOGCJ02.transformaspoint2(station.getLng(),station.getLat());
			final OverlayItem overlayItem = new OverlayItem(mercator, station
					.getStationName(), i + "");
			overlayItem.setMarker(getResources().getDrawable(
					R.drawable.iconmarka));
			defaultItemizedOverlay.addItem(overlayItem);
		}

		if (!mapView.getOverlays().contains(defaultItemizedOverlay)) {
			mapView.getOverlays().add(defaultItemizedOverlay);
		}
		mapView.invalidate();
	}

    /**
     * Map listener for the around mode; only mapLoaded and moveEnd do anything.
     */
    class MapViewEventAdapter implements MapViewEventListener {

		@Override
		public void longTouch(MapView mapView) {
		}

		@Override
		public void mapLoaded(MapView mapView) {
			System.out.println("地图加载完成");
		}

		@Override
		public void move(MapView mapView) {

		}

		@Override
		public void moveEnd(MapView mapView) {
			Point2D p=mapView.getCenter();
			// The map center is in map coordinates, so it is turned back into lon/lat to compare
			// in the same units as queryCenterPoint.
			p=Util.Mercator2lonLat(p.x, p.y);
			double distance=LocationManager.getDistance(queryCenterPoint.x, queryCenterPoint.y,p.x, p.y);
			System.out.println(queryCenterPoint.y+","+queryCenterPoint.x+"----"+p.y+","+p.x+"移动距离:"+distance);
			// re-query only after the map center has moved more than 500
			if(distance>500){
				// The reference point moves only when a query is sent. Two drags of 300 in the
				// same direction give 300 (no query), then 600 from the old center, which passes
				// 500 and queries.
				queryCenterPoint = new Point2D(p.x,p.y);
				Map<String, Double> pointEarth=WGSTOGCJ02.gcj2wgs(queryCenterPoint.x, queryCenterPoint.y);
				Point2D wgsPoint = new Point2D(pointEarth.get("lon"), pointEarth.get("lat"));
			    queryNearStation(wgsPoint);
			}
		}

		@Override
		public void moveStart(MapView mapView) {
		}

		@Override
		public void touch(MapView mapView) {

		}

		@Override
		public void zoomEnd(MapView mapView) {
			
		}

		@Override
		public void zoomStart(MapView mapView) {
			
		}
	}

	/**
	 * Builds the gallery cards from the list it is given; addMarks always passes stationInfoList
	 * itself.
	 */
	public class MyAdapter extends BaseAdapter {
		List<StationInfo> stationInfoList;
		private LayoutInflater inflater = null;

		public MyAdapter(List<StationInfo> stationInfoList) {
			this.stationInfoList = stationInfoList;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return stationInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			ViewHolder holder;
			// Reused views keep their holder in the tag, so the lookups run only when a card is
			// first inflated.
			if (itemView == null) {
				itemView = inflater
						.inflate(R.layout.adapter_station, null);
				holder = new ViewHolder();
				holder.btn_xiangqing = (Button) itemView
						.findViewById(R.id.btn_xiangqing);
				holder.tvName = (TextView) itemView.findViewById(R.id.tv_name);
				holder.tvAddress = (TextView) itemView
						.findViewById(R.id.tv_address);
				holder.tvLeft = (TextView) itemView.findViewById(R.id.tvLeft);
				holder.tvRight = (TextView) itemView.findViewById(R.id.tvRight);
				holder.btn_change = (Button) itemView
						.findViewById(R.id.btn_change);
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder) itemView.getTag();
			}
			// The left and right edge views hide on the first and last card. With three stations,
			// card 0 hides left, card 2 hides right and card 1 shows both; a single card hides
			// both.
			if (position == 0) {
				holder.tvLeft.setVisibility(View.INVISIBLE);
			} else {
				holder.tvLeft.setVisibility(View.VISIBLE);
			}
			if (position == stationInfoList.size() - 1) {
				holder.tvRight.setVisibility(View.INVISIBLE);
			} else {
				holder.tvRight.setVisibility(View.VISIBLE);
			}
			final StationInfo stationInfo=stationInfoList.get(position);
			// Listeners are set again on every bind because a reused view may last have shown
			// another station.
			holder.btn_change.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A location fix is required. The start point gets only a name, while the end
					// point gets the station's map coordinates stored as strings.
					if(LocationManager.geoPointGCJ02==null){
						showShortToast("定位失败");
						return;
					}
					TrafficInfo startInfo=new TrafficInfo();
					startInfo.setName("我的位置");
					TrafficInfo endInfo=new TrafficInfo();
					endInfo.setName(stationInfo.getStationName());
					Point2D mercator=WGSTOGCJ02.transformaspoint2(stationInfo.getLng(), stationInfo.getLat());
					endInfo.setLng(mercator.x+"");
					endInfo.setLat(mercator.y+"");
					startQuery(startInfo, endInfo);
				}
			});
			holder.btn_xiangqing.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Details open by station name under the "name" extra.
					Intent intent = new Intent(context, StationDetailActivity.class);
					intent.putExtra("name", stationInfo.getStationName());
					startActivity(intent);
				}
			});
			holder.tvName.setText(stationInfoList.get(position)
					.getStationName());
			// Passing lines are shown trimmed, after a fixed prefix.
			holder.tvAddress.setText("经过线路:"
					+ stationInfoList.get(position).getPassLine().trim());
			return itemView;
		}

		class ViewHolder {
			private TextView tvName;
			private TextView tvAddress;
			private TextView tvLeft;
			private TextView tvRight;
			private Button btn_change;
			private Button btn_xiangqing;
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_list:
			// The whole list goes to the list screen as one Serializable under "stations"; an
			// empty list opens nothing.
			if(stationInfoList==null||stationInfoList.size()<1){
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("stations", stationInfoList);
			openActivity(AroundStationListActivity.class, bundle);
			break;
		case R.id.btn_zoomin:
			mapView.zoomIn();
			break;
		case R.id.btn_zoomout:
			mapView.zoomOut();
			break;
		case R.id.location:
			// Centering on the user happens only when a fix exists; otherwise the tap does
			// nothing.
			if(LocationManager.geoPointGCJ02!=null){
				mapView.getController().setCenter(
						Util.lonLat2Mercator(LocationManager.geoPointGCJ02.x, LocationManager.geoPointGCJ02.y));
			}
			break;
		}
		
	}

	/**
	 * Runs the blocking transfer analysis off the UI thread, then hands the result back with
	 * runOnUiThread. There, a network check comes first, then a walking suggestion, then null,
	 * then a result with one or more groups whose count matches the path count. groupNames of size
	 * 2 with one path result falls through to the "no data" toast.
	 */
	private void startQuery(final TrafficInfo startInfo,final TrafficInfo endInfo) {
		dialog.show();
		new Thread() {
			// Always asks for the shortest-time plan.
			private TransferTactic transferTactic = TransferTactic.LESS_TIME;
			private SolutionsResult solutionsResult;
			@Override
			public void run() {
				solutionsResult = TrafficTransferUtil.executeTransferAnalyst(
						context, ServerURL.url_mapTraffic, transferTactic,
						startInfo, endInfo);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (!AppUtil.isNetworkAvailable(context)) {
							Toast.makeText(context,
									getString(R.string.net_error),
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (solutionsResult != null
								&& solutionsResult.suggestWalking) {// 步行
							TrafficTransferUtil.openWalkingMapActivity(context,
									startInfo, endInfo);
							return;
						} else if (solutionsResult == null) {
							Toast.makeText(context,
									context.getString(R.string.no_transfer),
									Toast.LENGTH_SHORT).show();
							return;
						} else if (solutionsResult != null
								&& solutionsResult.groupNames.size() >= 1 // 换乘、直达
								&& solutionsResult.groupNames.size() == solutionsResult.pathsResults
										.size()) {
							Intent intent = new Intent(context,
									TransferSolutionsListActivity.class);
							Bundle bundle = new Bundle();
							// The whole result is passed as one Serializable under "result".
							bundle.putSerializable("result", solutionsResult);
							intent.putExtras(bundle);
							startActivity(intent);
							return;
						}
						Toast.makeText(context,
								"未查询到相关数据",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}
    
    
    /**
     * Assigned in getView; shows and spins only while an around-station query runs.
     */
    private ImageView img_progress;

	private TextView tv_title;

	private DetialGallery gallery;
    private void startLoadingAnimation() {
                 
            // Spins about the image's own center, one turn per 1200 ms, repeating until
            // stopAnimation clears it.
            RotateAnimation mAnimation = new RotateAnimation(0, 360,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                            0.5f);
            mAnimation.setDuration(1200);
            mAnimation.setInterpolator(new LinearInterpolator());
            mAnimation.setRepeatCount(Animation.INFINITE);

            img_progress.setVisibility(View.VISIBLE);
            img_progress.startAnimation(mAnimation);
    }

     
    // 停止动画
    private void stopAnimation() {
            // clearAnimation is needed because the animation repeats forever; hiding the view
            // alone leaves it set.
            img_progress.clearAnimation();
            img_progress.setVisibility(View.INVISIBLE);
    }
	
	/**
	 * The dialog shows in onStart and closes on success or failure. The broad catch also takes the
	 * NullPointerException thrown when the reply parses to null, so that case shows the same "no
	 * data" toast.
	 */
	private void queryStationByName(String stationName) {
		 AjaxParams params=new AjaxParams();//定义集合
	     params.put("stationName", stationName);//添加参数
	     HttpUtils.getSingleton(context).post(ServerURL.url_getStationLikeMore,params,true,new ResultCallBack() {
			
			@Override
			public void onSuccess(Object t) {
				dialog.dismiss();
				System.out.println(t.toString());
				try {
					
				    ArrayList<StationInfo> jsonStationInfoList =new Gson().fromJson(t.toString(),new TypeToken<List<StationInfo>>(){}.getType());// 解析json
					if(jsonStationInfoList.size()>0){
						stationInfoList.clear();
						stationInfoList.addAll(jsonStationInfoList);
						addMarks(stationInfoList);
						// The first match is selected, which in this mode also recenters the map
						// on it.
						selectPoi(stationInfoList.get(0));
					}else{
						showShortToast("未查询到相关数据");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showShortToast("未查询到相关数据");// 未查询到数据
				}
			
			}
			
			@Override
			public void onStart() {
				dialog.show();
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(context, context.getString(R.string.net_error),
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
	/**
	 * 查询周边站点
	 * 
	 * @param center
	 *            Poi点
	 */
	private void queryNearStation(Point2D center) {
		// Callers pass WGS-84 lon/lat in x and y. onStart hides the gallery and starts the
		// spinner, and both outcomes stop it.
		AjaxParams params=new AjaxParams();//定义集合
	     params.put("lng", center.x + "");//添加参数
	     params.put("lat", center.y + "");//添加参数
	     params.put("length", "800");//添加参数
		HttpUtils.getSingleton(context).post(ServerURL.url_getNearStation,params,true,new ResultCallBack() {
			
			@Override
			public void onSuccess(Object t) {
				stopAnimation();
				String result = t.toString();
				try {
					
					ArrayList<StationInfo> jsonStationInfoList =new Gson().fromJson(result,new TypeToken<List<StationInfo>>(){}.getType());// 解析json
					
					// An empty body or the literal null parses to null: nothing found.
					if (jsonStationInfoList != null && jsonStationInfoList.size()>0) {
					    stationInfoList.clear();
					    stationInfoList.addAll(jsonStationInfoList);
						addMarks(stationInfoList);
						selectPoi(stationInfoList.get(0));// 定位第一个站点
					} else {
						showShortToast("未查询到相关数据");
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					showShortToast("未查询到相关数据");
				}
				
			}
			
			@Override
			public void onStart() {
				gallery.setVisibility(View.GONE);
				startLoadingAnimation();
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(context, context.getString(R.string.net_error),
						Toast.LENGTH_SHORT).show();
				stopAnimation();
			}
		});
	}
	
    /**
     * On each location broadcast, moves the position overlay to the newest GCJ-02 fix at once.
     * Adding it and redrawing are deferred 1.5 s and happen only while this activity is on top and
     * the map exists.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constants.locationBroadcast)&&mapView!=null) {
				locationOverlay.setData(Util.lonLat2Mercator(LocationManager.geoPointGCJ02.x, LocationManager.geoPointGCJ02.y));
				locationOverlay.setBitmap(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.icon_geo));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Activity activity=ActivityStackControlUtil.getActivityStackControlUtil().currentActivity();
						if(activity==AroundStationMapActivity.this&&mapView!=null){
							if (!mapView.getOverlays().contains(locationOverlay)) {
								mapView.getOverlays().add(locationOverlay);
							}
							mapView.invalidate();
						}
					}
				}, 1500);
			}
		}
	};
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and returns true so the key is not passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
