/*
 * Static DNS settings read by DNSManager: an enable switch, a 30-minute global valid time that
 * sets the cache-refresh alarm interval, and a 5-minute narrow valid time used as each domain's
 * freshness window. Changing the global time re-arms DNSManager's alarm, while a new narrow time
 * applies at its next comparison.
 */
package com.calbedor.net.dns;

public class DNSConfigs {
	
	private static boolean sIsDNSEnable = true;
	private static long sGlobalDomainValidTime = 30 * 60 * 1000;
	private static long sNarrowDomainValidTime = 5 * 60 * 1000;

	public static boolean isDNSEnable() {
		return sIsDNSEnable;
	}
	
	public static void setDNSEnable(boolean dnsEnable) {
		sIsDNSEnable = dnsEnable;
	}
	
	public static void setPreloadDomains(String... domains) {
		DNSManager.getInstance().setPreloadDomains(domains);
	}

	public static long getGlobalDomainValidTime() {
		return sGlobalDomainValidTime;
	}

	public static void setGlobalDomainValidTime(long globalDomainValidTime) {
		DNSConfigs.sGlobalDomainValidTime = globalDomainValidTime;
		DNSManager.getInstance().resetDNSCacheUpdateAlarm();
	}

	public static long getNarrowDomainValidTime() {
		return sNarrowDomainValidTime;
	}

	public static void setNarrowDomainValidTime(long narrowDomainValidTime) {
		DNSConfigs.sNarrowDomainValidTime = narrowDomainValidTime;
	}
}
