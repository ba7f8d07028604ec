/*
 * Checks the custom-bus tab of the main screen. Before each test the tab is opened with the main
 * bar's radio1, the looper is idled so the fragment is attached, and the test waits for the
 * departures list. Within the tab, radio0 and radio1 switch between two kinds of departures loaded
 * from the server. The tests show each kind is kept once loaded, even when its answer lands after
 * the tab was left, while pull to refresh and the error view's retry ask the server again. Rows
 * are built through the adapter and read as their shown texts, and pages are fetched over HTTP.
 */
package com.belmedor.areabusassistant.fragment;

import static com.belmedor.areabusassistant.AppTestSupport.shows;
import static com.belmedor.areabusassistant.AppTestSupport.shownTexts;
import static com.belmedor.areabusassistant.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belmedor.areabusassistant.AppTestSupport;
import com.belmedor.areabusassistant.activity.MainActivity;
import com.belmedor.areabusassistant.activity.custombus.LoginActivity;
import com.belmedor.areabusassistant.activity.custombus.WebActivity;
import com.belmedor.areabusassistant.util.CollectRms;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.view.MultiStateView;
import com.belmedor.areabusassistant.zhoushan.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomBusFragmentTest {

	private MainActivity main;
	private View tab;
	private ListView list;

	@Before
	public void openTheCustomBusTab() {
		AppTestSupport.startServerAt("06:30");
		AppTestSupport.giveDeviceFix(122.98, 41.10);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen's radio1 selects the custom-bus tab; idling commits the fragment so that
		// its view exists for the lookups below.
		main.findViewById(R.id.radio1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tab = main.getSupportFragmentManager().findFragmentById(R.id.content_layout).getView();
		list = (ListView) tab.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter() != null);
	}

	/**
	 * Builds the row at the position through the adapter and returns its texts in display order;
	 * index 5 is the departure line.
	 */
	private List<String> row(int position) {
		return shownTexts(list.getAdapter().getView(position, null, list));
	}

	/**
	 * Reads a whole page as UTF-8; try-with-resources closes the stream even if reading fails.
	 */
	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void theTabShowsEightCellsAndTheRecommendedDeparturesOfEachKind() {
		assertEquals(8, ((GridView) tab.findViewById(R.id.traffic_GridView)).getAdapter().getCount());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(List.of("和平里", "至", "市政府", "票价", "5.0", "发车时间:07:10 车号:3301", "购买"), row(0));
		assertEquals("发车时间:17:30 车号:3301", row(1).get(5));

		ListAdapter opened = list.getAdapter();
		// Loading the second kind sets a new adapter, so the test waits for the adapter to change
		// rather than for a count.
		tab.findViewById(R.id.radio1).performClick();
		waitUntil(() -> list.getAdapter() != opened);
		assertEquals(List.of("和平里", "至", "东站", "票价", "6.0", "发车时间:07:00 已预定:20 余座:25 车号:3304", "购买"), row(0));
		// The no-seat rule: 30 seats, 30 booked.
		assertEquals("发车时间:07:20 已预定:30 余座:0 车号:3303", row(1).get(5));
		// A full departure shows 无座 on a button that cannot be clicked, while a departure with
		// seats left keeps its button clickable.
		Button full = (Button) list.getAdapter().getView(1, null, list).findViewById(R.id.btn_buy);
		assertEquals("无座", full.getText().toString());
		assertFalse(full.isClickable());
		assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.btn_buy).isClickable());
	}

	@Test
	public void aLoadedTabComesFromMemoryWhilePullToRefreshAndRetryAskAgain() throws Exception {
		tab.findViewById(R.id.radio1).performClick();
		// The second kind is loaded while the network is up; the network is then removed, so
		// switching back to radio0 can only show rows already in memory.
		waitUntil(() -> list.getAdapter().getCount() == 2 && row(1).contains("无座"));
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);

		tab.findViewById(R.id.radio0).performClick();
		MultiStateView states = (MultiStateView) tab.findViewById(R.id.multiStateView);
		assertTrue(shows(states, MultiStateView.ViewState.CONTENT));
		assertEquals("发车时间:07:10 车号:3301", row(0).get(5));

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) tab.findViewById(R.id.swipeLayout);
		// A refresh without a network ends in the error state and also stops the spinner.
		pullDown(swipe);
		waitUntil(() -> shows(states, MultiStateView.ViewState.ERROR));
		assertFalse(swipe.isRefreshing());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// With the network restored, a tap on the error view retries, and the first kind shows
		// again.
		states.getView(MultiStateView.ViewState.ERROR).performClick();
		waitUntil(() -> shows(states, MultiStateView.ViewState.CONTENT));
		assertEquals("发车时间:07:10 车号:3301", row(0).get(5));
	}

	@Test
	public void anAnswerLandingAfterItsTabWasLeftIsKeptForThatTab() throws InterruptedException {
		tab.findViewById(R.id.radio1).performClick();
		tab.findViewById(R.id.radio0).performClick();
		// The recruiting departures asked for by radio1 land while radio0 is shown.
		for (int i = 0; i < 100; i++) {
			// Idles for about a second in 10 ms steps so that the late answer is delivered while
			// radio0 is shown; the first row must still belong to radio0.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("发车时间:07:10 车号:3301", row(0).get(5));

		// Back on radio1 the late answer is shown, and switching to radio0 afterwards shows its
		// own rows at once, with no wait.
		tab.findViewById(R.id.radio1).performClick();
		waitUntil(() -> row(0).get(5).contains("已预定"));
		assertEquals("发车时间:07:00 已预定:20 余座:25 车号:3304", row(0).get(5));
		tab.findViewById(R.id.radio0).performClick();
		assertEquals("发车时间:07:10 车号:3301", row(0).get(5));
	}

	/**
	 * A finger drags the list's top far down and lifts: the spinner starts. Its animation, whose end
	 * calls the refresh listener, needs drawn frames, which Robolectric does not make; the listener is
	 * called as that end would call it.
	 */
	private static void pullDown(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
		// After the down at y 10, twenty moves go from y 50 to y 810 in 40 px steps, with event
		// times rising along with y, so the gesture reads as one long drag before the up.
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 50; y <= 810; y += 40) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 10, 810, 0));
		assertTrue(swipe.isRefreshing());
		// mListener is the private field that holds the listener set on the layout; reading it by
		// reflection depends on that field name in the support library.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
	}

	@Test
	public void buyingAsksForALoginFirstThenOpensTheOrderPageWhichLeavesTheOrderUnpaid() throws Exception {
		Button buy = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.btn_buy);
		buy.performClick();
		// With no stored login, the tap opens LoginActivity and not the order page.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Logged in, stored the way LoginActivity stores it.
		CollectRms rms = new CollectRms(RuntimeEnvironment.getApplication());
		// These are the same three keys a login stores; uid 7 becomes the id parameter of the
		// order URL.
		rms.saveData("uid", "7");
		rms.saveData("username", "13800000007");
		rms.saveData("password", "secret");
		buy.performClick();
		Intent order = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), order.getComponent().getClassName());
		// The URL joins the first departure's lineOpenId 1001 with the stored uid 7.
		String url = ServerURL.IP_CUSTOMBUS + "/dzgj/interface/linePay!toMobile.php?lineOpenId=1001&id=7";
		assertEquals(url, order.getStringExtra("url"));

		WebActivity web = Robolectric.buildActivity(WebActivity.class, order).setup().get();
		assertEquals("购买", shownTexts(web.findViewById(R.id.tv_title)).get(0));
		// Robolectric's WebView records the URL but loads nothing, so the page is fetched directly
		// to read its text.
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		String page = fetch(url);
		assertTrue(page, page.contains("用户:7") && page.contains("发车时间:07:10 车号:3301"));
		assertTrue(page, page.contains("订单状态:未支付"));
		Matcher number = Pattern.compile("订单号:(\\d+)").matcher(page);
		assertTrue(number.find());
		// Seen again, the page shows the same order, still unpaid.
		String again = fetch(url);
		assertTrue(again, again.contains("订单号:" + number.group(1)) && again.contains("订单状态:未支付"));
	}

	@Test
	public void cellsFourAndFiveOpenTheServiceAndTheNoticePages() throws Exception {
		GridView grid = (GridView) tab.findViewById(R.id.traffic_GridView);
		// Grid positions 4 and 5 are clicked with their row ids equal to the position.
		grid.performItemClick(null, 4, 4);
		Intent service = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), service.getComponent().getClassName());
		assertEquals("服务公告", service.getStringExtra("title"));
		WebActivity web = Robolectric.buildActivity(WebActivity.class, service).setup().get();
		String shown = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(ServerURL.IP_CUSTOMBUS + "/dzgj/interface/notices!mobileFwzzQuery.php", shown);
		assertTrue(fetch(shown).contains("定制公交购票须知"));

		grid.performItemClick(null, 5, 5);
		Intent notice = shadowOf(main).getNextStartedActivity();
		assertEquals("通知公告", notice.getStringExtra("title"));
		String page = fetch(notice.getStringExtra("url"));
		// The notice page carries its own text and not the service page's, so the two cells lead
		// to different pages.
		assertTrue(page, page.contains("元旦定制1号线停运") && !page.contains("定制公交购票须知"));
	}
}
