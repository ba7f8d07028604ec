/*
 * Dialog for picking a start and an end time of day on two 24-hour TimePickers, reported as
 * zero-padded "HH:mm" strings. setValues preloads the pickers from such strings. The confirm
 * button rejects a range whose start is not strictly before its end. Otherwise it passes both
 * strings to the OnConfirmListener, if one is set, and dismisses. The static timeChange pair
 * converts between minutes since midnight and "HH:mm".
 */
package com.belmedor.areabusassistant.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belmedor.areabusassistant.base.BaseDialog;
import com.belmedor.areabusassistant.zhoushan.R;

public class TimeRangeDialog extends BaseDialog {
	private Context appcontext;
	private TimePicker timePicker1;
	private TimePicker timePicker2;
	private OnConfirmListener onConfirmListener;

	public TimeRangeDialog(Context context) {
		super(context);
		appcontext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.timerview, null);
		timePicker1 = (TimePicker) view.findViewById(R.id.timePicker1);
		timePicker2 = (TimePicker) view.findViewById(R.id.timePicker2);

		timePicker1.setIs24HourView(true);
		timePicker2.setIs24HourView(true);

		setDialogContentView(view);
		setButton1("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Both sides are minutes since midnight; for example, 08:30 is 510. Equal times
				// such as 08:30 to 08:30 are rejected too, and the dialog stays open.
				if (timePicker1.getCurrentHour() * 60 + timePicker1.getCurrentMinute() >= timePicker2.getCurrentHour() * 60 + timePicker2.getCurrentMinute()) {
					Toast.makeText(appcontext,"起始时间需小于结束时间",Toast.LENGTH_SHORT).show();
				} else {
					if (onConfirmListener != null) {
						// Single digits get a leading zero, so hour 7 and minute 5 give "07:05".
						String hour1 = "" + timePicker1.getCurrentHour();
						if (hour1.length() == 1) {
							hour1 = "0" + hour1;
						}
						String min1 = "" + timePicker1.getCurrentMinute();
						if (min1.length() == 1) {
							min1 = "0" + min1;
						}
						String hour2 = "" + timePicker2.getCurrentHour();
						if (hour2.length() == 1) {
							hour2 = "0" + hour2;
						}
						String min2 = "" + timePicker2.getCurrentMinute();
						if (min2.length() == 1) {
							min2 = "0" + min2;
						}
						onConfirmListener.onConfirmClick(hour1 + ":" + min1, hour2 + ":" + min2);
					}
					// The dialog is dismissed even when no listener is set.
					dismiss();
				}

			}
		});
		setButton2("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});
	}

	public void setValues(String start, String end) {
		// Expects "H:mm" or "HH:mm". A string without a colon throws
		// ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
		String[] startTime = start.split(":");
		timePicker1.setCurrentHour(Integer.parseInt(startTime[0]));
		timePicker1.setCurrentMinute(Integer.parseInt(startTime[1]));
		String[] endTime = end.split(":");
		timePicker2.setCurrentHour(Integer.parseInt(endTime[0]));
		timePicker2.setCurrentMinute(Integer.parseInt(endTime[1]));
	}

	public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
		this.onConfirmListener = onConfirmListener;
	}

	/**
	 * 分钟转换成时间
	 */
	public static String timeChange(int time) {
		// Integer division gives the hours and the remainder gives the minutes, so 510 gives
		// "08:30". Values of 1440 or more are not wrapped, so 1500 gives "25:00".
		String hh = "" + time / 60;
		if (hh.length() < 2) {
			hh = "0" + hh;
		}
		String mm = "" + time % 60;
		if (mm.length() < 2) {
			mm = "0" + mm;
		}
		return hh + ":" + mm;
	}

	/**
	 * 时间转分钟
	 */
	public static int timeChange(String time) {
		// Inverse of the int overload: "08:30" gives 8*60+30 = 510.
		String[] strTime = time.split(":");
		int shh = Integer.parseInt(strTime[0]) * 60;
		int smm = Integer.parseInt(strTime[1]);
		return shh + smm;
	}

	public interface OnConfirmListener {
		public void onConfirmClick(String start, String end);
	}

}
