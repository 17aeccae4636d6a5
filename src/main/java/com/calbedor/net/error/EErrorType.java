package com.calbedor.net.error;

/**
 * What went wrong. The NET_ kinds up to NET_STATUS_ERROR come from the Volley layer, the data and
 * parse kinds from AHRequest and the servant, the CACHE_ kinds from the cache pass.
 */
public enum EErrorType {
    NET_TIMEOUT_ERROR/*超时*/, NET_CONNECT_ERROR/*连接或读取失败*/, NET_STATUS_ERROR/*非2xx状态码*/,
    NET_INVALID_DATA_ERROR/*数据校验失败*/, NET_PARSE_ERROR/*网络数据解析失败*/,
    CACHE_NO_DATA_ERROR/*无缓存*/, CACHE_PARSE_ERROR/*缓存数据解析失败*/
}
