/*
 * Keeps the boarding alarms stored in FinalDb in memory, gives each one its own Myhandler, and
 * polls the server for each enabled alarm until the reply says to notify. Each handler runs its
 * own loop: it checks the current HH:mm against the alarm's window, posts the alarm's line,
 * direction, station number and count, and then either notifies and stops the alarm on a "1" reply
 * or reschedules itself after intervalTime. The add, resume, stop and remove methods change the
 * in-memory list and the database, and start or cancel that alarm's loop. The alarmSwitch flag
 * tells a request's callbacks whether to carry on once they return.
 */
package com.belmedor.areabusassistant.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belmedor.areabusassistant.activity.AlarmGetonActivity;
import com.belmedor.areabusassistant.base.ActivityStackControlUtil;
import com.belmedor.areabusassistant.info.AlarmGetonInfo;
import com.belmedor.areabusassistant.util.NotificationUtil;
import com.belmedor.areabusassistant.util.ServerURL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 上车闹铃管理器
 *
 */
@SuppressLint("HandlerLeak")
public class AlarmGetonManager {

	/**
	 * Holds the same alarm objects as the database; the constructor replaces this initial list
	 * with the loaded one.
	 */
	private List<AlarmGetonInfo> alarmGetonInfoList = new ArrayList<AlarmGetonInfo>();// 上车闹铃列表
	private FinalDb finalDb;// 数据库操作对象
	private Context mContext;// 变量应用上下文对象
	/**
	 * Milliseconds between polls, used both for retries and for checks outside the time window.
	 */
	private int intervalTime = 15000;// 请求间隔时间
	
	
	/**
	 * Handlers are built here on the calling thread, so that thread must have a Looper; none of
	 * them starts polling until openAlarms runs.
	 */
	public AlarmGetonManager(Context appContext) {
		mContext = appContext;
		finalDb = FinalDb.create(mContext);
		alarmGetonInfoList = finalDb.findAll(AlarmGetonInfo.class);// 上车闹铃
		// A null result from findAll becomes an empty list, so the count and the loops below still
		// work.
		if (alarmGetonInfoList == null) {
			alarmGetonInfoList = new ArrayList<AlarmGetonInfo>();
		}
		for (AlarmGetonInfo alarmGetonInfo : alarmGetonInfoList) {
			alarmGetonInfo.setHandler(new Myhandler(alarmGetonInfo));
		}
	}
	
	/**
	 * 获取上车闹铃的数量
	 * @return
	 */
	public int getAlarmGetonInfoListCount(){
		return alarmGetonInfoList.size();
	}
	
	/**
	 * 获取上车闹铃集合
	 * @return
	 */
	public  List<AlarmGetonInfo> getAlarmGetonInfos(){
		// Returns the live list, not a copy, so a caller's change is seen by the manager.
		return alarmGetonInfoList;
	}
	
	/**
	 * 根据索引获取上车闹铃
	 * @param index
	 * @return
	 */
	public AlarmGetonInfo getAlarmGetonInfo(int index) {
		// The index follows list order; an index outside 0..size-1 throws
		// IndexOutOfBoundsException.
		return alarmGetonInfoList.get(index);
	}


	/**
	 * 添加一个定时器闹铃
	 * 
	 * @param alarmGetonInfo
	 */
	public void addNewAlarm(AlarmGetonInfo alarmGetonInfo) {
		// The handler is attached before the first message, so the loop and later stop or remove
		// calls can all find it through the alarm.
		Myhandler handler=new Myhandler(alarmGetonInfo);
		alarmGetonInfo.setHandler(handler);
		
		alarmGetonInfoList.add(alarmGetonInfo); // 添加到集合中
		finalDb.save(alarmGetonInfo); // 在数据库中保存
		// The first check runs at once rather than after intervalTime.
		handler.sendEmptyMessage(0);// 开启闹铃
	}


