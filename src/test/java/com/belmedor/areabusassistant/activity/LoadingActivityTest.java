/*
 * Drives the loading screen under Robolectric. It gives the device a location fix, builds the
 * screen and runs its posted work. It then checks that the screen runs full-screen, that
 * LocationManager's static fields hold the fix as a nearby GCJ-02 point, and that the location
 * action was broadcast. Last, it checks that after a delay the screen starts MainActivity with a
 * slide-left transition and finishes itself.
 */
package com.belmedor.areabusassistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.WindowManager;

import com.belmedor.areabusassistant.AppTestSupport;
import com.belmedor.areabusassistant.util.Constants;
import com.belmedor.areabusassistant.util.LocationManager;
import com.belmedor.areabusassistant.zhoushan.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@Test
	public void startTracksLocationThenOpensMainActivity() {
		Location fix = AppTestSupport.giveDeviceFix(122.98, 41.10);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Runs the tasks posted to the main looper during setup, so work queued there is done
		// before the checks read the static location state.
		shadowOf(Looper.getMainLooper()).idle();

		// Masking the window flags with FLAG_FULLSCREEN and testing for non-zero checks that one
		// bit alone, whatever other flags are set.
		assertTrue((loading.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(LocationManager.isLocation);
		// GCJ-02 lies within a few hundred metres of the WGS-84 fix.
		assertTrue(LocationManager.getDistance(fix.getLongitude(), fix.getLatitude(),
				LocationManager.geoPointGCJ02.x, LocationManager.geoPointGCJ02.y) < 1000);
		// Robolectric records every intent the application sent with sendBroadcast, so the list
		// can be searched for the location action.
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertTrue(broadcasts.stream().anyMatch(i -> Constants.locationBroadcast.equals(i.getAction())));

		ShadowActivity shadow = shadowOf(loading);
		// The two clock moves bracket the screen's delay: at 1400 ms nothing has been started, at
		// 1500 ms in total MainActivity has, so the delay is over 1400 ms and at most 1500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertEquals(null, shadow.getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// finish and overridePendingTransition are seen through the shadow, which keeps the last
		// enter and exit animation ids passed.
		assertTrue(loading.isFinishing());
		assertEquals(R.anim.push_left_in, shadow.getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.push_left_out, shadow.getPendingTransitionExitAnimationResourceId());
	}
}
