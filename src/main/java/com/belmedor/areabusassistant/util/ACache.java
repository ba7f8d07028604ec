/*
 * Stores strings in files with an expiry time. put writes the deadline and the value to the file
 * for the key, and getAsString reads it back, deleting the file and returning null once the
 * deadline has passed. An instance holds only the directory, so any two instances see the same
 * entries.
 */
package com.belmedor.areabusassistant.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.UUID;

/**
 * 文件缓存:应用缓存目录下每个键一个文件,首行为过期时刻(毫秒),其后为内容
 */
public class ACache {

	private File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		dir.mkdirs();
		return new ACache(dir);
	}

	/**
	 * 保存内容,saveTime秒后过期
	 */
	public void put(String key, String value, int saveTime) {
		// The multiplication is done in long, so a large number of seconds cannot overflow int.
		// For example, saveTime 60 at 1,000,000 ms gives a deadline of 1,060,000.
		long deadline = System.currentTimeMillis() + saveTime * 1000L;
		Writer out = null;
		try {
			// FileOutputStream truncates the file, so a new put replaces any earlier entry for the
			// same key; an IOException is only printed.
			out = new OutputStreamWriter(new FileOutputStream(getFile(key)), "UTF-8");
			out.write(deadline + "\n" + value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * 读取内容,不存在或已过期时返回null
	 */
	public String getAsString(String key) {
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		Reader in = null;
		try {
			in = new InputStreamReader(new FileInputStream(file), "UTF-8");
			char[] buffer = new char[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				text.append(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
		// Only the first newline separates the deadline from the value, so a value that contains
		// newlines comes back whole.
		int split = text.indexOf("\n");
		// The comparison is strict: at exactly the deadline the entry is still returned.
		if (System.currentTimeMillis() > Long.parseLong(text.substring(0, split))) {
			file.delete();// 已过期
			return null;
		}
		return text.substring(split + 1);
	}

	private File getFile(String key) {
		// nameUUIDFromBytes gives the same name for the same bytes, so each key maps to one fixed
		// file; getBytes uses the platform charset.
		return new File(cacheDir, UUID.nameUUIDFromBytes(key.getBytes()).toString());
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
