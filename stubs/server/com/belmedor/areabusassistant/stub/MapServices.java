// Stand-in for the app's map server (an area of StubServer): the services the app reaches under
// ServerURL.IP_MAP (/iserver/services), in the request and answer formats of the stubs/android
// services' top comments, computed from stubs/server/areabus-data.txt (its poi records and
// BusData's stops and lines) and the request. Positions are WGS-84 in the file; every x/y sent or
// answered is spherical Mercator of the GCJ-02 position (WGSTOGCJ02.transformaspoint2), the space
// of the app's Util.lonLat2Mercator(LocationManager.geoPointGCJ02). Metres are on the sphere.
//
// - Place search, url_getpoilike + /featureResults.json (GetFeaturesBySQLService): the places whose
//   name holds every blank-separated word of attributeFilter, in the file's order: first the poi
//   records, then each stop name once as "<name>(公交站点)" (the words are looked for in the bare
//   name; its address: the lines stopping there, "1路,2路"; its position: the first stop record of
//   that name). Fields NAME, ADDRESS, X, Y as asked ("" for another field); no match: no "features".
// - Trip solutions, url_mapTraffic + /solutions.json (TransferSolutionService): a stop is within
//   reach of a point up to 300 m away. Plans: ride one direction of a line from a stop within reach
//   of the start to a later stop within reach of the end (direct); or, for two directions of
//   different lines neither of which goes directly, ride the first to a stop whose name the second
//   also has, walk to that stop of the second and ride on (one transfer); a plan walking as far as
//   the straight way from start to end or farther is left out. Each plan is measured by
//   minutes (walking 80 m a minute, riding the line's minutes a stop from its first bus record),
//   transfers, metres walked and metres in all (walks plus stop-to-stop distances ridden); a tactic
//   compares by its measure, LESS_TIME minutes, LESS_TRANSFER transfers, LESS_WALK walking,
//   MIN_DISTANCE metres, ties by minutes. Each direction (each pair of directions) keeps its best
//   plan by the tactic. The answer holds first one transferCount 0 solution with the direct lines
//   best first, then the one-transfer solutions best first; none: []. suggestWalking: the points
//   are at most 500 m apart.
// - Trip path, url_mapTraffic + /path.json (TransferPathService): each line is found by line and
//   direction; the ride goes from its startStopName to the next endStopName after it; startIndex
//   and endIndex are 0-based in that direction's station list (as getLine gives it), passStopCount
//   = endIndex - startIndex + 1, distance the stop-to-stop metres, route the stops ridden. Walks
//   (straight, lineName "") go from the start to the first stop, between the stops of a transfer
//   and from the last stop to the end, each left out where its ends are under 1 m apart.
// - Transfer stops, url_mapTraffic + /stops.json (StopQueryService): each stop name holding the
//   keyword once, with the first such stop's position when returnPosition.
// - Walking path, url_executePath + /path.json (FindPathService): one path whose route runs straight
//   through the nodes in their order; fewer than two nodes: an empty pathList.
// Requests are JSON bodies (StubServer leaves them in the exchange attribute "body").
package com.belmedor.areabusassistant.stub;

