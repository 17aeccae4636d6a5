package com.calbedor.net.img;

import android.net.Uri;

import com.calbedor.net.dns.DNSManager;
import com.calbedor.net.dns.bean.DNSIP;

/**
 * Sends the image request to an HttpDNS IP of its host, the name kept in the Host header. A failure
 * suspends that IP, so a retry takes the next one.
 */
public class HttpDNSStrategy extends AHImgRequestStrategy {
    /**
     * Set while the base constructor makes the strategy request, so it must keep no initializer.
     */
    private DNSIP mDNSIP;

    public HttpDNSStrategy(AHImgRequest request) throws MakeStrategyFailException {
        super(request);
    }

    @Override
    AHImgRequest makeStrategyRequest(AHImgRequest request) throws MakeStrategyFailException {
        Uri uri = request.url() == null ? null : Uri.parse(request.url());
        String host = uri == null ? null : uri.getHost();
        mDNSIP = host == null ? null : DNSManager.getInstance().queryValidIP(host);
        if (mDNSIP == null) {
            throw new MakeStrategyFailException();
        }
        String authority = mDNSIP.getIP() + (uri.getPort() != -1 ? ":" + uri.getPort() : "");
        AHImgRequest strategyRequest = request.clone();
        strategyRequest.url(uri.buildUpon().encodedAuthority(authority).build().toString());
        strategyRequest.header(new AHImgHeader("Host", host));
        return strategyRequest;
    }

    @Override
    void markStrategyFailed(AHImgNetworkStack.Error error) {
        super.markStrategyFailed(error);
        if (error != AHImgNetworkStack.Error.NULL) {
            mDNSIP.markSuspended();
        }
    }

    @Override
    public String type() {
        return "HTTPDNS";
    }
}
