/*
 * Keeps a process-wide Context in a static field, along with the telephony manager, package info
 * and display metrics taken from it, and answers device questions from them. setContext must run
 * before the other static methods, since each reads a field it fills. The two screen getters
 * likewise read the metrics it stores.
 */
package com.hz.jiukuaijiu;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;

public class JuSystem extends Application {
	private static Context context;
	private static TelephonyManager mphoneManager;
	private static PackageInfo mPackageInfo;
	private static PackageManager mPackageManager;
	private static DisplayMetrics mDisplayMetrics;

	public int getScreen_width() {
		return mDisplayMetrics.widthPixels;
	}

	public int getScreen_height() {
		return mDisplayMetrics.heightPixels;
	}

	public void setMphoneManager(TelephonyManager mphoneManager) {
		JuSystem.mphoneManager = mphoneManager;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Replaces all the cached services at once; if the package lookup fails, the error is printed
	 * and mPackageInfo keeps its earlier value.
	 */
	public static void setContext(Context context) {
		JuSystem.context = context;
		mphoneManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		mPackageManager = context.getPackageManager();
		try {
			mPackageInfo = mPackageManager.getPackageInfo(context
					.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mDisplayMetrics = context.getResources().getDisplayMetrics();
	}

	/**
	 * Returns false when there is no active network, or it is still connecting or disconnecting.
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null) {
			return network.isConnected();
		}
		return false;
	}

	/**
	 * isLayoutSizeAtLeast is looked up by reflection. Any failure, and any release before
	 * Honeycomb, yields false, so only xlarge screens count as tablets.
	 */
	public static boolean isTabletDevice() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			// test screen size through reflection
			Configuration con = context.getResources()
					.getConfiguration();
			try {
				Method mIsLayoutSizeAtLeast = con.getClass().getMethod(
						"isLayoutSizeAtLeast", int.class);
				return (Boolean) mIsLayoutSizeAtLeast.invoke(con,
						Configuration.SCREENLAYOUT_SIZE_XLARGE);
			} catch (Exception x) {
				x.printStackTrace();
				return false;
			}

		}
		return false;
	}

	/**
	 * Reads through the telephony manager cached by setContext or setMphoneManager.
	 */
	public static String getImei() {
		return mphoneManager.getDeviceId();
	}

	public static String getAppVersionName() {
		return mPackageInfo.versionName;
	}
}
