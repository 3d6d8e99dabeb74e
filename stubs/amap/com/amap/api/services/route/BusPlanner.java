// Part of a small working replacement for the search SDK's bus route search: plans over stations.tsv, lines.tsv and runlines.tsv (folder: system property bus.data).
package com.amap.api.services.route;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StubData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class BusPlanner {
	// The network's stops are moved into the map's frame by the offset the app itself applies to them before drawing.
	static final double LAT_SHIFT = -0.003441, LNG_SHIFT = 0.005808;
	static final double WALK_MAX = 1500, TRANSFER_MAX = 400, WALK_WEIGHT = 3;
	static final int MAX_PATHS = 10;
	static final double NONE = Double.POSITIVE_INFINITY;

	static final class Stop {
		final String id, name;
		final double lat, lng;

		Stop(String id, String name, double lat, double lng) {
			this.id = id;
			this.name = name;
			this.lat = lat;
			this.lng = lng;
		}
	}

	// One direction of a line: its stops in ride order and the distance ridden from the first stop to each.
	static final class Ride {
		final String lineId, name;
		final Stop[] stops;
		final double[] along;

		Ride(String lineId, String lineNo, List<Stop> stops) {
			this.lineId = lineId;
			this.stops = stops.toArray(new Stop[0]);
			this.name = lineNo + "(" + this.stops[0].name + "--" + this.stops[this.stops.length - 1].name + ")";
			along = new double[this.stops.length];
			for (int i = 1; i < along.length; i++)
				along[i] = along[i - 1] + metres(this.stops[i - 1], this.stops[i]);
		}
	}

	// A plan in the making: legs of (ride, board index, alight index), walks before each leg and after the last;
	// cost (ridden metres plus walked metres counted WALK_WEIGHT times) picks the legs, length (metres) orders plans.
	static final class Plan {
		final double cost, length;
		final Ride[] rides;
		final int[] board, alight;
		final double[] walks;

		Plan(double cost, Ride[] rides, int[] board, int[] alight, double[] walks) {
			this.cost = cost;
			this.rides = rides;
			this.board = board;
			this.alight = alight;
			this.walks = walks;
			double sum = 0;
			for (double w : walks)
				sum += w;
			for (int i = 0; i < rides.length; i++)
				sum += rides[i].along[alight[i]] - rides[i].along[board[i]];
			length = sum;
		}
	}

	final List<Ride> rides = new ArrayList<Ride>();

	static BusPlanner load() throws IOException {
		File dir = StubData.folder("bus.data", "stubs/bus-server/data");
		Map<String, Stop> stops = new HashMap<String, Stop>();
		for (String[] r : StubData.rows(new File(dir, "stations.tsv")))
			stops.put(r[0].trim(), new Stop(r[0].trim(), r[1].trim(),
					Double.parseDouble(r[3].trim()) + LAT_SHIFT, Double.parseDouble(r[2].trim()) + LNG_SHIFT));
		Map<String, String> lineNos = new HashMap<String, String>();
		for (String[] r : StubData.rows(new File(dir, "lines.tsv")))
			if (r.length < 9 || !"0".equals(r[8].trim()))
				lineNos.put(r[0].trim(), r[1].trim());
		BusPlanner planner = new BusPlanner();
		for (String[] r : StubData.rows(new File(dir, "runlines.tsv"))) {
			String lineNo = lineNos.get(r[1].trim());
			if (lineNo == null)
				continue;
			List<Stop> path = new ArrayList<Stop>();
			for (String id : r[3].split(","))
				if (stops.containsKey(id.trim()))
					path.add(stops.get(id.trim()));
			if (path.size() > 1)
				planner.rides.add(new Ride(r[1].trim(), lineNo, path));
		}
		return planner;
	}

	static double metres(Stop a, Stop b) {
		return StubData.distance(a.lat, a.lng, b.lat, b.lng);
	}

	static double metres(LatLonPoint p, Stop s) {
		return StubData.distance(p.getLatitude(), p.getLongitude(), s.lat, s.lng);
	}

	// Walk to a stop within WALK_MAX of the start, ride one line direction (or two, changing once at a stop
	// within TRANSFER_MAX of the first's alighting stop), walk from a stop within WALK_MAX of the end.
	// Each line direction (or pair of them) gives its cheapest plan (walking counts WALK_WEIGHT times, so it walks
	// to near stops rather than along the line); a pair is left out when either direction already goes the whole way.
	// Plans are ordered by length, shortest first, at most MAX_PATHS.
	List<BusPath> plan(LatLonPoint from, LatLonPoint to) {
		int n = rides.size();
		double[][] boardCost = new double[n][], alightCost = new double[n][];
		int[][] boardAt = new int[n][], alightAt = new int[n][];
		List<Plan> plans = new ArrayList<Plan>();
		boolean[] direct = new boolean[n];
		for (int r = 0; r < n; r++) {
			Stop[] s = rides.get(r).stops;
			double[] along = rides.get(r).along;
			int len = s.length;
			boardCost[r] = new double[len];
			boardAt[r] = new int[len];
			double best = NONE;
			int bestAt = -1;
			for (int k = 0; k < len; k++) {
				boardCost[r][k] = best == NONE ? NONE : best + along[k];
				boardAt[r][k] = bestAt;
				double walk = metres(from, s[k]);
				if (walk <= WALK_MAX && walk * WALK_WEIGHT - along[k] < best) {
					best = walk * WALK_WEIGHT - along[k];
					bestAt = k;
				}
			}
			alightCost[r] = new double[len];
			alightAt[r] = new int[len];
			best = NONE;
			bestAt = -1;
			for (int m = len - 1; m >= 0; m--) {
				alightCost[r][m] = best == NONE ? NONE : best - along[m];
				alightAt[r][m] = bestAt;
				double walk = metres(to, s[m]);
				if (walk <= WALK_MAX && walk * WALK_WEIGHT + along[m] < best) {
					best = walk * WALK_WEIGHT + along[m];
					bestAt = m;
				}
			}
			double bestDirect = NONE;
			int j = -1;
			for (int k = 0; k < len; k++) {
				double walk = metres(to, s[k]);
				if (walk <= WALK_MAX && boardCost[r][k] + walk * WALK_WEIGHT < bestDirect) {
					bestDirect = boardCost[r][k] + walk * WALK_WEIGHT;
					j = k;
				}
			}
			if (j >= 0) {
				direct[r] = true;
				int i = boardAt[r][j];
				plans.add(new Plan(bestDirect, new Ride[] { rides.get(r) }, new int[] { i }, new int[] { j },
						new double[] { metres(from, s[i]), metres(to, s[j]) }));
			}
		}
		Map<String, List<int[]>> visits = new HashMap<String, List<int[]>>();
		for (int r = 0; r < n; r++)
			for (int m = 0; m < rides.get(r).stops.length; m++) {
				String id = rides.get(r).stops[m].id;
				if (!visits.containsKey(id))
					visits.put(id, new ArrayList<int[]>());
				visits.get(id).add(new int[] { r, m });
			}
		List<Stop> allStops = new ArrayList<Stop>();
		for (String id : visits.keySet()) {
			int[] v = visits.get(id).get(0);
			allStops.add(rides.get(v[0]).stops[v[1]]);
		}
		Map<String, Plan> best = new HashMap<String, Plan>();
		for (int r1 = 0; r1 < n; r1++) {
			if (direct[r1])
				continue;
			Ride a = rides.get(r1);
			for (int k = 0; k < a.stops.length; k++) {
				if (boardCost[r1][k] == NONE)
					continue;
				for (Stop near : allStops) {
					double change = metres(a.stops[k], near);
					if (change > TRANSFER_MAX)
						continue;
					for (int[] v : visits.get(near.id)) {
						int r2 = v[0], m = v[1];
						Ride b = rides.get(r2);
						if (direct[r2] || b.lineId.equals(a.lineId) || alightCost[r2][m] == NONE)
							continue;
						double cost = boardCost[r1][k] + change * WALK_WEIGHT + alightCost[r2][m];
						String key = r1 + "/" + r2;
						if (best.containsKey(key) && best.get(key).cost <= cost)
							continue;
						int i = boardAt[r1][k], j = alightAt[r2][m];
						best.put(key, new Plan(cost, new Ride[] { a, b }, new int[] { i, m }, new int[] { k, j },
								new double[] { metres(from, a.stops[i]), change, metres(to, b.stops[j]) }));
					}
				}
			}
		}
		plans.addAll(best.values());
		Collections.sort(plans, new Comparator<Plan>() {
			public int compare(Plan x, Plan y) {
				int c = Double.compare(x.length, y.length);
				return c != 0 ? c : x.rides.length - y.rides.length;
			}
		});
		List<BusPath> paths = new ArrayList<BusPath>();
		for (Plan p : plans.subList(0, Math.min(MAX_PATHS, plans.size())))
			paths.add(toPath(p));
		return paths;
	}

	static BusPath toPath(Plan p) {
		List<BusStep> steps = new ArrayList<BusStep>();
		double ridden = 0;
		for (int leg = 0; leg < p.rides.length; leg++) {
			Ride ride = p.rides[leg];
			Stop on = ride.stops[p.board[leg]], off = ride.stops[p.alight[leg]];
			boolean sameStop = leg > 0 && on.id.equals(p.rides[leg - 1].stops[p.alight[leg - 1]].id);
			RouteBusWalkItem walk = sameStop ? null : walk("步行到达" + on.name, p.walks[leg]);
			steps.add(new BusStep(walk, new RouteBusLineItem(ride.name, p.alight[leg] - p.board[leg],
					new BusStationItem(off.name))));
			ridden += ride.along[p.alight[leg]] - ride.along[p.board[leg]];
		}
		steps.add(new BusStep(walk("步行到达目的地", p.walks[p.rides.length]), null));
		return new BusPath(steps, (float) ridden);
	}

	static RouteBusWalkItem walk(String instruction, double metres) {
		return new RouteBusWalkItem(new ArrayList<WalkStep>(Arrays.asList(new WalkStep(instruction, (float) metres))));
	}
}
