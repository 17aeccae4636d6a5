/*
 * Builds the User-Agent once, at class load, from the OS release and the client version joined by
 * tabs, and names the network-timing log.
 */
package com.calbedor.tvautohome.constants;

import android.os.Build;

import com.calbedor.tvautohome.common.AHClientConfig;

/**
 * 网络常量
 * 
 */
public class NetConstant {

	public static final String USER_AGENT = "Android\t"+Build.VERSION.RELEASE+"\tautohome\t"+ AHClientConfig.getInstance().getAhClientVersion()+"\tAndroid";
	
	/**
	 * 网络网络请求时间记录文件
	 */
	public static final String SETTING_NETWORK_TIME = "Network_Time_Log";
	
}
