// Stand-in for the Xiaomi statistics SDK: the filter an app hands the URL recorder.
package com.xiaomi.mistatistic.sdk.controller;

import com.xiaomi.mistatistic.sdk.data.HttpEvent;

public interface HttpEventFilter {
    HttpEvent onEvent(HttpEvent event);
}
