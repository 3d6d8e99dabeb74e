package com.jallarex.changshabustrip.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jallarex.changshabustrip.entity.RunLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {

	// 检查网络连接：0 无网络，1 WIFI，2 移动网络
	public static int checkNetWorkIsConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	// 返回本程序的版本名称
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	// 判断字符串是否全为数字
	public static boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}

	// 判断是否为手机号码
	public static boolean checkMobileNumber(String mobileNumber) {
		return mobileNumber != null && mobileNumber.matches("1[3-9][0-9]{9}");
	}

	// 线路按编号排序，如"2路"在"10路"之前，无编号的线路排在最后
	public static void listSort(ArrayList<RunLine> runLines) {
		Collections.sort(runLines, new Comparator<RunLine>() {
			@Override
			public int compare(RunLine l1, RunLine l2) {
				long n1 = lineNumber(l1.getLINENO());
				long n2 = lineNumber(l2.getLINENO());
				if (n1 != n2) {
					return n1 < n2 ? -1 : 1;
				}
				return l1.getLINENO().compareTo(l2.getLINENO());
			}
		});
	}

	private static final Pattern NUMBER = Pattern.compile("[0-9]+");

	private static long lineNumber(String lineNo) {
		Matcher m = NUMBER.matcher(lineNo);
		return m.find() ? Long.parseLong(m.group()) : Long.MAX_VALUE;
	}
}
