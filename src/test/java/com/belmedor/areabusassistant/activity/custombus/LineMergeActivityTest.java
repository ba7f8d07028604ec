/*
 * Checks the travel survey opened from cell 0 of the custom-bus grid. Each address field starts a
 * street search for a result. The pick helper runs that search activity by hand, taps the street
 * and then the stop in the dialog that opens, and hands the search's result back to the survey,
 * because Robolectric does not pass results between activities by itself. After both stops, two
 * options and the text fields are set, a submit either shows the server's message and closes the
 * survey, or refuses a bad phone without opening any dialog.
 */
package com.belmedor.areabusassistant.activity.custombus;

import static com.belmedor.areabusassistant.AppTestSupport.next;
import static com.belmedor.areabusassistant.AppTestSupport.tapCustomBusCell;
import static com.belmedor.areabusassistant.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.areabusassistant.AppTestSupport;
import com.belmedor.areabusassistant.zhoushan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LineMergeActivityTest {

	private LineMergeActivity survey;

	/** The survey, opened from cell 0 of the custom-bus tab's grid. */
	@Before
	public void openTheSurvey() {
		AppTestSupport.startServerAt("06:30");
		AppTestSupport.giveDeviceFix(122.98, 41.10);
		survey = next(tapCustomBusCell(0), LineMergeActivity.class);
	}

	/** Taps the address field, then in the street list the street, then in the dialog the stop. */
	private void pick(int field, String street, String stop) {
		survey.findViewById(field).performClick();
		// The field click must start the search for a result; its recorded intent is used both to
		// build the search and to return its result.
		ShadowActivity.IntentForResult asked = shadowOf(survey).getNextStartedActivityForResult();
		assertEquals(CustombusAddressSearchActivity.class.getName(), asked.intent.getComponent().getClassName());
		CustombusAddressSearchActivity search = Robolectric.buildActivity(CustombusAddressSearchActivity.class,
				asked.intent).setup().get();
		ListView streets = (ListView) search.findViewById(R.id.listView);
		waitUntil(() -> streets.getAdapter() != null);
		// Clicks every row equal to the street name; the stops dialog this opens is then found as
		// the latest dialog.
		for (int i = 0; i < streets.getAdapter().getCount(); i++) {
			if (streets.getAdapter().getItem(i).equals(street)) {
				shadowOf(streets).performItemClick(i);
			}
		}
		ListView stops = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list);
		for (int i = 0; i < stops.getAdapter().getCount(); i++) {
			if (stops.getAdapter().getItem(i).equals(stop)) {
				shadowOf(stops).performItemClick(i);
			}
		}
		// Picking a stop must finish the search, since only then do its result code and data exist
		// to hand back.
		assertTrue(search.isFinishing());
		// The survey receives the search's result as if it came back from that activity, and shows
		// the chosen stop in the address field.
		shadowOf(survey).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
	}

	private void fill(String seats, String name, String phone, String remark) {
		((EditText) survey.findViewById(R.id.seatsNumber)).setText(seats);
		((EditText) survey.findViewById(R.id.name)).setText(name);
		((EditText) survey.findViewById(R.id.telphone)).setText(phone);
		((EditText) survey.findViewById(R.id.remark)).setText(remark);
	}

	@Test
	public void stopsPickedByStreetAndTheFormAreStoredAndTheServersMessageShown() {
		pick(R.id.startAddress, "和平街道", "文化宫");
		pick(R.id.endAddress, "东湖街道", "东湖公园");
		assertEquals("文化宫", ((TextView) survey.findViewById(R.id.startAddress)).getText().toString());
		assertEquals("东湖公园", ((TextView) survey.findViewById(R.id.endAddress)).getText().toString());
		// Picks option 2 in the shangban group and option 3 in the xiaban group before the text
		// fields are filled.
		survey.findViewById(R.id.shangban2).performClick();
		survey.findViewById(R.id.xiaban3).performClick();
		fill("2", "王明", "13800000000", "希望七点半发车");

		survey.findViewById(R.id.btn_submit).performClick();
		// The toast text comes from the server and includes how many surveys it holds for this
		// pair of stops.
		waitUntil(() -> "提交成功,文化宫至东湖公园已有1份出行调查".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(survey.isFinishing());
	}

	@Test
	public void aBadPhoneIsRefusedBeforeAnythingIsSent() {
		pick(R.id.startAddress, "建设街道", "钢厂路");
		pick(R.id.endAddress, "和平街道", "新华书店");
		// 1380000 has only seven digits, so the phone check is expected to refuse it.
		fill("1", "王明", "1380000", "");
		// Clears the dialogs left by the picks, so the null check below sees only what the submit
		// opens.
		ShadowDialog.reset();

		survey.findViewById(R.id.btn_submit).performClick();
		assertEquals("手机号格式错误!", ShadowToast.getTextOfLatestToast());
		// The submit opens no dialog at all once the phone is refused.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(survey.isFinishing());
	}
}
