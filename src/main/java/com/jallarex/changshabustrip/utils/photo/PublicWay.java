/*
 * Shared static state: a maximum image count of 9 and a list of Activity instances.
 */
package com.jallarex.changshabustrip.utils.photo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 公用的静态数据类
 */
public class PublicWay {

	/** 设定的最大图片数目 **/
	public static int num = 9;
	public static List<Activity> activityList = new ArrayList<Activity>();

}
