/*
 * Keeps an in-memory and database-backed cache of domain-to-IP lookups and hands out usable IPs
 * from it. init loads the database on a pool thread and then re-queries every cached and preload
 * domain; until the load finishes, queryValidIP returns null. Lookups go through queryAndCache,
 * which puts an entry with a null IP list into the cache as an in-progress marker, so other
 * callers skip that domain until the entry is replaced or removed. Refreshes come from network
 * changes and from a one-shot alarm that re-arms itself each time it fires; they are deferred
 * while the app is in the background or the screen is locked.
 */
package com.calbedor.net.dns;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.os.SystemClock;

import com.calbedor.net.dns.bean.DNSDomain;
import com.calbedor.net.dns.bean.DNSIP;
import com.calbedor.net.dns.cache.DNSCache;
import com.calbedor.net.dns.db.DNSDB;
import com.calbedor.net.dns.monitor.NetworkMonitor;
import com.calbedor.net.dns.query.QueryManager;
import com.calbedor.net.dns.util.AppUtil;
import com.calbedor.net.dns.util.LogUtil;
import com.calbedor.statistics.pv.utils.ThreadPool;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DNSManager implements NetworkMonitor.NetworkChangedListener {
	
	private static final String TAG = "DNSManager";
	private static DNSManager sDNSManager = new DNSManager();
	
	private Context mContext;
	private DNSDB mDNSDB;
	private DNSCache mDNSCache;
	/**
	 * Starts true, so queryValidIP returns null before the first init; it is cleared only after
	 * the DB load.
	 */
	private AtomicBoolean mInitingFromDBFlag = new AtomicBoolean(true);
	/**
	 * True while the startup server query runs; setPreloadDomains uses it to skip domains already
	 * in that batch.
	 */
	private AtomicBoolean mInitingFromServerFlag = new AtomicBoolean(true);
	private List<String> mInitDomainList = new ArrayList<String>();
	private List<String> mPreloadDomainList;
	private AtomicBoolean mLockScreen = new AtomicBoolean(false);
	/**
	 * Set when an alarm fires while the app is in the background or the screen is locked, so that
	 * the next unlock in the foreground runs the refresh.
	 */
	private AtomicBoolean mNeedRefresh = new AtomicBoolean(false);
	/**
	 * Guards against overlapping cache refreshes: it is set before the task is queued and cleared
	 * when the task ends.
	 */
	private boolean mIsRefreshing = false;
	private AlarmManager mAlarmManager;
	private PendingIntent mAlarmPendingIntent;
	private static final String ACTION_ALARM_UPDATE = "cn.cubic.update.alarm";
	private AlarmUpdateReceiver mAlarmUpdateReceiver;
	private LockUnlockScreenReceiver mLockUnlockScreenReceiver;
	
	
	private DNSManager() { }
	
	public static DNSManager getInstance() {
		return sDNSManager;
	}
	
	public void init(Context context) {
		
		LogUtil.i(TAG, "init");
		if (context == null) {
			LogUtil.w(TAG, "context null");
			return ;
		}
		mContext = context.getApplicationContext();
		
		// Raised here, not when the load task starts: on a repeated init it is still false, and IPs
		// queried into the empty cache meanwhile would be reloaded from the DB as new entries.
		mInitingFromDBFlag.set(true);
		// A repeated init releases the previous database before replacing it; the new cache starts
		// empty and is refilled by initCacheData.
		if (mDNSDB != null) {
			mDNSDB.release();
		}
		mDNSDB = new DNSDB(mContext);
		mDNSCache = new DNSCache();
		
		initCacheData();
		
		initNetWorkMonitor();
		
		initUpdateAlarm();
		
		// The receivers are re-registered rather than added, so a second init leaves one instance
		// of each.
		initUpdateAlarmReceiver();
		
		initLockUnlockScreenReceiver();
		
	}
	
	/** 
	* 
	* @function: 从DB初始化缓存信息，同时查询一次。如果需要查询域名首次必须做这一步操作
	*/
	private void initCacheData() {
		
		LogUtil.i(TAG, "init cache");
		Runnable initCacheDataTask = new Runnable(){

			@Override
			public void run() {
				
				long initStartTime = System.currentTimeMillis();
				
				// The flag drops only after this load, so queryValidIP and setPreloadDomains wait
				// for the loaded cache.
				initCacheDataFromDB();
				
				mInitingFromDBFlag.set(false);
				
				mInitingFromServerFlag.set(true);
				
				initCacheDataFromServer();
				
				mInitingFromServerFlag.set(false);
				
				LogUtil.i(TAG, "init cache cost time:" + (System.currentTimeMillis() - initStartTime));
				
			}
			
		};
		ThreadPool.getInstance().execute(initCacheDataTask);
		
	}
	
	private void initCacheDataFromDB() {
		
		LogUtil.i(TAG, "init cache from db");
		long initFromDBStartTime = System.currentTimeMillis();
		
		Map<String, DNSDomain> domains = mDNSDB.getDNSDomains();
		if (domains == null) {
			// A null map from the DB is treated as empty so the cache still initialises.
			domains = new HashMap<String, DNSDomain>();
		}
		
		LogUtil.i(TAG, "db size:" + domains.size());
		LogUtil.i(TAG, "init cache from db cost time:" + (System.currentTimeMillis() - initFromDBStartTime));
		
		mDNSCache.init(domains);
		
	}
	
	private void initCacheDataFromServer() {
		
		LogUtil.i(TAG, "init cache from server");
		// Lowers the pool thread's priority for the whole batch of startup queries.
		Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
		
		List<String> domainList = mDNSCache.getDomainList();
		if (domainList != null && domainList.size() > 0) {
			// Cached domains come first, then preload domains, with duplicates skipped; the list
			// also keeps domains from earlier inits, since nothing here removes entries.
			for (String domain : domainList) {
				if (!mInitDomainList.contains(domain)) {
					mInitDomainList.add(domain);
				}
			}
		}
		if (mPreloadDomainList != null && mPreloadDomainList.size() > 0) {
			for (String domain : mPreloadDomainList) {
				if (!mInitDomainList.contains(domain)) {
					mInitDomainList.add(domain);
				}
			}
		}
		// Passing true re-queries even domains refreshed within the narrow valid time.
		queryAndCache(mInitDomainList, true);
		
	}
	
	/** 
	* 
	* @function: 查询域名列表
	*/
	private void queryAndCache(List<String> domains,  boolean isForResetDNSCache) {
		
		if (domains == null) {
			LogUtil.w(TAG, "domains null");
			return ;
		}
		for (String domain : domains) {
			queryAndCache(domain, isForResetDNSCache);
		}
		
	}
	
	/** 
	* 
	* @function: 查询和更新缓存，更新之间可能修改单域名的ip状态并保持
	*/
	private void queryAndCache(String domain, boolean isForResetDNSCache) {
		
		LogUtil.i(TAG, "query and cache domain:" + domain);
		DNSDomain oldDomain = mDNSCache.getDNSDomain(domain);
		
		// An entry with null IPs is another thread's in-progress marker.
		if (oldDomain != null && oldDomain.getIps() == null) {
			LogUtil.w(TAG, "already querying domain:" + domain);
			return ;
		}
		// An entry younger than the narrow valid time (5 minutes by default) is skipped unless
		// this is a reset run; Math.abs keeps the age comparison working if the clock moves
		// backwards.
		if ((oldDomain != null && (oldDomain.getIps() != null) && (Math.abs(System.currentTimeMillis() - oldDomain.getLastUpdateTime()) < DNSConfigs.getNarrowDomainValidTime()))) {
			if (!isForResetDNSCache) {
				LogUtil.w(TAG, "already queried domain:" + domain);
				return ;
			}
		}
		
		if (oldDomain == null) {
			mDNSCache.addOrUpdateDNSDomain(new DNSDomain(domain, null));				// 标记该域名正在查询IP，防产生线程轮询或递归来查询当前同一域名
		}
		long queryStartTime = System.currentTimeMillis();
		DNSDomain queryDomain = QueryManager.getInstance().queryIP(domain);
		LogUtil.i(TAG, "query cost time:" + (System.currentTimeMillis() - queryStartTime) + " " + "domain:" + domain);
		// The cache is read again because it may have changed while the network query ran.
		oldDomain = mDNSCache.getDNSDomain(domain);
		
		if (queryDomain == null) { // 无IP，放弃更新
			LogUtil.w(TAG, "query fail domain:" + domain);
			
			// On failure only the marker is removed, so an entry that still has old IPs stays in
			// use.
			if (oldDomain != null && oldDomain.getIps() == null) {
				mDNSCache.removeDNSDomain(domain);
			}
		}
		else {			// 有IP，尝试更新
			if (oldDomain == null) {		// 直接存入
				
				mDNSCache.addOrUpdateDNSDomain(queryDomain);
				mDNSDB.addOrUpdateDNSDomain(queryDomain);
			}
			else {
				
				// A marker has null IPs, so hasCache is false and the query result replaces it
				// whole.
				boolean hasCache = (oldDomain != null && (oldDomain.getIps() != null));
				// A refresh is needed when the entry is older than the narrow valid time or when
				// this is a reset run, such as after a network change.
				boolean needRefresh = ((oldDomain != null && (Math.abs(System.currentTimeMillis() - oldDomain.getLastUpdateTime()) > DNSConfigs.getNarrowDomainValidTime())) || isForResetDNSCache);
				
				if (hasCache && !needRefresh) {  	// 保守更新
					
					LogUtil.i(TAG, "conservate update domain:" + domain);
					List<DNSIP> queryIPs = queryDomain.getIps();
					List<DNSIP> oldIPs = null;
					if (oldDomain != null) {
						oldIPs = oldDomain.getIps();
					}
					else {
						oldIPs = new ArrayList<DNSIP>();
					}
					
					// Each queried IP whose address is already cached is swapped for a clone of
					// the cached DNSIP: old [A, B] and query [A, C] store [clone of old A, C], and
					// B is dropped.
					for (int i = 0; i < queryIPs.size(); i++) {
						for (DNSIP oldIP : oldIPs) {
							if (queryIPs.get(i).getIP().equals(oldIP.getIP())) {			// 已有该IP，赋值原有属性
								queryIPs.set(i, oldIP.clone());
							}
						}
					}
					mDNSCache.addOrUpdateDNSDomain(queryDomain);
					mDNSDB.addOrUpdateDNSDomain(queryDomain);
				}
				else {
					LogUtil.i(TAG, "no cache or need refresh domain:" + domain);
					mDNSCache.addOrUpdateDNSDomain(queryDomain);
					mDNSDB.addOrUpdateDNSDomain(queryDomain);
				}
			}
		}
		
	}
	
	/** 
	* 
	* @function: 不允许过期的IP
	*/
	public DNSIP queryValidIP(String domain) {
		LogUtil.i(TAG, "query valid ip domain:" + domain);
		
		return queryValidIP(domain, false);
	}
	
	/** 
	* 
	* @function: 用于查询有效IP接口，可将过期IP设置为返回
	*/
	public DNSIP queryValidIP(String domain, boolean localDNSIPIfOverdue) {
		// Returns the first non-suspended cached IP; other paths return null, some after queuing a
		// background query, except the local-DNS fallback below.
		LogUtil.i(TAG, "query valid ip domain:" + domain + " local dns ip if overdue:" + localDNSIPIfOverdue);
		
		if (!DNSConfigs.isDNSEnable()) {
			LogUtil.w(TAG, "dns not enabled");
			return null;
		}
		
		// Before the DB load ends, the cache is empty or still being filled, so no query is queued
		// either.
		if (mInitingFromDBFlag.get()) {
			LogUtil.w(TAG, "initing or not init domain:" + domain);
			return null;
		}
		
		DNSDomain dnsDomain = mDNSCache.getDNSDomain(domain);
		
		if (dnsDomain == null) {		// 无缓存查询，并缓存
			LogUtil.i(TAG, "no cache domain:" + domain);
			// This call returns null; a later call can get the IP once the background query has
			// cached it.
			asyncQueryAndCache(domain);
		}
		else {			// 有缓存查询
			List<DNSIP> ips = dnsDomain.getIps();
			
			if (ips != null) {         // 查询中允许可以忽略
				for (DNSIP ip : ips) {
					if (!ip.isSuspended()) {
						LogUtil.i(TAG, "get valid ip ip:" + ip.getIP() + " domain:" + domain);
						return ip;
					}
				}
				
				if (Math.abs(System.currentTimeMillis() - dnsDomain.getLastUpdateTime()) > DNSConfigs.getNarrowDomainValidTime()) { 	// 缓存域名无可用IP且过期更新
					LogUtil.i(TAG, "cache overdue domain:" + domain);
					asyncQueryAndCache(domain);
				}
				else {			// 缓存域名无可用IP但未过期不更新
					LogUtil.i(TAG, "no valid ip domain:" + domain);
					
					if (localDNSIPIfOverdue) {		// 无查询缓存下，使用本地dns查询域名IP
						try {
							InetAddress[] inetAddresses = InetAddress.getAllByName(domain);		
							if (inetAddresses != null && inetAddresses.length > 0) {				// 至少一个IP
								// Falls back to the system resolver, which can block on the
								// network, and wraps only its first address.
								DNSIP localDNSIP = new DNSIP(inetAddresses[0].getHostAddress(), true);
								return localDNSIP;
							}
						}
						catch (UnknownHostException unknownHostException) {
							LogUtil.e(TAG, null, unknownHostException);
						}
					}
					return null;
				}
			}
			else {
				// Null IPs mean the marker is present, so no second query is queued.
				LogUtil.w(TAG, "some thread is querying dns ips for domain domain:" + domain);
			}
		}
		
		return null;
	}
	
	private void asyncQueryAndCache(String domain) {
		
		Runnable queryTask = new Runnable(){  

			@Override
			public void run() {
				
				Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
				// Passing false skips the network if another query has cached the domain within
				// the narrow valid time in the meantime.
				queryAndCache(domain, false);
			}  
			
		};
		ThreadPool.getInstance().execute(queryTask);
		
	}
	
	private void initNetWorkMonitor() {
		
		NetworkMonitor.register(mContext, this);
		
	}
	
	@Override
	public void onNetworkChanged() {
		
		// Passing true re-queries every cached domain, even one that is fresh.
		asyncRefreshCache(true);
		
	}
	
	private void asyncRefreshCache(boolean isForResetDNSCache) {
		
		LogUtil.i(TAG, "async refresh cache");
		if (mIsRefreshing) {
			LogUtil.w(TAG, "already refreshing");
			return ;
		}
		mIsRefreshing = true;
		
		Runnable asyncRefreshTask = new Runnable(){

			@Override
			public void run() {
				
				Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
				// The domain list is read on the pool thread, so domains cached by the time the
				// task runs are included.
				queryAndCache(mDNSCache.getDomainList(), isForResetDNSCache);
				mIsRefreshing = false;
			}
			
		};
		ThreadPool.getInstance().execute(asyncRefreshTask);
		
	}
	
	private void initUpdateAlarm() {
		
		LogUtil.i(TAG, "init update alarm");
		setUpdateAlarm();
		
	}
	
	private void resetUpdateAlarm() {
		
		LogUtil.i(TAG, "reset update alarm");
		// This is skipped while the DB flag is still up, including before the first init;
		// setGlobalDomainValidTime then only changes the value, and init's initUpdateAlarm arms
		// the alarm.
		if (!mInitingFromDBFlag.get()) {
			setUpdateAlarm();
		}
		
	}
	
	public void resetDNSCacheUpdateAlarm() {
		
		LogUtil.i(TAG, "reset cache update alarm");
		resetUpdateAlarm();
		
	}
	
	private void setUpdateAlarm() {
		
		LogUtil.i(TAG, "set update alarm");
		long needRefreshTimeDistance = DNSConfigs.getGlobalDomainValidTime();
		LogUtil.i(TAG, "trigger time:" + needRefreshTimeDistance);
		
		Intent intent = new Intent(ACTION_ALARM_UPDATE);
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this action, and the cancel
		// before set leaves a single pending alarm.
		mAlarmPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		mAlarmManager.cancel(mAlarmPendingIntent);
		// A one-shot alarm on the elapsed-time clock that wakes the device: with the default 30
		// minutes it fires 1,800,000 ms from now, and AlarmUpdateReceiver re-arms it.
		mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + needRefreshTimeDistance, mAlarmPendingIntent);
		
	}
	
	private void initUpdateAlarmReceiver() {
		
		if (mAlarmUpdateReceiver != null) {
			try {
				mContext.unregisterReceiver(mAlarmUpdateReceiver);
			} catch (Exception e) {
				LogUtil.w(TAG, null, e);
			}
			mAlarmUpdateReceiver = null;
		}

		mAlarmUpdateReceiver = new AlarmUpdateReceiver();
		IntentFilter filter = new IntentFilter(ACTION_ALARM_UPDATE);
		mContext.registerReceiver(mAlarmUpdateReceiver, filter);
		
	}
	
	private void initLockUnlockScreenReceiver() {
		
		if (mLockUnlockScreenReceiver != null) {
			try {
				mContext.unregisterReceiver(mLockUnlockScreenReceiver);
			} catch (Exception e) {
				LogUtil.w(TAG, null, e);
			}
			mLockUnlockScreenReceiver = null;
		}

		mLockUnlockScreenReceiver = new LockUnlockScreenReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(mLockUnlockScreenReceiver, filter);
		
	}
	
	public void release() {
		
		// Expects init to have run, since it uses the alarm manager, intent and context set there;
		// unregister failures are logged.
		mAlarmManager.cancel(mAlarmPendingIntent);
		try {
			mContext.unregisterReceiver(mAlarmUpdateReceiver);
		}
		catch (Exception exception) {
			LogUtil.e(TAG, null, exception);
		}
		try {
			mContext.unregisterReceiver(mLockUnlockScreenReceiver);
		}
		catch (Exception exception) {
			LogUtil.e(TAG, null, exception);
		}
		
	}
	
	private class AlarmUpdateReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			if (ACTION_ALARM_UPDATE.equals(action)) {
				LogUtil.i(TAG, "alarm update");
				
				if (!AppUtil.isBackgroundApp(mContext) && !mLockScreen.get()) { 	// 前台且未锁屏时立即更新，否则待解锁后回到前台再更新
					LogUtil.i(TAG, "foreground refresh");
					asyncRefreshCache(false);
				}
				else {
					LogUtil.i(TAG, "background");
					mNeedRefresh.set(true);
				}
				// Re-arming here turns the one-shot alarm into a repeating cycle of the global
				// valid time.
				resetUpdateAlarm();
			}
			
		}
		
	}
	
	private class LockUnlockScreenReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			// Screen on only clears the lock flag; the deferred refresh waits for USER_PRESENT,
			// which arrives when the device is unlocked.
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				LogUtil.i(TAG, "screen on");
				mLockScreen.set(false);
			}
			else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				LogUtil.i(TAG, "screen off");
				mLockScreen.set(true);
			}
			else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				LogUtil.i(TAG, "unlock");
				mLockScreen.set(false);
				
				if (mNeedRefresh.get() && !AppUtil.isBackgroundApp(mContext)) {
					LogUtil.i(TAG, "delay refresh");
					asyncRefreshCache(false);
				}
			}
			
		}
		
	}

	public void setPreloadDomains(String... domains) {
		if (domains == null || domains.length == 0) {
			return;
		}

		// Each call replaces the preload list rather than adding to it.
		mPreloadDomainList = new ArrayList<String>();
		for (String domain : domains) {
			// During the startup server query, domains already in that batch are left out so they
			// are not queried twice.
			if (mInitingFromServerFlag.get() && mInitDomainList.contains(domain)) {
				LogUtil.w(TAG, "initing domain:" + domain);
			}
			else {
				mPreloadDomainList.add(domain);
			}
		}
		
		// While the DB load is still running, no task is queued; the list waits for
		// initCacheDataFromServer, which reads it after the load.
		if (!mInitingFromDBFlag.get()) {
			Runnable preloadTask = new Runnable() {
				@Override
				public void run() {
					queryAndCache(mPreloadDomainList, false);
				}
			};
			ThreadPool.getInstance().execute(preloadTask);
		}
	}
	
}
