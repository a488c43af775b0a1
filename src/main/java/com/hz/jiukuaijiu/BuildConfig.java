package com.hz.jiukuaijiu;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
