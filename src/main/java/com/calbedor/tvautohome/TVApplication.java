/*
 * Starts the app's process-wide services once, in a fixed order, when Android creates the
 * application: WebView debugging, the image loader, the network stack and log system, Umeng crash
 * catching, then Xiaomi statistics for the xiaomi channel only. Network setup fires an
 * asynchronous GET for a list of domains to resolve ahead; the inner servant parses the JSON
 * reply, and the listener passes the list to the HttpDNS preload setting. Static fields expose the
 * instance, the xiaomi-channel flag and two timestamps used by other code. Channel gating and
 * log-system setup each read the UMENG_CHANNEL entry from the manifest metadata.
 */
package com.calbedor.tvautohome;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.calbedor.net.AHNetConfigs;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;
import com.calbedor.tvautohome.base.BaseServant;
import com.calbedor.tvautohome.common.AHClientConfig;
import com.calbedor.tvautohome.common.DebugRequestMonitor;
import com.calbedor.tvautohome.common.SharedPreferencesHelper;
import com.calbedor.tvautohome.constants.NetConstant;
import com.calbedor.tvautohome.utils.DeviceHelper;
import com.calbedor.tvautohome.utils.LogUtil;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.miravex.autohome.logsystem.AHLogSystem;
import com.miravex.autohome.logsystem.common.Constant;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.xiaomi.mistatistic.sdk.URLStatsRecorder;
import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;
import com.xiaomi.mistatistic.sdk.data.HttpEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TVApplication extends Application {
	public static final String TAG = "TVApplication";
	//小米自定义事件开关
	public static boolean xiaomiChannelCheck = false;

    private static TVApplication instance;
    public static long startTime;
    public static long removeTime;
    private String appID = "YOUR_MI_APP_ID";
    private String appKey = "YOUR_MI_APP_KEY";
    /**
     * Returns null until onCreate has run and stored the instance.
     */
    public synchronized static TVApplication getInstance() {
        return instance;
    }
    public void onCreate() {
        super.onCreate();
        instance = this;
        // WebView debugging is set before anything else; the image loader and network setup below
        // do not depend on it.
        initDebugEnv();
        // 图片加载框架初始化
        initImageSdk(this);
        // 网络请求框架初始化
        initNetworkAndLogSystem(this.getApplicationContext());//日志 初始化


        //友盟统计配置
        MobclickAgent.setCatchUncaughtExceptions(true);

        xiaomiStatistics();


    }

    private void xiaomiStatistics() {
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Same metadata key that initNetworkAndLogSystem passes to the log system as its
            // channel.
            String channel = appInfo.metaData.getString("UMENG_CHANNEL");
            Log.i("devlog","channel---->>>"+channel);
            // Any channel other than exactly "xiaomi", including a missing one, returns here, so
            // none of the Xiaomi SDK calls below run and the flag stays false.
            if(TextUtils.isEmpty(channel) || !channel.equals("xiaomi")){
                return;
            }
            xiaomiChannelCheck = true;
            MiStatInterface.initialize(getApplicationContext(), appID, appKey, "xiaomi");
            MiStatInterface.setUploadPolicy(3, 0);
            MiStatInterface.enableLog();
            MiStatInterface.enableExceptionCatcher(true);
            // 开启URL数据统计功能
            URLStatsRecorder.enableAutoRecord();
            // The filter hands back each event unchanged, so every automatically recorded URL
            // event is kept.
            URLStatsRecorder.setEventFilter(new HttpEventFilter() {
                @Override
                public HttpEvent onEvent(HttpEvent event) {
                    return event;
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    private void initDebugEnv(){
        // WebView DEBUG开关
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This is reached only in debug mode, so the argument passed is always true; release
            // builds leave the setting untouched.
            if (AHClientConfig.getInstance().isDebug()) WebView.setWebContentsDebuggingEnabled( AHClientConfig.getInstance().isDebug());
        }
    }

    /**
     * The three debug-only network switches come from saved preferences and are applied before
     * init(context); release builds never touch them.
     */
    private void initNetworkAndLogSystem(Context context){
        LogUtil.i(TAG, "before initNetworkAndLogSystem");
        // HttpDNS DEBUG开关
        if(AHClientConfig.getInstance().isDebug()) AHNetConfigs.getInstance().setHttpDNSEnable(SharedPreferencesHelper.getHttpDNSDebugEnable());
        // ReverseProxy DEBUG开关
        if(AHClientConfig.getInstance().isDebug()) AHNetConfigs.getInstance().setReverseProxyEnable(SharedPreferencesHelper.getReverseProxyDebugEnable());
        // AntiHijack DEBUG开关
        if(AHClientConfig.getInstance().isDebug()) AHNetConfigs.getInstance().setAntiHijackEnable(SharedPreferencesHelper.getAntiHijackDebugEnable());
        // 日志开关
        AHNetConfigs.getInstance().enableDebugLog(AHClientConfig.getInstance().isDebug());
        AHNetConfigs.getInstance().init(context);
        // 解析预加载域名
        LogUtil.i(TAG, "before execute");
        // The request is asynchronous, so the code below runs before the domain list arrives. A
        // null or empty list is ignored, which leaves the preload domains at whatever AHNetConfigs
        // already holds.
        new DNSPrelaodDomainsServant().getDNSPrelaodDomains(new ResponseListener<List<String>>() {
            @Override
            public void onReceiveData(List<String> list, EDataFrom fromType, Object tag) {
                if (list != null && list.size() > 0) {
                    LogUtil.i(TAG, "preload domain list:" + list);
                    AHNetConfigs.getInstance().setHttpDNSPreloadDomains( list.toArray(new String[list.size()]));
                }
            }
            @Override
            public void onFailure(AHError error, Object tag) {
                super.onFailure(error, tag);
            }
        });
        // The reverse-proxy hosts are set after init and after the preload request has started,
        // and that request turns reverse proxying off for itself in any case.
        String[] reverseProxys= {"203.0.113.20", "203.0.113.141"};
        AHNetConfigs.getInstance().setReverseProxys(reverseProxys);

        //录制App网络请求
        if(SharedPreferencesHelper.getRecordBusReq()) DebugRequestMonitor.getInstance().starDebugRecordBusReq( getApplicationContext());
        //日志系统开关
        AHLogSystem.getInstance().enableDebugLog(AHClientConfig.getInstance().isDebug());
        // 日志系统初始化 (pm 2 and a 2, as URLFormatter sends them)
        try {
            // The same manifest lookup as in xiaomiStatistics; if it throws, only the stack trace
            // is printed and the log system is not initialised.
            String channel = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
            AHLogSystem.getInstance().init(context, channel, NetConstant.USER_AGENT, DeviceHelper.getIMEI(context), null, null, null, 2, Constant.ERROR_LOG_BASE_URL, "2");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
    private ImageLoaderConfiguration mConfig;
    /**
     * Reuses the configuration built earlier if mConfig is set; otherwise getImageLoaderConfig
     * builds one and stores it in mConfig.
     */
    public void initImageSdk(Context context)
    {
        ImageLoader.getInstance().init(mConfig != null ? mConfig : getImageLoaderConfig(context));
    }

    private ImageLoaderConfiguration getImageLoaderConfig(Context context){
        // Falls back to a folder under external storage when the library returns no cache
        // directory.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "/autohomemain/img");
        if (cacheDir == null) {
            String mImageLoaderDir = Environment.getExternalStorageDirectory().getPath() + "/autohomemain/img";
            cacheDir = new File(mImageLoaderDir);
        }
        DisplayImageOptions options =  new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.ARGB_4444) // 会影响质量
                .build();

        StorageUtils.getOwnCacheDirectory(context,
                Environment.getDataDirectory().getAbsolutePath() + File.separator + "cacheDir");
        try {
            // On IOException the field keeps its previous value, and that value is returned.
            mConfig = new ImageLoaderConfiguration.Builder(context)
                    .threadPoolSize(5)
                    .taskExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    .taskExecutorForCachedImages(AsyncTask.THREAD_POOL_EXECUTOR)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new WeakMemoryCache())
                    .memoryCacheSizePercentage(60)
                    .diskCache(new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024))
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .defaultDisplayImageOptions(options)
                    .writeDebugLogs()
                    .build();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mConfig;
    }
    /**
     * Resets both shared timestamps: removeTime goes to zero and startTime is set to the fixed
     * value 10101.
     */
    public static void clearTime(){
        TVApplication.startTime = 10101;
        TVApplication.removeTime = 0;
    }
    /**
     * Fetches the list of domains to resolve ahead of time and turns the JSON reply into a list of
     * host strings for the listener.
     */
    private class DNSPrelaodDomainsServant extends BaseServant<List<String>> {

        public void getDNSPrelaodDomains(ResponseListener<List<String>> listener){
            LogUtil.i(TAG, "getDNSPrelaodDomains");
            // GET 请求
            setMethod(Method.GET);
            String path = "https://comm.app.example/comm_v1.0.0/ashx/getappdomainname.json";
            getData(path, listener);
        }

        /**
         * These three overrides report HttpDNS, reverse proxy and anti-hijack as off for this
         * request alone, whatever the global settings are.
         */
        @Override
        public boolean isHttpDNSEnable() {
            return false;
        }

        @Override
        public boolean isReverseProxyEnable() {
            return false;
        }

        @Override
        public boolean isAntiHijackEnable() {
            return false;
        }

        @Override
        public List<String> parseData(String data) throws Exception {
            LogUtil.i(TAG, "parseData : ");
            // The null check only picks which message to log; parsing below runs in both cases.
            if(data == null){
                LogUtil.w(TAG, "fetch preload domainlist fail");
            }else{
                LogUtil.i(TAG, "DNS Data : " + data);
            }
            // {"returncode":0,"result":["host",...]}: the domains to resolve ahead.
            JSONObject json = new JSONObject(data);
            // Example: {"returncode":0,"result":["a.example","b.example"]} yields those two hosts,
            // while returncode 1 yields an empty list, which the listener then ignores. A missing
            // key makes getInt or getJSONArray throw JSONException out of this method.
            JSONArray result = json.getInt("returncode") == 0 ? json.getJSONArray("result") : new JSONArray();
            List<String> domains = new ArrayList<String>();
            for (int i = 0; i < result.length(); i++) {
                domains.add(result.getString(i));
            }
            return domains;
        }

    }

}
