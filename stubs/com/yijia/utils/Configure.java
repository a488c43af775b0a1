// Small working replacement for the yijia utilities, which no registry serves: the screen size.
package com.yijia.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class Configure {
	public static int screenWidth;
	public static int screenHeight;

	public static void init(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
}
