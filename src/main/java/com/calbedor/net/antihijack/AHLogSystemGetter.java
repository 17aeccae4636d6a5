/*
 * Forwards logging, reporting and sampling calls by reflection to an external log class that is
 * loaded by name, so the network code runs whether or not that class is present. initLogInstance
 * loads the class and fetches its singleton through a static getInstance, and every public method
 * calls it first. Each method then looks up the target method by name and parameter types and
 * invokes it, either statically with a null receiver or on the stored instance. Failures are
 * printed or silently dropped, and the three getters fall back to fixed defaults. All state lives
 * in static fields shared by every caller, and only getInstance is synchronized.
 */
package com.calbedor.net.antihijack;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.apache.http.Header;

public class AHLogSystemGetter {
	private static boolean hasAHlogSystemEnvirment = true;//标识当前环境有没有日志系统
	/**
	 * Holds the object returned by getInstance; every other field is static, so this object
	 * carries no data of its own and its instance methods work on the shared static fields.
	 */
	private static AHLogSystemGetter mInstance;
	/**
	 * Sampling counter for collectRequestInMills, shared by all callers.
	 */
	private static int mCollectCounter=0;
	// ahlogsystem 对应的class对象,从AHLogSystem这个类中获取
	private static Class<?> mAHLogSystemClass;
	/**
	 * Object returned by the log class's static getInstance, used as the receiver by getRandomNum,
	 * getPOSRandomNum, getIMGRandomNum, postLocalLogToServer and setPushMessage; it stays null
	 * when that lookup fails.
	 */
	private static Object mAHLogSystemInstance;
	public static synchronized AHLogSystemGetter getInstance() {
		if (mInstance == null) {
			mInstance = new AHLogSystemGetter();
		}
		return mInstance;
	}
	/**
	 * static方法中调用，主要初始化mAHLogSystemClass
	 */
	private static void initLogInstance() {
		// The lookup runs only until it first succeeds or fails: once the class is loaded the
		// check skips it, and any caught failure clears the flag so later calls skip it too, with
		// no retry.
		if (hasAHlogSystemEnvirment&&mAHLogSystemClass==null) {
			try {
				// This is assigned before the getInstance lookup. If that lookup fails, the class
				// stays set while mAHLogSystemInstance stays null, and calls that check only the class still go
				// ahead.
				mAHLogSystemClass = Class.forName("com.miravex.autohome.logsystem.AHLogSystem");
				//从log系统中获取当前类
				Method m=mAHLogSystemClass.getDeclaredMethod("getInstance");
				m.setAccessible(true);
				// A null receiver is passed, so getInstance must be static for this call to
				// succeed.
				mAHLogSystemInstance=m.invoke(null);//返回AHLogSystem对应的实例对象
				hasAHlogSystemEnvirment = true;
			} catch (IllegalAccessException e) {
				hasAHlogSystemEnvirment = false;
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				hasAHlogSystemEnvirment = false;
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				hasAHlogSystemEnvirment = false;
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				hasAHlogSystemEnvirment = false;
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				hasAHlogSystemEnvirment = false;
				e.printStackTrace();
			}
			//如果环境没有这个一个系统，则考虑降级处理
			if (!hasAHlogSystemEnvirment) {
				Log.e("AHNet", "current envirment don't have LogSystem");
			}

		}
	}
	/**
	 * Calls the log class's nine-argument init on a new object built by its no-argument
	 * constructor, not on mAHLogSystemInstance. getDeclaredMethod plus setAccessible reach a
	 * non-public init as long as it is declared on that class itself. Each reflection failure is
	 * printed and swallowed.
	 */
	public void init(Context context, String apPackageName, String apVersionName, String chanelName, String guid, String phoneNumber,
					 int carrierType, String wifiMac, String cellId){
		try {
			initLogInstance();
			Method m;
			if (mAHLogSystemClass!=null) {
				//获取方法init
				m=mAHLogSystemClass.getDeclaredMethod("init",Context.class, String.class,String.class, String.class, String.class,String.class,int.class, String.class, String.class);
				m.setAccessible(true);
				m.invoke(mAHLogSystemClass.newInstance(), context, apPackageName,apVersionName, chanelName, guid,phoneNumber, carrierType, wifiMac, cellId);
			}

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 上报错误日志
	 */
	public static void reportErrorLog(String originalUrl, String requestUrl,
			String respCode, int httpResultCode, int opCode, String content, String respHeadrer, org.apache.http.Header[] headers) {
		// Forwards to a public static reportErrorLog that takes Header[]; getMethod finds public
		// methods only, and null is the receiver. When the class never loaded, nothing is sent.
		try {
			initLogInstance();
			Method m;
			if (mAHLogSystemClass!=null) {
				//获取方法reportErrorLog
				m=mAHLogSystemClass.getMethod("reportErrorLog",String.class, String.class,String.class, int.class, int.class, String.class,String.class, org.apache.http.Header[].class);
				m.invoke(null, originalUrl, requestUrl, respCode, httpResultCode, opCode, content, respHeadrer,headers);				
			}
		
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 随机数
	 */
	public static int getRandomNum() {
		 initLogInstance();
		Method m;
		// The fallback of 30 is returned when the class is absent (getMethod on null throws), when
		// the call fails or when it returns null, since every exception is swallowed.
		int num=30;
		try {
			//获取方法getRandomNum
			m=mAHLogSystemClass.getMethod("getRandomNum");
			// If the target is not static and the instance is null, invoke throws here and the
			// default stands.
			num=(Integer) m.invoke(mAHLogSystemInstance);
		} catch (Exception e) {
		}
		return num;
	}

	/**
	 * 随机数
	 */
	public static int getPOSRandomNum() {
		 initLogInstance();
		Method m;
		// Same fallback pattern as getRandomNum, with 5 as the default.
		int num=5;
		try {
			//获取方法getPOSRandomNum
			m=mAHLogSystemClass.getMethod("getPOSRandomNum");
			num=(Integer) m.invoke(mAHLogSystemInstance);
		} catch (Exception e) {
		}
		return num;
	}

	/**
	 * 随机数
	 */
	public static int getIMGRandomNum() {
		 initLogInstance();
		Method m;
		// The default of 600 applies on any failure, as in getRandomNum.
		int num=600;
		try {
			//获取方法getIMGRandomNum
			m=mAHLogSystemClass.getMethod("getIMGRandomNum");
			num=(Integer) m.invoke(mAHLogSystemInstance);
		} catch (Exception e) {
		}
		return num;
	}
	/**
	 * Map-based overload: unlike the Header[] form it has no null-class check and relies on
	 * catching Exception, so an absent class, a missing method and a failing call are all ignored
	 * without output.
	 */
	public static void reportErrorLog(String orignal, String href, Map<String, String> requestHeaders,
									  int httpStatusCode, Map<String, String> reponseHeaders, String responseStr, int errorCode,
									  int code, String link_ip, String execUrl) {
		initLogInstance();
		Method m;
		try {
			m=mAHLogSystemClass.getMethod("reportErrorLog",String.class, String.class, Map.class, int.class, Map.class, String.class,int.class, int.class, String.class, String.class);
			m.invoke(null, orignal, href, requestHeaders, httpStatusCode, reponseHeaders, responseStr,errorCode, code, link_ip, execUrl);
		} catch (Exception e) {
		}
	}
	/**
	 * Forwards timing data to a public static reportPerformanceLog; as in the Map overload of
	 * reportErrorLog, every failure is dropped without output.
	 */
	public static void reportPerformanceLog(String traceId, String hosts, long time, int code, String ip){
		initLogInstance();
		Method m;
		try {
			m=mAHLogSystemClass.getMethod("reportPerformanceLog",String.class, String.class, long.class, int.class, String.class);
			m.invoke(null, traceId, hosts, time, code, ip);
		} catch (Exception e) {
		}
	}


	public static void collectRequestInMills(String requestUrl,String response_str,Header[] headers,
			long vistinMils) {
		try {
			initLogInstance();
			Method m;
			if (mAHLogSystemClass!=null) {
				// This samples the calls. Only every tenth call made while the class is present is
				// forwarded, carrying that call's data, and the nine before it are dropped. The
				// counter is reset only after the forward returns normally; until then each call
				// is forwarded.
				mCollectCounter++;
				if (mCollectCounter>=10) {
					//获取方法collectRequestInMills
					m=mAHLogSystemClass.getMethod("collectRequestInMills",String.class, String.class,Header[].class, long.class);
					m.invoke(null,requestUrl ,response_str,headers, vistinMils);	
					mCollectCounter=0;
				}
			}
		
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Static forward with the same checked-exception handling as the Header[] form of
	 * reportErrorLog.
	 */
	public static void addVisitPath(String visitPath,String visitIp) {
		try {
			initLogInstance();
			Method m;
			if (mAHLogSystemClass!=null) {
				m=mAHLogSystemClass.getMethod("addVisitPath",String.class, String.class);
				m.invoke(null,visitPath ,visitIp);	
			}
		
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Calls uploadLocalLogs on the stored instance rather than statically, so it depends on
	 * getInstance having succeeded.
	 */
	public void postLocalLogToServer() {
		try {
			initLogInstance();
			Method m;
			if (mAHLogSystemClass!=null) {
				
				m=mAHLogSystemClass.getMethod("uploadLocalLogs");
				m.invoke(mAHLogSystemInstance);
			}
		
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * is_need is autoboxed for invoke and unboxed by reflection into the boolean parameter.
	 */
	public static void activeAllCollectStatus(boolean is_need) {
		try {
			initLogInstance();
			Method m;
			if (mAHLogSystemClass!=null) {
				m=mAHLogSystemClass.getMethod("activeAllCollectStatus",boolean.class);
				m.invoke(null,is_need);	
			}
		
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 通过setPushMessage(String)传递推送消息
	 * @param pushMessage
	 */
	public void setPushMessage(String pushMessage) {
		try {
			// Delivers the message to the stored instance, as postLocalLogToServer does.
			initLogInstance();
			Method m;
			if (mAHLogSystemClass!=null) {
				m=mAHLogSystemClass.getMethod("setPushMessage",String.class);
				m.invoke(mAHLogSystemInstance,pushMessage);	
			}
		
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

}
