/*
 * Checks the custom-bus search screen opened from the menu. Typing an address, or pressing the
 * voice button, fills the search field, and the results list matching departures under a radio
 * group that switches between two kinds. The iflytek.heard system property supplies the words the
 * voice button hears, and it is cleared after every test so it cannot carry into the next one.
 */
package com.belmedor.areabusassistant.activity.custombus;

import static com.belmedor.areabusassistant.AppTestSupport.openFromMenu;
import static com.belmedor.areabusassistant.AppTestSupport.shownTexts;
import static com.belmedor.areabusassistant.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belmedor.areabusassistant.AppTestSupport;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomBusSearchActivityTest {

	private CustomBusSearchActivity search;
	private ListView list;

	/** The search, opened from the menu's "定制公交查询". */
	@Before
	public void openTheSearchFromTheMenu() {
		AppTestSupport.startServerAt("06:30");
		AppTestSupport.giveDeviceFix(122.98, 41.10);
		search = openFromMenu("定制公交查询", CustomBusSearchActivity.class);
		list = (ListView) search.findViewById(R.id.listView);
	}

	@After
	public void forgetHeardWords() {
		System.clearProperty("iflytek.heard");
	}

	/**
	 * Collects the fourth shown text, the departure time, of every row; rows are built through the
	 * adapter, so rows that are off screen count too.
	 */
	private List<String> times() {
		List<String> times = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			times.add(shownTexts(list.getAdapter().getView(i, null, list)).get(3));
		}
		return times;
	}

	@Test
	public void anAddressListsItsOpenedAndRecruitingDeparturesAndARowOpensItsDetail() {
		((EditText) search.findViewById(R.id.et_inputLine)).setText("和平里");
		// The radio group becomes visible once results arrive, so the test uses it as the sign
		// that the list has been filled.
		waitUntil(() -> search.findViewById(R.id.radioGroup).getVisibility() == View.VISIBLE);
		assertEquals(List.of("发车时间07:10", "发车时间07:40", "发车时间17:30"), times());
		assertEquals(List.of("和平里", "至", "市政府"), shownTexts(list.getAdapter().getView(0, null, list)).subList(0, 3));

		search.findViewById(R.id.radio1).performClick();
		assertEquals(List.of("发车时间07:00", "发车时间08:00"), times());
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_detail).performClick();
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(LineDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("103", detail.getStringExtra("lineId"));
		assertEquals("0", detail.getStringExtra("status"));
	}

	@Test
	public void heardWordsAreSearchedAndNoMatchSaysSo() {
		// Set before the tap, so the voice button takes 火车站 as the heard words.
		System.setProperty("iflytek.heard", "火车站");
		search.findViewById(R.id.btn_voice).performClick();
		assertEquals("火车站", ((EditText) search.findViewById(R.id.et_inputLine)).getText().toString());
		waitUntil(() -> "未查询到相关数据".equals(ShadowToast.getTextOfLatestToast()));
		// When nothing matches, the radio group stays hidden.
		assertEquals(View.GONE, search.findViewById(R.id.radioGroup).getVisibility());
	}
}
