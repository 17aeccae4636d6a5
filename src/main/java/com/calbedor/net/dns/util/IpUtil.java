/*
 * Recognizes dotted IPv4 strings and lists this device's IPv4 addresses; getLocalIPAddresses
 * passes every interface address through isIPAddress, so IPv6 addresses are dropped along with
 * loopback.
 */
package com.calbedor.net.dns.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.regex.Pattern;

public class IpUtil {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    public static boolean isIPAddress(String ip) {
        return ip != null && IPV4.matcher(ip.trim()).matches();
    }

    /**
     * This device's IPv4 addresses other than loopback, joined by ';' ("" when there is none).
     */
    public static String getLocalIPAddresses() {
        StringBuilder addresses = new StringBuilder();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && isIPAddress(address.getHostAddress())) {
                        addresses.append(addresses.length() > 0 ? ";" : "").append(address.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan, and the addresses collected before it are still
            // returned.
            LogUtil.w("IpUtil", null, e);
        }
        return addresses.toString();
    }
}
