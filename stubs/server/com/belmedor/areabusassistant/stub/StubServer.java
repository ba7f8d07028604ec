// Stand-in for the app's servers, which cannot be reached here: one HTTP server on 127.0.0.1
// (port from system property areabus.stub_port, 18765 by default) serving the bus-data server's
// paths under /WifiBusInterface/transfer/. Every answer is computed by BusData from the data file
// stubs/server/areabus-data.txt (read at start, relative to the project dir), the request and the
// clock: system property areabus.stub_clock (epoch ms) when set, else the wall clock. The other
// servers' paths go to the areas registered in start(), each reading its records from the same
// file. Request parameters come form-encoded in the POST body or in the query string. Unknown
// paths answer 404.
package com.belmedor.areabusassistant.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StubServer {
	private static final String TRANSFER = "/WifiBusInterface/transfer/";
	static final Gson GSON = new Gson();
	/** Set once the server runs; system properties are JVM-wide, so a copy of this class loaded
	 * by another class loader (Robolectric's) sees it too and does not bind the port again. */
	private static final String RUNNING = "areabus.stub_running";

	/** The paths of one of the other servers. */
	interface Area {
		/** Answers the request and returns true when the path is one of this area's. */
		boolean serve(HttpExchange exchange, String path, Map<String, String> p, long now) throws IOException;
	}

	private StubServer() {
	}

	/** Starts the server unless it already runs in this JVM. */
	public static void start() {
		synchronized (System.class) {
			if (System.getProperty(RUNNING) != null) {
				return;
			}
			try {
				int port = Integer.parseInt(System.getProperty("areabus.stub_port", "18765"));
				File data = new File("stubs/server/areabus-data.txt");
				BusData bus = BusData.read(data);
				List<Area> areas = new ArrayList<Area>();
				CustomBusData custom = new CustomBusData(data);
				Accounts accounts = new Accounts(data);
				areas.add(custom);
				areas.add(accounts);
				areas.add(new Charters(data, custom, accounts));
				areas.add(new MapServices(data, bus));
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				server.createContext("/", exchange -> answer(exchange, bus, areas));
				server.start();
				System.setProperty(RUNNING, "http://127.0.0.1:" + port);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static void answer(HttpExchange exchange, BusData bus, List<Area> areas) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> p = new HashMap<String, String>();
		decode(exchange.getRequestURI().getRawQuery(), p);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// The map server's services send JSON, not a form: it stays whole in the attribute "body".
		exchange.setAttribute("body", body);
		if (!body.startsWith("{")) {
			decode(body, p);
		}
		// Instant, not System.currentTimeMillis: Robolectric turns the latter into its own clock.
		long now = System.getProperty("areabus.stub_clock") != null
				? Long.parseLong(System.getProperty("areabus.stub_clock")) : Instant.now().toEpochMilli();
		Object json;
		try {
			switch (path) {
			case TRANSFER + "line!getAllLines.action":
				json = bus.allLines();
				break;
			case TRANSFER + "line!getLine.action":
				json = bus.line(p.get("lineName"), Integer.parseInt(p.get("isUpDown")));
				break;
			case TRANSFER + "line!getLineAll.action":
				json = bus.lineAll(p.get("lineName"));
				break;
			case TRANSFER + "bus!getBusWaiting.action":
				json = bus.busWaiting(p.get("lineName"), Integer.parseInt(p.get("isUpDown")),
						Integer.parseInt(p.get("stationNum")), now);
				break;
			case TRANSFER + "bus!getBusCome.action":
				send(exchange, 200, "text/plain; charset=UTF-8", bus.busCome(p.get("lineName"),
						Integer.parseInt(p.get("isUpDown")), Integer.parseInt(p.get("stationNum")),
						Integer.parseInt(p.get("len")), now));
				return;
			case TRANSFER + "bus!queryRoadState.action":
				json = bus.roadState(p.get("lineName"), Integer.parseInt(p.get("isUpDown")));
				break;
			case TRANSFER + "line!getAway.action":
				json = bus.detours(p.get("lineName"), Integer.parseInt(p.get("isUpDown")));
				break;
			case TRANSFER + "line!getComfortLine.action":
				send(exchange, 200, "text/plain; charset=UTF-8", bus.comfortLines());
				return;
			case TRANSFER + "station!getStationLikeMore.action":
				json = bus.stationsLike(p.get("stationName"));
				break;
			case TRANSFER + "station!getNearStation.action":
				json = bus.nearStations(Double.parseDouble(p.get("lng")), Double.parseDouble(p.get("lat")),
						Double.parseDouble(p.get("length")));
				break;
			case TRANSFER + "line!getNearLine.action":
				json = bus.nearLines(Double.parseDouble(p.get("lng")), Double.parseDouble(p.get("lat")),
						Double.parseDouble(p.get("length")));
				break;
			default:
				for (Area area : areas) {
					if (area.serve(exchange, path, p, now)) {
						return;
					}
				}
				send(exchange, 404, "text/plain; charset=UTF-8", "no such path: " + path);
				return;
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e));
			return;
		}
		json(exchange, json);
	}

	private static void decode(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Answers 200 with the object as JSON. */
	static void json(HttpExchange exchange, Object json) throws IOException {
		send(exchange, 200, "application/json; charset=UTF-8", GSON.toJson(json));
	}

	static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
