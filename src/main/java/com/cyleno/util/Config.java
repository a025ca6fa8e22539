/*
 * Singleton whose isOpenLog is true exactly in debug builds, following BuildConfig.DEBUG.
 */
package com.cyleno.util;

import com.cyleno.dingxingAdmin.BuildConfig;

/**
 * 运行配置：调试版输出日志。
 */
public class Config {

	private static final Config instance = new Config();

	public static Config getInstance() {
		return instance;
	}

	public boolean isOpenLog() {
		return BuildConfig.DEBUG;
	}
}
