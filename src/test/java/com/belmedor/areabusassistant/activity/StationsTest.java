/*
 * Covers the station screens: lines near the device, stations around the map centre as cards and
 * markers, the station list and detail, trip planning from a card, and empty answers.
 * aroundStations places the device, opens the map from the menu and waits for the card pager. The
 * other helpers read cards, markers and rows from views built straight from the adapters. markers
 * and nextStarted are package-visible so PlacesTest can reuse them.
 */
package com.belmedor.areabusassistant.activity;

import static com.belmedor.areabusassistant.AppTestSupport.next;
import static com.belmedor.areabusassistant.AppTestSupport.openFromMenu;
import static com.belmedor.areabusassistant.AppTestSupport.shows;
import static com.belmedor.areabusassistant.AppTestSupport.shownTexts;
import static com.belmedor.areabusassistant.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.areabusassistant.AppTestSupport;
import com.belmedor.areabusassistant.util.TrafficTransferUtil.SolutionsResult;
import com.belmedor.areabusassistant.util.WGSTOGCJ02;
import com.belmedor.areabusassistant.view.MultiStateView;
import com.belmedor.areabusassistant.zhoushan.R;
import com.torrerio.android.maps.DefaultItemizedOverlay;
import com.torrerio.android.maps.MapView;
import com.torrerio.android.maps.Overlay;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StationsTest {

	@Before
	public void serverAtEight() {
		AppTestSupport.startServerAt("08:00");
	}

	/** The stations around the device, opened from the menu, once the first answer is shown. */
	private static AroundStationMapActivity aroundStations(double lng, double lat) {
		AppTestSupport.locateDeviceAt(lng, lat);
		AroundStationMapActivity map = openFromMenu("周边站点", AroundStationMapActivity.class);
		waitUntil(() -> map.findViewById(R.id.vPager).getVisibility() == View.VISIBLE);
		return map;
	}

	private static AdapterView<?> cards(AroundStationMapActivity map) {
		return (AdapterView<?>) map.findViewById(R.id.vPager);
	}

	private static View card(AroundStationMapActivity map, int position) {
		// With a null convertView, getView builds a new card on each call, so a click acts on that
		// card's own data.
		return cards(map).getAdapter().getView(position, null, cards(map));
	}

	private static String cardName(AroundStationMapActivity map, int position) {
		return ((TextView) card(map, position).findViewById(R.id.tv_name)).getText().toString();
	}

	/** Pans the map so that its centre is the given WGS-84 position. */
	private static void panTo(AroundStationMapActivity map, double lng, double lat) {
		((MapView) map.findViewById(R.id.mapview)).getController().setCenter(WGSTOGCJ02.transformaspoint2(lng, lat));
	}

	/** The markers of the stations: the first marker overlay (the chosen station's comes after it). */
	static int markers(AroundStationMapActivity map) {
		// Only the first DefaultItemizedOverlay is counted; the result is 0 when the map has none,
		// as when no station was found.
		for (Overlay overlay : ((MapView) map.findViewById(R.id.mapview)).getOverlays()) {
			if (overlay instanceof DefaultItemizedOverlay) {
				return ((DefaultItemizedOverlay) overlay).size();
			}
		}
		return 0;
	}

	/** The activity the screen starts next, once its worker has answered. */
	static Intent nextStarted(android.app.Activity activity) {
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can take it
		// once the worker has answered.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static List<String> row(ListView list, int position) {
		return shownTexts(list.getAdapter().getView(position, null, list));
	}

	@Test
	public void linesNearMeListTheNearestFirstAndATapOpensItsArrivals() {
		// Beside 人民医院, stop 5 of 1路 towards 东站 and first stop of 5路.
		AppTestSupport.locateDeviceAt(122.9841, 41.1001);
		NearLineActivity near = openFromMenu("附近线路", NearLineActivity.class);
		ListView list = (ListView) near.findViewById(R.id.listView_result);
		waitUntil(() -> list.getAdapter() != null);
		// The first row gives the line, its direction and the nearest stop with its hours.
		assertEquals(List.of("1路", "(开往:东站)", "最近站点:人民医院|运营时间:06:00-21:00"), row(list, 0));
		assertEquals("5路", row(list, 1).get(0));

		shadowOf(list).performItemClick(1);
		Intent arrivals = shadowOf(near).getNextStartedActivity();
		assertEquals(BusWaitActivity.class.getName(), arrivals.getComponent().getClassName());
		assertEquals("5路", arrivals.getStringExtra("name"));
		// A default of -9 shows that both extras are present: isUpDown is 0 and stationNum is -1.
		assertEquals(0, arrivals.getIntExtra("isUpDown", -9));
		assertEquals(-1, arrivals.getIntExtra("stationNum", -9));
	}

	@Test
	public void stationsNearTheMapCentreShowAsMarkersAndCardsAndOnlyAPanOfMoreThan500mAsksAgain() {
		AroundStationMapActivity map = aroundStations(122.9800, 41.1000);
		assertEquals("周边站点", ((TextView) map.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(List.of("中心广场", "经过线路:1路,2路", "到这去", "详情", ">"), shownTexts(card(map, 0)));
		// Each card has exactly one marker.
		assertEquals(cards(map).getAdapter().getCount(), markers(map));

		// 400 m east, beside 人民医院: the stations of 中心广场 stay and nothing is asked.
		panTo(map, 122.9848, 41.1000);
		// At latitude 41.1, 0.0048 degrees of longitude is about 0.0048 × 111320 × 0.754 ≈ 403 m,
		// under 500 m, so no query starts and the progress image stays INVISIBLE.
		assertEquals(View.INVISIBLE, map.findViewById(R.id.img_progress).getVisibility());
		assertEquals("中心广场", cardName(map, 0));

		// Another 400 m east is 800 m from 中心广场, where the map last asked.
		panTo(map, 122.9896, 41.1000);
		// 0.0096 degrees is about 805 m from where the map last asked, so the progress image shows
		// at once and the cards change when the answer arrives.
		assertEquals(View.VISIBLE, map.findViewById(R.id.img_progress).getVisibility());
		waitUntil(() -> cardName(map, 0).equals("东湖公园"));
		assertEquals(cards(map).getAdapter().getCount(), markers(map));

		// Back 400 m west is less than 500 m from there: no new query.
		panTo(map, 122.9848, 41.1000);
		assertEquals(View.INVISIBLE, map.findViewById(R.id.img_progress).getVisibility());
		assertEquals("东湖公园", cardName(map, 0));
	}

	@Test
	public void theListShowsTheMapsStationsAndATapOpensTheDetail() {
		AroundStationMapActivity map = aroundStations(122.9800, 41.1000);
		map.findViewById(R.id.btn_list).performClick();
		AroundStationListActivity stations = next(map, AroundStationListActivity.class);
		ListView list = (ListView) stations.findViewById(R.id.listview);
		// The list holds exactly as many stations as the map has cards.
		assertEquals(cards(map).getAdapter().getCount(), list.getAdapter().getCount());
		assertEquals(List.of("中心广场", "经过线路:1路,2路"), row(list, 0));

		// Row 1 opens the detail of card 1's station, so the list keeps the cards' order.
		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(stations).getNextStartedActivity();
		assertEquals(StationDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(cardName(map, 1), detail.getStringExtra("name"));
	}

	@Test
	public void theDetailListsTheLinesThroughTheStationAndATapOpensTheirArrivalsThere() {
		AroundStationMapActivity map = aroundStations(122.9800, 41.1000);
		card(map, 0).findViewById(R.id.btn_xiangqing).performClick();
		StationDetailActivity detail = next(map, StationDetailActivity.class);
		ListView lines = (ListView) detail.findViewById(R.id.lv_stationResult);
		waitUntil(() -> lines.getAdapter() != null);
		assertEquals("中心广场", ((TextView) detail.findViewById(R.id.tv_top)).getText().toString());
		// Each detail row shows the line number and then the line's name.
		assertEquals(List.of("1", "1路"), row(lines, 0));
		assertEquals(List.of("2", "2路"), row(lines, 1));

		shadowOf(lines).performItemClick(1);
		Intent arrivals = shadowOf(detail).getNextStartedActivity();
		assertEquals(BusWaitActivity.class.getName(), arrivals.getComponent().getClassName());
		assertEquals("2路", arrivals.getStringExtra("name"));
		// The arrivals screen gets the station the detail was opened for.
		assertEquals("中心广场", arrivals.getStringExtra("stationName"));
	}

	@Test
	public void theDetailListsOnlyTheStationOfExactlyItsName() {
		AppTestSupport.giveDeviceFix(122.9800, 41.1000);
		// For "站" the bus server answers 西站, 东站, 南站 and 北站, none of them named so.
		StationDetailActivity detail = Robolectric.buildActivity(StationDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StationDetailActivity.class).putExtra("name", "站"))
				.setup().get();
		// Waiting for CONTENT ensures the answer has been handled before the adapter is checked to
		// be still null.
		waitUntil(() -> shows((MultiStateView) detail.findViewById(R.id.multiStateView), MultiStateView.ViewState.CONTENT));
		assertNull(((ListView) detail.findViewById(R.id.lv_stationResult)).getAdapter());
	}

	@Test
	public void aCardPlansATripFromMyPositionToItsStationOrSuggestsWalking() {
		AroundStationMapActivity map = aroundStations(122.9680, 41.1000);
		int jianshe = 0;
		// Cards come in the order of the query's answer, so 建设街 is found by name.
		while (!cardName(map, jianshe).equals("建设街")) {
			jianshe++;
		}
		card(map, jianshe).findViewById(R.id.btn_change).performClick();
		Intent plans = nextStarted(map);
		assertEquals(TransferSolutionsListActivity.class.getName(), plans.getComponent().getClassName());
		SolutionsResult result = (SolutionsResult) plans.getSerializableExtra("result");
		// The plan runs from 我的位置, the device, to the card's station, and 1路 is its only group.
		assertEquals(List.of("1路"), result.groupNames);
		assertEquals("我的位置", result.startInfo.getName());
		assertEquals("建设街", result.endInfo.getName());

		// 西站 is where the device is.
		card(map, 0).findViewById(R.id.btn_change).performClick();
		// For the station at the device, a walking map opens instead, with flag 5.
		Intent walking = nextStarted(map);
		assertEquals(MapDisplayActivity.class.getName(), walking.getComponent().getClassName());
		assertEquals(5, walking.getIntExtra("flag", 0));
	}

	@Test
	public void emptyAnswersShowTheEmptyViewOrSayNothingWasFound() {
		// Two kilometres north of the last stop: no line, no station within 800 m.
		AppTestSupport.locateDeviceAt(122.9800, 41.1300);
		NearLineActivity near = openFromMenu("附近线路", NearLineActivity.class);
		MultiStateView lines = (MultiStateView) near.findViewById(R.id.multiStateView);
		// The lines screen reports no result through its EMPTY state, not through a toast.
		waitUntil(() -> shows(lines, MultiStateView.ViewState.EMPTY));

		AroundStationMapActivity map = openFromMenu("周边站点", AroundStationMapActivity.class);
		waitUntil(() -> "未查询到相关数据".equals(ShadowToast.getTextOfLatestToast()));
		// The map reports it by toast instead: the pager is GONE, there are no markers, and its
		// list button starts nothing.
		assertEquals(View.GONE, map.findViewById(R.id.vPager).getVisibility());
		assertEquals(0, markers(map));
		map.findViewById(R.id.btn_list).performClick();
		assertEquals(null, shadowOf(map).getNextStartedActivity());

		// The detail for 火车站 finds no station of that name and ends in the EMPTY state.
		StationDetailActivity detail = Robolectric.buildActivity(StationDetailActivity.class,
				new Intent(map, StationDetailActivity.class).putExtra("name", "火车站")).setup().get();
		MultiStateView result = (MultiStateView) detail.findViewById(R.id.multiStateView);
		waitUntil(() -> shows(result, MultiStateView.ViewState.EMPTY));
	}
}
