/*
 * Robolectric tests that drive MainActivity's transfer tab the way a user would. They simulate
 * taps, type or speak place names, pick from history, the map or the current position, run the
 * query, and read the plan list and detail screens it opens. Every test gets the server clock at
 * 08:00 and a device fix from the @Before method, then calls open() before any helper that reads
 * main or tab. A place pick runs choose, then openChooser, then search or found, then an item
 * click. outcome waits for whatever the query produces, and plans builds the list screen from
 * that.
 */
package com.belmedor.areabusassistant.fragment;

import static com.belmedor.areabusassistant.AppTestSupport.next;
import static com.belmedor.areabusassistant.AppTestSupport.rowTexts;
import static com.belmedor.areabusassistant.AppTestSupport.shownTexts;
import static com.belmedor.areabusassistant.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.areabusassistant.AppTestSupport;
import com.belmedor.areabusassistant.activity.MainActivity;
import com.belmedor.areabusassistant.activity.MapDisplayActivity;
import com.belmedor.areabusassistant.activity.SetCommenAddressActivity;
import com.belmedor.areabusassistant.activity.TransferChooseActivity;
import com.belmedor.areabusassistant.activity.TransferSolutionDetailActivity;
import com.belmedor.areabusassistant.activity.TransferSolutionsListActivity;
import com.belmedor.areabusassistant.info.Historytransfer;
import com.belmedor.areabusassistant.info.TrafficInfo;
import com.belmedor.areabusassistant.util.CollectRms;
import com.belmedor.areabusassistant.util.TrafficTransferUtil;
import com.belmedor.areabusassistant.zhoushan.R;
import com.torrerio.android.maps.MapView;
import com.torrerio.android.maps.Point2D;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Trip planning from MainActivity's transfer tab against the stub map server. The places are the
 * data file's: 火车西站 beside 西站, 北站商场 beside 北站, 市人民医院 beside the 人民医院 stop,
 * 海滨浴场 far from every stop. 火车西站 to 北站商场 has two plans, 1路 to 中心广场 then 2路
 * (quicker) and 10路 to 北山路 then 2路 (shorter).
 */
@RunWith(RobolectricTestRunner.class)
public class TransferFragmentTest {

	/**
	 * Set by open() and null until then, so every helper that reads main or tab needs open() to
	 * have run first.
	 */
	private MainActivity main;
	private View tab;

	/**
	 * Runs before each test, so each one starts with the server clock at 08:00 and a device fix at
	 * these longitude and latitude values.
	 */
	@Before
	public void serverAtEightAndTheDeviceBesideTheWestStation() {
		AppTestSupport.startServerAt("08:00");
		AppTestSupport.giveDeviceFix(122.9665, 41.0995);
	}

	/**
	 * System properties live for the whole JVM, so a word set for the voice button would otherwise
	 * reach every later test.
	 */
	@After
	public void forgetHeardWords() {
		System.clearProperty("iflytek.heard");
	}

