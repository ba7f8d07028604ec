// Stand-in for the JPush client SDK (not served), a push service: no push arrives. It records in
// the app's preferences whether push is stopped (isPushStopped) and the alias set (getAlias), and
// answers setAlias with code 0.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {
	private static SharedPreferences state(Context context) {
		return context.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}

	public static void resumePush(Context context) {
		state(context).edit().putBoolean("stopped", false).commit();
	}

	public static void stopPush(Context context) {
		state(context).edit().putBoolean("stopped", true).commit();
	}

	public static boolean isPushStopped(Context context) {
		return state(context).getBoolean("stopped", false);
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		state(context).edit().putString("alias", alias).commit();
		// Called at once here; JPush answers later, asynchronously.
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}

	public static String getAlias(Context context) {
		return state(context).getString("alias", null);
	}
}
