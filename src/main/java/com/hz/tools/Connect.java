package com.hz.tools;

public class Connect {
	/** Which screen is showing: 1 the gallery, 2 the list, 3 a category. */
	public static int ACTIVITY_DISCONET;
}