	/**
	 * setup() takes the activity through create, start and resume. Idling the main looper then
	 * runs the posted work before the fragment in content_layout is looked up and its view is kept
	 * as tab.
	 */
	private void open() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		tab = main.getSupportFragmentManager().findFragmentById(R.id.content_layout).getView();
	}

	/**
	 * There are two overloads because View and Activity both have findViewById but share no type
	 * for it. The TextView cast also covers EditText fields.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the start (0) or end (1) field (down, move, up) and opens the chooser it starts. */
	private TransferChooseActivity openChooser(int startOrEnd) {
		// 0 selects the start field and any other value selects the end field.
		View field = tab.findViewById(startOrEnd == 0 ? R.id.et_inputStart : R.id.et_inputEnd);
		// The whole down, move, up sequence is sent. The first test checks that this yields
		// exactly one started chooser.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			field.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		}
		// The chooser is the screen main started, obtained through AppTestSupport.next.
		return next(main, TransferChooseActivity.class);
	}

	/** Types the words in a place list, waits for the places found and returns their names. */
	private static List<String> search(Activity screen, String words) {
		((EditText) screen.findViewById(R.id.editText_place)).setText(words);
		// Returns only once results have arrived, because found waits for them.
		return found(screen);
	}

	private static List<String> found(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// The chooser first shows its history adapter, which can be non-empty when history rows
		// exist. Skipping that adapter makes the wait last until search results replace it, not
		// until any rows appear.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				&& !(list.getAdapter() instanceof TransferChooseActivity.HisLocationInfoAdapter));
		return rowTexts(list);
	}

	/** Chooses the row-th place found for the words as the start (0) or end (1). */
	private void choose(int startOrEnd, String words, int row) {
		// Each pick opens a new chooser, so two calls set start and end independently.
		TransferChooseActivity chooser = openChooser(startOrEnd);
		search(chooser, words);
		shadowOf((ListView) chooser.findViewById(R.id.listView)).performItemClick(row);
		// Advancing 100 ms lets the posted result reach the tab's field and lets the chooser
		// finish before the caller reads either.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Waits for the query's outcome: the next screen it opens, or null after a toast. */
	private Intent outcome(Activity from) {
		// peekNextStartedActivity leaves the intent in place. getNextStartedActivity then consumes
		// it and gives null when the query only toasted.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
		return shadowOf(from).getNextStartedActivity();
	}

	private TransferSolutionsListActivity plans(Intent intent) {
		// Checks the target before building, so a walking-route intent fails here rather than
		// building the wrong screen with the intent's extras.
		assertEquals(TransferSolutionsListActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TransferSolutionsListActivity.class, intent).setup().get();
	}

	/** The stop count of each bus leg of the detail, in order. */
	private static List<CheckBox> stopCounts(TransferSolutionDetailActivity detail) {
		List<CheckBox> counts = new ArrayList<CheckBox>();
		ViewGroup legs = (ViewGroup) detail.findViewById(R.id.lv_changeResult);
		// Only children holding a cb_num box are bus legs; walking rows and place rows are
		// skipped. In the 西站 to 北站 detail, two boxes come back, for 1路 and 2路.
		for (int i = 0; i < legs.getChildCount(); i++) {
			if (legs.getChildAt(i).findViewById(R.id.cb_num) != null) {
				counts.add((CheckBox) legs.getChildAt(i).findViewById(R.id.cb_num));
			}
		}
		return counts;
	}

	/** Whether the bus leg shows its line (getLine) and its buses (getBusWaiting). */
	private static boolean answered(View leg) {
		// A leg counts as answered once its line text is non-empty and layout_bus holds at least
		// one child view.
		return text(leg, R.id.tv_lineinfo).length() > 0 && ((ViewGroup) leg.findViewById(R.id.layout_bus)).getChildCount() > 0;
	}

	/**
	 * Start is row 0 of the 火车西站 search and end is row 0 of the 北站商场 search. plans then asserts
	 * that the query opened the list screen.
	 */
	private TransferSolutionsListActivity planWestStationToNorthMall() {
		open();
		choose(0, "火车西站", 0);
		choose(1, "北站商场", 0);
		return plans(outcome(main));
	}

	@Test
	public void typedOrSpokenWordsListPlacesAndATapFillsTheField() {
		open();
		TransferChooseActivity chooser = openChooser(1);
		// openChooser has already consumed the started chooser, so any further pending start would
		// mean the touch sequence opened a second one.
		assertNull("one tap opens one chooser", shadowOf(main).getNextStartedActivity());
		assertEquals(List.of("市人民医院", "人民医院(公交站点)"), search(chooser, "人民医院"));
		// Row 1 of the 人民医院 results is the stop row, not the hospital.
		shadowOf((ListView) chooser.findViewById(R.id.listView)).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("人民医院(公交站点)", text(tab, R.id.et_inputEnd));
		assertTrue(chooser.isFinishing());

		// The voice button hears the words in this property. Without it nothing is heard, which is
		// ErrorCode.ERROR_NO_MATCH.
		System.setProperty("iflytek.heard", "北站");
		chooser = openChooser(0);
		chooser.findViewById(R.id.btn_voice).performClick();
		assertEquals(List.of("北站商场", "北站(公交站点)"), found(chooser));
		shadowOf((ListView) chooser.findViewById(R.id.listView)).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("北站商场", text(tab, R.id.et_inputStart));
		// History rows come back in save order: the end pick made first, then the voice-chosen
		// start.
		List<TrafficInfo> history = FinalDb.create(main).findAll(TrafficInfo.class);
		assertEquals(List.of("人民医院(公交站点)", "北站商场"), List.of(history.get(0).getName(), history.get(1).getName()));

		// Picking the current position needs no search and fills the field with 我的位置.
		openChooser(0).findViewById(R.id.btn_locaiton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("我的位置", text(tab, R.id.et_inputStart));
	}

	@Test
	public void historyRowsArePickedDeletedOrCleared() {
		// The rows are saved before open() so the chooser finds them when it loads its history
		// list.
		FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
		for (String name : new String[] { "火车西站", "北站商场", "市人民医院" }) {
			TrafficInfo info = new TrafficInfo();
			info.setName(name);
			info.setLng("13690000");
			info.setLat("5027000");
			db.save(info);
		}
		open();
		TransferChooseActivity chooser = openChooser(0);
		ListView list = (ListView) chooser.findViewById(R.id.listView);
		// The newest row is shown first and a clear row is appended: three saved rows give four
		// list rows.
		assertEquals(List.of("市人民医院", "北站商场", "火车西站", "清空历史记录"), rowTexts(list));

		// Deleting row 0 removes 市人民医院 from both the list and the table, which goes from 3 rows to
		// 2.
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageView_delete).performClick();
		assertEquals(List.of("北站商场", "火车西站", "清空历史记录"), rowTexts(list));
		assertEquals(2, db.findAll(TrafficInfo.class).size());

		// Rows are clicked through views built by getView, not through performItemClick.
		list.getAdapter().getView(0, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("北站商场", text(tab, R.id.et_inputStart));
		assertTrue(chooser.isFinishing());

		chooser = openChooser(0);
		list = (ListView) chooser.findViewById(R.id.listView);
		// Only two history rows remain, so position 2 is the clear row. Confirming its dialog with
		// button1 empties both the list and the table.
		list.getAdapter().getView(2, null, list).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(db.findAll(TrafficInfo.class).isEmpty());
	}

	@Test
	public void wordsClearedBeforeTheirAnswerLeaveTheListAsItWas() {
		open();
		TransferChooseActivity chooser = openChooser(0);
		ListView list = (ListView) chooser.findViewById(R.id.listView);
		// No history exists in this test, so an unchanged list means it stays empty and the
		// progress bar stays hidden.
		typeAndClear(chooser, "人民医院");
		assertEquals(List.of(), rowTexts(list));
		assertEquals(View.INVISIBLE, chooser.findViewById(R.id.progressBar).getVisibility());

		// layout_company opens the common-address screen, whose search box is tested the same way.
		tab.findViewById(R.id.layout_company).performClick();
		SetCommenAddressActivity set = next(main, SetCommenAddressActivity.class);
		typeAndClear(set, "北站商场");
		// That screen had no adapter before typing, so a null adapter shows the late answer was
		// dropped.
		assertNull(((ListView) set.findViewById(R.id.listView)).getAdapter());
		assertEquals(View.INVISIBLE, set.findViewById(R.id.progressBar).getVisibility());
	}

	/** Types the words, clears them at once and waits until the query they started has ended. */
	private static void typeAndClear(Activity screen, String words) {
		// Counts live threads before typing. The wait ends when the count falls back to that
		// number, and the idle afterwards runs anything that thread posted to the main looper, so
		// a late answer is applied before the assertions.
		int threads = Thread.activeCount();
		EditText box = (EditText) screen.findViewById(R.id.editText_place);
		box.setText(words);
		box.setText("");
		waitUntil(() -> Thread.activeCount() <= threads);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theMapCentreIsPickedAndTwoMapPicksMayBeQueried() {
		open();
		// Runs once for the start field (0) and once for the end field (1).
		for (int startOrEnd = 0; startOrEnd <= 1; startOrEnd++) {
			openChooser(startOrEnd).findViewById(R.id.btn_map).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			// Flag 4 opens the map screen in point-picking mode, titled 地图选点.
			assertEquals(4, intent.getIntExtra("flag", 0));
			MapDisplayActivity map = Robolectric.buildActivity(MapDisplayActivity.class, intent).setup().get();
			assertEquals("地图选点", text(map, R.id.tv_title));
			map.findViewById(R.id.btn_submit).performClick();
			Point2D centre = ((MapView) map.findViewById(R.id.mapview)).getCenter();
			List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
			// The broadcast list keeps the first loop's intent, so the last entry is the pick just
			// sent. Its "name" extra holds the TrafficInfo.
			TrafficInfo picked = (TrafficInfo) sent.get(sent.size() - 1).getSerializableExtra("name");
			// Coordinates are compared as strings built by double concatenation, so the app must
			// format them the same way.
			assertEquals(centre.x + "", picked.getLng());
			assertEquals(centre.y + "", picked.getLat());
			// Idling delivers the broadcast so the tab fills the field before the next loop or the
			// final checks.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("地图选点", text(tab, R.id.et_inputStart));
		assertEquals("地图选点", text(tab, R.id.et_inputEnd));
		// The same name is allowed for map picks: the query runs, and one spot is a walk.
		assertEquals(5, outcome(main).getIntExtra("flag", 0));
	}

	@Test
	public void aQueryOpensThePlansRecommendsTheFirstAndKeepsTheTrip() {
		TransferSolutionsListActivity list = planWestStationToNorthMall();
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// Each plan takes two rows, a header and its route, so two plans give four rows.
		assertEquals(List.of("乘车方案1", "1路＞2路", "乘车方案2", "10路＞2路"), rowTexts(rows));
		assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.img_tuijian).getVisibility());
		assertEquals(View.INVISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.img_tuijian).getVisibility());
		// One Historytransfer row is saved for the trip.
		assertEquals(1, FinalDb.create(main).findAll(Historytransfer.class).size());

		ListView history = (ListView) tab.findViewById(R.id.listView_result);
		// Position 0 of the tab's list is the home and company header, so the trip's history row
		// is at position 1.
		assertEquals("火车西站＞北站商场", shownTexts(history.getAdapter().getView(1, null, history)).get(0));
		// button_change swaps the start and end texts.
		tab.findViewById(R.id.button_change).performClick();
		assertEquals("北站商场", text(tab, R.id.et_inputStart));
		assertEquals("火车西站", text(tab, R.id.et_inputEnd));

		// The query is answered after the user cancelled it and left for the custom-bus tab.
		shadowOf(history).performItemClick(1);
		// Clicking the history row refills the fields from that trip before the query dialog
		// appears.
		assertEquals("火车西站", text(tab, R.id.et_inputStart));
		ShadowDialog.getLatestDialog().cancel();
		main.findViewById(R.id.radio1).performClick();
		// The result still arrives after the dialog is cancelled and the tab changes. Its extra
		// carries the plan names and the paths.
		TrafficTransferUtil.SolutionsResult again = (TrafficTransferUtil.SolutionsResult) outcome(main)
				.getSerializableExtra("result");
		assertEquals(List.of("1路＞2路", "10路＞2路"), again.groupNames);
		assertEquals("2.22公里", again.pathsResults.get(0).distance);
		// Replaying the same trip leaves one history row, not two.
		assertEquals(1, FinalDb.create(main).findAll(Historytransfer.class).size());
	}

	@Test
	public void eachOtherTabAsksOnceWithItsTactic() {
		TransferSolutionsListActivity list = planWestStationToNorthMall();
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// Each tactic tab shows a dialog until its answer lands. Only radio4 puts 10路＞2路, the
		// shorter plan, first.
		for (int radio : new int[] { R.id.radio2, R.id.radio3, R.id.radio4 }) {
			list.findViewById(radio).performClick();
			Dialog asking = ShadowDialog.getLatestDialog();
			assertTrue(asking.isShowing());
			waitUntil(() -> !asking.isShowing());
			// Rows 1 and 3 hold the route names under the two plan headers.
			assertEquals(radio == R.id.radio4 ? List.of("10路＞2路", "1路＞2路") : List.of("1路＞2路", "10路＞2路"),
					List.of(rowTexts(rows).get(1), rowTexts(rows).get(3)));
		}
		list.findViewById(R.id.radio1).performClick();
		// Returning to radio4 shows no dialog, and the order is already 10路 first, because the
		// earlier answer is reused.
		list.findViewById(R.id.radio4).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("10路＞2路", rowTexts(rows).get(1));

		// Its shortest plan ends with one stop on 2路 (北山路 to 北站): "1站", nothing between.
		rows.getAdapter().getView(0, null, rows).performClick();
		List<CheckBox> counts = stopCounts(next(list, TransferSolutionDetailActivity.class));
		assertEquals("4站", counts.get(0).getText().toString());
		assertEquals("1站", counts.get(1).getText().toString());
		// getCompoundDrawables returns left, top, right and bottom, so index 2 is the right-hand
		// arrow, which is absent when no stop lies between.
		assertNull(counts.get(1).getCompoundDrawables()[2]);
	}

	@Test
	public void aPlanShowsItsLegsTheStopsPassedAndTheBusesComing() {
		TransferSolutionsListActivity list = planWestStationToNorthMall();
		ListView rows = (ListView) list.findViewById(R.id.listview);
		rows.getAdapter().getView(0, null, rows).performClick();
		TransferSolutionDetailActivity detail = next(list, TransferSolutionDetailActivity.class);
		ViewGroup legs = (ViewGroup) detail.findViewById(R.id.lv_changeResult);
		// At 08:00 bus 1102 stands at 西站 and bus 2201 at 南站, three stops before 中心广场.
		waitUntil(() -> answered(legs.getChildAt(2)) && answered(legs.getChildAt(3)));
		assertEquals(List.of("火车西站", "步行138米",
				"1路", "东站", "首班06:00 末班21:00 全程7站", "进站", "西站", "3站", "中心广场",
				"2路", "北站", "首班06:00 末班21:24 全程7站", "3站", "中心广场", "3站", "北站",
				"步行69米", "北站商场"), shownTexts(legs));
		// Every 15 s the buses are asked again: at 08:02 bus 2201 is two stops before 中心广场.
		AppTestSupport.startServerAt("08:02");
		// idleFor advances the looper clock, so the 15 s delayed refresh runs against the server
		// now at 08:02.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitUntil(() -> shownTexts(legs.getChildAt(3).findViewById(R.id.layout_bus)).equals(List.of("2站")));

		List<CheckBox> counts = stopCounts(detail);
		// Checking a leg's count box fills tv_pass with the stops passed, each followed by a blank
		// line.
		counts.get(0).setChecked(true);
		assertEquals("钢厂路\n\n建设街\n", text(legs.getChildAt(2), R.id.tv_pass));
		counts.get(1).setChecked(true);
		assertEquals("图书馆\n\n北山路\n", text(legs.getChildAt(3), R.id.tv_pass));

		detail.findViewById(R.id.btn_map).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(3, map.getIntExtra("flag", 0));
		// Flag 3 opens the map for the plan, with its four path parts in "paths".
		assertEquals(4, ((List<?>) map.getSerializableExtra("paths")).size());
	}

	@Test
	public void closePlacesOpenTheWalkingRoute() {
		open();
		choose(0, "市人民医院", 0);
		// Row 1 of the 人民医院 results is the stop beside the hospital chosen as start.
		choose(1, "人民医院", 1);
		Intent map = outcome(main);
		// Flag 5 is the walking route. The first path in walkingLinePoints holds two points, and
		// the map screen titles it 步行路线.
		assertEquals(5, map.getIntExtra("flag", 0));
		assertEquals("起点与终点较近，建议步行", ShadowToast.getTextOfLatestToast());
		List<?> paths = (List<?>) map.getSerializableExtra("walkingLinePoints");
		assertEquals(2, ((List<?>) paths.get(0)).size());
		MapDisplayActivity shown = Robolectric.buildActivity(MapDisplayActivity.class, map).setup().get();
		assertEquals("步行路线", text(shown, R.id.tv_title));
	}

	@Test
	public void homeIsSetShownPlannedToAndDeleted() {
		// Uses locateDeviceAt in addition to the fix from the @Before method, before the tab
		// opens.
		AppTestSupport.locateDeviceAt(122.9665, 41.0995);
		open();
		ListView list = (ListView) tab.findViewById(R.id.listView_result);
		// Later assertions read updates on this view, so the test relies on position 0 returning
		// the header view the tab keeps updating.
		View header = list.getAdapter().getView(0, null, list);
		header.findViewById(R.id.layout_home).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// commonaddress 0 marks the home entry.
		assertEquals(0, intent.getIntExtra("commonaddress", -1));
		SetCommenAddressActivity set = Robolectric.buildActivity(SetCommenAddressActivity.class, intent).setup().get();
		search(set, "北站商场");
		shadowOf((ListView) set.findViewById(R.id.listView)).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("北站商场", text(header, R.id.tv_home));
		assertEquals(View.VISIBLE, header.findViewById(R.id.image_homeset).getVisibility());

		// Once home is set, tapping it plans from 我的位置 to home without opening a chooser.
		header.findViewById(R.id.layout_home).performClick();
		assertEquals("我的位置", text(tab, R.id.et_inputStart));
		TrafficTransferUtil.SolutionsResult plans = (TrafficTransferUtil.SolutionsResult) outcome(main)
				.getSerializableExtra("result");
		assertEquals(List.of("1路＞2路", "10路＞2路"), plans.groupNames);

		header.findViewById(R.id.image_homeset).performClick();
		ListView actions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list);
		// The dialog's rows are 删除 at index 0 and 编辑 at index 1.
		assertEquals(List.of("删除", "编辑"), rowTexts(actions));
		shadowOf(actions).performItemClick(1);
		assertEquals(SetCommenAddressActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		header.findViewById(R.id.image_homeset).performClick();
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list)).performItemClick(0);
		// Deleting clears the header text, hides the edit icon and removes the "home" entry from
		// CollectRms.
		assertEquals("", text(header, R.id.tv_home));
		assertEquals(View.INVISIBLE, header.findViewById(R.id.image_homeset).getVisibility());
		assertNull(new CollectRms(main).loadData("home"));
	}

	@Test
	public void anEmptyOrAnEqualPairIsRefused() {
		open();
		// With both fields empty the query is refused with a toast.
		tab.findViewById(R.id.btn_query).performClick();
		assertEquals("输入的站点不能为空", ShadowToast.getTextOfLatestToast());
		// Choosing the current position for the end makes it match the start, which is refused, so
		// no screen starts.
		openChooser(1).findViewById(R.id.btn_locaiton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("起始站点不能相同", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aTripWithNoPlanSaysSo() {
		open();
		choose(0, "火车西站", 0);
		choose(1, "海滨浴场", 0);
		// A null outcome means only a toast came back. No history row is saved for a trip without
		// plans.
		assertNull(outcome(main));
		assertEquals("未查询到换乘方案", ShadowToast.getTextOfLatestToast());
		assertTrue(FinalDb.create(main).findAll(Historytransfer.class).isEmpty());
	}

	@Test
	public void myPositionBeforeTheFirstFixAsksToWaitAndTheQueryReturns() {
		open();
		choose(1, "北站商场", 0);
		// showedToast checks every toast shown, not only the latest, so both messages can be
		// checked whatever their order.
		waitUntil(() -> ShadowToast.showedToast("未查询到换乘方案"));
		assertTrue(ShadowToast.showedToast("定位中,请稍后操作"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// After the failed query the dialog is closed and the query button can be pressed again.
		assertTrue(tab.findViewById(R.id.btn_query).isClickable());
	}
}
