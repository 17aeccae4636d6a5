/*
 * Stand-in for the maker's modified Volley (com.android.volley.toolbox): sends requests with
 * OkHttp 3.14.9 and records the connection in the request's APMRecord.
 */
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.calbedor.net.core.FilePart;
import com.calbedor.net.dns.util.IpUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.APMEventListener;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Redirects are not followed: the anti-hijack engine judges a 3xx itself. An https URL whose host
 * an HttpDNS strategy replaced by an IP (the name kept in the Host header) is sent to that IP with
 * TLS and certificate checks on the name.
 */
public class OkHttpStack implements HttpStack {
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .eventListenerFactory(APMEventListener.FACTORY)
            .followRedirects(false).followSslRedirects(false).retryOnConnectionFailure(false).build();

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException {
        APMRecord record = new APMRecord();
        request.setAPMRecord(record);
        Map<String, String> headers = new HashMap<String, String>();
        if (request.getHeaders() != null) headers.putAll(request.getHeaders());
        if (additionalHeaders != null) headers.putAll(additionalHeaders);
        HttpUrl url = HttpUrl.parse(request.getUrl());
        if (url == null) {
            throw new MalformedURLException(request.getUrl());
        }
        OkHttpClient.Builder client = sClient.newBuilder()
                .connectTimeout(request.getConnectionTimeout(), TimeUnit.SECONDS)
                .readTimeout(request.getSocketTimeout(), TimeUnit.SECONDS);
        final String hostName = headers.get("Host");
        if (url.isHttps() && hostName != null && IpUtil.isIPAddress(url.host())) {
            final InetAddress ip = InetAddress.getByName(url.host());
            url = url.newBuilder().host(hostName).build();
            headers.remove("Host");
            client.dns(new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    return hostname.equals(hostName) ? Collections.singletonList(ip) : Dns.SYSTEM.lookup(hostname);
                }
            });
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(okhttp3.APMRecord.class, record);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (request.getMethod() == Request.Method.POST) {
            builder.post(postBody(request));
        }
        Response response = client.build().newCall(builder.build()).execute();
        Map<String, String> responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (String name : response.headers().names()) {
            responseHeaders.put(name, response.header(name));
        }
        ResponseBody body = response.body();
        return new HttpResponse(response.code(), responseHeaders, body.byteStream(), body.contentLength(),
                response.header("Content-Encoding"), record);
    }

    /** The JSON if there is one, else a multipart form when there are files, else the params form-encoded. */
    private static RequestBody postBody(Request<?> request) throws IOException {
        Map<String, String> params = request.getParams() == null ? new HashMap<String, String>() : request.getParams();
        if (request.getJson() != null) {
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), request.getJson());
        }
        if (request.getFiles() != null && !request.getFiles().isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.entrySet()) {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
            for (Map.Entry<String, FilePart> file : request.getFiles().entrySet()) {
                FilePart part = file.getValue();
                multipart.addFormDataPart(file.getKey(), part.getFile().getName(),
                        RequestBody.create(MediaType.parse(part.getMimeType()), part.getFile()));
            }
            return multipart.build();
        }
        String encoding = request.getParamEncoding();
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), encoding))
                    .append('=').append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), encoding));
        }
        return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=" + encoding), form.toString());
    }
}
