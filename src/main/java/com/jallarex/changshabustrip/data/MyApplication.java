/*
 * Sets up app-wide static values when the process starts: the service base address, two coordinate
 * offsets and a first-start flag. onCreate compares the version name stored in the "Application"
 * preferences with the one Tools.getVersionName reports. StartNum becomes 1 when nothing was
 * stored or the two differ, and the current version is then saved; it becomes 0 when they match.
 */
package com.jallarex.changshabustrip.data;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.jallarex.changshabustrip.utils.Tools;

public class MyApplication extends Application {
	// 服务器地址，基础数据
	public static  String BASEURL = "http://www.bus-service.example:38800/?dw=HB&busyzm=<busyzm>&buscxm=<buscxm>&busparam=<busparam>";

	// 判断程序是否是第一次启动的标志位
	public static int StartNum;

	// 返回本地程序的版本号
	public static String versionCode;

	/**
	 * 坐标偏移量: X轴
	 */
	public static final float X = 0.005808f;
	/**
	 * 坐标偏移量: Y轴
	 */
	public static final float Y = -0.003441f;

	private SharedPreferences myApplication_SharedPreferences;
	private static final String TAG = "MyApplication";

	@Override
	public void onCreate() {
		super.onCreate();

		// 1. 获取本地是否保留有本程序的Application数据，如果没有则表明是第一次进入该程序
		myApplication_SharedPreferences = getSharedPreferences("Application",
				MODE_PRIVATE);
		versionCode = myApplication_SharedPreferences
				.getString("versionCode", "");
		if (versionCode.equals("")) {// 判断是否保存过版本号
			versionCode = Tools.getVersionName(MyApplication.this);

			// 将当前版本号保存至该文件中
			SharedPreferences.Editor editor = myApplication_SharedPreferences
					.edit();
			editor.putString("versionCode", versionCode);
			// commit writes synchronously, so the version is saved before StartNum is set.
			editor.commit();
			StartNum = 1;
		} else {
			if (versionCode.equals(Tools.getVersionName(MyApplication.this))) {

				StartNum = 0;
			} else {
				// After an upgrade the stored value is overwritten, so only the first launch of
				// each new version sees StartNum set to 1.
				versionCode = Tools.getVersionName(MyApplication.this);
				SharedPreferences.Editor editor = myApplication_SharedPreferences
						.edit();
				editor.putString("versionCode", versionCode);
				editor.commit();
				StartNum = 1;
			}
		}

		Log.d(TAG, Integer.toString(StartNum));

	}

}
