/*
 * Checks BusWaitActivity against the bus server started at 08:02 with the device next to 人民医院. The
 * tests cover which row carries the arrival message and how many bus icons each row holds,
 * compared with a direct server request. They also cover direction switching, road-state colours,
 * speech, crowding icons, the line map and the empty and error states with retry. open builds the
 * screen from an intent and waits for a message row, and it replaces controller, activity and list
 * each time.
 */
package com.belmedor.areabusassistant.activity;

import static com.belmedor.areabusassistant.AppTestSupport.shows;
import static com.belmedor.areabusassistant.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.areabusassistant.AppContext;
import com.belmedor.areabusassistant.AppTestSupport;
import com.belmedor.areabusassistant.info.BusState;
import com.belmedor.areabusassistant.info.BusWaiting;
import com.belmedor.areabusassistant.util.Constants;
import com.belmedor.areabusassistant.view.MultiStateView;
import com.belmedor.areabusassistant.zhoushan.R;
import com.google.gson.Gson;
import com.torrerio.android.maps.DefaultItemizedOverlay;
import com.torrerio.android.maps.MapView;
import com.torrerio.android.maps.Overlay;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class BusWaitActivityTest {

	/**
	 * Kept so a test can pause, stop and destroy the screen while a request is under way.
	 */
	private ActivityController<BusWaitActivity> controller;
	private BusWaitActivity activity;
	private ListView list;

	@Before
	public void deviceBesideTheHospitalStop() {
		AppTestSupport.startServerAt("08:02");
		// 人民医院 is stop 5 of 1路 towards 东站.
		AppTestSupport.locateDeviceAt(122.9841, 41.1001);
	}

	/** Opens the line as SearchActivity does, plus the given extras, and waits for its buses. */
	private void open(String line, String... extras) {
		// With stationNum -1 the first test finds the message at the stop nearest the device.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusWaitActivity.class)
				.putExtra("line_no", "").putExtra("name", line).putExtra("isUpDown", 0).putExtra("stationNum", -1);
		// Extras come as key, value pairs, as in open("1路", "stationName", "东站"); an odd count
		// would throw.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		controller = Robolectric.buildActivity(BusWaitActivity.class, intent).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.listView_result);
		// Waits for a message row, not just the adapter, because the arrival message comes after
		// the stops.
		waitUntil(() -> list.getAdapter() != null && messageRow() >= 0);
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The row that shows the arrival message (the chosen stop), -1 while none has arrived. */
	private int messageRow() {
		// Returns the first row whose scroll area is visible and whose message text is non-empty.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(i);
			if (row.findViewById(R.id.scrolllayout).getVisibility() == View.VISIBLE
					&& ((TextView) row.findViewById(R.id.tv_message)).getText().length() > 0) {
				return i;
			}
		}
		return -1;
	}

	private String stationName(int position) {
		return ((TextView) row(position).findViewById(R.id.station_name)).getText().toString();
	}

	private int busesShownAt(int position) {
		View row = row(position);
		// A row's buses sit in two containers, so both child counts are added.
		return ((ViewGroup) row.findViewById(R.id.linnerlayout)).getChildCount()
				+ ((ViewGroup) row.findViewById(R.id.linner_onstation)).getChildCount();
	}

	/** What the bus server answers now for that stop, asked directly. */
	private static BusWaiting serverAnswer(String line, int isUpDown, int stationNum) throws Exception {
		// The base address comes from the areabus.ip_main system property; setDoOutput makes this
		// a POST with a form body.
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("areabus.ip_main")
				+ "/WifiBusInterface/transfer/bus!getBusWaiting.action").openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("lineName=" + URLEncoder.encode(line, "UTF-8") + "&isUpDown=" + isUpDown
					+ "&stationNum=" + stationNum).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			// The whole body is read and parsed with Gson into the same BusWaiting type the app
			// uses.
			return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), BusWaiting.class);
		}
	}

	private void assertBusesShownAsServerSays(BusWaiting answer) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			int expected = 0;
			for (BusState bus : answer.getBus()) {
				// Server stop numbers start at 1 and rows at 0, so a bus with lastStation 3
				// belongs on row 2.
				expected += bus.getLastStation() - 1 == i ? 1 : 0;
			}
			assertEquals("buses at row " + i, expected, busesShownAt(i));
		}
	}

	private static String shown(String message) {
		// Display form puts a line break after each ";" and drops a final one, so "a;b;" becomes
		// "a;\nb;".
		String text = message.replace(";", ";\n");
		return text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
	}

	@Test
	public void arrivalsShowAtTheNearestStopAndFollowTheClockAndTheChosenStop() throws Exception {
		open("1路");
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("西站", stationName(0));
		// Row 4 is 人民医院, stop 5, the stop nearest the device.
		assertEquals(4, messageRow());
		BusWaiting answer = serverAnswer("1路", 0, 5);
		assertTrue(answer.getBus().size() > 0);
		assertBusesShownAsServerSays(answer);
		assertEquals(shown(answer.getMessage()),
				((TextView) row(4).findViewById(R.id.tv_message)).getText().toString());

		AppTestSupport.startServerAt("08:05");
		BusWaiting later = serverAnswer("1路", 0, 5);
		assertNotEquals(answer.getMessage(), later.getMessage());
		// 15 s of looper time brings the screen's next question, which must pick up the 08:05
		// answer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitUntil(() -> shown(later.getMessage()).equals(
				((TextView) row(4).findViewById(R.id.tv_message)).getText().toString()));
		assertBusesShownAsServerSays(later);

		// Tapping stop 2's name moves the message to row 1 and asks about stationNum 2.
		row(1).findViewById(R.id.station_name).performClick();
		String atSecond = shown(serverAnswer("1路", 0, 2).getMessage());
		waitUntil(() -> messageRow() == 1
				&& atSecond.equals(((TextView) row(1).findViewById(R.id.tv_message)).getText().toString()));

		// Closed while a refresh is asked: its answer starts no more polls of the gone screen.
		View progress = activity.findViewById(R.id.progressBar);
		activity.findViewById(R.id.btn_refresh).performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());
		controller.pause().stop().destroy();
		// The answer arrives asynchronously and hides the progress bar; 15 more seconds show no
		// new poll shows it again.
		waitUntil(() -> progress.getVisibility() == View.INVISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(View.INVISIBLE, progress.getVisibility());
	}

	@Test
	public void theOtherDirectionIsOfferedOnlyWhenTheLineHasTwo() {
		open("1路");
		View change = activity.findViewById(R.id.btn_change);
		assertEquals(View.VISIBLE, change.getVisibility());
		change.performClick();
		// The other direction lists the 7 stops reversed, so 人民医院 moves from row 4 to row 6 - 4 =
		// 2.
		waitUntil(() -> "东站".equals(stationName(0)));
		assertEquals("西站", stationName(6));
		assertEquals(View.VISIBLE, row(2).findViewById(R.id.scrolllayout).getVisibility()); // 人民医院 again

		open("5路");
		// 5路 has a single direction, so no switch is offered.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_change).getVisibility());
	}

	@Test
	public void roadStateColoursTheSegmentsAndDetouredStopsExplainThemselves() {
		// Colours come from the server's road state for the chosen stop 东站; the tests rely on the
		// bar being a plain ColorDrawable.
		open("1路", "stationName", "东站");
		int red = activity.getResources().getColor(R.color.red);
		int orange = activity.getResources().getColor(R.color.orange);
		waitUntil(() -> segmentColour(3) == red);
		assertEquals(orange, segmentColour(2));
		assertEquals(activity.getResources().getColor(R.color.theme_color), segmentColour(0));

		activity.findViewById(R.id.btn_change).performClick();
		// In the reverse direction row 4 is marked as detoured, and tapping it shows a dialog
		// whose message mentions 施工.
		waitUntil(() -> stationName(4).equals("建设街 (绕)"));
		row(4).findViewById(R.id.station_name).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("施工"));
	}

	private int segmentColour(int position) {
		return ((ColorDrawable) row(position).findViewById(R.id.shixian).getBackground()).getColor();
	}

	@Test
	public void theArrivalMessageIsSpokenOnTapAndOnShake() throws Exception {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE));
		// The accelerometer must exist before the screen opens so it has a sensor to listen to.
		sensors.addSensor(accelerometer);
		open("1路");
		AppContext app = (AppContext) activity.getApplication();
		TextView message = (TextView) row(4).findViewById(R.id.tv_message);
		message.performClick();
		// A tap speaks the displayed text, line breaks included.
		assertEquals(message.getText().toString(), app.mTts.getLastText());

		// An x acceleration of 20 counts as a shake, which speaks the raw server message rather
		// than the displayed one.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 20, 0, 0 }).build());
		assertEquals(serverAnswer("1路", 0, 5).getMessage(), app.mTts.getLastText());
	}

	@Test
	public void comfortLinesShowCrowdingIcons() {
		open("1路");
		// Waits until the comfort line list has loaded, then refreshes so the buses are drawn with
		// it.
		waitUntil(() -> !com.belmedor.areabusassistant.info.SpecialLineInfo.specialLine.isEmpty());
		activity.findViewById(R.id.btn_refresh).performClick();
		waitUntil(() -> iconsShown().stream().anyMatch(id -> id == R.drawable.bus_shushi || id == R.drawable.bus_baoman
				|| id == R.drawable.bus_zhengchang));

		open("2路");
		waitUntil(() -> !iconsShown().isEmpty());
		// 2路 shows only the plain, arriving and detour icons, never crowding ones.
		assertTrue(iconsShown().stream().allMatch(id -> id == R.drawable.bus_nor || id == R.drawable.bus_jinzhan
				|| id == R.drawable.bus_raoxing));
	}

	private List<Integer> iconsShown() {
		List<Integer> icons = new ArrayList<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			for (int container : new int[] { R.id.linnerlayout, R.id.linner_onstation }) {
				ViewGroup buses = (ViewGroup) row(i).findViewById(container);
				for (int b = 0; b < buses.getChildCount(); b++) {
					ImageView icon = (ImageView) buses.getChildAt(b).findViewById(R.id.icon);
					// The shadow reports which drawable resource each icon was created from.
					icons.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
				}
			}
		}
		return icons;
	}

	@Test
	public void theLineMapShowsStopsAndBusesAndFollowsUpdates() throws Exception {
		open("1路");
		activity.findViewById(R.id.btn_map).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapDisplayActivity.class.getName(), intent.getComponent().getClassName());
		// The map is opened with flag 0, and the test builds it from the recorded intent.
		assertEquals(0, intent.getIntExtra("flag", -1));
		MapDisplayActivity map = Robolectric.buildActivity(MapDisplayActivity.class, intent).setup().get();
		List<Overlay> overlays = ((MapView) map.findViewById(R.id.mapview)).getOverlays();
		// Overlay 1 holds the 7 stops and overlay 2 the buses; stop 4's snippet is "4".
		DefaultItemizedOverlay stops = (DefaultItemizedOverlay) overlays.get(1);
		DefaultItemizedOverlay buses = (DefaultItemizedOverlay) overlays.get(2);
		assertEquals(7, stops.size());
		assertEquals("4", stops.getItem(4).getSnippet());
		assertEquals(serverAnswer("1路", 0, 5).getBus().size(), buses.size());

		List<BusState> one = serverAnswer("1路", 0, 5).getBus().subList(0, 1);
		// A bus-state broadcast with a single bus replaces the bus overlay, leaving one item.
		map.sendBroadcast(new Intent(Constants.busstateupdateBroadcast).putExtra("busstatelist", new Gson().toJson(one)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, buses.size());
	}

	@Test
	public void theChosenStopAndDirectionFollowTheIntent() {
		open("1路", "stationName", "建设街");
		// Naming 建设街 puts the message on row 2 instead of the nearest stop.
		assertEquals(2, messageRow());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusWaitActivity.class)
				.putExtra("name", "1路").putExtra("isUpDown", 1).putExtra("stationNum", 2);
		activity = Robolectric.buildActivity(BusWaitActivity.class, intent).setup().get();
		list = (ListView) activity.findViewById(R.id.listView_result);
		waitUntil(() -> list.getAdapter() != null && messageRow() >= 0);
		assertEquals("东站", stationName(0));
		assertEquals(1, messageRow());
	}

	@Test
	public void anUnknownLineShowsEmptyAndAFailureShowsErrorEachWithRetry() {
		// Only the name is passed; the server knows no 99路, so the screen settles on EMPTY.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusWaitActivity.class).putExtra("name", "99路");
		activity = Robolectric.buildActivity(BusWaitActivity.class, intent).setup().get();
		MultiStateView states = (MultiStateView) activity.findViewById(R.id.multiStateView);
		waitUntil(() -> shows(states, MultiStateView.ViewState.EMPTY));
		// With no line loaded the alarm buttons open nothing.
		for (int action : new int[] { R.id.action_a, R.id.action_b, R.id.action_c }) {
			activity.findViewById(action).performClick();
			assertNull(shadowOf(activity).getNextStartedActivity());
		}

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network a retry from EMPTY shows ERROR at once, without waiting.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		states.getView(MultiStateView.ViewState.EMPTY).performClick();
		assertTrue(shows(states, MultiStateView.ViewState.ERROR));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Once the network is restored, a retry from ERROR asks again and settles back on EMPTY.
		states.getView(MultiStateView.ViewState.ERROR).performClick();
		waitUntil(() -> shows(states, MultiStateView.ViewState.EMPTY));
	}
}
