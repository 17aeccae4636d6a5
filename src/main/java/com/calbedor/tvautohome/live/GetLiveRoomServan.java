/*
 * Fetches one live room's details by room id with a GET request and uses Gson to parse them into
 * NetModel<LiveRoomModel>. The room id is added first and the common parameters from
 * LiveBaseServant after it, and all of them go to URLFormatter as URL_PARAM. After parsing, a room
 * in its replay stage is given the ended status 101.
 */
package com.calbedor.tvautohome.live;

import android.content.Context;

import com.calbedor.net.core.ResponseListener;
import com.calbedor.tvautohome.common.URLFormatter;
import com.calbedor.tvautohome.picture.UrlConstant;
import com.calbedor.tvautohome.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class GetLiveRoomServan extends LiveBaseServant<NetModel<LiveRoomModel>> {

    private String roomId;

    public GetLiveRoomServan(Context context, String roomId) {
        super(context);
        this.roomId = roomId;
    }

    public void getRoomInfo(ResponseListener<NetModel<LiveRoomModel>> responseListener) {

        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("roomid", roomId));
        addCommonParams(params);

        URLFormatter formatter = new URLFormatter(URLFormatter.EParamType.URL_PARAM, URLFormatter
                .EParamInfo.NULL, params, UrlConstant.GET_LIVE_ROOM_URL);

        getData(formatter.getFormatUrl(), responseListener);
    }

    @Override
    public NetModel<LiveRoomModel> parseData(String jsonTxt) throws JSONException {

        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a LiveRoomModel
        // inside NetModel.
        NetModel<LiveRoomModel> netModel = (NetModel<LiveRoomModel>) GsonUtil.parseJson(jsonTxt,
                new TypeToken<NetModel<LiveRoomModel>>() {
                }.getType());

        // A null model or a null result is returned as it is.
        if (netModel != null
                && netModel.getResult() != null) {
            if (1 == netModel.getResult().getIs_replay_live()) {
                //是否在重播阶段【0：直播阶段；1：重播阶段】
                netModel.getResult().setPublish_status(101);//修改为直播结束状态【101】
            }
        }
        return netModel;
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }
}
