/*
 * Holds the shared strings of the log system: endpoint URLs for the trace, error, performance,
 * analysis, config and timestamp services, plus the labels for network types. USER_AGENT is the
 * only field that is not final, and it starts as null.
 */
package com.miravex.autohome.logsystem.common;

public class Constant {

	public static String USER_AGENT = null;

	/**
	 * This URL has the /1_0 segment, which the error URL below lacks. PERFORMANCE and ANALYSIS
	 * differ in the same way.
	 */
	public final static String LOG_BASE_URL = "https://log-api.example" + "/app/1_0/analyze/trace";
	// 错误日志url
	public final static String ERROR_LOG_BASE_URL = "https://log-api.example" + "/app/analyze/trace";

	public final static String PERFORMANCE_LOG_BASE_URL = "https://log-api.example" + "/app/analyze/performance";
	public final static String ANALYSIS_BASE_URL = "https://log-api.example" + "/app/1_0/analyze/performance";
	public final static String CONFIG_BASE_URL = "https://comm.example"
			+ "/comm_v1.0.0/applog/config.ashx";// config
	public final static String TIMESTAMP_BASE_PATH = "/mobile/timestamp.ashx";
	/**
	 * The URL is built from TIMESTAMP_BASE_PATH, so the path is defined once.
	 */
	public final static String TIMESTAMP_BASE_URL = "https://comm.example" +
			"/comm_v1.0.0" + TIMESTAMP_BASE_PATH;// timestamp

	public static final String NETTYPE_WIFI = "WIFI";
	public static final String NETTYPE_4G = "4G";
	public static final String NETTYPE_3G = "3G";
	public static final String NETTYPE_2G = "2G";
	/**
	 * The label for no network. The next constant is the label for an unknown network type.
	 */
	public static final String NETTYPE_NO_NETWORK = "无网络";
	public static final String NETTYPE_UNKNOWN = "未知";
}
