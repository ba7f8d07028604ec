/*
 * Static helpers that post a one-off alarm-style notification with a given title and text, with
 * vibration and a bundled sound, and that clear every notification the app has posted.
 */
package com.belmedor.areabusassistant.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.belmedor.areabusassistant.zhoushan.R;

import java.util.Random;

public class NotificationUtil {
	/**
	 * 生成通知
	 */
	@SuppressLint("NewApi")
	public static void addNotification(Context con, String title, String content) {
		// Notifaction 实例化Notification.Builder
		Notification.Builder builder = new Notification.Builder(con);
		// 设置图标
		builder.setSmallIcon(R.drawable.notification_icon);
		// 设置发出通知的时间为1970年1月1号到当前的毫秒数
		builder.setWhen(System.currentTimeMillis());
		// 设置标题
		builder.setContentTitle(title);
		// 设置内容
		builder.setContentText(content);
		// 设置通知时，状态栏的滚动显示的提示
		builder.setTicker("闹铃提醒");
		// 设置为非常驻通知
		builder.setOngoing(false);
		// 生成NotificationManager
		NotificationManager manager = (NotificationManager) con
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 构建Notification
		Notification notification = builder.build();
		// Vibration and sound are set on the built Notification rather than on the builder. The
		// pattern alternates off and on durations in milliseconds and starts with a 0 ms delay.
		notification.vibrate = new long[] { 0, 100, 200, 300 };
		notification.sound = Uri.parse("android.resource://"
                        + con.getPackageName() + "/" + R.raw.alarm);
		// Each call uses a random id, so notifications pile up instead of replacing each other,
		// and cancel removes them all together.
		manager.notify(new Random().nextInt(), notification);
	}
	
	/**
	 * 取消所有通知
	 * 
	 * @param con
	 */
	public static void cancel(Context con) {
		 NotificationManager notificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
          notificationManager.cancelAll();
	}

}
