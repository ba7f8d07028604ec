/*
 * Checks the settings screen opened from the main menu. Its voice switch is stored in CollectRms
 * and decides whether a newly built BusWaitActivity registers an accelerometer listener. Its voice
 * picker stores the chosen voice and sets it on the application's text-to-speech engine.
 */
package com.belmedor.areabusassistant.activity;

import static com.belmedor.areabusassistant.AppTestSupport.openFromMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.belmedor.areabusassistant.AppContext;
import com.belmedor.areabusassistant.AppTestSupport;
import com.belmedor.areabusassistant.util.CollectRms;
import com.belmedor.areabusassistant.zhoushan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Before
	public void deviceInTown() {
		AppTestSupport.startServerAt("08:02");
		AppTestSupport.giveDeviceFix(122.98, 41.10);
	}

	/** Opens 1路 in BusWaitActivity as SearchActivity does. */
	private static BusWaitActivity theLine() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusWaitActivity.class)
				.putExtra("name", "1路").putExtra("isUpDown", 0);
		// Each call builds a new BusWaitActivity, so the sensor check sees a screen created under
		// the current setting.
		return Robolectric.buildActivity(BusWaitActivity.class, intent).setup().get();
	}

	@Test
	public void voiceOnOffAndTheVoiceAreStoredAndUsed() {
		ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE));
		// An accelerometer is added before any screen is built, so a listener can be registered on
		// it.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// hasListener is given the activity itself, so the activity is the registered listener.
		assertTrue(sensors.hasListener(theLine()));

		SettingActivity setting = openFromMenu("设置", SettingActivity.class);
		TextView voice = (TextView) setting.findViewById(R.id.tv_language);
		assertEquals("小燕", voice.getText().toString());

		setting.findViewById(R.id.swit1).performClick();
		CollectRms stored = new CollectRms(setting);
		// After the switch is clicked, the stored voice flag reads false and a new line screen
		// registers no listener.
		assertFalse(stored.loadConfigData("voice", true));
		assertFalse(sensors.hasListener(theLine()));

		setting.findViewById(R.id.layout_item3).performClick();
		AlarmTest.pick(3);
		// The picked voice is shown by name, stored under voicer and set as the engine's
		// voice_name.
		assertEquals("小琪", voice.getText().toString());
		assertEquals("vixq", stored.loadData("voicer"));
		assertEquals("vixq", ((AppContext) setting.getApplication()).mTts.getParameter("voice_name"));
	}
}
