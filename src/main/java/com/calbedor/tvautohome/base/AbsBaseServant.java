/*
 * Adds a parameter map, a per-request integer key and a one-shot result listener to the base
 * servant. The key is an MD5-based hash of either the URL alone or the URL with the parameters
 * appended as a query; setInitMojorKeyMode chooses which. requestData passes an internal
 * ResponseListener to getData. That listener forwards success or failure, tagged with the key, to
 * the NetResponseListener set beforehand and then drops it.
 */
package com.calbedor.tvautohome.base;

import android.net.Uri;

import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.dns.util.MD5Util;
import com.calbedor.net.error.AHError;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbsBaseServant<T> extends BaseServant<T> {
    /**
     * 仅仅判断url
     */
    public final static int MOJOR_URL    = 0x1;
    /**
     * 既判断url，也判断params
     */
    public final static int MOJOR_PARAM  = 0x10;
    /**
     * An insertion-ordered map created on the first addRequestParam call; it stays null until
     * then.
     */
    private Map<String, String> mParamMap;
    /**
     * -1 means the key has not been computed yet; getMojorKey fills it on the first call and keeps
     * it.
     */
    private int mMojorKey = -1;
    private int mMojorMode = MOJOR_URL;
    private NetResponseListener mNetResponseListener;

    /**
     * A repeated key replaces its value but keeps its original position in iteration order, which
     * matters for the param-mode key.
     */
    public void addRequestParam(String key, String value) {
        if (mParamMap == null) {
            mParamMap = new LinkedHashMap<>();
        }
        this.mParamMap.put(key, value);
    }

    public Map<String, String> getParamsList() {
        // Returns the map itself, or null if no parameter was ever added.
        return mParamMap;
    }

    public String getParamsValueByKey(String key) {
        String value = null;
        if (mParamMap != null) {
            value = mParamMap.get(key);
        }
        return value;
    }

    /**
     * 用于请求结束的时候回调
     */
    public int getMojorKey() {
        // The key is cached, so changing the mode or the parameters after the first call does not
        // change it.
        if (mMojorKey == -1) {
            mMojorKey = initMojorKey();
        }
        return mMojorKey;
    }

    public void setInitMojorKeyMode(int mojorMode) {
        mMojorMode = mojorMode;
    }

    /**
     * Example in param mode: a url with a=1 added before b=2 gets ?a=1&b=2 appended before
     * hashing, while adding b before a yields a different key. Any mode other than the two
     * constants hashes the empty string.
     */
    public int initMojorKey() {
        String init = "";
        // 仅仅判断url
        if (mMojorMode == MOJOR_URL) {
            init = getUrl();
        }
        // 既判断url，也判断params
        else if (mMojorMode == MOJOR_PARAM) {
            // 将url转换为uri
            Uri.Builder builder = Uri.parse(getUrl()).buildUpon();
            // 从子类获取参数
            Map<String, String> paramMap = getParamsList();
            if (paramMap != null) {
                for (String key : paramMap.keySet()) {
                    String value = paramMap.get(key);
                    builder.appendQueryParameter(key, value);
                }
            }
            // 将uri转为string
            init = builder.toString();
        }
        return MD5Util.md5(init).hashCode();
    }

    private ResponseListener<T> mResponseListener = new ResponseListener<T>() {

        @Override
        public void onReceiveData(T response, EDataFrom dataFrom, Object tag) {
            if (mNetResponseListener != null) {
                mNetResponseListener.onResponse(getMojorKey(), response, dataFrom, tag);
                // Clearing the listener makes each setNetResponseListener cover one result, after
                // which isNetListenerRelease returns true.
                mNetResponseListener = null;
            }
        }

        @Override
        public void onFailure(AHError error, Object tag) {
            if (mNetResponseListener != null) {
                mNetResponseListener.onFailed(getMojorKey(), error, tag);
                mNetResponseListener = null;
            }
        }
    };

    public void requestData(String url) {
        getData(url, mResponseListener);
    }

    public void setNetResponseListener(NetResponseListener netResponseListener) {
        this.mNetResponseListener = netResponseListener;
    }

    public boolean isNetListenerRelease() {
        return !(mNetResponseListener != null);
    }

    public interface NetResponseListener {
        public void onResponse(int mojorKey, Object response, EDataFrom dataFrom, Object tag);
        public void onFailed(int mojorKey,AHError error, Object tag);
    }
}
