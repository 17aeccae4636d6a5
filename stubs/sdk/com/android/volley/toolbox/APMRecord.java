/*
 * Stand-in for the maker's modified Volley (com.android.volley.toolbox): the getter view of the
 * tree's okhttp3.APMRecord, which okhttp3.APMEventListener fills while a call connects.
 */
package com.android.volley.toolbox;

public class APMRecord extends okhttp3.APMRecord {
    public String getDirectHostIP() { return directHostIP(); }
    public String getDirectHostPort() { return directHostPort(); }
    public String getProtocol() { return protocol(); }
    public String getProxyName() { return proxyName(); }
    public String getProxyPort() { return proxyPort(); }
}