import com.belmedor.areabusassistant.util.WGSTOGCJ02;
import com.sun.net.httpserver.HttpExchange;
import com.torrerio.android.maps.Point2D;
import com.torrerio.android.maps.Util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MapServices implements StubServer.Area {
	private static final String MAP = "/iserver/services";
	private static final String POI = MAP + "/data-TrafficAnalystPOI/rest/data/featureResults.json";
	private static final String TRANSFER = MAP
			+ "/traffictransferanalyst-TM330900/restjsr/traffictransferanalyst/transferNetwork-TM330900/";
	private static final String ROAD = MAP + "/transportationanalyst-TM330900/rest/networkanalyst/RoadNetwork@TM330900/path.json";
	/** Metres a stop may be from a place to be walked to. */
	private static final double REACH = 300;
	/** Metres under which walking is suggested. */
	private static final double NEAR = 500;
	/** Metres walked a minute. */
	private static final double WALK_SPEED = 80;

	static final class Place {
		/** key: the words are looked for in it, the name without the stop suffix. */
		String name, key, address;
		double lng, lat;
	}

	/** The fields of every request the area reads; each service reads its own. */
	static final class Query {
		String attributeFilter;
		String[] fields;
		Point2D[] points;
		String transferTactic;
		Line[] transferLines;
		String keyWord;
		boolean returnPosition;
		Point2D[] nodes;
	}

	static final class Line {
		String lineName, startStopName, endStopName;
	}

	/** A ride on one direction from stop index from to stop index to (0-based). */
	static final class Leg {
		BusData.Dir dir;
		int from, to;
	}

	static final class Plan {
		List<Leg> legs = new ArrayList<Leg>();
		double walk, metres, minutes;
	}

	private final BusData bus;
	private final List<Place> places = new ArrayList<Place>();

	MapServices(File data, BusData bus) throws IOException {
		this.bus = bus;
		for (String text : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			String[] f = text.trim().split("\\s+", 5);
			if (f[0].equals("poi")) {
				Place p = new Place();
				p.name = f[1];
				p.lng = Double.parseDouble(f[2]);
				p.lat = Double.parseDouble(f[3]);
				p.key = p.name;
				p.address = f.length > 4 ? f[4] : "";
				places.add(p);
			}
		}
		for (BusData.Stop s : bus.byName.values()) {
			Place p = new Place();
			p.name = s.name + "(公交站点)";
			p.key = s.name;
			p.lng = s.lng;
			p.lat = s.lat;
			p.address = bus.passLines(s.name);
			places.add(p);
		}
	}

	@Override
	public boolean serve(HttpExchange exchange, String path, Map<String, String> p, long now) throws IOException {
		if (!path.startsWith(MAP)) {
			return false;
		}
		Object json;
		Query q = StubServer.GSON.fromJson(String.valueOf(exchange.getAttribute("body")), Query.class);
		switch (path) {
		case POI:
			json = features(q.attributeFilter, q.fields);
			break;
		case TRANSFER + "solutions.json":
			json = solutions(q.points[0], q.points[1], q.transferTactic);
			break;
		case TRANSFER + "path.json":
			json = transferPath(q.points[0], q.points[1], q.transferLines);
			break;
		case TRANSFER + "stops.json":
			json = stops(q.keyWord, q.returnPosition);
			break;
		case ROAD:
			json = walkingPath(q.nodes);
			break;
		default:
			return false;
		}
		StubServer.json(exchange, json);
		return true;
	}

	// featureResults.json
	private Map<String, Object> features(String filter, String[] fields) {
		List<Map<String, Object>> features = new ArrayList<Map<String, Object>>();
		for (Place place : places) {
			if (!holdsWords(place.key, filter)) {
				continue;
			}
			Point2D xy = WGSTOGCJ02.transformaspoint2(place.lng, place.lat);
			String[] values = new String[fields.length];
			for (int i = 0; i < fields.length; i++) {
				switch (fields[i]) {
				case "NAME":
					values[i] = place.name;
					break;
				case "ADDRESS":
					values[i] = place.address;
					break;
				case "X":
					values[i] = String.valueOf(xy.x);
					break;
				case "Y":
					values[i] = String.valueOf(xy.y);
					break;
				default:
					values[i] = "";
					break;
				}
			}
			Map<String, Object> feature = new LinkedHashMap<String, Object>();
			feature.put("fieldNames", fields);
			feature.put("fieldValues", values);
			features.add(feature);
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		if (!features.isEmpty()) {
			out.put("features", features);
		}
		return out;
	}

	private static boolean holdsWords(String name, String filter) {
		for (String word : filter.trim().split("\\s+")) {
			if (!name.contains(word)) {
				return false;
			}
		}
		return true;
	}

	// solutions.json
	private Map<String, Object> solutions(Point2D start, Point2D end, String tactic) {
		Comparator<Plan> order = order(tactic);
		List<Plan> direct = new ArrayList<Plan>();
		List<BusData.Dir> directDirs = new ArrayList<BusData.Dir>();
		for (BusData.Dir dir : dirs()) {
			Plan best = null;
			for (int i = 0; i < dir.stops.size(); i++) {
				for (int j = i + 1; j < dir.stops.size(); j++) {
					best = better(best, plan(start, end, leg(dir, i, j)), order);
				}
			}
			if (best != null) {
				direct.add(best);
				directDirs.add(dir);
			}
		}
		List<Plan> transfers = new ArrayList<Plan>();
		for (BusData.Dir first : dirs()) {
			for (BusData.Dir second : dirs()) {
				if (first.line.equals(second.line) || directDirs.contains(first) || directDirs.contains(second)) {
					continue;
				}
				Plan best = null;
				for (int i = 0; i < first.stops.size(); i++) {
					for (int k = i + 1; k < first.stops.size(); k++) {
						for (int m = indexOf(second, first.stops.get(k).name, 0); m >= 0; m = indexOf(second,
								first.stops.get(k).name, m + 1)) {
							for (int j = m + 1; j < second.stops.size(); j++) {
								best = better(best, plan(start, end, leg(first, i, k), leg(second, m, j)), order);
							}
						}
					}
				}
				if (best != null) {
					transfers.add(best);
				}
			}
		}
		direct.sort(order);
		transfers.sort(order);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		if (!direct.isEmpty()) {
			List<Map<String, Object>> alternatives = new ArrayList<Map<String, Object>>();
			for (Plan plan : direct) {
				alternatives.add(lines(plan.legs.get(0)));
			}
			items.add(solution(0, alternatives));
		}
		for (Plan plan : transfers) {
			List<Map<String, Object>> legs = new ArrayList<Map<String, Object>>();
			for (Leg leg : plan.legs) {
				legs.add(lines(leg));
			}
			items.add(solution(1, legs));
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("suggestWalking", metres(start, end) <= NEAR);
		out.put("solutionItems", items);
		return out;
	}

	private static Comparator<Plan> order(String tactic) {
		Comparator<Plan> time = Comparator.comparingDouble(plan -> plan.minutes);
		switch (tactic) {
		case "LESS_TRANSFER":
			return Comparator.<Plan>comparingInt(plan -> plan.legs.size()).thenComparing(time);
		case "LESS_WALK":
			return Comparator.<Plan>comparingDouble(plan -> plan.walk).thenComparing(time);
		case "MIN_DISTANCE":
			return Comparator.<Plan>comparingDouble(plan -> plan.metres).thenComparing(time);
		default:
			return time;
		}
	}

	private static Plan better(Plan best, Plan plan, Comparator<Plan> order) {
		return plan != null && (best == null || order.compare(plan, best) < 0) ? plan : best;
	}

	/** The plan riding the legs, or null when the first stop or the end is out of reach or it walks
	 * as far as the straight way from start to end. */
	private Plan plan(Point2D start, Point2D end, Leg... legs) {
		Plan plan = new Plan();
		Point2D at = start;
		for (Leg leg : legs) {
			double walk = metres(at, position(leg.dir.stops.get(leg.from)));
			if (at == start && walk > REACH) {
				return null;
			}
			plan.walk += walk;
			plan.metres += walk + rideMetres(leg);
			plan.minutes += walk / WALK_SPEED + (leg.to - leg.from) * minutesAStop(leg.dir);
			plan.legs.add(leg);
			at = position(leg.dir.stops.get(leg.to));
		}
		double walk = metres(at, end);
		if (walk > REACH || plan.walk + walk >= metres(start, end)) {
			return null;
		}
		plan.walk += walk;
		plan.metres += walk;
		plan.minutes += walk / WALK_SPEED;
		return plan;
	}

	private static Leg leg(BusData.Dir dir, int from, int to) {
		Leg leg = new Leg();
		leg.dir = dir;
		leg.from = from;
		leg.to = to;
		return leg;
	}

	private static Map<String, Object> solution(int transferCount, List<Map<String, Object>> linesItems) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("transferCount", transferCount);
		m.put("linesItems", linesItems);
		return m;
	}

	/** A TransferLines entry holding the leg's line. */
	private static Map<String, Object> lines(Leg leg) {
		Map<String, Object> line = new LinkedHashMap<String, Object>();
		line.put("lineName", lineName(leg.dir));
		line.put("startStopName", leg.dir.stops.get(leg.from).name);
		line.put("endStopName", leg.dir.stops.get(leg.to).name);
		List<Map<String, Object>> lineItems = new ArrayList<Map<String, Object>>();
		lineItems.add(line);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("lineItems", lineItems);
		return m;
	}

	private static String lineName(BusData.Dir dir) {
		return dir.line + "#" + dir.isUpDown + "#" + dir.stops.get(dir.stops.size() - 1).name;
	}

	// transferNetwork path.json
	private Map<String, Object> transferPath(Point2D start, Point2D end, Line[] lines) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		Point2D at = start;
		for (Line line : lines) {
			if (line == null) {
				continue;
			}
			String[] name = line.lineName.split("#");
			BusData.Dir dir = bus.dir(name[0], Integer.parseInt(name[1]));
			int from = indexOf(dir, line.startStopName, 0);
			int to = indexOf(dir, line.endStopName, from + 1);
			if (from < 0 || to < 0) {
				throw new IllegalArgumentException("no ride from " + line.startStopName + " to " + line.endStopName);
			}
			Leg leg = leg(dir, from, to);
			addWalk(items, at, position(dir.stops.get(from)));
			List<Point2D> route = new ArrayList<Point2D>();
			for (int i = from; i <= to; i++) {
				route.add(position(dir.stops.get(i)));
			}
			Map<String, Object> ride = new LinkedHashMap<String, Object>();
			ride.put("isWalking", false);
			ride.put("lineName", line.lineName);
			ride.put("distance", rideMetres(leg));
			ride.put("passStopCount", to - from + 1);
			ride.put("startStopName", dir.stops.get(from).name);
			ride.put("endStopName", dir.stops.get(to).name);
			ride.put("startIndex", from);
			ride.put("endIndex", to);
			ride.put("startPosition", route.get(0));
			ride.put("endPosition", route.get(route.size() - 1));
			ride.put("route", route(route));
			items.add(ride);
			at = route.get(route.size() - 1);
		}
		addWalk(items, at, end);
		Map<String, Object> guide = new LinkedHashMap<String, Object>();
		guide.put("items", items);
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("transferGuide", guide);
		return out;
	}

	private static void addWalk(List<Map<String, Object>> items, Point2D from, Point2D to) {
		double metres = metres(from, to);
		if (metres < 1) {
			return;
		}
		List<Point2D> points = new ArrayList<Point2D>();
		points.add(from);
		points.add(to);
		Map<String, Object> walk = new LinkedHashMap<String, Object>();
		walk.put("isWalking", true);
		walk.put("lineName", "");
		walk.put("distance", metres);
		walk.put("startPosition", from);
		walk.put("endPosition", to);
		walk.put("route", route(points));
		items.add(walk);
	}

	private static Map<String, Object> route(List<Point2D> points) {
		Map<String, Object> route = new LinkedHashMap<String, Object>();
		route.put("points", points);
		return route;
	}

	// stops.json
	private Map<String, Object> stops(String keyWord, boolean returnPosition) {
		List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
		for (BusData.Stop s : bus.byName.values()) {
			if (s.name.contains(keyWord)) {
				Map<String, Object> info = new LinkedHashMap<String, Object>();
				info.put("name", s.name);
				if (returnPosition) {
					info.put("position", position(s));
				}
				infos.add(info);
			}
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("transferStopInfos", infos);
		return out;
	}

	// networkanalyst path.json
	private static Map<String, Object> walkingPath(Point2D[] nodes) {
		List<Map<String, Object>> paths = new ArrayList<Map<String, Object>>();
		if (nodes != null && nodes.length >= 2) {
			Map<String, Object> path = new LinkedHashMap<String, Object>();
			// This stub returns the straight line through the nodes as the route; a path service
			// on a road network follows the roads between them.
			path.put("route", route(java.util.Arrays.asList(nodes)));
			paths.add(path);
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("pathList", paths);
		return out;
	}

	private List<BusData.Dir> dirs() {
		List<BusData.Dir> all = new ArrayList<BusData.Dir>();
		for (List<BusData.Dir> dirs : bus.lines.values()) {
			all.addAll(dirs);
		}
		return all;
	}

	/** Index of the stop named so in the direction, at or after from; -1 when none. */
	private static int indexOf(BusData.Dir dir, String name, int from) {
		for (int i = Math.max(from, 0); i < dir.stops.size(); i++) {
			if (dir.stops.get(i).name.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private static double rideMetres(Leg leg) {
		double metres = 0;
		for (int i = leg.from; i < leg.to; i++) {
			metres += metres(position(leg.dir.stops.get(i)), position(leg.dir.stops.get(i + 1)));
		}
		return metres;
	}

	/** Minutes a stop of the direction's first bus; 3 when it has none. */
	private static double minutesAStop(BusData.Dir dir) {
		return dir.trips.isEmpty() ? 3 : dir.trips.get(0).bus.mps;
	}

	private static Point2D position(BusData.Stop s) {
		return WGSTOGCJ02.transformaspoint2(s.lng, s.lat);
	}

	/** Metres on the sphere between two Mercator points. */
	private static double metres(Point2D a, Point2D b) {
		Point2D p = Util.Mercator2lonLat(a.x, a.y), q = Util.Mercator2lonLat(b.x, b.y);
		return BusData.distance(q.x, q.y, p.x, p.y);
	}
}
