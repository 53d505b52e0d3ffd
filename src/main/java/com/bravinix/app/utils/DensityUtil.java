package com.bravinix.app.utils;

import android.content.Context;

/**
 * dp/px conversion with the screen density.
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
