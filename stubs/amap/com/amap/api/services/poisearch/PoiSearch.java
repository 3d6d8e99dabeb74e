// A small working replacement for the search SDK's place search, over stubs/amap/data/pois.tsv (folder: system property amap.data).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StubData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	// Equal only to itself, so a result is matched to the very query that asked for it.
	public static class Query {
		private final String keyword;
		private int pageSize = 20;
		private int pageNum;

		public Query(String keyword, String category, String city) {
			// Category and city are ignored here, unlike the SDK's Query, which narrows the search
			// by them.
			this.keyword = keyword == null ? "" : keyword.trim();
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;

		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
			this.radius = radiusInMeters;
		}
	}

	private static final int OK = 0, NO_DATA_SOURCE = 27;

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	// Searches on a worker thread and answers on the main thread; code 27 when the data file can't be read.
	public void searchPOIAsyn() {
		final OnPoiSearchListener to = listener;
		final Query q = query;
		final SearchBound b = bound;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				PoiResult result = null;
				int code = OK;
				try {
					result = new PoiResult(q, search(q, b));
				} catch (IOException e) {
					code = NO_DATA_SOURCE;
				}
				final PoiResult r = result;
				final int c = code;
				main.post(new Runnable() {
					public void run() {
						if (to != null)
							to.onPoiSearched(r, c);
					}
				});
			}
		}, "PoiSearch").start();
	}

	// File columns: TITLE, SNIPPET (the address), TYPES (space-separated words), LAT, LNG.
	private static ArrayList<PoiItem> search(Query q, final SearchBound b) throws IOException {
		List<String[]> rows = StubData.rows(new File(StubData.folder("amap.data", "stubs/amap/data"), "pois.tsv"));
		final List<PoiItem> hits = new ArrayList<PoiItem>();
		final List<Double> keys = new ArrayList<Double>();
		boolean loose = true;
		for (String[] row : rows)
			if (row.length >= 5 && rank(q.keyword, row[0], row[2], false) >= 0)
				loose = false;
		for (String[] row : rows) {
			if (row.length < 5)
				continue;
			int rank = rank(q.keyword, row[0], row[2], loose);
			if (rank < 0)
				continue;
			LatLonPoint p = new LatLonPoint(Double.parseDouble(row[3].trim()), Double.parseDouble(row[4].trim()));
			double key = rank;
			if (b != null) {
				key = StubData.distance(b.center, p);
				if (key > b.radius)
					continue;
			}
			hits.add(new PoiItem(p, row[0], row[1]));
			keys.add(key);
		}
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < hits.size(); i++)
			order.add(i);
		Collections.sort(order, new Comparator<Integer>() {
			public int compare(Integer x, Integer y) {
				return Double.compare(keys.get(x), keys.get(y));
			}
		});
		int size = q.pageSize > 0 ? q.pageSize : 20;
		ArrayList<PoiItem> page = new ArrayList<PoiItem>();
		for (int i = Math.max(0, q.pageNum) * size; i < order.size() && page.size() < size; i++)
			page.add(hits.get(order.get(i)));
		return page;
	}

	// 0: the title holds the keyword (an empty one matches all); 1: a type word holds it, or, when loose (no place
	// matched so), it holds a type word ("湘菜餐厅" finds 餐厅); -1: no match.
	private static int rank(String keyword, String title, String types, boolean loose) {
		if (keyword.isEmpty() || title.contains(keyword))
			return 0;
		for (String word : types.trim().split("\\s+"))
			if (!word.isEmpty() && (word.contains(keyword) || (loose && word.length() > 1 && keyword.contains(word))))
				return 1;
		return -1;
	}
}
