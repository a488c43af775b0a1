// Stand-in for the Baidu analytics SDK, which no registry serves: the calls the app makes, doing nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void onResume(Context context) {}

	public static void onPause(Context context) {}
}
