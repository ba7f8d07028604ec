/*
 * Lazy, synchronized singleton over AlarmGetonManager. It keeps the application context, not the
 * caller's, so an Activity passed in is never held by the shared instance.
 */
package com.belmedor.areabusassistant.service;

import android.content.Context;

/**
 * 上车闹铃:全应用共用一个AlarmGetonManager
 *
 */
public class AlarmGeton extends AlarmGetonManager {

	private static AlarmGeton alarmGeton;

	private AlarmGeton(Context appContext) {
		super(appContext);
	}

	public static synchronized AlarmGeton getAlarmManager(Context context) {
		if (alarmGeton == null) {
			alarmGeton = new AlarmGeton(context.getApplicationContext());
		}
		return alarmGeton;
	}

}
