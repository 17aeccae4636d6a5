/*
 * Holds connection details for one request as plain strings: a host name, port and IP, a separate
 * direct host IP and port, a proxy name and port, and a protocol. Each field has a getter and a
 * same-named setter that returns this, so setters can be chained in any order. Nothing is
 * validated or required, and a field that is never set stays null.
 */
package okhttp3;

public class APMRecord {
    private String hostName;
    private String hostPort;
    private String hostIP;

    private String directHostIP;
    private String directHostPort;

    private String proxyName;
    private String proxyPort;

    private String protocol;
    public String hostName() {
        return hostName;
    }

    /**
     * Returning this lets calls chain, for example new APMRecord().hostName(h).hostPort(p).
     */
    public APMRecord hostName(String hostName) {
        this.hostName = hostName;
        return this;
    }

    public String hostPort() {
        return hostPort;
    }

    public APMRecord hostPort(String hostPort) {
        this.hostPort = hostPort;
        return this;
    }

    public String hostIP() {
        return hostIP;
    }

    public APMRecord hostIP(String hostIP) {
        this.hostIP = hostIP;
        return this;
    }

    public String directHostIP() {
        return directHostIP;
    }

    public APMRecord directHostIP(String directHostIP) {
        this.directHostIP = directHostIP;
        return this;
    }

    public String directHostPort() {
        return directHostPort;
    }

    public APMRecord directHostPort(String directHostPort) {
        this.directHostPort = directHostPort;
        return this;
    }

    public String proxyName() {
        return proxyName;
    }

    public APMRecord proxyName(String proxyName) {
        this.proxyName = proxyName;
        return this;
    }

    public String proxyPort() {
        return proxyPort;
    }

    public APMRecord proxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
        return this;
    }

    public String protocol() {
        return protocol;
    }

    public APMRecord protocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    /**
     * Joins all eight fields with single spaces and adds a trailing space; a null field prints as
     * the text null, so a fresh record yields eight nulls.
     */
    @Override public String toString() {
        return hostName + " " +hostPort + " " + hostIP + " " + directHostIP + " " + directHostPort + " " + proxyName + " " + proxyPort + " " + protocol+" ";
    }

}
