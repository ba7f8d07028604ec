/*
 * Wraps SharedPreferences reads and writes of string and boolean values. Every method opens the
 * same private preferences file named by record. Writes go through an editor and are committed
 * right away.
 */
package com.belmedor.areabusassistant.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 自定义 RMS(存取配置文件)
 * 
 */
public class CollectRms {

	private Context context;
	/**
	 * The file name shared by every method, so all keys live in the same file.
	 */
	private String record = "";

	public CollectRms(Context context) {
		this.context = context;
	}

	public String loadData(String key) {
		SharedPreferences mPrefs = context
				.getSharedPreferences(record, Context.MODE_PRIVATE);
		// Returns null when the key was never saved.
		return mPrefs.getString(key, null);
	}

	public void saveData(String key, String value) {
		SharedPreferences mPrefs = context.getSharedPreferences(record, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		// The remove and the put sit in the same editor, so commit applies both together and
		// blocks until they are written.
		editor.remove(key);
		editor.putString(key, value);
		editor.commit();
	}

	/***
	 * 删除sharedpreference
	 * @param key
	 */
	public void removeData(String key){
		SharedPreferences mPrefs = context.getSharedPreferences(record, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.remove(key);
		editor.commit();
	}

	public boolean loadConfigData(String key,Boolean bool) {
		SharedPreferences mPrefs = context
				.getSharedPreferences(record, Context.MODE_PRIVATE);
		// bool is unboxed for getBoolean, so passing a null default throws NullPointerException.
		return mPrefs.getBoolean(key, bool);
	}
	
	public void saveConfigData(String key, Boolean bool) {
		SharedPreferences mPrefs = context.getSharedPreferences(record, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.remove(key);
		// As in loadConfigData, a null bool is unboxed by putBoolean and throws
		// NullPointerException.
		editor.putBoolean(key, bool);
		editor.commit();
	}

}
