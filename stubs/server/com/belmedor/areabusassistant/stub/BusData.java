// Stand-in for the app's bus-data server (used by StubServer): the lines, stops, buses, road states,
// detours and comfort lines of stubs/server/areabus-data.txt (format in that file), and the answers
// computed from them, in the JSON shapes the app reads. Where a bus is follows from its timetable
// and the clock: each vehicle runs its line's directions in turn from its first departure.
package com.belmedor.areabusassistant.stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BusData {
	private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

	static final class Stop {
		String id, name;
		double lng, lat;
	}

	static final class Dir {
		String line;
		int isUpDown;
		List<Stop> stops = new ArrayList<Stop>();
		List<double[]> shape = new ArrayList<double[]>();
		List<String> road = new ArrayList<String>();
		List<Map<String, Object>> detours = new ArrayList<Map<String, Object>>();
		List<Trip> trips = new ArrayList<Trip>();
	}

	static final class Bus {
		int no, type, factor, mps;
	}

	/** One run of a bus from the first to the last stop of a direction, leaving at minute start of the day. */
	static final class Trip {
		Bus bus;
		int start;
	}

	final Map<String, Stop> stops = new LinkedHashMap<String, Stop>();
	/** The first stop of each name. */
	final Map<String, Stop> byName = new LinkedHashMap<String, Stop>();
	final Map<String, List<Dir>> lines = new LinkedHashMap<String, List<Dir>>();
	private final List<String> comfort = new ArrayList<String>();

	static BusData read(File file) throws IOException {
		BusData d = new BusData();
		for (String text : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String[] f = text.trim().split("\\s+");
			switch (f[0]) {
			case "stop":
				Stop s = new Stop();
				s.id = f[1];
				s.name = f[2];
				s.lng = Double.parseDouble(f[3]);
				s.lat = Double.parseDouble(f[4]);
				d.stops.put(s.id, s);
				d.byName.putIfAbsent(s.name, s);
				break;
			case "line":
				List<Dir> dirs = d.lines.computeIfAbsent(f[1], k -> new ArrayList<Dir>());
				Dir dir = new Dir();
				dir.line = f[1];
				dir.isUpDown = Integer.parseInt(f[2]);
				for (int i = 3; i < f.length; i++) {
					dir.stops.add(d.stops.get(f[i]));
				}
				dirs.add(dir);
				break;
			case "shape":
				for (int i = 3; i < f.length; i++) {
					String[] xy = f[i].split(",");
					d.dir(f[1], Integer.parseInt(f[2])).shape.add(new double[] { Double.parseDouble(xy[0]), Double.parseDouble(xy[1]) });
				}
				break;
			case "road":
				for (int i = 3; i < f.length; i++) {
					d.dir(f[1], Integer.parseInt(f[2])).road.add(f[i]);
				}
				break;
			case "detour":
				String[] g = text.trim().split("\\s+", 6);
				Map<String, Object> r = new LinkedHashMap<String, Object>();
				r.put("line_no", g[1]);
				r.put("is_up_down", Integer.parseInt(g[2]));
				r.put("off_line_string", g[5]);
				r.put("start_label_no", Integer.parseInt(g[3]));
				r.put("end_label_no", Integer.parseInt(g[4]));
				d.dir(g[1], Integer.parseInt(g[2])).detours.add(r);
				break;
			case "bus":
				d.addTrips(f);
				break;
			case "comfort":
				for (int i = 1; i < f.length; i++) {
					d.comfort.add(f[i]);
				}
				break;
			}
		}
		return d;
	}

	Dir dir(String line, int isUpDown) {
		return lines.get(line).get(isUpDown);
	}

	/** bus line no type factor first last mps: one trip per direction per round, rounds from first to last. */
	private void addTrips(String[] f) {
		Bus bus = new Bus();
		bus.no = Integer.parseInt(f[2]);
		bus.type = Integer.parseInt(f[3]);
		bus.factor = Integer.parseInt(f[4]);
		bus.mps = Integer.parseInt(f[7]);
		int last = LocalTime.parse(f[6]).toSecondOfDay() / 60;
		for (int round = LocalTime.parse(f[5]).toSecondOfDay() / 60; round <= last;) {
			for (Dir dir : lines.get(f[1])) {
				Trip t = new Trip();
				t.bus = bus;
				t.start = round;
				dir.trips.add(t);
				round += (dir.stops.size() - 1) * bus.mps;
			}
		}
	}

	// line!getAllLines.action
	List<Map<String, Object>> allLines() {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (String name : lines.keySet()) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("line_name", name);
			out.add(m);
		}
		return out;
	}

	// line!getLineAll.action: the LineInfo of each direction, by isUpDown; [] for an unknown line
	List<Map<String, Object>> lineAll(String lineName) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Dir dir : lines.getOrDefault(lineName, new ArrayList<Dir>())) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("lineInfo", "首班" + hhmm(firstStart(dir)) + " 末班" + hhmm(lastStart(dir)) + " 全程" + dir.stops.size() + "站");
			m.put("isUpDown", dir.isUpDown);
			m.put("stationNum", dir.stops.size());
			List<Map<String, Object>> stations = new ArrayList<Map<String, Object>>();
			for (Stop s : dir.stops) {
				Map<String, Object> st = new LinkedHashMap<String, Object>();
				st.put("stationName", s.name);
				st.put("stationId", s.id);
				st.put("lng", s.lng);
				st.put("lat", s.lat);
				stations.add(st);
			}
			m.put("stations", stations);
			List<Map<String, Object>> points = new ArrayList<Map<String, Object>>();
			for (double[] xy : dir.shape) {
				Map<String, Object> pt = new LinkedHashMap<String, Object>();
				pt.put("lng", xy[0]);
				pt.put("lat", xy[1]);
				points.add(pt);
			}
			m.put("points", points);
			out.add(m);
		}
		return out;
	}

	// line!getLine.action: the LineInfo of that direction, as lineAll gives it; null for an unknown one
	Map<String, Object> line(String lineName, int isUpDown) {
		for (Map<String, Object> m : lineAll(lineName)) {
			if (m.get("isUpDown").equals(isUpDown)) {
				return m;
			}
		}
		return null;
	}

	// bus!getBusWaiting.action: BusWaiting, the buses now on the direction and a message about the
	// nearest one still to come to stop stationNum (1-based)
	Map<String, Object> busWaiting(String lineName, int isUpDown, int stationNum, long now) {
		Dir dir = dir(lineName, isUpDown);
		double minute = minuteOfDay(now);
		int target = stationNum - 1;
		List<Map<String, Object>> buses = new ArrayList<Map<String, Object>>();
		for (Trip t : dir.trips) {
			double elapsed = minute - t.start;
			if (elapsed < 0 || elapsed >= (dir.stops.size() - 1) * t.bus.mps) {
				continue;
			}
			double pos = elapsed / t.bus.mps;
			int last = (int) pos;
			boolean atStop = elapsed - last * t.bus.mps < 1;
			Stop a = dir.stops.get(last), b = dir.stops.get(last + 1);
			double frac = pos - last;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("busNo", t.bus.no);
			m.put("lastStation", last + 1);
			m.put("isStation", atStop ? 0 : 1);
			m.put("away", inDetour(dir, last + 1) ? 2 : 0);
			m.put("factor", t.bus.factor);
			m.put("busType", t.bus.type);
			m.put("lng", String.valueOf(a.lng + (b.lng - a.lng) * frac));
			m.put("lat", String.valueOf(a.lat + (b.lat - a.lat) * frac));
			m.put("siteTime", LocalDate.ofInstant(Instant.ofEpochMilli(now), ZONE).atStartOfDay()
					.plusMinutes(t.start + last * t.bus.mps).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
			buses.add(m);
		}
		Trip coming = coming(dir, target, minute);
		double comingPos = coming == null ? -1 : (minute - coming.start) / coming.bus.mps;
		String stopName = dir.stops.get(target).name;
		String message = lineName + "开往" + dir.stops.get(dir.stops.size() - 1).name + ":";
		if (coming != null && (int) comingPos == target) {
			message += "车辆已到达" + stopName + ";";
		} else if (coming != null) {
			message += "最近一班车距" + stopName + "还有" + (target - (int) comingPos) + "站,约"
					+ (int) Math.ceil(coming.start + target * coming.bus.mps - minute) + "分钟;";
		} else {
			Trip next = null;
			for (Trip t : dir.trips) {
				if (t.start > minute && (next == null || t.start + target * t.bus.mps < next.start + target * next.bus.mps)) {
					next = t;
				}
			}
			message += next == null ? "今日已无车辆开往" + stopName + ";"
					: "暂无车辆在途,下一班车约" + hhmm(next.start + target * next.bus.mps) + "到达" + stopName + ";";
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("bus", buses);
		out.put("message", message);
		return out;
	}

	// bus!getBusCome.action: "1" when a bus of the direction, placed as in busWaiting, is now at most
	// len stops before stop stationNum (1-based) or at it, else "0"
	String busCome(String lineName, int isUpDown, int stationNum, int len, long now) {
		double minute = minuteOfDay(now);
		Trip t = coming(dir(lineName, isUpDown), stationNum - 1, minute);
		return t != null && stationNum - 1 - (int) ((minute - t.start) / t.bus.mps) <= len ? "1" : "0";
	}

	/** The bus now on the direction nearest before stop target (0-based) or at it; null when none. */
	private static Trip coming(Dir dir, int target, double minute) {
		Trip coming = null;
		double comingPos = -1;
		for (Trip t : dir.trips) {
			double elapsed = minute - t.start;
			if (elapsed < 0 || elapsed >= (dir.stops.size() - 1) * t.bus.mps) {
				continue;
			}
			double pos = elapsed / t.bus.mps;
			int last = (int) pos;
			if ((last < target || last == target && elapsed - last * t.bus.mps < 1) && pos > comingPos) {
				coming = t;
				comingPos = pos;
			}
		}
		return coming;
	}

	// bus!queryRoadState.action: one state per stop
	List<Map<String, Object>> roadState(String lineName, int isUpDown) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (String state : dir(lineName, isUpDown).road) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("state", state);
			out.add(m);
		}
		return out;
	}

	// line!getAway.action: the direction's detours (RaoXing)
	List<Map<String, Object>> detours(String lineName, int isUpDown) {
		return dir(lineName, isUpDown).detours;
	}

	// line!getComfortLine.action: the comfort lines' numbers, "1,10"
	String comfortLines() {
		return String.join(",", comfort).replace("路", "");
	}

	// station!getStationLikeMore.action: StationInfo of each stop name containing the text
	List<Map<String, Object>> stationsLike(String text) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Stop s : byName.values()) {
			if (s.name.contains(text)) {
				out.add(stationInfo(s));
			}
		}
		return out;
	}

	// station!getNearStation.action: StationInfo of the stop names within length metres, nearest first
	List<Map<String, Object>> nearStations(double lng, double lat, double length) {
		List<Stop> near = new ArrayList<Stop>(stops.values());
		near.sort(Comparator.comparingDouble(s -> distance(s, lng, lat)));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Stop s : near) {
			if (distance(s, lng, lat) <= length && !named(out, s.name)) {
				out.add(stationInfo(s));
			}
		}
		return out;
	}

	// line!getNearLine.action: NearLineInfo of each direction with a stop within length metres,
	// by that direction's nearest stop, nearest first
	List<Map<String, Object>> nearLines(double lng, double lat, double length) {
		List<Dir> near = new ArrayList<Dir>();
		for (List<Dir> dirs : lines.values()) {
			for (Dir dir : dirs) {
				if (distance(nearest(dir, lng, lat), lng, lat) <= length) {
					near.add(dir);
				}
			}
		}
		near.sort(Comparator.comparingDouble(dir -> distance(nearest(dir, lng, lat), lng, lat)));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Dir dir : near) {
			Stop stop = nearest(dir, lng, lat);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("lineName", dir.line);
			m.put("timeInfo", hhmm(firstStart(dir)) + "-" + hhmm(lastStart(dir)));
			m.put("stationName", stop.name);
			m.put("stationNum", dir.stops.indexOf(stop) + 1);
			m.put("isUpDown", dir.isUpDown);
			m.put("toStation", dir.stops.get(dir.stops.size() - 1).name);
			out.add(m);
		}
		return out;
	}

	private static Stop nearest(Dir dir, double lng, double lat) {
		Stop nearest = dir.stops.get(0);
		for (Stop s : dir.stops) {
			if (distance(s, lng, lat) < distance(nearest, lng, lat)) {
				nearest = s;
			}
		}
		return nearest;
	}

	/** The lines stopping at stops of that name, "1路,2路". */
	String passLines(String name) {
		List<String> passing = new ArrayList<String>();
		for (Map.Entry<String, List<Dir>> line : lines.entrySet()) {
			for (Dir dir : line.getValue()) {
				for (Stop s : dir.stops) {
					if (s.name.equals(name) && !passing.contains(line.getKey())) {
						passing.add(line.getKey());
					}
				}
			}
		}
		return String.join(",", passing);
	}

	private Map<String, Object> stationInfo(Stop stop) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("stationName", stop.name);
		m.put("passLine", passLines(stop.name));
		m.put("lng", stop.lng);
		m.put("lat", stop.lat);
		return m;
	}

	private static boolean named(List<Map<String, Object>> stations, String name) {
		for (Map<String, Object> m : stations) {
			if (name.equals(m.get("stationName"))) {
				return true;
			}
		}
		return false;
	}

	private static boolean inDetour(Dir dir, int stationNum) {
		for (Map<String, Object> r : dir.detours) {
			if (stationNum >= (Integer) r.get("start_label_no") && stationNum <= (Integer) r.get("end_label_no")) {
				return true;
			}
		}
		return false;
	}

	private static int firstStart(Dir dir) {
		int first = Integer.MAX_VALUE;
		for (Trip t : dir.trips) {
			first = Math.min(first, t.start);
		}
		return first;
	}

	private static int lastStart(Dir dir) {
		int last = 0;
		for (Trip t : dir.trips) {
			last = Math.max(last, t.start);
		}
		return last;
	}

	private static double minuteOfDay(long epochMs) {
		long midnight = LocalDate.ofInstant(Instant.ofEpochMilli(epochMs), ZONE).atStartOfDay(ZONE).toInstant().toEpochMilli();
		return (epochMs - midnight) / 60000.0;
	}

	private static String hhmm(int minuteOfDay) {
		return String.format("%02d:%02d", minuteOfDay / 60, minuteOfDay % 60);
	}

	/** Metres on the sphere, as the app's LocationManager.getDistance measures. */
	private static double distance(Stop s, double lng, double lat) {
		return distance(s.lng, s.lat, lng, lat);
	}

	static double distance(double lng1, double lat1, double lng, double lat) {
		double a = Math.toRadians(lat1 - lat), b = Math.toRadians(lng1 - lng);
		double h = Math.sin(a / 2) * Math.sin(a / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat)) * Math.sin(b / 2) * Math.sin(b / 2);
		return 2 * 6378137 * Math.asin(Math.sqrt(h));
	}
}
