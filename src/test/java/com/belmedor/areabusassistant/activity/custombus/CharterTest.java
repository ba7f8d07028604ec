/*
 * Drives the charter-bus and e-ticket screens end to end in Robolectric against a test server,
 * checking both what the screens show and what the server stored. Each test logs in a fresh user
 * through the server's registration call. It then opens screens either from the custom-bus grid of
 * the main screen or directly with hand-built intents. The helpers share one CollectRms store that
 * is created again before each test, so logIn must run before orderSeat, whose order call reads
 * the stored uid. Images are checked by the colour of their centre pixel, and the ticket image is
 * checked by decoding it as a QR code with ZXing.
 */
package com.belmedor.areabusassistant.activity.custombus;

import static com.belmedor.areabusassistant.AppTestSupport.next;
import static com.belmedor.areabusassistant.AppTestSupport.openFromMenu;
import static com.belmedor.areabusassistant.AppTestSupport.shows;
import static com.belmedor.areabusassistant.AppTestSupport.shownTexts;
import static com.belmedor.areabusassistant.AppTestSupport.tapCustomBusCell;
import static com.belmedor.areabusassistant.AppTestSupport.waitUntil;
import static com.belmedor.areabusassistant.activity.custombus.AccountTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belmedor.areabusassistant.AppTestSupport;
import com.belmedor.areabusassistant.activity.MainActivity;
import com.belmedor.areabusassistant.util.CollectRms;
import com.belmedor.areabusassistant.view.AbSlidingPlayView;
import com.belmedor.areabusassistant.view.MultiStateView;
import com.belmedor.areabusassistant.zhoushan.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CharterTest {

	/**
	 * Holds the uid and username keys that the screens under test read as the current login; it is
	 * rebuilt before every test, so no helper may use it before serverAndDevice has run.
	 */
	private CollectRms crm;

	@Before
	public void serverAndDevice() {
		// Every test here starts the same server and device position; the order time that
		// myCharterOrders expects on screen ends in 08:00:00, matching the time passed here.
		AppTestSupport.startServerAt("08:00");
		AppTestSupport.giveDeviceFix(122.98, 41.10);
		crm = new CollectRms(RuntimeEnvironment.getApplication());
	}

	/** Registers a new user 陈静 and stores the login as LoginActivity does; returns the phone. */
	private String logIn() throws Exception {
		String phone = AccountTest.newPhone();
		// register returns the new user's id, which is stored as uid; orderSeat later sends that
		// same value as the id parameter of the order page.
		crm.saveData("uid", AccountTest.register(phone, "pw1", "陈静", "0"));
		crm.saveData("username", phone);
		return phone;
	}

	/** Orders a seat of the departure on the custom-bus order page, as the user; returns the order number. */
	private String orderSeat(String lineOpenId) throws Exception {
		// Calls the page that places an order for one departure, passing the stored uid as id; the
		// page text carries the new order number.
		String page = call("/dzgj/interface/linePay!toMobile.php", "lineOpenId", lineOpenId, "id", crm.loadData("uid"));
		// \w+ matches only ASCII letters, digits and underscore, so the number stops at the first
		// space, punctuation mark or line break; if no number is found, the assert prints the
		// whole page.
		Matcher m = Pattern.compile("订单号:(\\w+)").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	/**
	 * Fails with a ClassCastException if the id names a view that is not a TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The drawable must be a BitmapDrawable or the cast fails; for a 100 by 60 bitmap the pixel
	 * read is (50, 30), returned as an ARGB int.
	 */
	private static int centrePixel(ImageView image) {
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** The photos shown on a booking or detail screen, once they have loaded. */
	private static List<ImageView> photos(Activity activity) {
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.slidingPlayViewLayout);
		// The sliding view is added to the layout once the photos are set, so the helper waits for
		// exactly one child before casting it.
		waitUntil(() -> layout.getChildCount() == 1);
		AbSlidingPlayView play = (AbSlidingPlayView) layout.getChildAt(0);
		List<ImageView> images = new ArrayList<ImageView>();
		for (int i = 0; i < play.getChildCount(); i++) {
			images.add((ImageView) play.getChildAt(i));
		}
		// Returns only after every photo has a drawable, so that centrePixel can read each one.
		waitUntil(() -> images.stream().allMatch(image -> image.getDrawable() != null));
		return images;
	}

	/**
	 * Clicks the date field, sets the picker in the dialog that opens and confirms it; DatePicker
	 * counts months from 0, so the month value is lowered by one, for example December becomes 11.
	 */
	private static void pickDate(GrouporderActivity form, int id, LocalDate date) {
		form.findViewById(id).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.new_act_date_picker)).updateDate(date.getYear(),
				date.getMonthValue() - 1, date.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the activity's handling of the confirm, such as a refusing toast or the new
		// field text, before the caller asserts on it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the booking screen directly with the four string extras the catalogue puts on its
	 * intent, without going through the grid; setup takes the activity through create, start and
	 * resume.
	 */
	private static GrouporderActivity openBooking(String id, String busname, String brand, String buspc) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrouporderActivity.class)
				.putExtra("id", id).putExtra("busname", busname).putExtra("brand", brand).putExtra("buspc", buspc);
		return Robolectric.buildActivity(GrouporderActivity.class, intent).setup().get();
	}

	private static JSONArray charterOrders(String phone) throws Exception {
		// The tests here place at most one charter order per user, so index 0 of this array is
		// that order.
		return new JSONArray(call("/dzgj/interface/charteredBus!getGrouporderOrder.php", "userName", phone));
	}

	@Test
	public void catalogueShowsTheBusesWithTheirImagesAndATapOpensTheBooking() throws Exception {
		// The login comes first, because the last test shows that a tap on a bus without a login
		// opens LoginActivity instead.
		logIn();
		MainActivity main = tapCustomBusCell(6);
		CharteredBusGridActivity grid = next(main, CharteredBusGridActivity.class);
		AdapterView<?> buses = (AdapterView<?>) grid.findViewById(R.id.traffic_GridView);
		waitUntil(() -> buses.getAdapter() != null);
		List<String> names = new ArrayList<String>();
		List<ImageView> faces = new ArrayList<ImageView>();
		// Each cell is built through the adapter rather than taken from the laid-out grid, so
		// every bus is read, including any not on screen.
		for (int i = 0; i < buses.getAdapter().getCount(); i++) {
			View cell = buses.getAdapter().getView(i, null, (ViewGroup) buses);
			names.add(((TextView) cell.findViewById(R.id.textView)).getText().toString());
			faces.add((ImageView) cell.findViewById(R.id.imageView));
		}
		assertEquals(List.of("大巴A01", "中巴B02", "商务C03"), names);
		// The images arrive after the names, so the test waits for every drawable before sampling
		// colours.
		waitUntil(() -> faces.stream().allMatch(image -> image.getDrawable() != null));
		assertEquals(0xFFC0392B, centrePixel(faces.get(0)));
		assertEquals(0xFF27AE60, centrePixel(faces.get(1)));
		assertEquals(0xFF8E44AD, centrePixel(faces.get(2)));

		// Taps position 1, the second bus; its id, name, brand and seat count reach the booking
		// screen as string extras.
		buses.performItemClick(null, 1, 1);
		Intent booking = shadowOf(grid).getNextStartedActivity();
		assertEquals(GrouporderActivity.class.getName(), booking.getComponent().getClassName());
		assertEquals("2", booking.getStringExtra("id"));
		assertEquals("中巴B02", booking.getStringExtra("busname"));
		assertEquals("金龙", booking.getStringExtra("brand"));
		assertEquals("30", booking.getStringExtra("buspc"));
	}

	@Test
	public void bookingShowsThePhotosFillsTheContactAndStoresTheOrder() throws Exception {
		String phone = logIn();
		GrouporderActivity form = openBooking("1", "大巴A01", "宇通", "45");
		// The contact phone is filled in after the screen loads the user, so the test waits for it
		// before reading the name and brand.
		waitUntil(() -> phone.equals(text(form, R.id.ed_linkTel)));
		assertEquals("陈静", text(form, R.id.ed_linkMan));
		assertEquals("宇通", text(form, R.id.tv_brand));
		List<ImageView> photos = photos(form);
		assertEquals(2, photos.size());
		assertEquals(0xFFE67E22, centrePixel(photos.get(0)));

		// A start three days ahead passes the past-date check, and an end two days later passes
		// the end-before-start check.
		LocalDate start = LocalDate.now().plusDays(3);
		pickDate(form, R.id.tv_startDate, start);
		pickDate(form, R.id.tv_endDate, start.plusDays(2));
		((TextView) form.findViewById(R.id.ed_comName)).setText("海星科技");
		((TextView) form.findViewById(R.id.ed_otherNeed)).setText("需要空调");
		form.findViewById(R.id.btn_submit).performClick();
		// The form finishes only after a successful submit, so waiting on isFinishing also covers
		// the server round trip.
		waitUntil(form::isFinishing);
		// The toast names the order id the server assigned, so the orders are fetched to build the
		// expected text.
		assertEquals("提交成功,订单" + charterOrders(phone).getJSONObject(0).getString("id") + "待受理",
				ShadowToast.getTextOfLatestToast());

		JSONObject order = charterOrders(phone).getJSONObject(0);
		// carTypeId is the id extra the form was opened with, and the dates come back in the
		// yyyy-MM-dd form that LocalDate.toString writes.
		assertEquals("1", order.getString("carTypeId"));
		assertEquals("海星科技", order.getString("comName"));
		assertEquals("陈静", order.getString("linkMan"));
		assertEquals(phone, order.getString("linkTel"));
		assertEquals(start.toString(), order.getString("startDate"));
		assertEquals(start.plusDays(2).toString(), order.getString("endDate"));
		assertEquals("需要空调", order.getString("otherNeed"));
		assertEquals(0, order.getInt("status"));
	}

	@Test
	public void bookingRefusesAPastStartAnEndBeforeTheStartAndABadPhone() throws Exception {
		String phone = logIn();
		GrouporderActivity form = openBooking("3", "商务C03", "别克", "7");
		waitUntil(() -> phone.equals(text(form, R.id.ed_linkTel)));
		LocalDate today = LocalDate.now();
		// A start of yesterday is refused with a toast and leaves the field empty.
		pickDate(form, R.id.tv_startDate, today.minusDays(1));
		assertEquals("开始日期不能超过当前日期", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(form, R.id.tv_startDate));

		pickDate(form, R.id.tv_startDate, today);
		// An end before the start is refused the same way, while an end on the same day as the
		// start is then accepted.
		pickDate(form, R.id.tv_endDate, today.minusDays(1));
		assertEquals("结束日期不能超过开始日期", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(form, R.id.tv_endDate));
		pickDate(form, R.id.tv_endDate, today);
		assertEquals(today.toString(), text(form, R.id.tv_endDate));

		((TextView) form.findViewById(R.id.ed_comName)).setText("海星科技");
		((TextView) form.findViewById(R.id.ed_linkTel)).setText("13800ab");
		// The phone 13800ab contains letters, so submit shows a toast; the activity stays open and
		// the server holds no order for the user.
		form.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入正确的联系方式!", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertEquals(0, charterOrders(phone).length());
	}

	@Test
	public void myCharterOrdersShowANewOrderAsNotAcceptedAndOpenItsDetail() throws Exception {
		String phone = logIn();
		// Places the order straight through the server for bus type 2, without the booking form,
		// so only the list and detail screens are under test.
		call("/dzgj/interface/charteredBus!addGrouporder.php", "carTypeId", "2", "userName", phone, "comName", "海星科技",
				"linkMan", "陈静", "linkTel", phone, "startDate", "2026-12-20", "endDate", "2026-12-21", "otherNeed", "");
		GroupOrdersActivity orders = openFromMenu("包车订单", GroupOrdersActivity.class);
		AdapterView<?> list = (AdapterView<?>) orders.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, (ViewGroup) list);
		// The row shows type 2's name and seat count, an order time taken from the server clock,
		// and the not-accepted status.
		assertEquals(List.of("中巴B02", "车型规格:30座", "订购日期:2026-12-14 08:00:00", "未受理", "详情"), shownTexts(row));

		// The detail screen fills its fields after it opens, so the test waits for the company
		// name before reading any field.
		row.findViewById(R.id.btn_detail).performClick();
		GroupOrdersDetailActivity detail = next(orders, GroupOrdersDetailActivity.class);
		waitUntil(() -> !text(detail, R.id.tv_comName).isEmpty());
		assertEquals("海星科技", text(detail, R.id.tv_comName));
		assertEquals("中巴B02", text(detail, R.id.tv_busname));
		assertEquals("金龙", text(detail, R.id.tv_brand));
		assertEquals("2026-12-20", text(detail, R.id.tv_startDate));
		assertEquals("2026-12-21", text(detail, R.id.tv_endDate));
		assertEquals("未受理", text(detail, R.id.tv_status));
		// For an order not yet accepted, the acceptance section is expected to be hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.accept_layout).getVisibility());
		assertEquals(0xFF16A085, centrePixel(photos(detail).get(0)));
	}

	@Test
	public void eticketsListOnlyPaidOrdersAndShowTheirQrCode() throws Exception {
		logIn();
		// Places an unpaid order for departure 1001; the ticket list must not show it yet.
		String corderNo = orderSeat("1001");
		// Cell 7 opens the e-ticket list, which settles on its empty state while the only order is
		// unpaid.
		EticketListActivity empty = next(tapCustomBusCell(7), EticketListActivity.class);
		MultiStateView state = (MultiStateView) empty.findViewById(R.id.multiStateView);
		waitUntil(() -> shows(state, MultiStateView.ViewState.EMPTY));

		// The server's pay stub marks the order paid and answers with "paid " followed by the
		// order number.
		assertEquals("paid " + corderNo, call("/stub/pay", "corderNo", corderNo));
		// A new list is opened so that it fetches again after the payment.
		EticketListActivity tickets = next(tapCustomBusCell(7), EticketListActivity.class);
		AdapterView<?> list = (AdapterView<?>) tickets.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter() != null);
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		assertEquals(1, adapter.getCount());
		View row = adapter.getView(0, null, (ViewGroup) list);
		// The row's texts are joined with | so that one string holds them all in order; the
		// multi-line ticket text sits in one view, which is why it contains line breaks.
		String shown = String.join("|", shownTexts(row));
		assertTrue(shown, shown.startsWith("和平里|至|市政府|订单编号:" + corderNo + "\n"));
		assertTrue(shown, shown.contains("乘车人:陈静\n车号:3301  车牌号:辽A·C3301\n发车时间:07:10"));

		// A tap on the row itself opens the order page in WebActivity, while the row's detail
		// button opens the QR ticket.
		row.performClick();
		Intent page = shadowOf(tickets).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("订单详情", page.getStringExtra("title"));
		// The URL starts with the server address held in the areabus.ip_custombus property;
		// cutting that prefix off leaves the path that call expects.
		assertTrue(call(page.getStringExtra("url").substring(System.getProperty("areabus.ip_custombus").length()))
				.contains("订单状态:已支付"));

		row.findViewById(R.id.btn_detail).performClick();
		EticketActivity ticket = next(tickets, EticketActivity.class);
		ImageView qr = (ImageView) ticket.findViewById(R.id.imageLayout);
		waitUntil(() -> qr.getDrawable() != null);
		Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		// All pixels are copied row by row, with a stride equal to the width, for ZXing's
		// luminance source; the hybrid binarizer turns them to black and white before the QR
		// reader decodes the order number.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		assertEquals(corderNo, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
	}

	@Test
	public void anUnpaidOrderGetsNoTicket() throws Exception {
		logIn();
		// Opens the ticket screen directly with the number of an order that was never paid.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EticketActivity.class)
				.putExtra("corderNo", orderSeat("1002"));
		EticketActivity ticket = Robolectric.buildActivity(EticketActivity.class, intent).setup().get();
		// The wait ends when the progress bar turns invisible, which marks the end of loading.
		waitUntil(() -> ticket.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
		// For an unpaid order the image keeps a BitmapDrawable that holds no bitmap.
		assertNull(((BitmapDrawable) ((ImageView) ticket.findViewById(R.id.imageLayout)).getDrawable()).getBitmap());
	}

	@Test
	public void charterBookingAndETicketsAskForALoginFirst() {
		// No logIn here: the store holds no uid, so both the tap on a bus and grid cell 7 lead to
		// LoginActivity.
		MainActivity main = tapCustomBusCell(6);
		CharteredBusGridActivity grid = next(main, CharteredBusGridActivity.class);
		AdapterView<?> buses = (AdapterView<?>) grid.findViewById(R.id.traffic_GridView);
		waitUntil(() -> buses.getAdapter() != null);
		buses.performItemClick(null, 0, 0);
		assertEquals(LoginActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());

		MainActivity again = tapCustomBusCell(7);
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
