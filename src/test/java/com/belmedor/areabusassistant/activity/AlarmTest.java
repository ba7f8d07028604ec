/*
 * Drives the alarm screens with Robolectric against a bus server set to a clock time and a device
 * placed at a location. The tests then check what the local FinalDb holds, which toasts and
 * notifications appear, and whether the polling handlers keep scheduling. Helpers open
 * BusWaitActivity from an intent and tap its floating buttons to reach AlarmInsertActivity. They
 * drive the list and button dialogs through ShadowDialog.getLatestDialog. Boarding tests move the
 * main looper's clock in 15-second steps, and use waitUntil or real sleeps for server answers that
 * arrive asynchronously.
 */
package com.belmedor.areabusassistant.activity;

import static com.belmedor.areabusassistant.AppTestSupport.next;
import static com.belmedor.areabusassistant.AppTestSupport.openFromMenu;
import static com.belmedor.areabusassistant.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belmedor.areabusassistant.AppTestSupport;
import com.belmedor.areabusassistant.info.AlarmGetoffInfo;
import com.belmedor.areabusassistant.info.AlarmGetonInfo;
import com.belmedor.areabusassistant.info.BusWaitInfo;
import com.belmedor.areabusassistant.service.AlarmGeton;
import com.belmedor.areabusassistant.service.AlarmGetoff;
import com.belmedor.areabusassistant.zhoushan.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Following a stop, boarding and get-off alarms, added from BusWaitActivity's buttons and managed
 * from MainActivity's menu. On 1路 towards 东站 a bus leaves 西站 every 12 minutes from 06:00 and
 * takes 3 minutes a stop: at 08:02 none is within 3 stops before 人民医院 (stop 5), at 08:10 one is
 * 1 stop before it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	/**
	 * Opened afresh before each test on the application context; used both to seed alarms as the
	 * screens would store them and to read back what the screens stored.
	 */
	private FinalDb db;

	@Before
	public void deviceAtTheWestStation() {
		// At 08:02 no bus is near enough to ring, so each test starts quiet; tests that need a
		// ring move the server to 08:10 first.
		AppTestSupport.startServerAt("08:02");
		AppTestSupport.locateDeviceAt(122.9680, 41.1000);
		db = FinalDb.create(RuntimeEnvironment.getApplication());
	}

	/** Opens 1路 in BusWaitActivity as SearchActivity does and waits for its stops. */
	private static BusWaitActivity theLine() {
		// 1路 has 7 stops in direction 0, so waiting for that count means the list is loaded before
		// anything is tapped.
		return line("1路", 7);
	}

	/** Opens the line towards its direction 0 and waits for its number of stops. */
	private static BusWaitActivity line(String name, int count) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusWaitActivity.class)
				.putExtra("name", name).putExtra("isUpDown", 0);
		BusWaitActivity wait = Robolectric.buildActivity(BusWaitActivity.class, intent).setup().get();
		ListView stops = (ListView) wait.findViewById(R.id.listView_result);
		// The adapter stays null until the stops arrive asynchronously, so it is checked before
		// its count.
		waitUntil(() -> stops.getAdapter() != null && stops.getAdapter().getCount() == count);
		return wait;
	}

	/** Taps the line's floating button and returns the AlarmInsertActivity it opens. */
	private static AlarmInsertActivity insert(BusWaitActivity wait, int button) {
		wait.findViewById(button).performClick();
		return next(wait, AlarmInsertActivity.class);
	}

	/** Taps the stop at the position in the insert list. */
	private static void tapStop(Activity insert, int position) {
		ListView list = (ListView) insert.findViewById(R.id.listView_result);
		// The row is bound fresh with no recycled view and clicked directly, so the row's own
		// click listener handles it rather than a ListView item click.
		list.getAdapter().getView(position, null, list).performClick();
	}

	/** Picks the item at the position of the shown SimpleListDialog. */
	static void pick(int position) {
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list);
		// Unlike tapStop this goes through performItemClick, so the dialog's item listener runs;
		// idle then runs whatever the choice posted to the main looper before the caller asserts.
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the button of the shown dialog that reads the text. */
	private static void press(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the two generic buttons are checked; any whose text matches is clicked, and if
		// neither matches nothing happens and the dialog stays open.
		for (int id : new int[] { R.id.dialog_generic_btn_button1, R.id.dialog_generic_btn_button2 }) {
			TextView button = (TextView) dialog.findViewById(id);
			if (text.contentEquals(button.getText())) {
				button.performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<Notification> notifications() {
		// Counting these notifications is how the tests tell whether an alarm rang.
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The n-th row of the screen's alarm list, bound afresh. */
	private static View alarmRow(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.lv_alarm);
		// Binding afresh reflects the current stored state, such as a switch turned off by a ring
		// after the list first drew.
		return list.getAdapter().getView(position, null, list);
	}

	/** A boarding alarm at 人民医院 of 1路 towards 东站 stored as the insert screen stores it. */
	private void storeBoardingAlarm(String start, String end) {
		// Same fields the insert test asserts for a tap on stop 4: station A05, stop number 5,
		// direction 0, one stop of warning, switch on; start and end are "HH:mm" strings.
		AlarmGetonInfo alarm = new AlarmGetonInfo();
		alarm.setStationId("A05");
		alarm.setStationName("人民医院");
		alarm.setLineName("1路");
		alarm.setIsUpDown(0);
		alarm.setStationNum(5);
		alarm.setStationCount(1);
		alarm.setOrientationInfo("东站");
		alarm.setStartTime(start);
		alarm.setEndTime(end);
		alarm.setAlarmSwitch(true);
		db.save(alarm);
	}

	private AlarmGetonInfo storedBoarding() {
		// Boarding alarms are looked up by station id; the result is null once the alarm is
		// deleted.
		return db.findById("A05", AlarmGetonInfo.class);
	}

	@Test
	public void aStopIsFollowedWithATag() {
		// action_c is the follow button; position 4 is 人民医院, stop number 5.
		AlarmInsertActivity insert = insert(theLine(), R.id.action_c);
		assertEquals("添加候车关注", ((TextView) insert.findViewById(R.id.tv_title)).getText().toString());
		tapStop(insert, 4);
		// The second tag in the dialog is stored as 公司, as the assertion below reads it.
		pick(1);
		assertEquals("添加关注成功,可在候车关注中查看", ShadowToast.getTextOfLatestToast());
		List<BusWaitInfo> followed = db.findAll(BusWaitInfo.class);
		assertEquals(1, followed.size());
		BusWaitInfo stop = followed.get(0);
		assertEquals("人民医院 1路 东站 5 0 公司", stop.getStationName() + " " + stop.getLinename() + " "
				+ stop.getEndStationName() + " " + stop.getStationNum() + " " + stop.getIsUpDown() + " " + stop.getTag());
		// The insert screen finishes only after a delay; 100 ms of looper time covers it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(insert.isFinishing());
	}

	@Test
	public void aBoardingAlarmIsAddedFromTheLineAndAsksTheServerEvery15Seconds() {
		// action_a adds a boarding alarm; tapping a stop stores it at once with the whole-day
		// window 00:00-23:59.
		AlarmInsertActivity insert = insert(theLine(), R.id.action_a);
		tapStop(insert, 4);
		assertEquals("添加上车提醒成功,可在上车提醒中查看", ShadowToast.getTextOfLatestToast());
		AlarmGetonInfo stored = storedBoarding();
		assertEquals("人民医院 1路 0 5 东站 1 00:00-23:59 true", stored.getStationName() + " " + stored.getLineName()
				+ " " + stored.getIsUpDown() + " " + stored.getStationNum() + " " + stored.getOrientationInfo() + " "
				+ stored.getStationCount() + " " + stored.getStartTime() + "-" + stored.getEndTime() + " "
				+ stored.getAlarmSwitch());

		// The first answer (no bus near at 08:02) schedules the next question 15 s later.
		AlarmGetonInfo polling = AlarmGeton.getAlarmManager(insert).getAlarmGetonInfo(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Message 0 on the alarm's handler is the next scheduled question, so its presence shows
		// the first answer came back and rescheduled.
		waitUntil(() -> polling.getHandler().hasMessages(0));
		// Moving the server to 08:10 before the next question makes it see a bus 1 stop away,
		// inside the alarm's 1-stop warning.
		AppTestSupport.startServerAt("08:10");
		// After 14 s the next question is not yet due, so nothing has rung; one more second
		// reaches the 15 s mark.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		assertTrue(notifications().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> notifications().size() == 1);
		assertEquals("人民医院", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Ringing turns the stored switch off, so the alarm rings once.
		assertFalse(storedBoarding().getAlarmSwitch());
	}

	@Test
	public void aStopSetOnAnotherLineIsRefusedAsAlreadyAdded() {
		// 10路 has 5 stops; its stop 0 shares station id A01 with 1路's stop 0.
		AlarmInsertActivity tenth = insert(line("10路", 5), R.id.action_a);
		tapStop(tenth, 0);
		assertEquals("添加上车提醒成功,可在上车提醒中查看", ShadowToast.getTextOfLatestToast());
		// The refusal is by station id, so the same stop on 1路 is rejected even though the line
		// differs.
		tapStop(insert(theLine(), R.id.action_a), 0);
		assertEquals("此站点已添加", ShadowToast.getTextOfLatestToast());
		assertEquals(1, db.findAll(AlarmGetonInfo.class).size());
		assertEquals("10路", db.findById("A01", AlarmGetonInfo.class).getLineName());
		// The polling manager keeps only the one alarm from 10路.
		assertEquals(1, AlarmGeton.getAlarmManager(tenth).getAlarmGetonInfoListCount());
	}

	@Test
	public void aStoredBoardingAlarmRingsAfterARestartAndTheListShowsItOff() {
		// Stored straight into the database, as if left from an earlier run; opening the list from
		// the menu starts polling it.
		storeBoardingAlarm("00:00", "23:59");
		AppTestSupport.startServerAt("08:10");
		AlarmGetonActivity alarms = openFromMenu("上车提醒", AlarmGetonActivity.class);
		waitUntil(() -> notifications().size() == 1);
		Notification rung = notifications().get(0);
		assertEquals("人民医院", rung.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The ring uses the app's raw alarm sound as an android.resource URI.
		assertEquals("android.resource://" + alarms.getPackageName() + "/" + R.raw.alarm, rung.sound.toString());
		assertFalse(((CompoundButton) alarmRow(alarms, 0).findViewById(R.id.btn_switch)).isChecked());
		assertFalse(storedBoarding().getAlarmSwitch());
	}

	@Test
	public void boardingAlarmsAreSwitchedSetAndDeletedAndTheChangesAreStored() {
		storeBoardingAlarm("00:00", "23:59");
		AlarmGetonActivity alarms = openFromMenu("上车提醒", AlarmGetonActivity.class);
		View row = alarmRow(alarms, 0);
		// On boarding rows this view shows the line and direction rather than a distance.
		assertEquals("1路  开往:东站", ((TextView) row.findViewById(R.id.tv_distance)).getText().toString());
		// Each click flips the stored switch: on, then off, then on again.
		row.findViewById(R.id.btn_switch).performClick();
		assertFalse(storedBoarding().getAlarmSwitch());
		row.findViewById(R.id.btn_switch).performClick();
		assertTrue(storedBoarding().getAlarmSwitch());

		row.findViewById(R.id.tv_stationcount_select_layout).performClick();
		// The third choice of the warning dialog stores 3 stops; the label is read from a fresh
		// bind because row still holds the old binding.
		pick(2);
		assertEquals(3, (int) storedBoarding().getStationCount());
		assertEquals("提前提醒:3站", ((TextView) alarmRow(alarms, 0).findViewById(R.id.tv_stationcount_select)).getText().toString());

		row.findViewById(R.id.tv_time_select_layout).performClick();
		Dialog window = ShadowDialog.getLatestDialog();
		// A start of 18:30 with an end of 07:00 is refused with a toast and the dialog stays open;
		// a later end of 19:05 is accepted and stored.
		setTime(window, R.id.timePicker1, 18, 30);
		setTime(window, R.id.timePicker2, 7, 0);
		press("确定");
		assertEquals("起始时间需小于结束时间", ShadowToast.getTextOfLatestToast());
		assertTrue(window.isShowing());
		setTime(window, R.id.timePicker2, 19, 5);
		press("确定");
		assertFalse(window.isShowing());
		assertEquals("18:30-19:05", storedBoarding().getStartTime() + "-" + storedBoarding().getEndTime());

		row.findViewById(R.id.tv_delete).performClick();
		// Cancel keeps the alarm; confirm deletes it, and the empty image shows once the list has
		// none.
		press("取消");
		assertEquals(1, db.findAll(AlarmGetonInfo.class).size());
		row.findViewById(R.id.tv_delete).performClick();
		press("确定");
		assertTrue(db.findAll(AlarmGetonInfo.class).isEmpty());
		assertEquals(View.VISIBLE, alarms.findViewById(R.id.image_empty).getVisibility());
	}

	@Test
	public void aBoardingAlarmSwitchedOffOrDeletedWhileItAsksAsksNoMore() {
		storeBoardingAlarm("00:00", "23:59");
		AlarmGetonActivity alarms = openFromMenu("上车提醒", AlarmGetonActivity.class);
		// The entry at index 0 is the stored alarm being polled; its handler carries the next
		// question as message 0.
		AlarmGetonInfo polling = AlarmGeton.getAlarmManager(alarms).getAlarmGetonInfo(0);
		waitUntil(() -> polling.getHandler().hasMessages(0));
		View row = alarmRow(alarms, 0);
		// It asks again and is switched off while the answer is on its way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		// Returns as soon as the answer is queued, so the switch is turned off before that answer
		// is handled.
		awaitAnswer();
		row.findViewById(R.id.btn_switch).performClick();
		// Handling the late answer must not reschedule, since the alarm is now off.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(polling.getHandler().hasMessages(0));

		// Switched on, it asks at once and is deleted while the answer is on its way.
		row.findViewById(R.id.btn_switch).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitAnswer();
		row.findViewById(R.id.tv_delete).performClick();
		press("确定");
		assertFalse(polling.getHandler().hasMessages(0));
		// At 08:10 any remaining poll would ring, so no notification after another 15 s and a real
		// pause shows polling really stopped.
		AppTestSupport.startServerAt("08:10");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(notifications().isEmpty());
	}

	/** Waits, without running it, until a server answer is queued on the main looper; at most 10 s. */
	private static void awaitAnswer() {
		// 10 s in nanoseconds; the loop ends when something is queued on the main looper or the
		// time is up, and a timeout is not failed here but left to the following asserts.
		long end = System.nanoTime() + 10_000_000_000L;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.nanoTime() < end) {
			sleep(10);
		}
	}

	@Test
	public void aRecycledRowSwitchesOnlyItsNewAlarm() {
		storeBoardingAlarm("00:00", "23:59");
		// Two alarms of each kind: A05 on and A03 off, so rebinding a row from one to the other
		// flips its switch view.
		AlarmGetonInfo boardingOff = new AlarmGetonInfo();
		boardingOff.setStationId("A03");
		boardingOff.setStationName("钢厂路");
		boardingOff.setLineName("1路");
		boardingOff.setStartTime("00:00");
		boardingOff.setEndTime("23:59");
		boardingOff.setAlarmSwitch(false);
		db.save(boardingOff);
		storeGetOffAlarm("A05", "人民医院", 122.98, "true");
		storeGetOffAlarm("A03", "钢厂路", 122.98, "false");
		for (Activity alarms : new Activity[] { openFromMenu("上车提醒", AlarmGetonActivity.class),
				openFromMenu("下车提醒", AlarmGetoffActivity.class) }) {
			ListView list = (ListView) alarms.findViewById(R.id.lv_alarm);
			View row = list.getAdapter().getView(0, null, list);
			// The row made for position 0 is passed back as the recycled view for position 1, as a
			// scrolling list would do.
			list.getAdapter().getView(1, row, list);
			// Setting the switch while rebinding must not write through a listener still tied to
			// A05.
			assertFalse(((CompoundButton) row.findViewById(R.id.btn_switch)).isChecked());
		}
		// A05 stays on in both stores; the get-off switch is the string "true" or "false".
		assertTrue(storedBoarding().getAlarmSwitch());
		assertEquals("true", db.findById("A05", AlarmGetoffInfo.class).getAlarmSwitch());
	}

	private static void setTime(Dialog dialog, int picker, int hour, int minute) {
		TimePicker time = (TimePicker) dialog.findViewById(picker);
		time.setCurrentHour(hour);
		time.setCurrentMinute(minute);
	}

	@Test
	public void aBoardingAlarmAsksOnlyInsideItsTimeWindow() {
		// Two hours or more away from now, on the app's clock.
		String window = new SimpleDateFormat("HH:mm").format(new Date()).compareTo("12:00") < 0 ? "13:00-23:59" : "01:00-11:00";
		storeBoardingAlarm(window.substring(0, 5), window.substring(6));
		AppTestSupport.startServerAt("08:10");
		AlarmGetonActivity alarms = openFromMenu("上车提醒", AlarmGetonActivity.class);
		// Three 15 s rounds, each with a real pause for an answer; at 08:10 a question would ring,
		// so silence shows none was asked outside the window.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
			sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(notifications().isEmpty());
		assertTrue(storedBoarding().getAlarmSwitch());

		alarmRow(alarms, 0).findViewById(R.id.tv_time_select_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Widening the window to the whole day makes it ask and ring within the next 15 s.
		setTime(dialog, R.id.timePicker1, 0, 0);
		setTime(dialog, R.id.timePicker2, 23, 59);
		press("确定");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitUntil(() -> notifications().size() == 1);
	}

	/** A get-off alarm at latitude 41.1 with the 500 m distance, stored as the list screen stores it. */
	private void storeGetOffAlarm(String stationId, String name, double lng, String alarmSwitch) {
		// Distance and switch are stored as strings; latitude 41.1 matches the device's latitude
		// in deviceAtTheWestStation.
		AlarmGetoffInfo alarm = new AlarmGetoffInfo();
		alarm.setStationId(stationId);
		alarm.setStationName(name);
		alarm.setLng(lng);
		alarm.setLat(41.1);
		alarm.setDistance("500");
		alarm.setAlarmSwitch(alarmSwitch);
		db.save(alarm);
	}

	/**
	 * Real-time pauses let background requests finish; an interrupt is rethrown unchecked so
	 * callers need no throws clause.
	 */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void aGetOffAlarmIsAddedFromTheLineAndRingsOnceTheFixIsWithinItsDistance() {
		// action_b adds a get-off alarm; its coordinates come from the tapped stop.
		AlarmInsertActivity insert = insert(theLine(), R.id.action_b);
		tapStop(insert, 4);
		assertEquals("添加下车提醒成功,可在下车提醒中查看", ShadowToast.getTextOfLatestToast());
		AlarmGetoffInfo stored = db.findById("A05", AlarmGetoffInfo.class);
		assertEquals("人民医院 122.984 41.1 500 true", stored.getStationName() + " " + stored.getLng() + " "
				+ stored.getLat() + " " + stored.getDistance() + " " + stored.getAlarmSwitch());
		// Robolectric only records the service start, so the test builds AlarmGetoff itself from
		// the recorded intent.
		Intent start = shadowOf(insert).getNextStartedService();
		assertEquals(AlarmGetoff.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(AlarmGetoff.class, start).create().startCommand(0, 1);
		// Here at 西站, about 1.3 km from 人民医院.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(notifications().isEmpty());

		// At 中心广场, about 340 m from it: the location reports every 15 s, the service checks every 5 s.
		Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLongitude(122.9800);
		fix.setLatitude(41.1000);
		shadowOf((android.location.LocationManager) insert.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// 20 s covers one 15 s location report plus one 5 s check after it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(1, notifications().size());
		assertEquals("人民医院", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Ringing turns the stored switch off.
		assertEquals("false", db.findById("A05", AlarmGetoffInfo.class).getAlarmSwitch());
	}

	@Test
	public void aStoppedGetOffServiceRingsNoMore() {
		storeGetOffAlarm("A05", "人民医院", 122.984, "true");
		// The service is destroyed before any fix arrives, so a later fix within 500 m must not
		// ring or change the stored switch.
		Robolectric.buildService(AlarmGetoff.class, new Intent(RuntimeEnvironment.getApplication(), AlarmGetoff.class))
				.create().startCommand(0, 1).destroy();
		// At 中心广场, about 340 m from 人民医院.
		Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLongitude(122.9800);
		fix.setLatitude(41.1000);
		shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertTrue(notifications().isEmpty());
		assertEquals("true", db.findById("A05", AlarmGetoffInfo.class).getAlarmSwitch());
	}

	@Test
	public void getOffAlarmsShowTheirDistanceAndAreSwitchedSetAndDeleted() {
		storeGetOffAlarm("A05", "人民医院", 122.984, "true");
		AlarmGetoffActivity alarms = openFromMenu("下车提醒", AlarmGetoffActivity.class);
		View row = alarmRow(alarms, 0);
		String distance = ((TextView) row.findViewById(R.id.tv_distance)).getText().toString();
		// Measured from the device at 西站, about 1.3 km away, so the text reads 13xx.x metres.
		assertTrue(distance, distance.matches("距离:13\\d\\d\\.\\d+米"));
		// Switching writes "false" and starts the AlarmGetoff service.
		row.findViewById(R.id.btn_switch).performClick();
		assertEquals("false", db.findById("A05", AlarmGetoffInfo.class).getAlarmSwitch());
		assertEquals(AlarmGetoff.class.getName(), shadowOf(alarms).getNextStartedService().getComponent().getClassName());

		row.findViewById(R.id.tv_distance_select_layout).performClick();
		// The fifth distance choice stores "2500".
		pick(4);
		assertEquals("2500", db.findById("A05", AlarmGetoffInfo.class).getDistance());

		row.findViewById(R.id.tv_delete).performClick();
		press("确定");
		assertNull(db.findById("A05", AlarmGetoffInfo.class));
		// The empty image appears only after a second of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, alarms.findViewById(R.id.image_empty).getVisibility());
	}

	@Test
	public void eachKindKeepsAtMostFiveAndNoStopTwice() {
		int[] buttons = { R.id.action_c, R.id.action_a, R.id.action_b };
		String[] full = { "候车关注不能超过五个", "上车提醒不能超过五个", "下车提醒不能超过五个" };
		String[] twice = { "已添加", "此站点已添加", "此站点已添加" };
		Class<?>[] kinds = { BusWaitInfo.class, AlarmGetonInfo.class, AlarmGetoffInfo.class };
		BusWaitActivity line = theLine();
		for (int k = 0; k < 3; k++) {
			AlarmInsertActivity insert = insert(line, buttons[k]);
			// Six distinct stops against a limit of five; follows need a tag choice, except on the
			// sixth tap, which is refused before any tag dialog.
			for (int stop = 0; stop < 6; stop++) {
				tapStop(insert, stop);
				if (k == 0 && stop < 5) {
					pick(0);
				}
				if (stop == 1) {
					// Tapping stop 1 again right after adding it shows the kind's duplicate toast.
					tapStop(insert, 1);
					assertEquals(twice[k], ShadowToast.getTextOfLatestToast());
				}
			}
			assertEquals(full[k], ShadowToast.getTextOfLatestToast());
			assertEquals(5, db.findAll(kinds[k]).size());
		}
	}
}