	/**
	 * 继续上车闹铃
	 * @param position
	 */
	public void resumeAlarm(int position) {
		AlarmGetonInfo info = alarmGetonInfoList.get(position);
		resumeAlarm(info);
	}
	
	/**
	 * 继续上车闹铃
	 * 
	 * @param alarmGetonInfo
	 *            闹铃项
	 */
	public void resumeAlarm(AlarmGetonInfo alarmGetonInfo) {
		alarmGetonInfo.setAlarmSwitch(true);// 设置为开始
		Myhandler handler=(Myhandler) alarmGetonInfo.getHandler();
		finalDb.update(alarmGetonInfo);// 更新数据库
		// Clearing any queued message before sending keeps a single polling chain for this alarm,
		// even if it was already running.
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);// 开启闹铃
	}

	/**
	 * 删除上车闹铃
	 * 
	 * @param position
	 *            闹铃集合中的索引
	 */
	public void removeAlarm(int position) {
		AlarmGetonInfo info = alarmGetonInfoList.get(position);
		removeAlarm(info);
	}
	
	/**
	 * 删除上车闹铃
	 * 
	 * @param alarmGetonInfo
	 *            闹铃
	 */
	public void removeAlarm(AlarmGetonInfo alarmGetonInfo) {
		// The queued poll is cancelled first, and the switch is cleared so that a response already
		// in flight returns early instead of rescheduling.
		alarmGetonInfo.getHandler().removeMessages(0);
		alarmGetonInfo.setAlarmSwitch(false);// 请求中的回调据此不再继续
		// remove(Object) takes out the first element equal to this alarm.
		alarmGetonInfoList.remove(alarmGetonInfo);
		finalDb.delete(alarmGetonInfo); // 删除数据库中此项
	}
	
	/**
	 * 停止闹铃
	 * 
	 * @param position
	 *            闹铃集合中的索引
	 */
	public void stopAlarm(int position) {
		AlarmGetonInfo info = alarmGetonInfoList.get(position);
		stopAlarm(info);
	}
	
	/**
	 * 停止闹铃
	 * 
	 * @param alarmGetonInfo
	 */
	public void stopAlarm(AlarmGetonInfo alarmGetonInfo) {
		// Unlike removeAlarm, the row stays in the list and the database, only switched off, so
		// resumeAlarm can restart it.
		alarmGetonInfo.getHandler().removeMessages(0);
		alarmGetonInfo.setAlarmSwitch(false);
		finalDb.update(alarmGetonInfo);
	}

	/**
	 * 停止所有的闹铃
	 */
	public void stopAllAlarm() {
	
		for (AlarmGetonInfo alarmGetonInfo : alarmGetonInfoList) {
			// Only pending messages are cancelled; each alarm's switch is left unchanged in memory
			// and in the database.
			alarmGetonInfo.getHandler().removeMessages(0);
		}
		// Afterwards openAlarms treats the null list as having nothing to start.
		alarmGetonInfoList = null;
	}

	/**
	 * 开启所有已打开的闹铃
	 */
	public void openAlarms() {
		if (alarmGetonInfoList != null && alarmGetonInfoList.size() >= 1) {
			for (AlarmGetonInfo alarmGetonInfo : alarmGetonInfoList) {
				// Only switched-on alarms restart, and each one's first check runs immediately.
				if(alarmGetonInfo.getAlarmSwitch()){
					alarmGetonInfo.getHandler().sendEmptyMessage(0);// 开启闹铃
				}
			}
		}
	}
	
	/**
	 * 在设定的时间区间内定时请求服务器
	 *
	 */
	public class Myhandler extends Handler{
		/**
		 * The alarm this handler polls for; it is fixed for the handler's lifetime.
		 */
		private AlarmGetonInfo alarmGetonInfo;

		private Myhandler(AlarmGetonInfo alarmGetonInfo) {
			this.alarmGetonInfo = alarmGetonInfo;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// "HH:mm" gives zero-padded 24-hour text, so plain string comparison orders times.
			// Example: now "07:45" against the window "07:30"–"08:15" gives fromStart > 0 and
			// toEnd < 0.
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			String nowtime = timeFormat.format(new Date());

			int fromStart = nowtime.compareTo(alarmGetonInfo.getStartTime());
			int toEnd = nowtime.compareTo(alarmGetonInfo.getEndTime());

			// Both bounds are inclusive; if the start is later than the end, no time falls inside
			// the window.
			if (fromStart >= 0 && toEnd <= 0) {
				// 请求服务器
				AjaxParams params = new AjaxParams();
				params.put("lineName", alarmGetonInfo.getLineName());
				params.put("isUpDown", alarmGetonInfo.getIsUpDown() + "");
				params.put("stationNum", alarmGetonInfo.getStationNum() + "");
				params.put("len", alarmGetonInfo.getStationCount() + "");
				// A new FinalHttp is made for each request, and its callbacks capture this
				// handler's alarm.
				new FinalHttp().post(ServerURL.url_naoling, params,
						new AjaxCallBack<Object>() {
							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								// A cleared switch means stopAlarm or removeAlarm ran while the
								// request was out, so the loop ends here.
								if (!alarmGetonInfo.getAlarmSwitch())
									return;// 请求期间闹铃已停止或删除
								System.out.println("上车闹铃信息:"
										+ alarmGetonInfo.getLineName() + ""
										+ alarmGetonInfo.getIsUpDown() + ""
										+ alarmGetonInfo.getStationCount()
										+ alarmGetonInfo.getStationName()
										+ alarmGetonInfo.getStationNum() + ""
										+ t.toString());
								// 服务器返回1时通知
								if (t.toString().equals("1")) {
									// Only a reply that is exactly "1" triggers the notification,
									// which carries the station name.
									NotificationUtil.addNotification(
											mContext,
											"",
											alarmGetonInfo.getStationName()
													+ "");
									// Stopping clears the switch and saves it, so this alarm won't
									// poll again until it is resumed.
									stopAlarm(alarmGetonInfo);// 停止上车闹铃
									// 更新UI
									AlarmGetonActivity alarmGetonActivity = (AlarmGetonActivity) ActivityStackControlUtil
											.getActivityStackControlUtil()
											.getActivity(
													AlarmGetonActivity.class);
									// When the activity isn't on the stack, only the notification
									// is shown.
									if (alarmGetonActivity != null) {
										alarmGetonActivity.updateUI();
									}
								} else {
									// Any other reply is polled again after 15000 ms, with a
									// single queued message kept.
									removeMessages(0);
									sendEmptyMessageDelayed(0,intervalTime);// 毫秒后再次发送请求
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								if (!alarmGetonInfo.getAlarmSwitch())
									return;// 请求期间闹铃已停止或删除
								System.out.println("上车闹铃信息:"
										+ alarmGetonInfo.getLineName() + ""
										+ alarmGetonInfo.getIsUpDown() + ""
										+ alarmGetonInfo.getStationCount()
										+ alarmGetonInfo.getStationName()
										+ alarmGetonInfo.getStationNum() + ""
										+ strMsg);
								// A failure is retried on the same 15-second cadence as a reply
								// other than "1".
								removeMessages(0);
								sendEmptyMessageDelayed(0,
										intervalTime);// 毫秒后再次发送请求
							}
						});

			} else {
				System.out.println("上车闹铃信息:"+ alarmGetonInfo.getLineName()
							+ "" + alarmGetonInfo.getIsUpDown() + ""
							+ alarmGetonInfo.getStationCount()
							+ alarmGetonInfo.getStationName()
							+ alarmGetonInfo.getStationNum()+"未到指定时间区间");
				// Outside the window the loop keeps checking every 15 s, so polling begins once
				// the window opens.
				sendEmptyMessageDelayed(0,
						intervalTime);// 毫秒后再次发送请求
			}

		}
	}

}
