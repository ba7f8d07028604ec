/*
 * Checks SearchActivity as opened from MainActivity's search button. Typed or spoken text lists
 * matching lines after a short delay. Picking a line records it in the FinalDb history and opens
 * BusWaitActivity with the line's name. An empty box shows the newest history entries, each with
 * delete and reopen actions, plus a clear-all row. Each test calls open, which fills the search
 * and list fields the checks read. A test saves history rows before open when they must be there
 * from the start.
 */
package com.belmedor.areabusassistant.activity;

import static com.belmedor.areabusassistant.AppTestSupport.next;
import static com.belmedor.areabusassistant.AppTestSupport.rowTexts;
import static com.belmedor.areabusassistant.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.belmedor.areabusassistant.AppTestSupport;
import com.belmedor.areabusassistant.adapter.HistorySearchInfoAdapter;
import com.belmedor.areabusassistant.adapter.SearchResultAdapter;
import com.belmedor.areabusassistant.info.SearchInfo;
import com.belmedor.areabusassistant.zhoushan.R;

import java.time.Duration;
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

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private SearchActivity search;
	private ListView list;

	@Before
	public void openSearchFromMain() {
		AppTestSupport.startServerAt("08:00");
		AppTestSupport.giveDeviceFix(122.98, 41.10);
	}

	@After
	public void forgetHeardWords() {
		// System properties live for the whole JVM, so clearing the heard words keeps the voice
		// answer out of later tests.
		System.clearProperty("iflytek.heard");
	}

	private void open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_search).performClick();
		search = next(main, SearchActivity.class);
		list = (ListView) search.findViewById(R.id.listView_result);
	}

	@Test
	public void typedTextListsMatchingLinesAndAPickOpensArrivals() {
		open();
		((EditText) search.findViewById(R.id.et_inputLine)).setText("1");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitUntil(() -> list.getAdapter() instanceof SearchResultAdapter);
		// Typing 1 matches both 1路 and 10路, in that order.
		assertEquals(List.of("1路", "10路"), rowTexts(list));

		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(BusWaitActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1路", next.getStringExtra("name"));
		// The picked line is saved as the first history entry before the search screen finishes.
		assertEquals("1路", FinalDb.create(search).findAll(SearchInfo.class).get(0).getName());
		assertTrue(search.isFinishing());
	}

	@Test
	public void emptyBoxShowsTenNewestEntriesToDeleteClearOrOpen() {
		FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
		// Eleven entries, 1路 to 11路, are saved in that order, one more than the history shows.
		for (int i = 1; i <= 11; i++) {
			SearchInfo info = new SearchInfo();
			info.setName(i + "路");
			db.save(info);
		}
		open();
		assertTrue(list.getAdapter() instanceof HistorySearchInfoAdapter);
		List<String> titles = rowTexts(list);
		// Newest first: 11路 is on top, 2路 is tenth and 1路 is left out. The count of 11 is ten
		// entries plus the clear row.
		assertEquals("11路", titles.get(0));
		assertEquals("2路", titles.get(9));
		assertEquals(11, list.getAdapter().getCount()); // ten entries and the clear row

		// Deleting the top entry from a fresh row view moves 10路 to the top of the list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageView_delete).performClick();
		assertEquals("10路", rowTexts(list).get(0));
		assertEquals(9, db.findAll(SearchInfo.class).size());

		// Clicking the row view itself, not through the list, also reopens that entry's line.
		list.getAdapter().getView(0, null, list).performClick();
		Intent reopened = shadowOf(search).getNextStartedActivity();
		assertEquals(BusWaitActivity.class.getName(), reopened.getComponent().getClassName());
		assertEquals("10路", reopened.getStringExtra("name"));

		// With nine entries left in the database, position 9 is the clear row; the first button of
		// its dialog empties both the list and the table.
		list.getAdapter().getView(9, null, list).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(db.findAll(SearchInfo.class).isEmpty());
	}

	@Test
	public void doneOrAPickOnTheEmptiedBoxOpensTheNewestHistoryEntryNotTheEarlierResult() {
		SearchInfo newest = new SearchInfo();
		newest.setName("10路");
		FinalDb.create(RuntimeEnvironment.getApplication()).save(newest);
		open();
		EditText box = (EditText) search.findViewById(R.id.et_inputLine);
		box.setText("5");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitUntil(() -> list.getAdapter() instanceof SearchResultAdapter);
		// The box is emptied after the results for 5 have arrived, so any later action must ignore
		// those results.
		box.setText("");

		// Done on the empty box opens the newest history entry, 10路, and the history still holds
		// one entry, so no duplicate is added.
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(BusWaitActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("10路", next.getStringExtra("name"));
		assertEquals(1, FinalDb.create(search).findAll(SearchInfo.class).size());

		// Pending main-looper work runs before the item click, so the click hits the adapter the
		// list holds at that time.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).performItemClick(0);
		next = shadowOf(search).getNextStartedActivity();
		assertEquals("10路", next.getStringExtra("name"));
		assertEquals(1, FinalDb.create(search).findAll(SearchInfo.class).size());
	}

	@Test
	public void voiceFillsTheBoxWithWhatWasHeardAndSearches() {
		// The words the voice input is to hear are set through this system property before the
		// screen is opened.
		System.setProperty("iflytek.heard", "10");
		open();
		search.findViewById(R.id.btn_voice).performClick();
		// The box gets the heard text at once, but its results still need the 500 ms delay and the
		// adapter swap.
		assertEquals("10", ((EditText) search.findViewById(R.id.et_inputLine)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitUntil(() -> list.getAdapter() instanceof SearchResultAdapter);
		assertEquals(List.of("10路"), rowTexts(list));
	}
}
