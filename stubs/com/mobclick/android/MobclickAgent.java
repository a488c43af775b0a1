// Stand-in for the Umeng analytics and update SDK, which no registry serves. The analytics calls
// do nothing. update() asks a stand-in update service that answers later on the main thread, as a
// network answer would: 1, no update, unless a test sets updateStatus (0 is "update available").
package com.mobclick.android;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobclickAgent {
	public static boolean updateAutoPopup;
	public static int updateStatus = 1;
	private static UmengUpdateListener listener;

	public static void onError(Context context) {}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {}

	public static void setDebugMode(boolean debug) {}

	public static void onResume(Context context) {}

	public static void onPause(Context context) {}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(updateStatus);
				}
			}
		});
	}

	public static void showUpdateDialog(Context context) {
		new AlertDialog.Builder(context).setMessage("A new version is available.")
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
