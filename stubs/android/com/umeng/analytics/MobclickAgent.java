// Stand-in for the Umeng analytics SDK (it fails to load under Robolectric): sends nothing, logs
// each event under tag "MobclickAgent" as "<event id>: <label>".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onEvent(Context context, String eventId, String label) {
		Log.i("MobclickAgent", eventId + ": " + label);
	}
}
