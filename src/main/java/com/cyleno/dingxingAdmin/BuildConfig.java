package com.cyleno.dingxingAdmin;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
