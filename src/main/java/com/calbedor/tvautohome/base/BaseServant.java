/*
 * Base class for network servants. It sends a fixed custom User-Agent header, passes every request
 * URL through HttpHttpsManager's getCurAPIUrl, and enables reverse proxying only for URLs that are
 * not https. Before a response is parsed, it registers itself on the base class's private response
 * listener and reads pv.contentid from the JSON body. The PvServantListener getters return that id
 * and the interface object set through the constructor or the setter.
 */
package com.calbedor.tvautohome.base;

import android.text.TextUtils;

import com.calbedor.net.AHRequestQueue;
import com.calbedor.net.core.AHBaseServant;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.statistics.pv.Interface.PvServantListener;
import com.calbedor.tvautohome.HttpHttpsManager;
import com.calbedor.tvautohome.constants.NetConstant;
import com.calbedor.tvautohome.utils.LogUtil;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseServant<T> extends AHBaseServant<T> implements PvServantListener{
    private static final String TAG = "BaseServant";

    /**
     * Holds the last contentid read from a response; it stays unchanged when a response lacks one.
     */
    private String mCurrentContentId;
    private Object mCurrentInterface;

    public BaseServant() {
    }

    public BaseServant(Object currentInterface) {
        mCurrentInterface = currentInterface;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Builds a new map on each call, holding only the User-Agent.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", NetConstant.USER_AGENT);// 自定义UA
        return headers;
    }

    public Object getCurrentInterface() {
        return mCurrentInterface;
    }

    public void setCurrentInterface(Object mCurrentInterface) {
        this.mCurrentInterface = mCurrentInterface;
    }

    public String getCurrentContentId() {
        return mCurrentContentId;
    }

    @Override
    public void beforParseData(String data) throws Exception {
        super.beforParseData(data);

        // 将当前servant设置到响应监听器
        try {
            // The listener field is private in AHBaseServant, so it is read by reflection; any
            // failure is only logged and parsing continues.
            Field rlField = AHBaseServant.class.getDeclaredField("mResponseListener");
            rlField.setAccessible(true);
            ResponseListener rl = (ResponseListener) rlField.get(this);
            if (rl != null) {
                rl.setCurrentServant(this);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, null, e);
        }

        // 解析pv并更新contentid
        JSONObject jsonData;
        try {
            // A body that is not a JSON object skips the pv step without error.
            jsonData = new JSONObject(data);
        } catch (JSONException e) {
            return;
        }
        if (!jsonData.has("pv")) {
            LogUtil.i(TAG, "no pv");
            return;
        }

        // A pv value that is not an object makes getJSONObject throw, and the exception propagates
        // out of this method.
        JSONObject jsonPV = jsonData.getJSONObject("pv");
        if (!jsonPV.has("contentid")) {
            LogUtil.w(TAG, "no contentid");
            return;
        }

        mCurrentContentId = jsonPV.getString("contentid");
        LogUtil.d(TAG, "contentid:" + mCurrentContentId);
    }

    @Override
    public String getPvCurrentContentId() {
        return mCurrentContentId;
    }

    @Override
    public Object getPvCurrentInterface() {
        return mCurrentInterface;
    }

    @Override
    public void beforeOnReceiveData() {
        super.beforeOnReceiveData();
    }

    @Override
    public void afterOnReceiveData() {
        super.afterOnReceiveData();
    }

    /**
     * 按当前协议转换请求地址后再发起请求
     */
    @Override
    public void getData(String url, ResponseListener<T> responseListener) {
        // Both overloads rewrite the URL the same way, so requestData in AbsBaseServant also goes
        // through this rewrite.
        super.getData(HttpHttpsManager.getInstance().getCurAPIUrl(url), responseListener);
    }

    @Override
    public void getData(String url, ResponseListener<T> responseListener, AHRequestQueue requestQueue) {
        super.getData(HttpHttpsManager.getInstance().getCurAPIUrl(url), responseListener, requestQueue);
    }

    // 反代
    @Override
    public boolean isReverseProxyEnable() {
        // Examples: an http URL gives true and an https URL gives false. An empty or unparseable
        // URL gives false. A URL with no scheme gives true, because its null scheme is not equal
        // to https.
        boolean result = false;
        String url = getUrl();

        // 反向代理前提条件：url合法，scheme非https
        if (!TextUtils.isEmpty(url)) {
            try {
                URI uri = new URI(url);
                String scheme = uri.getScheme();
                if (!"https".equals(scheme)) {
                    result = true;
                }
            } catch (Exception e) {//URISyntaxException
            }
        }

        return result;
    }
// end reverse proxy
}
