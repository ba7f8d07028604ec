package com.belmedor.areabusassistant.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 自定义 RMS(存取配置文件)
 * 
 */
public class CollectRms {

	private Context context;
	private String record = "";

	public CollectRms(Context context) {
		this.context = context;
	}

	public String loadData(String str) {
		SharedPreferences mPrefs = context
				.getSharedPreferences(record, 0);
		String dataStr = mPrefs.getString(str, null);
		return dataStr;
	}

	public void saveData(String key, String value) {
		SharedPreferences mPrefs = context.getSharedPreferences(record, 0);
		SharedPreferences.Editor prefsPrivateUid = mPrefs.edit();
		prefsPrivateUid.remove(key);
		prefsPrivateUid.putString(key, value);
		prefsPrivateUid.commit();
	}

	/***
	 * 删除sharedpreference
	 * @param str
	 */
	public void removeData(String str){
		SharedPreferences mPrefs = context.getSharedPreferences(record, 0);
		SharedPreferences.Editor prefsPrivateUid = mPrefs.edit();
		prefsPrivateUid.remove(str);
		prefsPrivateUid.commit();
	}

	public boolean loadConfigData(String str,Boolean bool) {
		SharedPreferences mPrefs = context
				.getSharedPreferences(record, 0);
		Boolean dataStr = mPrefs.getBoolean(str, bool);
		return dataStr;
	}
	
	public void saveConfigData(String key, Boolean bool) {
		SharedPreferences mPrefs = context.getSharedPreferences(record, 0);
		SharedPreferences.Editor prefsPrivateUid = mPrefs.edit();
		prefsPrivateUid.remove(key);
		prefsPrivateUid.putBoolean(key, bool);
		prefsPrivateUid.commit();
	}

}
