/*
 * Runs place search from end to end. Text typed on SearchActivity lists places and stops. Picking
 * a place stores it in the search history as JSON and opens it on a map, whose list can show it
 * again or plan a trip there. Picking a stop opens the map of the stations of that name. The
 * helpers depend on order: searchFor sets the search and list fields that openPlace reads, and
 * placeList takes the map screen that openPlace returns.
 */
package com.belmedor.areabusassistant.activity;

import static com.belmedor.areabusassistant.AppTestSupport.next;
import static com.belmedor.areabusassistant.AppTestSupport.rowTexts;
import static com.belmedor.areabusassistant.AppTestSupport.shownTexts;
import static com.belmedor.areabusassistant.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.areabusassistant.AppTestSupport;
import com.belmedor.areabusassistant.adapter.SearchResultAdapter;
import com.belmedor.areabusassistant.info.PoiInfo;
import com.belmedor.areabusassistant.info.SearchInfo;
import com.belmedor.areabusassistant.util.TrafficTransferUtil.SolutionsResult;
import com.belmedor.areabusassistant.zhoushan.R;
import com.google.gson.Gson;
import com.torrerio.android.maps.MapView;
import com.torrerio.android.maps.Point2D;

import java.time.Duration;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

	private SearchActivity search;
	private ListView list;

	@Before
	public void deviceAtTheWestStation() {
		AppTestSupport.startServerAt("08:00");
		// Longitude comes first; StationsTest places the device at 西站 with the same pair.
		AppTestSupport.locateDeviceAt(122.9680, 41.1000);
	}

	/** Opens the search from MainActivity, types the words and waits for the results. */
	private void searchFor(String words) {
		// A fresh MainActivity is built on each call, so a second searchFor in one test replaces
		// both fields and later helpers act on the new results.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_search).performClick();
		search = next(main, SearchActivity.class);
		list = (ListView) search.findViewById(R.id.listView_result);
		((EditText) search.findViewById(R.id.et_inputLine)).setText(words);
		// The looper clock is moved 500 ms before waiting, so the search can run on the typed
		// text. waitUntil then polls until the list holds a SearchResultAdapter rather than the
		// history adapter it shows for an empty box.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitUntil(() -> list.getAdapter() instanceof SearchResultAdapter);
	}

	/** Opens the place of the search result (the history keeps it) on the map. */
	private PoiMapSearchActivity openPlace(int position) {
		// Robolectric only records the started intent, so next turns it into a built activity of
		// the expected class.
		shadowOf(list).performItemClick(position);
		return next(search, PoiMapSearchActivity.class);
	}

	private PoiListActivity placeList(PoiMapSearchActivity place) {
		place.findViewById(R.id.btn_list).performClick();
		return next(place, PoiListActivity.class);
	}

	@Test
	public void aBusStopPlaceOpensTheMapOnTheStationsOfThatName() {
		searchFor("西站");
		assertEquals(List.of("火车西站", "站前路1号", "西站(公交站点)", "1路,10路"), rowTexts(list));

		// Position 1 leads to the station map, not to a place screen, so its intent is read by
		// hand to check the tag extra.
		shadowOf(list).performItemClick(1);
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(AroundStationMapActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("tag", 0));
		// The recorded intent is replayed into a newly built activity, because Robolectric does
		// not launch started activities itself.
		AroundStationMapActivity map = Robolectric.buildActivity(AroundStationMapActivity.class, intent).setup().get();
		// A non-zero marker count shows that the station query has answered and its overlay has
		// been drawn.
		waitUntil(() -> StationsTest.markers(map) > 0);
		assertEquals("站点查询", ((TextView) map.findViewById(R.id.tv_title)).getText().toString());
		AdapterView<?> cards = (AdapterView<?>) map.findViewById(R.id.vPager);
		// Only one station, 西站, matches the name, so there is one card and one marker.
		assertEquals(1, cards.getAdapter().getCount());
		assertEquals(List.of("西站", "经过线路:1路,10路", "到这去", "详情"),
				shownTexts(cards.getAdapter().getView(0, null, cards)));
		assertEquals(1, StationsTest.markers(map));
	}

	@Test
	public void aPlaceIsKeptInTheHistoryAndShownOnTheMapWithItsListToMapOrPlanATrip() {
		searchFor("医院");
		assertEquals(List.of("市人民医院", "人民路12号", "人民医院(公交站点)", "1路,5路"), rowTexts(list));

		PoiMapSearchActivity place = openPlace(0);
		// The history entry has type 1, and its name field holds the whole PoiInfo as Gson JSON,
		// which is decoded back to compare the place's name.
		SearchInfo kept = FinalDb.create(search).findAll(SearchInfo.class).get(0);
		assertEquals(1, kept.getType());
		PoiInfo poi = new Gson().fromJson(kept.getName(), PoiInfo.class);
		assertEquals("市人民医院", poi.name);
		assertTrue(shownTexts(place.getWindow().getDecorView()).containsAll(List.of("市人民医院", "地址:人民路12号")));
		// The map opens centred on the place's point2d; 0.01 is the error allowed on each
		// coordinate.
		Point2D centre = ((MapView) place.findViewById(R.id.mapview)).getCenter();
		assertEquals(poi.point2d.x, centre.x, 0.01);
		assertEquals(poi.point2d.y, centre.y, 0.01);

		PoiListActivity places = placeList(place);
		ListView rows = (ListView) places.findViewById(R.id.listview);
		// getView with a null convertView builds a fresh row whose click handlers still start
		// activities from the list screen.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(List.of("市人民医院", "地址:人民路12号", "地图", "到这去"), shownTexts(row));
		row.findViewById(R.id.view_map).performClick();
		Intent onMap = shadowOf(places).getNextStartedActivity();
		assertEquals(PoiMapSearchActivity.class.getName(), onMap.getComponent().getClassName());
		assertEquals("市人民医院", ((PoiInfo) onMap.getSerializableExtra("poiinfo")).name);

		row.findViewById(R.id.view_transfer).performClick();
		// The trip plan comes back from a worker, so nextStarted waits until an intent is recorded
		// instead of reading it at once.
		Intent plans = StationsTest.nextStarted(places);
		assertEquals(TransferSolutionsListActivity.class.getName(), plans.getComponent().getClassName());
		// SolutionsResult travels as the Serializable extra named result; its first group name and
		// its end point are checked.
		SolutionsResult result = (SolutionsResult) plans.getSerializableExtra("result");
		assertEquals("1路", result.groupNames.get(0));
		assertEquals("市人民医院", result.endInfo.getName());
	}

	@Test
	public void noPlaceFoundOrNoTripThereIsSaid() {
		searchFor("机场");
		// 機场 matches nothing: the adapter is a SearchResultAdapter but empty, and a toast reports
		// it.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("未匹配出相关数据", ShadowToast.getTextOfLatestToast());

		searchFor("海滨");
		PoiListActivity places = placeList(openPlace(0));
		ListView rows = (ListView) places.findViewById(R.id.listview);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.view_transfer).performClick();
		// No trip exists to the 海滨 place. The toast comes from the worker, so it is polled for,
		// and afterwards no activity is recorded as started.
		waitUntil(() -> "未查询到换乘方案".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(places).getNextStartedActivity());
	}
}
