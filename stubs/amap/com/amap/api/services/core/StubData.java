// Helper of the search SDK's replacement (no SDK class): reads its tab-separated data files and measures distances.
package com.amap.api.services.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class StubData {
	private StubData() {
	}

	// The folder named by a system property (relative to the working directory), or its default.
	public static File folder(String property, String fallback) {
		return new File(System.getProperty(property, fallback));
	}

	// Rows of a UTF-8 tab-separated file, its header line dropped, blank lines skipped.
	public static List<String[]> rows(File file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		for (int i = 1; i < lines.size(); i++) {
			String line = lines.get(i);
			if (!line.trim().isEmpty())
				rows.add(line.split("\t", -1));
		}
		return rows;
	}

	// Great-circle distance in metres.
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	public static double distance(LatLonPoint a, LatLonPoint b) {
		return distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
	}
}
