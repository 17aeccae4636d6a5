/*
 * Abstract base for watching image requests, with two empty hooks, onReq and onRes, that a
 * subclass overrides to receive filled ReqInfo and ResInfo objects. Both info classes have public
 * getters and package-private chained setters, so only code in this package fills them while
 * outside listeners only read them. Each ResInfo can point back to its ReqInfo, and both carry a
 * uuid, so a listener can pair a response with its request.
 */
package com.calbedor.net.img;

import java.util.List;

/**
 * 请求信息监控
 */
public abstract class OverallRequestMonitor {

    /**
     * Request-side snapshot passed to onReq. The type is the same NORMAL, RETRY or NULL kind that
     * AHImgRequest uses.
     */
    public static class ReqInfo {
        private String uuid;
        private long time;
        private String orgUrl;
        private String reqUrl;
        private AHImgRequest.Type type;
        private AHImgRequestStrategy strategy;
        /**
         * Holds whatever list reference the setter was given; nothing here copies it.
         */
        private List<AHImgHeader> headers;

        public String uuid() {
            return uuid;
        }

        /**
         * Setters are package-private and return this, so code in this package can fill a ReqInfo
         * in one chained expression.
         */
        ReqInfo uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public String orgUrl() {
            return orgUrl;
        }

        ReqInfo orgUrl(String orgUrl) {
            this.orgUrl = orgUrl;
            return this;
        }

        public AHImgRequestStrategy strategy() {
            return strategy;
        }

        ReqInfo strategy(AHImgRequestStrategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public List<AHImgHeader> headers() {
            return headers;
        }

        ReqInfo headers(List<AHImgHeader> headers) {
            this.headers = headers;
            return this;
        }

        public String reqUrl() {
            return reqUrl;
        }

        ReqInfo reqUrl(String reqUrl) {
            this.reqUrl = reqUrl;
            return this;
        }

        public AHImgRequest.Type type() {
            return type;
        }

        ReqInfo type(AHImgRequest.Type type) {
            this.type = type;
            return this;
        }

        public long time() {
            return time;
        }

        /**
         * Any fields left unset read back as null, or 0 for time.
         */
        ReqInfo time(long time) {
            this.time = time;
            return this;
        }

    }

    /**
     * Empty default, so a subclass overrides only the hooks it needs. The class declares no
     * abstract method, but it still has to be subclassed before it can be created.
     */
    public void onReq(ReqInfo reqinfo) {

    }

    /**
     * Response-side snapshot passed to onRes. Fields that were never set stay at their defaults:
     * null for objects and 0 for code and time.
     */
    public static class ResInfo {
        private String uuid;
        private long time;
        private String host;
        private String protocol;
        private String proxyName;
        private String proxyPort;
        private int code;
        private List<AHImgHeader> headers;
        /**
         * The error category and the caught exception are kept separately, so either one, both or
         * neither may be present.
         */
        private AHImgNetworkStack.Error error;
        private Exception exception;
        /**
         * Link back to the request snapshot, so a listener can reach the request's URLs and
         * headers from the response alone.
         */
        private ReqInfo reqInfo;

        public String uuid() {
            return uuid;
        }

        ResInfo uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public long time() {
            return time;
        }

        ResInfo time(long time) {
            this.time = time;
            return this;
        }

        public String host() {
            return host;
        }

        ResInfo host(String host) {
            this.host = host;
            return this;
        }

        public String protocol() {
            return protocol;
        }

        ResInfo protocol(String protocol) {
            this.protocol = protocol;
            return this;
        }

        public String proxyName() {
            return proxyName;
        }

        ResInfo proxyName(String proxyName) {
            this.proxyName = proxyName;
            return this;
        }

        public String proxyPort() {
            return proxyPort;
        }

        ResInfo proxyPort(String proxyPort) {
            this.proxyPort = proxyPort;
            return this;
        }

        public int code() {
            return code;
        }

        ResInfo code(int code) {
            this.code = code;
            return this;
        }

        public List<AHImgHeader> headers() {
            return headers;
        }

        ResInfo headers(List<AHImgHeader> headers) {
            this.headers = headers;
            return this;
        }

        public AHImgNetworkStack.Error error() {
            return error;
        }

        ResInfo error(AHImgNetworkStack.Error error) {
            this.error = error;
            return this;
        }

        public Exception exception() {
            return exception;
        }

        /**
         * Unlike the other setters, this one is public and returns nothing, so it cannot be part
         * of a chain.
         */
        public void exception(Exception exception) {
            this.exception = exception;
        }

        public ReqInfo reqInfo() {
            return reqInfo;
        }

        ResInfo reqInfo(ReqInfo reqInfo) {
            this.reqInfo = reqInfo;
            return this;
        }

    }

    /**
     * Empty default hook, called with a response snapshot; it does nothing unless overridden.
     */
    public void onRes(ResInfo resinfo) {

    }

}
