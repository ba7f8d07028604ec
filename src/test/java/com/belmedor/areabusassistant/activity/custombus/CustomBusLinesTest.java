package com.belmedor.areabusassistant.activity.custombus;

import static com.belmedor.areabusassistant.AppTestSupport.next;
import static com.belmedor.areabusassistant.AppTestSupport.shows;
import static com.belmedor.areabusassistant.AppTestSupport.shownTexts;
import static com.belmedor.areabusassistant.AppTestSupport.tapCustomBusCell;
import static com.belmedor.areabusassistant.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belmedor.areabusassistant.AppTestSupport;
import com.belmedor.areabusassistant.util.CollectRms;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.view.MultiStateView;
import com.belmedor.areabusassistant.zhoushan.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomBusLinesTest {

	@Before
	public void startServer() {
		AppTestSupport.startServerAt("06:30");
		AppTestSupport.giveDeviceFix(122.98, 41.10);
	}

	/**
	 * The adapter is set only when the data has arrived.
	 */
	private static ListView loadedList(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	private static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(shownTexts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void openedLinesOfTheMorningAndAfternoonOpenTheirDepartures() {
		LineOpenedActivity opened = next(tapCustomBusCell(2), LineOpenedActivity.class);
		ListView list = loadedList(opened);
		assertEquals(List.of(List.of("和平里", "至", "市政府", "发车时间07:10", "详情"),
				List.of("西站", "至", "人民医院", "发车时间07:30", "详情")), rows(list));

		// Switching halves installs a new adapter, so the wait is on a change of identity.
		ListAdapter morning = list.getAdapter();
		opened.findViewById(R.id.radio1).performClick();
		waitUntil(() -> list.getAdapter() != morning);
		assertEquals(List.of(List.of("和平里", "至", "市政府", "发车时间17:30", "详情")), rows(list));

		row(list, 0).findViewById(R.id.btn_detail).performClick();
		LineDetailActivity detail = next(opened, LineDetailActivity.class);
		// Opened lines pass status "1"; recruiting lines pass "0".
		assertEquals("1", detail.getIntent().getStringExtra("status"));
		// The detail lists the departures of both halves of the day, so row 2 is the 17:30 one.
		List<List<String>> departures = rows(loadedList(detail));
		assertEquals(List.of("和平里", "至", "市政府", "票价", "5.0", "发车时间:07:10 车号:3301", "购买"), departures.get(0));
		assertEquals("发车时间:07:40 车号:3302", departures.get(1).get(5));
		assertEquals("发车时间:17:30 车号:3301", departures.get(2).get(5));
	}

	/**
	 * Checks the afternoon and at once the morning again (from its cache), then lets the afternoon's
	 * reply arrive while the morning is shown.
	 */
	private static void leaveTheAfternoonBeforeItsReply(Activity activity) {
		// Both clicks run before any reply arrives; the morning is shown again from its cache.
		activity.findViewById(R.id.radio1).performClick();
		activity.findViewById(R.id.radio0).performClick();
		// Waits up to about 10 seconds (1000 × 10 ms) for the afternoon reply to be posted to the
		// main looper.
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// Without a pending reply here, the test would pass without exercising the late answer at
		// all.
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		// Running the late reply now is what the screen must ignore.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aReplyForTheHalfOfTheDayLeftIsNotShownUnderTheOther() {
		LineOpenedActivity opened = next(tapCustomBusCell(2), LineOpenedActivity.class);
		ListView list = loadedList(opened);
		List<List<String>> morning = rows(list);
		leaveTheAfternoonBeforeItsReply(opened);
		assertEquals(morning, rows(list));

		LineRecruitActivity recruit = next(tapCustomBusCell(1), LineRecruitActivity.class);
		loadedList(recruit);
		leaveTheAfternoonBeforeItsReply(recruit);
		// The recruiting afternoon answer is empty, so a late reply that was not ignored would
		// switch this view to EMPTY.
		assertTrue(shows((MultiStateView) recruit.findViewById(R.id.multiStateView), MultiStateView.ViewState.CONTENT));
	}

	@Test
	public void recruitingLinesDetailShowsSeatsAndNoBuyingWhereNoneIsLeft() {
		LineRecruitActivity recruit = next(tapCustomBusCell(1), LineRecruitActivity.class);
		ListView list = loadedList(recruit);
		assertEquals(List.of(List.of("和平里", "至", "东站", "发车时间07:00", "详情"),
				List.of("南站", "至", "中心广场", "发车时间07:20", "详情")), rows(list));

		row(list, 0).findViewById(R.id.btn_detail).performClick();
		LineDetailActivity detail = next(recruit, LineDetailActivity.class);
		assertEquals("0", detail.getIntent().getStringExtra("status"));
		ListView departures = loadedList(detail);
		assertEquals("发车时间:07:00 已预定:20 余座:25 车号:3304", rows(departures).get(0).get(5));
		assertTrue(row(departures, 0).findViewById(R.id.btn_buy).isClickable());
		// With 0 seats left, the button reads "无座" and cannot be clicked.
		assertEquals("发车时间:08:00 已预定:45 余座:0 车号:3305", rows(departures).get(1).get(5));
		Button full = (Button) row(departures, 1).findViewById(R.id.btn_buy);
		assertEquals("无座", full.getText().toString());
		assertFalse(full.isClickable());
	}

	@Test
	public void aTemporaryLinesPageOpensWhenLoggedInAndTheLoginWhenNot() throws Exception {
		LineTempActivity temp = next(tapCustomBusCell(3), LineTempActivity.class);
		ListView list = loadedList(temp);
		assertEquals(List.of(List.of("西站", "至", "东湖公园", "发车时间:2026-12-20 08:30 价格:10.0", "详情"),
				List.of("体育馆", "至", "中心广场", "发车时间:2026-12-31 21:30 价格:8.0", "详情")), rows(list));

		View detail = row(list, 0).findViewById(R.id.btn_detail);
		detail.performClick();
		next(temp, LoginActivity.class);

		// Storing a uid is what turns the same tap into opening the page.
		new CollectRms(RuntimeEnvironment.getApplication()).saveData("uid", "7");
		detail.performClick();
		WebActivity web = next(temp, WebActivity.class);
		assertEquals("线路详情", shownTexts(web.findViewById(R.id.tv_title)).get(0));
		String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		// id=1 is the id of the first row.
		assertEquals(ServerURL.IP_CUSTOMBUS + "/dzgj/interface/shuttleBus!queryLineTempById.php?id=1", url);
		// The page is fetched directly, because the test WebView only records the URL without
		// loading it.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("冰雪节临时专线"));
		}
	}

	@Test
	public void anEmptyAnswerShowsTheEmptyViewWhichAsksAgainOnTap() {
		LineRecruitActivity recruit = next(tapCustomBusCell(1), LineRecruitActivity.class);
		loadedList(recruit);
		MultiStateView states = (MultiStateView) recruit.findViewById(R.id.multiStateView);
		// The recruiting afternoon answer is empty.
		recruit.findViewById(R.id.radio1).performClick();
		waitUntil(() -> shows(states, MultiStateView.ViewState.EMPTY));

		states.getView(MultiStateView.ViewState.EMPTY).performClick();
		// Tapping the empty view requests the data again, shown at once by the loading view.
		assertEquals(View.VISIBLE, states.getView(MultiStateView.ViewState.LOADING).getVisibility());
		waitUntil(() -> shows(states, MultiStateView.ViewState.EMPTY));
	}
}
