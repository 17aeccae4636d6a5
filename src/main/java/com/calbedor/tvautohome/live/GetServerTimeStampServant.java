/*
 * Requests the server's timestamp with no query parameters of its own and returns it as a string.
 * Parsing never throws: a nonzero return code or any JSON error gives "0", so callers cannot tell
 * a failure from a zero timestamp by the result alone. Both the raw reply and the final value are
 * logged.
 */
package com.calbedor.tvautohome.live;

import android.util.Log;

import com.calbedor.net.core.ResponseListener;
import com.calbedor.tvautohome.base.BaseServant;
import com.calbedor.tvautohome.common.ApiException;
import com.calbedor.tvautohome.common.URLFormatter;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetServerTimeStampServant extends BaseServant<String> {

    private static final String TAG = GetServerTimeStampServant.class.getSimpleName();

    public void getServerTimeStamp(final ResponseListener<String> responseListener) {

        List<NameValuePair> urlParams = new LinkedList<NameValuePair>();

        URLFormatter format = new URLFormatter(URLFormatter.EParamType.URL_PARAM,
                URLFormatter.EParamInfo.A_PM_V,
                urlParams, "https://comm.app.example/comm_v1.0.0/mobile/timestamp.ashx");

        getData(format.getFormatUrl(), responseListener);
    }

    /**
     * Every instance returns the same key, the class's simple name.
     */
    public String getCachekey() {
        return TAG;
    }


    @Override
    public String parseData(String jsonTxt) throws ApiException {
        String timestamp = "0";
        Log.d(TAG, "服务器时间戳 : " + jsonTxt);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonTxt);
            // A missing returncode, result or timestamp throws JSONException, which the catch
            // turns into "0".
            int returncode = jsonObject.getInt("returncode");
            if (returncode == 0) {
                JSONObject result = jsonObject.getJSONObject("result");
                timestamp = result.getString("timestamp");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            timestamp = "0";
        }
        Log.d(TAG, "服务器时间戳   :  " + timestamp);
        return timestamp;
    }

}
