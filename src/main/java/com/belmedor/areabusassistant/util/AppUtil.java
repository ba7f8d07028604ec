/*
 * Two device checks: whether the network is available, which is delegated to HttpUtils, and
 * whether this app's process is out of the foreground.
 */
package com.belmedor.areabusassistant.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppUtil {

	/**
	 * 检测网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		return HttpUtils.getSingleton(context).isNetworkConnected(context);
	}

	/**
	 * 判断应用是否在后台运行:本应用进程不在前台时为true
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		// A null process list, or no process named exactly as the package, gives false, so an
		// unknown state counts as foreground.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
