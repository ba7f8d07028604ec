package com.belmedor.areabusassistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.areabusassistant.activity.MainActivity;
import com.belmedor.areabusassistant.base.ActivityStackControlUtil;
import com.belmedor.areabusassistant.service.AlarmGeton;
import com.belmedor.areabusassistant.stub.StubServer;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.LocationManager;
import com.belmedor.areabusassistant.view.MultiStateView;
import com.belmedor.areabusassistant.zhoushan.R;

import java.lang.reflect.Field;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What every test shares: the device's fix, and the app singletons reset for a new Application. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/**
	 * Gives the device a GPS fix and drops the app's singletons that still hold an earlier test's
	 * Application (location, HTTP and its cache, boarding alarms, the activity stack).
	 */
	public static Location giveDeviceFix(double lng, double lat) {
		Application app = RuntimeEnvironment.getApplication();
		// Granted so that the app's location requests are not refused.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLongitude(lng);
		fix.setLatitude(lat);
		shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		// Each singleton keeps the Application of the test that created it. Clearing it makes the
		// next use build one for this test's Application.
		resetStatic(LocationManager.class, "manager", null);
		resetStatic(HttpUtils.class, "httpUtils", null);
		resetStatic(AlarmGeton.class, "alarmGeton", null);
		resetStatic(ActivityStackControlUtil.class, "instance", null);
		// This static flag also outlives a test, so it must start false again.
		LocationManager.isLocation = false;
		return fix;
	}

	/**
	 * Starts the stub server with its clock fixed at the given Asia/Shanghai time of a weekday, so
	 * the buses stand where the test expects them.
	 */
	public static void startServerAt(String hhmm) {
		// The stub server reads its clock from this property. A fixed date keeps the weekday and
		// bus positions the same on every run.
		System.setProperty("areabus.stub_clock", String.valueOf(
				ZonedDateTime.parse("2026-12-14T" + hhmm + ":00+08:00[Asia/Shanghai]").toInstant().toEpochMilli()));
		StubServer.start();
	}

	/** The device is at the given WGS-84 position and the app's location tracking has run once. */
	public static void locateDeviceAt(double lng, double lat) {
		giveDeviceFix(lng, lat);
		// The fix is given before tracking starts, so the first location result is this position.
		LocationManager.getSingleton(RuntimeEnvironment.getApplication()).startLocation();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (network answers arrive there); fails after 10 s. */
	public static void waitUntil(BooleanSupplier condition) {
		// nanoTime is monotonic, so wall-clock changes cannot shorten or extend the 10 s limit.
		long end = System.nanoTime() + 10_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("condition not met within 10 s");
			}
			// Idling delivers the answers posted to the main looper. The short sleep gives
			// background threads time to post them.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The texts of the shown TextViews under the view, in layout order. */
	public static List<String> shownTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		// GONE and INVISIBLE views are skipped together with everything under them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so a list may be shorter than the number of shown TextViews.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The texts of all rows of the list, in order. */
	public static List<String> rowTexts(ListView list) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no recycled view, so every row counts, not only the
			// ones on screen.
			texts.addAll(shownTexts(adapter.getView(i, null, list)));
		}
		return texts;
	}

	/** Whether the view shows the state's view. */
	public static boolean shows(MultiStateView view, MultiStateView.ViewState state) {
		return view.getView(state).getVisibility() == View.VISIBLE;
	}

	/** Starts the screen the activity asked for last, after checking it is the given one. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// This throws NullPointerException if nothing was started. The comparison gives a readable
		// failure when a different screen was started.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens MainActivity's menu, taps the entry of that text and starts the screen it asks for. */
	public static <T extends Activity> T openFromMenu(String entry, Class<T> type) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_menu).performClick();
		ViewGroup menu = (ViewGroup) main.findViewById(R.id.menu_layout);
		for (int i = 0; i < menu.getChildCount(); i++) {
			// Every entry with matching text is clicked. If none matches, next fails because no
			// activity was started.
			if (entry.contentEquals(((TextView) menu.getChildAt(i)).getText())) {
				menu.getChildAt(i).performClick();
			}
		}
		return next(main, type);
	}

	/** MainActivity on the custom-bus tab, its grid cell tapped. */
	public static MainActivity tapCustomBusCell(int position) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab is switched and the looper idled before the grid is looked up, so its cells
		// exist.
		main.findViewById(R.id.radio1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AdapterView<?> cells = (AdapterView<?>) main.findViewById(R.id.traffic_GridView);
		// The row view is passed as null, and the position also serves as the item id.
		cells.performItemClick(null, position, position);
		return main;
	}

	/**
	 * This sets a static field, even a private one. A missing field becomes IllegalStateException
	 * so that the test stops at once.
	 */
	static void resetStatic(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
