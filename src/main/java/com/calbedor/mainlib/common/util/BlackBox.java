/*
 * Wraps a native library that a holder-class singleton loads once, and exposes native encryption,
 * decryption and signing calls. getInstance stores the given Context in a static field before
 * touching the holder. The first call therefore supplies the context that ReTryLoaderSo receives
 * when the instance is built; later calls only replace the static field. A failed load is logged
 * and reported, but it does not stop construction.
 */
package com.calbedor.mainlib.common.util;

import android.content.Context;
import android.util.Log;

import com.calbedor.mainlib.common.location.LocationHelper;
import com.calbedor.tvautohome.live.ReTryLoaderSo;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * BlackBox工具类
 *
 */
public class BlackBox {

	//context
	private static  Context context =null;

	//cpp  so的名字
	private static String soName = "blackBox"; //动态库名字

	//单例模式,防止多次加载so
	public static class BlackBoxInstance {
		/**
		 * Built when the holder class is first initialized, which the JVM does once and under its
		 * own lock, so the library load runs once per process.
		 */
		public  static final BlackBox mBlackbox = new BlackBox();
	}


	private BlackBox() {

			//重试策略加载so
		    boolean ret = ReTryLoaderSo.rtloadLibrary(soName, context);
				if(!ret){
                    Log.d("reTryLoader", "blackBox loader失败！");
                    //上报加载动态库失败。
					AHBBLogReporter.reportPluginContainerLog(AHBBLogReporter.IncrementalUpdateLog.TYPE_BLACKBOX_REPORTERROR_SO_LOADER_FAILED,AHBBLogReporter.IncrementalUpdateLog.MSG_BLACKBOX_REPORTERROR_SO_LOADER_FAILED);
				}
	}

	/**
	 * The first call must pass a usable Context, because construction reads the static field at
	 * the moment the holder is first touched.
	 */
	public static BlackBox getInstance(Context newContext){
		context = newContext;

		return BlackBoxInstance.mBlackbox;
	}

	public native LocationHelper boom();

	/**
	 * 加密
	 * @param srcData	加密的源数据
	 * @return	加密后的数据
	 */
	public native String data2Encrypt(String srcData);

	public native String data2EncryptWithSeed(String srcData, String seed);

	/**
	 * 解密
	 * @param encData	需要解密的数据
	 * @param clientType	0表示解密老客户端数据，1表示解密新客户端的数据
	 * @return	解密后的结果
	 */

	public native String data2Decrypt(String encData, int clientType);

	public native String data2DecryptWithSeed(String encData, String seed, int clientType);

	/**
	 * 根据签名算法对list列表进行算法处理
	 * @param list	待签名的集合，包含k-v结构数据
	 * @return	返回一个签名后的md5有效值
	 */
	public native String getInterfaceSign(List<NameValuePair> list);

	public native String getInterfaceSign(List<NameValuePair> list, int clientType);
	/**
	 * 根据签名算法对string进行签名
	 * @param string	待签名的字符串
	 * @return	返回签名后的md5字符串
	 */
	public native String getStringSign(String string);

	//黑盒返回K
	public native String getk();

	//黑盒返回ak
	public native String getak();

	/**
	 * Reports an error code and message through the same plugin-container channel that load
	 * failures use.
	 */
	public void reportNativeErrorCode(int errCode, String errMsg){
		AHBBLogReporter.reportPluginContainerLog(errCode, errMsg);
	}

}
