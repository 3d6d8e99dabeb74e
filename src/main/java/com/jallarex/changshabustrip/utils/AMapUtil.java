package com.jallarex.changshabustrip.utils;

import android.widget.EditText;

/**
 * 地图搜索相关的输入工具
 */
public class AMapUtil {

	/**
	 * 取输入框中去掉首尾空格的文字，没有输入时为""
	 */
	public static String checkEditText(EditText editText) {
		if (editText != null && editText.getText() != null) {
			return editText.getText().toString().trim();
		}
		return "";
	}
}
