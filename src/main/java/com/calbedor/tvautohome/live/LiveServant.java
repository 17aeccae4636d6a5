/*
 * Requests one live room's info by room id and parses the reply into NetModel<LiveRoomModel>.
 * getRoomInfo puts roomid into the parameter list, appends the common parameters and signature,
 * and formats them as URL query parameters on the room URL. It then hands the URL and listener to
 * BaseServant.getData. parseData later turns the response text into the model. Anti-hijack is
 * turned off for this request.
 */
package com.calbedor.tvautohome.live;

import android.content.Context;

import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.dns.util.NetUtil;
import com.calbedor.tvautohome.base.BaseServant;
import com.calbedor.tvautohome.common.URLFormatter;
import com.calbedor.tvautohome.picture.UrlConstant;
import com.calbedor.tvautohome.utils.DeviceHelper;
import com.calbedor.tvautohome.utils.GsonUtil;
import com.calbedor.tvautohome.utils.TimeStampHelper;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LiveServant extends BaseServant<NetModel<LiveRoomModel>> {
    private static final String TAG = "liveServant";
    private String roomId;
    private Context context;

    public LiveServant(Context context, String roomId) {
        this.roomId = roomId;
        this.context = context;
    }

    public void getRoomInfo(ResponseListener<NetModel<LiveRoomModel>> listener){
        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("roomid", roomId));
        // roomid must be added before this call so that it is covered by the signature computed
        // inside.
        addCommonParams(params);
        URLFormatter formatter = new URLFormatter(URLFormatter.EParamType.URL_PARAM, URLFormatter.EParamInfo.NULL,  params, UrlConstant.GET_LIVE_ROOM_URL);
        getData(formatter.getFormatUrl(), listener);
    }

    public void addCommonParams(List<NameValuePair> params) {
        if (params != null){
            // Same parameter set as LiveBaseServant.addCommonParams. The random UUID and timestamp
            // change on every call.
            params.add(new BasicNameValuePair("uc_ticket","" ));
            params.add(new BasicNameValuePair("autohomeua",AppConfig.AUTOHOMEUA));
            params.add(new BasicNameValuePair("imei", DeviceHelper.getIMEI(context)));
            params.add(new BasicNameValuePair("netmode", NetUtil.getNetworkType(context)));
            params.add(new BasicNameValuePair("_appid", "live.app.android"));
            params.add(new BasicNameValuePair("_random",  UUID.randomUUID().toString()));
            String stamp = TimeStampHelper.getTimeStamp();
            params.add(new BasicNameValuePair("_timestamp", stamp));
            // Signs every parameter present so far, and then appends _sign as the last entry.
            String _sign = SignHelper.getInterfaceSign(params, context);
            params.add(new BasicNameValuePair("_sign",_sign ));
        }
    }

    @Override
    public void beforParseData(String data) throws Exception {
        super.beforParseData(data);
    }

    @Override
    public boolean isAntiHijackEnable() {
        return false;
    }

    @Override
    public NetModel<LiveRoomModel> parseData(String data) throws Exception {
        // The TypeToken keeps the generic LiveRoomModel type, so Gson builds the nested result and
        // not a raw map.
        NetModel<LiveRoomModel> model = (NetModel<LiveRoomModel>) GsonUtil.parseJson(data, new TypeToken<NetModel<LiveRoomModel>>(){}.getType());
        // A null model or a null result is returned without change.
        if (model != null){
            if (model!= null && model.getResult()!= null)
            if (model.getResult().getIs_replay_live() == 1){
                model.getResult().setPublish_status(101);
            }
        }
        return model;
    }
}
