package com.mivevex;

/**
 * 编译配置
 * 通过调整下面变量来开启/关闭相关功能
 */
public final class BuildConfig {
	public final static boolean DEBUG = true; 	//是否开启调式模式
}
