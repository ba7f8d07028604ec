// Stand-in for the Baidu location SDK (not served), a device service: while started, it reports
// the Android LocationManager's last GPS fix to its listeners at once and then every scan span,
// on the main thread. With coordinate type "gcj02" the WGS-84 fix is shifted to GCJ-02, as the
// SDK does for positions inside China.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.belmedor.areabusassistant.util.WGSTOGCJ02;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			report();
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	public boolean isStarted() {
		return started;
	}

	private void report() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// With no GPS fix nothing is reported; the Baidu SDK still calls listeners, with an error
		// location type.
		if (fix == null) {
			return;
		}
		double[] position = { fix.getLongitude(), fix.getLatitude() };
		if ("gcj02".equalsIgnoreCase(option.coorType)) {
			// The shift by the app's own converter.
			position = WGSTOGCJ02.wgs2gcj(position[0], position[1]);
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(new BDLocation(position[0], position[1]));
		}
	}
}
