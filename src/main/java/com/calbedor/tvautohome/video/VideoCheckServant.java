/*
 * Maps a fixed endpoint's response text to a VideoCheckEntity with JSONUtil; getVideoCheckInfo
 * starts that request through BaseServant.getData with the caller's listener.
 */
package com.calbedor.tvautohome.video;

import com.calbedor.net.core.ResponseListener;
import com.calbedor.tvautohome.base.BaseServant;
import com.calbedor.tvautohome.utils.JSONUtil;

public class VideoCheckServant extends BaseServant<VideoCheckEntity>{

	@Override
	public VideoCheckEntity parseData(String data) throws Exception{
		return (VideoCheckEntity) JSONUtil.getInstance().JsonStrToObject(data,VideoCheckEntity.class);
	}

	public  void getVideoCheckInfo(ResponseListener<VideoCheckEntity> responseListener)
	{
		String url = "http://comm.app.cardemo.example/comm_v1.0.0/ashx/tvswitch.ashx";

		this.getData(url, responseListener);
	}

}
