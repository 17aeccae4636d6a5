/*
 * Gathers device and app facts for the log system's reports from the context and IMEI given at
 * construction. Each getter asks the system when called, and nothing is cached. With a null
 * context, the package and memory getters return null or 0, the provider getters return null or 0,
 * and the package name is null. Build facts and the IMEI need no context.
 */
package com.miravex.autohome.logsystem.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.calbedor.ahcrashanalysis.util.DeviceUtil;
import com.calbedor.statistics.pv.utils.NetUtil;
import com.miravex.autohome.logsystem.common.Constant;

import java.util.Arrays;

/**
 * Device and app facts for the reports. The context may be null (the log system before init):
 * then what needs it is null, 0 or unknown.
 */
public class PhoneHelper {
	private static final String TAG = "PhoneHelper";
	// SIM operator codes of the providers 1, 2 and 3; 0 is any other
	private static final String[][] PROVIDERS = {{"46000", "46002", "46004", "46007", "46008"},
			{"46001", "46006", "46009"}, {"46003", "46005", "46011"}};
	private Context mContext;
	private String mImei;

	public PhoneHelper(Context context, String imei) {
		mContext = context;
		mImei = imei;
	}

	private PackageInfo getPackageInfo() {
		try {
			// Flag 0 asks for the basic package info only; any lookup failure is logged and gives
			// null.
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (Exception e) {
			LogUtil.e(TAG, null, e);
			return null;
		}
	}

	public String getAppVersionName() {
		// The null check short-circuits, so getPackageInfo never runs without a context.
		PackageInfo info = mContext == null ? null : getPackageInfo();
		return info == null ? null : info.versionName;
	}

	public int getAppVersionCode() {
		PackageInfo info = mContext == null ? null : getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	private TelephonyManager getTelephonyManager() {
		return mContext == null ? null : (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public int getNetWorkProviderIndex() {
		TelephonyManager tm = getTelephonyManager();
		// getSimOperator gives the SIM's numeric operator code; a null code matches no list and
		// gives 0.
		String operator = tm == null ? null : tm.getSimOperator();
		for (int i = 0; i < PROVIDERS.length; i++) {
			// The result is the list's index plus one, so 0 stays free for any other operator;
			// e.g. "46001" is in list 1, which returns 2.
			if (Arrays.asList(PROVIDERS[i]).contains(operator)) {
				return i + 1;
			}
		}
		return 0;
	}

	public String getNetworkProvider() {
		TelephonyManager tm = getTelephonyManager();
		// The operator name of the registered network, as the system shows it.
		return tm == null ? null : tm.getNetworkOperatorName();
	}

	public String getNetwork() {
		// Maps NetUtil's type to the report's constant; any type not listed, including null,
		// becomes unknown.
		String type = NetUtil.getNetworkType(mContext);
		if (NetUtil.NETWORK_TYPE_WIFI.equals(type)) {
			return Constant.NETTYPE_WIFI;
		} else if (NetUtil.NETWORK_TYPE_4G.equals(type)) {
			return Constant.NETTYPE_4G;
		} else if (NetUtil.NETWORK_TYPE_3G.equals(type)) {
			return Constant.NETTYPE_3G;
		} else if (NetUtil.NETWORK_TYPE_2G.equals(type)) {
			return Constant.NETTYPE_2G;
		} else if (NetUtil.NETWORK_TYPE_UNCONNECTED.equals(type)) {
			return Constant.NETTYPE_NO_NETWORK;
		}
		return Constant.NETTYPE_UNKNOWN;
	}

	public String getOSVerion() {
		return Build.VERSION.RELEASE;
	}

	public String getDeviceName() {
		return Build.MODEL;
	}

	public String getImei() {
		return mImei;
	}

	public String getPackageName() {
		return mContext == null ? null : mContext.getPackageName();
	}

	private ActivityManager.MemoryInfo getMemoryInfo() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}

	/**
	 * @return available memory in bytes
	 */
	public String getRestMemery() {
		// Available memory in bytes, as decimal text.
		return mContext == null ? null : String.valueOf(getMemoryInfo().availMem);
	}

	/**
	 * @return total memory in bytes
	 */
	public String getToalMemery() {
		return mContext == null ? null : String.valueOf(getMemoryInfo().totalMem);
	}

	/**
	 * @return this process's share of the CPU in percent, sampled over 360 ms
	 */
	public String getProcessCpuRate() {
		// The only reading here that doesn't use the context.
		return String.valueOf(DeviceUtil.getCpuUsageRate());
	}
}
