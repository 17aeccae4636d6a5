/*
 * Measures CPU and memory usage as percentages rounded to two decimals. getCpuUsageRate reads the
 * system-wide counters in /proc/stat and this process's counters in /proc/<pid>/stat twice, 360 ms
 * apart, and divides the process delta by the system delta. getMemUsageRate divides total minus
 * available memory by the total taken from /proc/meminfo. When reading a file fails, the error is
 * logged and that value becomes 0.
 */
package com.calbedor.ahcrashanalysis.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 获取设备相关信息
 */
public class DeviceUtil {
	/**
	 * Character buffer size for each reader; only one line is ever read from each file.
	 */
	private static final int BUF_SIZE = 1024;
	private static final String TAG = "DeviceUtil";

	/**
	 * 获取Cpu使用率
	 * @return 当前Cpu使用率
	 */
	public static float getCpuUsageRate() {
		float totCpuTime1 = getTotCpuUsageTime();
		float appCpuTime1 = getAppCpuUsageTime();
		// Blocks the calling thread for 360 ms, so both deltas below cover only this window.
		SystemClock.sleep(360L);
		float totCpuTime2 = getTotCpuUsageTime();
		float appCpuTime2 = getAppCpuUsageTime();
		float cpuUsageRate = 0;
		// Equal totals, including the case where both reads failed and returned 0, would divide by
		// zero, so the rate stays 0.
		if(totCpuTime2 - totCpuTime1 != 0) {
			DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
			// Example: a process delta of 9 ticks over a system delta of 300 gives 3.0, formatted
			// as "3.00"; US symbols keep a decimal point that Float.parseFloat can read back.
			cpuUsageRate = Float.parseFloat(df.format((appCpuTime2 - appCpuTime1) / (totCpuTime2 - totCpuTime1) * 100));
		}
		return cpuUsageRate;
	}

	/**
	 * 获取Cpu总时间(user+nice+system+idle+iowait+irq+softirq)
	 * @return total cpu usage
	 */
	private static long getTotCpuUsageTime() {
		String[] info = null;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), BUF_SIZE);
			String ret = br.readLine();
			br.close();
			// Splits on single spaces: "cpu" is followed by two spaces, so info[1] is empty and
			// the seven counters sit at indexes 2 to 8.
			info = ret.split(" ");
		} catch(Exception e) {
			LogUtil.e(TAG, null, e);
		}
		if(info != null && info.length != 0) {
			/*
			 * cputime 表示/proc/stat/CPU一行的所有时间之和
			 * cpu数据示例：cpu  2255 34 2290 22625563 6290 127 456
			 * 将其加起来即可得到系统从启动到现在所用的总时间
			 *
			 * 其余各时间项分别表示如下：
			 * user表示正常状态下用户模式使用的时间，该时间已经包含了guest time
			 * nice表示该进行正常启动状态下用户模式使用的时间
			 * system表示内核模式状态下占用的时间
			 * idle表示除去等待I/O时间的idle task使用的时间
			 * iowait表示等待I/O操作完成的时间
			 * irq表示 hard irq中断服务程序使用的时间
			 * softirq表示soft irq中断服务程序使用的时间
			 */
			return Long.parseLong(info[2]) + Long.parseLong(info[3]) +
					Long.parseLong(info[4]) + Long.parseLong(info[6]) +
					Long.parseLong(info[5]) + Long.parseLong(info[7]) +
					Long.parseLong(info[8]);
		} else {
			return 0;  // 防止空对象的情况
		}
	}

	/**
	 * 获取应用程序Cpu使用情况
	 * @return app cpu usage
	 */
	private static long getAppCpuUsageTime() {
		String[] info = null;
		try {
			int pid = android.os.Process.myPid();
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), BUF_SIZE);
			String appInfo = br.readLine();
			br.close();
			// Indexes 13 to 16 are the 14th to 17th stat fields: utime, stime, cutime and cstime.
			info = appInfo.split(" ");
		} catch(Exception e) {
			LogUtil.e(TAG, null, e);
		}
		if(info != null && info.length != 0) {
			/*
			 * appCpuTime 表示获取某一进程(pid)从创建到现在已经占用的CPU时间
			 * 获取示例：2104 (android.onyxsdk) S 72 72 0 0 -1 0 17703 ......
			 * utime：该任务在用户态运行的时间，单位为jiffies
			 * stime：该任务在核心态运行的时间，单位为jiffies
			 * cutime：所有已死线程在用户态运行的时间，单位为jiffies
			 * cstime：所有已死在核心态运行的时间，单位为jiffies
			 */
			return Long.parseLong(info[13]) + Long.parseLong(info[14]) +
					Long.parseLong(info[15]) + Long.parseLong(info[16]);
		} else {
			return 0;  // 防止空对象的情况
		}
	}

	/**
	 * Get memory usage rate
	 * @return current used memory ratio
	 */
	public static float getMemUsageRate(Context context) {
		// Without a context the ActivityManager can't be reached, so no memory is read and the
		// rate is reported as 0.
		if(context == null) {
			LogUtil.w(TAG, "context null");
			return 0;
		} else {
			float totMemSize = getTotMemSize();
			float avaMemSize = getAvaMemSize(context);
			float memUsageRate = 0;
			if(totMemSize != 0) {
				DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
				// Both sizes are in bytes; for example, a total of 2,000,000,000 with 500,000,000
				// available gives 75.00.
				memUsageRate = Float.parseFloat(df.format((totMemSize - avaMemSize) / totMemSize * 100));
			}
			return memUsageRate;
		}
	}

	/**
	 * Get total memory size
	 * @return total memory size
	 */
	private static long getTotMemSize() {
		long totMemSize = 0;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo")), BUF_SIZE);
			// Only the MemTotal line is needed; its second whitespace-separated token is the size
			// in kB, multiplied by 1024 to match the byte count of availMem.
			String firstLine = br.readLine();
			br.close();
			/*
			 * MemTotal:         372120 kB
			 * MemFree:           69764 kB
			 * Buffers:            3656 kB
			 * Cached:           146980 kB
			 * SwapCached:            0 kB
			 * Active:           180732 kB
			 * Inactive:          85416 kB
			 */
			totMemSize = Long.parseLong(firstLine.split("\\s+")[1]) * 1024;
		} catch(Exception e) {
			LogUtil.e(TAG, null, e);
		}
		return totMemSize;
	}

	/**
	 * Get available memory size
	 * @return available memory size
	 */
	private static long getAvaMemSize(Context context) {
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(memInfo);
		return memInfo.availMem;
	}
}
