package com.belmedor.areabusassistant;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.belmedor.areabusassistant.util.LocationManager;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/** What every test shares: the device's fix, and the app singletons reset for a new Application. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Gives the device a GPS fix and drops the location singleton bound to an earlier test's app. */
	public static Location giveDeviceFix(double lng, double lat) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLongitude(lng);
		fix.setLatitude(lat);
		shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		resetStatic(LocationManager.class, "manager", null);
		LocationManager.isLocation = false;
		return fix;
	}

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
