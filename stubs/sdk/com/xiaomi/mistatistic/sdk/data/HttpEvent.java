// Stand-in for the Xiaomi statistics SDK: one recorded HTTP request, as the filter sees it.
package com.xiaomi.mistatistic.sdk.data;

public class HttpEvent {
}
