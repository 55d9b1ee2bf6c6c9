/*
 * Converts dip to pixels, rounding to the nearest pixel: 3 dip at density 1.5 gives (int)(4.5 +
 * 0.5) = 5.
 */
package com.obvibex.New.util;

import android.content.Context;

/**
 * 屏幕密度换算
 */
public class DensityUtil {
	/**
	 * dip转换为像素
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
