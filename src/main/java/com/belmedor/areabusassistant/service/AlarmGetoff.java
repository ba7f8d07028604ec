/*
 * Runs a background service that checks the device's position every 5 seconds and posts a
 * notification when it comes within an alarm's distance of that alarm's station. onStart loads the
 * switched-on AlarmGetoffInfo rows from FinalDb into list and arms the handler. Each handler pass
 * converts the GCJ-02 fix held in LocationManager to WGS-84 and measures the distance to each
 * alarm. A hit posts the notification, switches the alarm off in the database and drops it from
 * list. The static stop() calls stopService only while isStart is set.
 */
package com.belmedor.areabusassistant.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.torrerio.android.maps.Point2D;
import com.belmedor.areabusassistant.info.AlarmGetoffInfo;
import com.belmedor.areabusassistant.util.LocationManager;
import com.belmedor.areabusassistant.util.NotificationUtil;
import com.belmedor.areabusassistant.util.WGSTOGCJ02;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * 出站提醒
 *
 */
public class AlarmGetoff extends Service {
	
	/**
	 * Static, so it is shared by every instance and by stop(); onStart sets it and onDestroy
	 * clears it.
	 */
	private  static boolean isStart=false;// 是否开启了服务
	/**
	 * Alarms still waiting to fire; replaced on every onStart and shrunk as alarms fire.
	 */
	private List<AlarmGetoffInfo> list;// 所有出站提醒集合
	private Handler handler;// 定时器
	private FinalDb finalDb;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The database must exist before the handler runs, because a hit writes the switched-off
		// alarm back through it.
		finalDb = FinalDb.create(this);
		initHandler();
	}
	
	private void initHandler() {
		
		// The no-argument Handler constructor binds to the Looper of the thread running onCreate,
		// so handleMessage also runs on that thread.
		handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				
				// An index loop rather than an iterator, because matched alarms are removed during
				// the walk.
				for (int i=0; i<list.size(); i++) {
					AlarmGetoffInfo alarmInfo = list.get(i);
					// With no fix yet, no alarm is checked this round and all of them stay in list
					// for the next pass.
					if(LocationManager.geoPointGCJ02!=null){
						Map<String,Double>map= WGSTOGCJ02.gcj2wgs(LocationManager.geoPointGCJ02.x, LocationManager.geoPointGCJ02.y);
						Point2D geoPointWGS84=new Point2D(map.get("lon"), map.get("lat"));
						double distance=LocationManager.getDistance(alarmInfo.getLng(), alarmInfo.getLat(), geoPointWGS84.x, geoPointWGS84.y);
						// The threshold comes from the alarm's own string, or "1000" when it is
						// null, in the same units getDistance returns. Example: with a threshold
						// of "500", a measured 320 fires the alarm, while 600 keeps it waiting.
						if(distance<Double.parseDouble(alarmInfo.getDistance()==null?"1000":alarmInfo.getDistance())){
							NotificationUtil.addNotification(AlarmGetoff.this, "", alarmInfo.getStationName()+"");
							alarmInfo.setAlarmSwitch("false");// 修改为关闭
							finalDb.update(alarmInfo);
							// The i-- makes the element that shifts into slot i get checked next.
							// Example: removing index 2 of 4 moves the old index 3 into 2, and
							// that slot is then visited again.
							list.remove(i--);
						}
					}
				}
				
				// Removing first keeps a single pending message even if onStart has already queued
				// one, so polls don't pile up.
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 5000);
			};
			
		};
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeMessages(0);
		this.isStart=false;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		this.isStart=true;
		
		// Reloaded on every start, so alarms switched on or off since the last start are picked
		// up.
		list = finalDb.findAllByWhere(AlarmGetoffInfo.class, "alarmSwitch = 'true'");// 所有开启的出站提醒
		if(handler==null){
			initHandler();
		}
		// With nothing to watch, any pending poll is cancelled instead of starting a new one.
		if (list.size() > 0) {
			handler.sendEmptyMessageDelayed(0, 5000);
		} else {
			handler.removeMessages(0);
		}
	}

	/**
	 * distance 判断标准 根据不同的距离来 给予不同的 发送时间
	 **/
	private int getTime(double distance) {

		// Maps a distance to a number of seconds by tier. Example: 25000 falls in the 20000–30000
		// tier and gives 30*60 = 1800; anything below 2000 gives -1.
		if (distance >= 30000) {
			return 50 * 60;
		} else if (distance >= 20000 && distance < 30000) {
			return 30 * 60;
		} else if (distance >= 10000 && distance < 20000) {
			return 10 * 60;
		} else if (distance >= 5000 && distance < 10000) {
			return 5 * 60;
		} else if (distance >= 2000 && distance < 5000) {
			return 2 * 60;
		}
		return -1;

	}

	/**
	 * 停止服务
	 */
	public static void stop(Context mContext) {
		// Skips stopService when the flag says the service was never started or has already been
		// destroyed.
		if (isStart) {
			mContext.stopService(new Intent(mContext,
					AlarmGetoff.class));
		}
	}
}
