// Stand-in for the custom-bus server's chartered buses and e-tickets (used by StubServer): the
// "charter" and "vehicle" records of stubs/server/areabus-data.txt (format in that file), the
// charter orders it keeps in memory, the seat orders of CustomBusData and the users of Accounts,
// and the answers computed from them and the request:
//   /dzgj/interface/charteredBus!getCharteredBus.php   the buses (id, busname, brand, buspc, face)
//   charteredBus!getImgPathById.php       (id) that bus's photo paths
//   /images/<file>                        the placeholder PNGs of stubs/server/images (the image host)
//   charteredBus!addGrouporder.php        (carTypeId, userName, comName, linkMan, linkTel, startDate,
//                                         endDate, otherNeed) stores a charter order, status 0 (not yet
//                                         accepted); refused for an unknown bus or a blank field
//   charteredBus!getGrouporderOrder.php   (userName) that user's charter orders, newest first
//   charteredBus!getGrouporderOrderInfo.php (id) one charter order
//   personalCenter!toOrder.php            (id the uid) that user's paid seat orders, as V_Pay
//   personalCenter!queryOrderByCorderNo.php (corderNo) a page about the seat order
//   /dzgj_back/interface/ticket!getTicket.php (corderNo, code) a PNG QR code of the order number, for
//                                         a paid order only (403 unpaid, 404 unknown, 400 without code)
package com.belmedor.areabusassistant.stub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class Charters implements StubServer.Area {
	private static final String BASE = "/dzgj/interface/";

	static final class Bus {
		String id, busname, brand, buspc, face;
		List<String> photos = new ArrayList<String>();
	}

	/** Plate and driver of a custom-bus vehicle, by its bus number. */
	private final Map<String, String[]> vehicles = new LinkedHashMap<String, String[]>();
	private final Map<String, Bus> buses = new LinkedHashMap<String, Bus>();
	private final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
	private final File images;
	private final CustomBusData custom;
	private final Accounts accounts;

	/** custom and accounts: the areas whose seat orders and users this one reads. */
	Charters(File data, CustomBusData custom, Accounts accounts) throws IOException {
		this.custom = custom;
		this.accounts = accounts;
		images = new File(data.getParentFile(), "images");
		for (String text : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			String[] f = text.trim().split("\\s+");
			switch (f[0]) {
			case "charter":
				Bus b = new Bus();
				b.id = f[1];
				b.busname = f[2];
				b.brand = f[3];
				b.buspc = f[4];
				b.face = f[5];
				b.photos.addAll(Arrays.asList(f).subList(6, f.length));
				buses.put(b.id, b);
				break;
			case "vehicle":
				vehicles.put(f[1], Arrays.copyOfRange(f, 2, 5));
				break;
			}
		}
	}

	@Override
	public boolean serve(HttpExchange exchange, String path, Map<String, String> p, long now) throws IOException {
		Object json;
		switch (path) {
		case BASE + "charteredBus!getCharteredBus.php":
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Bus b : buses.values()) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", b.id);
				m.put("busname", b.busname);
				m.put("brand", b.brand);
				m.put("buspc", b.buspc);
				m.put("face", b.face);
				list.add(m);
			}
			json = list;
			break;
		case BASE + "charteredBus!getImgPathById.php":
			Bus bus = buses.get(p.get("id"));
			json = bus == null ? new ArrayList<String>() : bus.photos;
			break;
		case BASE + "charteredBus!addGrouporder.php":
			json = addOrder(p, now);
			break;
		case BASE + "charteredBus!getGrouporderOrder.php":
			json = ordersOf(p.get("userName"));
			break;
		case BASE + "charteredBus!getGrouporderOrderInfo.php":
			Map<String, Object> order = order(p.get("id"));
			if (order == null) {
				StubServer.send(exchange, 404, "text/plain; charset=UTF-8", "no such charter order: " + p.get("id"));
				return true;
			}
			json = order;
			break;
		case BASE + "personalCenter!toOrder.php":
			json = paidOrders(p.get("id"));
			break;
		case BASE + "personalCenter!queryOrderByCorderNo.php":
			orderPage(exchange, p.get("corderNo"));
			return true;
		case "/dzgj_back/interface/ticket!getTicket.php":
			ticket(exchange, p.get("corderNo"), p.get("code"));
			return true;
		default:
			if (path.startsWith("/images/")) {
				image(exchange, path.substring("/images/".length()));
				return true;
			}
			return false;
		}
		StubServer.json(exchange, json);
		return true;
	}

	private synchronized Map<String, Object> addOrder(Map<String, String> p, long now) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		Bus b = buses.get(p.get("carTypeId"));
		for (String key : new String[] { "userName", "comName", "linkMan", "linkTel", "startDate", "endDate" }) {
			if (CustomBusData.blank(p.get(key))) {
				b = null;
			}
		}
		if (b == null) {
			Accounts.answer(out, false, "提交失败,请选择车辆并填写完整");
			return out;
		}
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("id", String.valueOf(orders.size() + 1));
		o.put("carTypeId", b.id);
		o.put("userName", p.get("userName"));
		o.put("addTime", CustomBusData.time(now));
		o.put("busName", b.busname);
		o.put("brand", b.brand);
		o.put("busPc", b.buspc);
		o.put("face", b.face);
		o.put("comName", p.get("comName"));
		o.put("linkMan", p.get("linkMan"));
		o.put("linkTel", p.get("linkTel"));
		o.put("startDate", p.get("startDate"));
		o.put("endDate", p.get("endDate"));
		o.put("otherNeed", p.getOrDefault("otherNeed", ""));
		o.put("status", 0);
		o.put("acceptance", "");
		orders.add(o);
		Accounts.answer(out, true, "提交成功,订单" + o.get("id") + "待受理");
		return out;
	}

	private synchronized List<Map<String, Object>> ordersOf(String userName) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : orders) {
			if (o.get("userName").equals(userName)) {
				out.add(0, o);
			}
		}
		return out;
	}

	private synchronized Map<String, Object> order(String id) {
		for (Map<String, Object> o : orders) {
			if (o.get("id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	private List<Map<String, Object>> paidOrders(String uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (uid == null) {
			return out;
		}
		Accounts.Account user = accounts.byId(uid);
		for (CustomBusData.Order o : custom.ordersOf(uid)) {
			if (!o.paid) {
				continue;
			}
			CustomBusData.Departure d = o.departure;
			String[] vehicle = vehicles.getOrDefault(String.valueOf(d.busNum), new String[3]);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("corderNo", o.corderNo);
			m.put("lineOpenId", d.lineOpenId);
			m.put("lineOpenStatus", d.opened ? 1 : 0);
			m.put("lineId", d.line.lineId);
			m.put("lineName", d.line.startAddress + "-" + d.line.endAddress);
			m.put("payMoney", d.line.price);
			m.put("buspc", String.valueOf(d.busPc));
			m.put("busNum", d.busNum);
			m.put("busNo", vehicle[0]);
			m.put("driverName", vehicle[1]);
			m.put("driverPhone", vehicle[2]);
			m.put("startTime", d.startTime);
			m.put("corderTime", CustomBusData.time(o.time));
			m.put("payTime", CustomBusData.time(o.payTime));
			m.put("personName", user == null ? null : user.realName);
			out.add(m);
		}
		return out;
	}

	private void orderPage(HttpExchange exchange, String corderNo) throws IOException {
		CustomBusData.Order o = corderNo == null ? null : custom.order(corderNo);
		if (o == null) {
			page(exchange, 404, "<p>没有这个订单</p>");
			return;
		}
		CustomBusData.Departure d = o.departure;
		String[] vehicle = vehicles.getOrDefault(String.valueOf(d.busNum), new String[] { "", "", "" });
		Accounts.Account user = accounts.byId(o.uid);
		page(exchange, 200, "<p>订单号:" + o.corderNo + "</p><p>" + d.line.name + " " + d.line.startAddress + " 至 "
				+ d.line.endAddress + "</p><p>发车时间:" + d.startTime + " 车号:" + d.busNum + " 车牌号:" + vehicle[0]
				+ "</p><p>司机:" + vehicle[1] + " " + vehicle[2] + "</p><p>乘车人:" + (user == null ? "" : user.realName)
				+ "</p><p>票价:" + d.line.price + "元</p><p>下单时间:" + CustomBusData.time(o.time) + "</p><p>订单状态:"
				+ (o.paid ? "已支付(" + CustomBusData.time(o.payTime) + ")" : "未支付") + "</p>");
	}

	private void ticket(HttpExchange exchange, String corderNo, String code) throws IOException {
		CustomBusData.Order o = corderNo == null ? null : custom.order(corderNo);
		if (o == null) {
			StubServer.send(exchange, 404, "text/plain; charset=UTF-8", "no such order: " + corderNo);
		} else if (code == null || code.isEmpty()) {
			StubServer.send(exchange, 400, "text/plain; charset=UTF-8", "no code");
		} else if (!o.paid) {
			StubServer.send(exchange, 403, "text/plain; charset=UTF-8", "order not paid: " + corderNo);
		} else {
			try {
				BitMatrix matrix = new QRCodeWriter().encode(corderNo, BarcodeFormat.QR_CODE, 300, 300);
				BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
				for (int y = 0; y < matrix.getHeight(); y++) {
					for (int x = 0; x < matrix.getWidth(); x++) {
						image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
					}
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				StubServer.send(exchange, 200, "image/png", png.toByteArray());
			} catch (WriterException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private void image(HttpExchange exchange, String name) throws IOException {
		File file = new File(images, name);
		if (!name.matches("[\\w-]+\\.png") || !file.isFile()) {
			StubServer.send(exchange, 404, "text/plain; charset=UTF-8", "no such image: " + name);
			return;
		}
		StubServer.send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
	}

	private static void page(HttpExchange exchange, int status, String body) throws IOException {
		CustomBusData.page(exchange, status, "订单详情", body);
	}
}
