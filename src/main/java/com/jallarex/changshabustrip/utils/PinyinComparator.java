package com.jallarex.changshabustrip.utils;

import com.jallarex.changshabustrip.entity.Station;

import java.util.Comparator;

// 站点按拼音首字母排序，"#"排在最后
public class PinyinComparator implements Comparator<Station> {

	@Override
	public int compare(Station o1, Station o2) {
		boolean other1 = o1.getSortLetters().equals("#");
		boolean other2 = o2.getSortLetters().equals("#");
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
