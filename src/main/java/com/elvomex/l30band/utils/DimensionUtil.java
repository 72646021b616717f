/*
 * Converts dp to pixels by passing through to WindowUtils, and reads the screen width in pixels
 * from an activity's resources.
 */
package com.elvomex.l30band.utils;

import android.app.Activity;
import android.content.Context;

import com.teltetra.common.utils.WindowUtils;

/**
 * 尺寸换算
 */
public class DimensionUtil {

	/**
	 * Same as {@link WindowUtils#dip2px(Context, float)}.
	 */
	public static int dip2px(Context context, float dpValue) {
		return WindowUtils.dip2px(context, dpValue);
	}

	/**
	 * 屏幕宽度（px）
	 */
	public static int getWidth(Activity activity) {
		// Read from the resources' display metrics, not from a view, so it does not depend on
		// layout having run.
		return activity.getResources().getDisplayMetrics().widthPixels;
	}
}
