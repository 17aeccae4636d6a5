/*
 * Describes one image request: a URL, a filtered header list, a strategy, a random id made per
 * instance, a retry counter and a kind of request. The public setters return this so calls can be
 * chained. Retry bookkeeping is split in two: the caller asks canRetry before retrying, and
 * markRetried then advances the count.
 */
package com.calbedor.net.img;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AHImgRequest {

    /**
     * Number of retries allowed per request instance; canRetry compares the counter against it.
     */
    public final static int MAX_RETRY_COUNT = 2;

    public enum Type {
        NORMAL/* 正常请求 */
        , RETRY/* 重试请求 */
        , NULL/* 空值 */
        ;
    }

    private String url;
    private List<AHImgHeader> headers;
    private AHImgRequestStrategy strategy;
    /**
     * Set once from a random UUID in each constructor and never changed, so every instance, clones
     * included, has its own id.
     */
    private String uuid;
    private int retryCount;
    private Type type;

    public AHImgRequest() {
        headers = new ArrayList<>();
        retryCount = 0;
        type = Type.NORMAL;
        this.uuid = UUID.randomUUID().toString();
    }

    public AHImgRequest(String url) {
        headers = new ArrayList<>();
        retryCount = 0;
        type = Type.NORMAL;
        this.url = url;
        this.uuid = UUID.randomUUID().toString();
    }

    public String url() {
        return url;
    }

    public AHImgRequest url(String url) {
        this.url = url;
        return this;
    }

    public List<AHImgHeader> headers() {
        return headers;
    }

    /**
     * Headers that are null or have an empty key or value are dropped without notice, and the same
     * request is still returned.
     */
    public AHImgRequest header(AHImgHeader header) {
        if (header != null && !TextUtils.isEmpty(header.key()) && !TextUtils.isEmpty(header.val())) {
            headers.add(header);
        }
        return this;
    }

    String uuid() {
        return uuid;
    }

    AHImgRequestStrategy strategy() {
        return strategy;
    }

    void strategy(AHImgRequestStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    protected AHImgRequest clone() {
        AHImgRequest newRequest = new AHImgRequest();
        newRequest.url(this.url);
        for (AHImgHeader header : headers) {
            newRequest.header(header);
        }
        return newRequest;
    }

    /* 重试计数器（外部调用，判断是否已达到重试上线） */
    boolean canRetry() {
        // With MAX_RETRY_COUNT at 2, this is true while the count is 0 or 1 and false after
        // markRetried has been called twice.
        return retryCount < MAX_RETRY_COUNT;
    }

    /* 重试计数器（内部调用，标记已经重试） */
    void markRetried() {
        retryCount++;
    }

    Type type() {
        return type;
    }

    AHImgRequest type(Type type) {
        this.type = type;
        return this;
    }

}
