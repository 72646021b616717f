package com.teltetra.common.utils;

import android.content.Context;

/**
 * 屏幕尺寸相关的工具
 */
public class WindowUtils {

	/**
	 * dp转px，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
