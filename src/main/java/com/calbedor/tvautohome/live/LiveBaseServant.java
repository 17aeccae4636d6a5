/*
 * Serves as the base for live-room requests: it turns anti-hijack off and appends the shared query
 * parameters and a request signature. Callers must add their request-specific parameters first and
 * call addCommonParams last. The signature is computed over whatever the list holds at that moment
 * and then appended.
 */
package com.calbedor.tvautohome.live;

import android.content.Context;

import com.calbedor.net.dns.util.NetUtil;
import com.calbedor.tvautohome.base.BaseServant;
import com.calbedor.tvautohome.utils.DeviceHelper;
import com.calbedor.tvautohome.utils.TimeStampHelper;

import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Base of the live room servants: no anti-hijack, and the common parameters with their signature.
 */
public class LiveBaseServant<T> extends BaseServant<T>{

    private Context context;
    public LiveBaseServant(Context context) {
        this.context = context;
    }

    @Override
    public void beforParseData(String data) throws Exception {
        super.beforParseData(data);
    }

    @Override
    public boolean isAntiHijackEnable() {
        return false;
    }

    /**
     * A null list is ignored. The random UUID and timestamp make each call's parameter set, and so
     * its signature, differ.
     */
    public void addCommonParams(List<NameValuePair> params) {
        if (params != null){
            params.add(new BasicNameValuePair("uc_ticket","" ));
            params.add(new BasicNameValuePair("autohomeua",AppConfig.AUTOHOMEUA));
            params.add(new BasicNameValuePair("imei", DeviceHelper.getIMEI(context)));
            params.add(new BasicNameValuePair("netmode", NetUtil.getNetworkType(context)));
            params.add(new BasicNameValuePair("_appid", "live.app.android"));
            params.add(new BasicNameValuePair("_random",  UUID.randomUUID().toString()));
            String stamp = TimeStampHelper.getTimeStamp();
            params.add(new BasicNameValuePair("_timestamp", stamp));

            // The signature covers every parameter added so far but not the _sign entry itself,
            // which is added after it.
            String _sign = SignHelper.getInterfaceSign(params, context);
            params.add(new BasicNameValuePair("_sign",_sign ));
        }
    }
}
