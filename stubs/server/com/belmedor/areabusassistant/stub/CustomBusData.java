// Stand-in for the app's custom-bus server (used by StubServer as one of its areas): the custom-bus
// lines with their departures, the temporary lines, the streets with their stops and the notices of
// stubs/server/areabus-data.txt (record kinds cbline, cbdep, cbtemp, cbstreet, cbnotice; format in
// that file), and the answers computed from them and the request under /dzgj/interface/:
//   shuttleBus!queryYkOpenLine.php, queryZMOpenLine.php   the recommended opened / recruiting departures
//   shuttleBus!queryYKTopenLine.php, queryZMZopenLine.php (flag 0 morning, 1 afternoon)
//                                   the opened / recruiting lines, each by its first departure then
//   shuttleBus!lxDetailList.php     (lineId, status "1" opened or "0" recruiting) that line's departures
//   shuttleBus!lineTempQuery.php    the temporary lines; queryLineTempById.php (id) a page about one
//   shuttleBus!search.php           (address) [opened, recruiting]: the departures whose start or end holds it
//   shuttleBus!listStreet.php       {street: [stops]}
//   shuttleBus!merge.php            the travel survey: stored; answers state and message
//   notices!mobileFwzzQuery.php, mobileTzggQuery.php   pages of the service and the general notices
//   linePay!toMobile.php            (lineOpenId, id the user's uid) the order page, a billing stand-in:
//                                   it records an order for that departure and user, unpaid, and says so.
//                                   The user's unpaid order of that departure is shown again, not doubled.
// Orders (corderNo, departure, user id, time, paid flag) live in memory while the server runs. Nothing
// in a run pays one: the page has no payment. Only a test's own call of /stub/pay?corderNo=... marks
// one paid (answers "paid <corderNo>", 404 for an unknown number); the app never calls that path.
// Other areas of the stub server read the orders through ordersOf(uid), order(corderNo) and an
// order's departure.
package com.belmedor.areabusassistant.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CustomBusData implements StubServer.Area {
	private static final String BASE = "/dzgj/interface/";
	private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

	static final class Line {
		int lineId;
		String name, startAddress, endAddress;
		double price;
	}

	/** One departure of a custom-bus line; morning when it leaves before 12:00. */
	static final class Departure {
		int lineOpenId, busNum, busPc, count;
		Line line;
		String startTime;
		boolean opened, recommended;
	}

	static final class Order {
		String corderNo, uid;
		Departure departure;
		/** Epoch ms of the order, and of its payment (0 while unpaid). */
		long time, payTime;
		boolean paid;
	}

	private final Map<Integer, Line> lines = new LinkedHashMap<Integer, Line>();
	private final List<Departure> departures = new ArrayList<Departure>();
	private final List<Map<String, Object>> temps = new ArrayList<Map<String, Object>>();
	private final Map<Integer, String> tempNotes = new LinkedHashMap<Integer, String>();
	private final Map<String, List<String>> streets = new LinkedHashMap<String, List<String>>();
	private final List<String[]> notices = new ArrayList<String[]>();
	private final List<Map<String, String>> surveys = new ArrayList<Map<String, String>>();
	private final List<Order> orders = new ArrayList<Order>();

	CustomBusData(File file) throws IOException {
		for (String text : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String[] f = text.trim().split("\\s+");
			switch (f[0]) {
			case "cbline":
				Line l = new Line();
				l.lineId = Integer.parseInt(f[1]);
				l.name = f[2];
				l.startAddress = f[3];
				l.endAddress = f[4];
				l.price = Double.parseDouble(f[5]);
				lines.put(l.lineId, l);
				break;
			case "cbdep":
				Departure d = new Departure();
				d.lineOpenId = Integer.parseInt(f[1]);
				d.line = lines.get(Integer.parseInt(f[2]));
				d.startTime = f[3];
				d.busNum = Integer.parseInt(f[4]);
				d.busPc = Integer.parseInt(f[5]);
				d.count = Integer.parseInt(f[6]);
				d.opened = f[7].equals("opened");
				d.recommended = f[8].equals("yes");
				departures.add(d);
				break;
			case "cbtemp":
				String[] t = text.trim().split("\\s+", 8);
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", Integer.parseInt(t[1]));
				m.put("startTime", t[2] + " " + t[3]);
				m.put("price", Double.parseDouble(t[4]));
				m.put("startAddress", t[5]);
				m.put("endAddress", t[6]);
				temps.add(m);
				tempNotes.put(Integer.parseInt(t[1]), t[7]);
				break;
			case "cbstreet":
				List<String> stops = new ArrayList<String>();
				for (int i = 2; i < f.length; i++) {
					stops.add(f[i]);
				}
				streets.put(f[1], stops);
				break;
			case "cbnotice":
				notices.add(text.trim().split("\\s+", 5));
				break;
			}
		}
		departures.sort(Comparator.comparing((Departure d) -> d.startTime));
	}

	@Override
	public boolean serve(HttpExchange exchange, String path, Map<String, String> p, long now) throws IOException {
		Object json;
		switch (path) {
		case BASE + "shuttleBus!queryYkOpenLine.php":
			json = recommended(true);
			break;
		case BASE + "shuttleBus!queryZMOpenLine.php":
			json = recommended(false);
			break;
		case BASE + "shuttleBus!queryYKTopenLine.php":
			json = linesAt(true, p.get("flag"));
			break;
		case BASE + "shuttleBus!queryZMZopenLine.php":
			json = linesAt(false, p.get("flag"));
			break;
		case BASE + "shuttleBus!lxDetailList.php":
			json = lineDepartures(p.get("lineId"), p.get("status"));
			break;
		case BASE + "shuttleBus!lineTempQuery.php":
			json = temps;
			break;
		case BASE + "shuttleBus!queryLineTempById.php":
			tempPage(exchange, p.get("id"));
			return true;
		case BASE + "shuttleBus!search.php":
			json = search(p.get("address"));
			break;
		case BASE + "shuttleBus!listStreet.php":
			json = streets;
			break;
		case BASE + "shuttleBus!merge.php":
			json = merge(p);
			break;
		case BASE + "notices!mobileFwzzQuery.php":
			noticePage(exchange, "service", "服务公告");
			return true;
		case BASE + "notices!mobileTzggQuery.php":
			noticePage(exchange, "notice", "通知公告");
			return true;
		case BASE + "linePay!toMobile.php":
			orderPage(exchange, p.get("lineOpenId"), p.get("id"), now);
			return true;
		case "/stub/pay":
			// Test-only: no screen and no page of the app calls this; nothing in a run pays.
			pay(exchange, p.get("corderNo"), now);
			return true;
		default:
			return false;
		}
		StubServer.json(exchange, json);
		return true;
	}

	/** The fields LineOpenLineBean reads. */
	private static Map<String, Object> bean(Departure d) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("lineId", d.line.lineId);
		m.put("lineOpenId", d.lineOpenId);
		m.put("startTime", d.startTime);
		m.put("startAddress", d.line.startAddress);
		m.put("endAddress", d.line.endAddress);
		m.put("busNum", d.busNum);
		m.put("count", d.count);
		m.put("busPc", d.busPc);
		m.put("price", d.line.price);
		return m;
	}

	private List<Map<String, Object>> recommended(boolean opened) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Departure d : departures) {
			if (d.opened == opened && d.recommended) {
				out.add(bean(d));
			}
		}
		return out;
	}

	/** Each line with departures of that kind in the half of the day, by its first such departure. */
	private List<Map<String, Object>> linesAt(boolean opened, String flag) {
		boolean afternoon = "1".equals(flag);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		List<Line> seen = new ArrayList<Line>();
		for (Departure d : departures) {
			if (d.opened == opened && (d.startTime.compareTo("12:00") >= 0) == afternoon && !seen.contains(d.line)) {
				seen.add(d.line);
				out.add(bean(d));
			}
		}
		return out;
	}

	private List<Map<String, Object>> lineDepartures(String lineId, String status) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Departure d : departures) {
			if (String.valueOf(d.line.lineId).equals(lineId) && d.opened == "1".equals(status)) {
				out.add(bean(d));
			}
		}
		return out;
	}

	private List<List<Map<String, Object>>> search(String address) {
		List<Map<String, Object>> opened = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> recruiting = new ArrayList<Map<String, Object>>();
		for (Departure d : departures) {
			if (address != null && (d.line.startAddress.contains(address) || d.line.endAddress.contains(address))) {
				(d.opened ? opened : recruiting).add(bean(d));
			}
		}
		List<List<Map<String, Object>>> out = new ArrayList<List<Map<String, Object>>>();
		out.add(opened);
		out.add(recruiting);
		return out;
	}

	/** Stores a survey with both places, a seat count of at least 1, a name and a phone. */
	private synchronized Map<String, Object> merge(Map<String, String> p) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		String pcount = p.getOrDefault("pcount", "");
		if (blank(p.get("startAddress")) || blank(p.get("endAddress")) || blank(p.get("name"))
				|| blank(p.get("Telphone")) || !pcount.matches("0*[1-9]\\d*")) {
			Accounts.answer(out, false, "提交失败,请填写完整的出行信息");
			return out;
		}
		surveys.add(new LinkedHashMap<String, String>(p));
		int same = 0;
		for (Map<String, String> s : surveys) {
			if (s.get("startAddress").equals(p.get("startAddress")) && s.get("endAddress").equals(p.get("endAddress"))) {
				same++;
			}
		}
		Accounts.answer(out, true, "提交成功," + p.get("startAddress") + "至" + p.get("endAddress") + "已有" + same + "份出行调查");
		return out;
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private void tempPage(HttpExchange exchange, String id) throws IOException {
		for (Map<String, Object> t : temps) {
			if (String.valueOf(t.get("id")).equals(id)) {
				page(exchange, 200, "线路详情", "<p>" + t.get("startAddress") + " 至 " + t.get("endAddress") + "</p>"
						+ "<p>发车时间:" + t.get("startTime") + "</p><p>票价:" + t.get("price") + "元</p>"
						+ "<p>" + esc(tempNotes.get(t.get("id"))) + "</p>");
				return;
			}
		}
		page(exchange, 404, "线路详情", "<p>没有这条临时线路</p>");
	}

	private void noticePage(HttpExchange exchange, String kind, String title) throws IOException {
		StringBuilder body = new StringBuilder();
		for (String[] n : notices) {
			if (n[1].equals(kind)) {
				body.append("<h2>").append(esc(n[3])).append("</h2><p>").append(n[2]).append("</p><p>")
						.append(esc(n[4])).append("</p>");
			}
		}
		page(exchange, 200, title, body.length() > 0 ? body.toString() : "<p>暂无公告</p>");
	}

	private void orderPage(HttpExchange exchange, String lineOpenId, String uid, long now) throws IOException {
		Departure d = null;
		for (Departure each : departures) {
			if (String.valueOf(each.lineOpenId).equals(lineOpenId)) {
				d = each;
			}
		}
		if (d == null) {
			page(exchange, 404, "购买", "<p>没有这个班次</p>");
			return;
		}
		if (blank(uid)) {
			page(exchange, 403, "购买", "<p>请先登录</p>");
			return;
		}
		Order o = unpaidOrder(d, uid);
		if (o == null) {
			if (d.busPc - d.count <= 0) {
				page(exchange, 409, "购买", "<p>" + d.startTime + "班次已无余座</p>");
				return;
			}
			o = newOrder(d, uid, now);
		}
		page(exchange, 200, "购买", "<p>订单号:" + o.corderNo + "</p><p>用户:" + esc(uid) + "</p><p>" + esc(d.line.name) + " " + d.line.startAddress
				+ " 至 " + d.line.endAddress + "</p><p>发车时间:" + d.startTime + " 车号:" + d.busNum + "</p><p>票价:"
				+ d.line.price + "元</p><p>下单时间:" + time(o.time) + "</p><p>订单状态:未支付</p>"
				+ "<p>本页不提供支付,订单保持未支付</p>");
	}

	private synchronized Order unpaidOrder(Departure d, String uid) {
		for (Order o : orders) {
			if (o.departure == d && o.uid.equals(uid) && !o.paid) {
				return o;
			}
		}
		return null;
	}

	private synchronized Order newOrder(Departure d, String uid, long now) {
		Order o = new Order();
		o.corderNo = DateTimeFormatter.ofPattern("yyyyMMdd").format(Instant.ofEpochMilli(now).atZone(ZONE))
				+ String.format("%04d", orders.size() + 1);
		o.uid = uid;
		o.departure = d;
		o.time = now;
		orders.add(o);
		return o;
	}

	private void pay(HttpExchange exchange, String corderNo, long now) throws IOException {
		Order o = order(corderNo);
		if (o == null) {
			StubServer.send(exchange, 404, "text/plain; charset=UTF-8", "no such order: " + corderNo);
			return;
		}
		synchronized (this) {
			o.paid = true;
			o.payTime = now;
		}
		StubServer.send(exchange, 200, "text/plain; charset=UTF-8", "paid " + corderNo);
	}

	/** The orders of the user, paid or not, oldest first. */
	synchronized List<Order> ordersOf(String uid) {
		List<Order> out = new ArrayList<Order>();
		for (Order o : orders) {
			if (o.uid.equals(uid)) {
				out.add(o);
			}
		}
		return out;
	}

	/** The order of that number, or null. */
	synchronized Order order(String corderNo) {
		for (Order o : orders) {
			if (o.corderNo.equals(corderNo)) {
				return o;
			}
		}
		return null;
	}

	/** "yyyy-MM-dd HH:mm:ss" in Asia/Shanghai. */
	static String time(long epochMs) {
		return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(Instant.ofEpochMilli(epochMs).atZone(ZONE));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void page(HttpExchange exchange, int status, String title, String body) throws IOException {
		StubServer.send(exchange, status, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>"
				+ title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
	}
}
