/*
 * Loads pages of videos for VideoFragment and pushes each page to it. loadData picks one of two
 * sources, AllVideoServlet or VideoServant, from the static VideoFragment.mType and the check
 * entity held by WelcomeActivity. Both success callbacks advance the page counters, clear the
 * in-flight flag, append to the static dataList and call the view's addData. Because dataList is
 * static, every presenter instance shares it until clear empties it.
 */
package com.calbedor.tvautohome.video;

import android.content.Intent;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;
import com.calbedor.tvautohome.TVApplication;
import com.calbedor.tvautohome.WelcomeActivity;
import com.calbedor.tvautohome.tab.AllVideoServlet;
import com.calbedor.tvautohome.utils.IntentUtils;
import com.calbedor.tvautohome.videoplay.VideoPlayActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoPresenter implements VideoContract.Presenter
{
	private final VideoFragment mView;

	private static ArrayList<NewsEntity> dataList = new ArrayList<>();
	private String mLastId = "0";
	private boolean isAlreadyRequesting = false;
	private int pageNo = 0;
	private int currnetPageNo = -1;

	public VideoPresenter(VideoContract.View view)
	{
		mView = (VideoFragment) view;
		// Registers itself with the fragment, which must happen before the fragment's onCreateView
		// requests the first page.
		mView.setPresenter(this);
	}

	public void requestData()
	{
		int dataListSize = VideoPresenter.dataList.size();
		if (mView.getCurrentFocusView() != null)
		{
			int focusId = mView.getCurrentFocusView().getId();
			// Preloads when the focused view's id falls in the last four positions: with 40 loaded
			// items, ids 36 to 39 trigger the next page.
			if (focusId < dataListSize && focusId >= dataListSize - 4)
			{
				if (!isAlreadyRequesting && currnetPageNo != pageNo)
				{
					// Set before the request and cleared only by its callbacks, so repeated focus
					// events cannot start a second request while one is pending.
					isAlreadyRequesting = true;
					loadData(VideoFragment.mType, 20, AHBaseServant.ReadCachePolicy.ReadNetOnly, false, String.valueOf(mLastId));
				}
			}
		}
	}

	@Override
	public void onClick(NewsEntity entity)
	{
	}

	@Override
	public void loadData(String videoType, int pageSize, AHBaseServant.ReadCachePolicy policy, boolean isAddCache, String lastId)
	{
		if (null == WelcomeActivity.videoCheckEntity)
		{
			if ("0".equals(VideoFragment.mType))
			{
				// The servlet path ignores videoType, pageSize and lastId and receives the
				// mLastId field instead.
				loadAllInCheckTime(mLastId);
			}
			else
			{
				loadNormalData(videoType,pageSize,lastId,policy,isAddCache);
			}
		}
		else
		{
			// Example: with mType "0" and isok 1 the normal list service is used, while isok 0
			// selects the check-time path.
			if ("0".equals(VideoFragment.mType) && WelcomeActivity.videoCheckEntity.getResult().getIsok() == 0)
			{//在审核期间，视频全部页面
				loadAllInCheckTime(mLastId);
			}
			else
			{
				loadNormalData(videoType,pageSize,lastId,policy,isAddCache);
			}
		}
	}

	public void loadNormalData(String videoType, int pageSize, String lastId, AHBaseServant.ReadCachePolicy policy, boolean isAddCache)
	{
		VideoServant servant = new VideoServant(null, videoType, String.valueOf(pageSize), lastId, policy, isAddCache);
		servant.getVideoList(new ResponseListener<NewsDataResult>()
		{
			@Override
			public void onReceiveData(NewsDataResult data, EDataFrom dataFrom, Object tag)
			{
				currnetPageNo = pageNo;
				isAlreadyRequesting = false;
				pageNo++;
				// The next page continues from this page's cursor.
				mLastId = data.getLastId();
				// dataList is filled before addData, which appends the view's two extra entries to
				// this same list, so dataList holds only real videos.
				dataList.addAll(data.newlist.getResourceList());
				mView.addData(data.newlist.getResourceList());
			}

			@Override
			public void onFailure(AHError error, Object tag)
			{
				// On failure the cursor and page counters stay unchanged, so the next request asks
				// for the same page.
				isAlreadyRequesting = false;
			}
		});
	}

	public void loadAllInCheckTime(String lastId)
	{
		AllVideoServlet allVideoServlet = new AllVideoServlet(TVApplication.getInstance(), new AllVideoServlet.OnAllDataResponseListener()
		{
			@Override
			public void onDataResponse(ArrayList<NewsEntity> newlist)
			{

				currnetPageNo = pageNo;
				isAlreadyRequesting = false;
				pageNo++;
				dataList.addAll(newlist);
				mView.addData(newlist);
			}
		});
		allVideoServlet.requestData();
	}


	/**
	 * 通知播放页
	 */
	private void notifyVideoPlayPage()
	{
		Intent intent = new Intent();
		intent.setAction("DATA_RECEIVER_FILTER");
		// The broadcast is sent only while the fragment is attached to an activity.
		if (mView != null && mView.getActivity() != null)
		{
			mView.getActivity().sendBroadcast(intent);
		}
	}

	public static void startVideoPlayActivity(NewsEntity entity, int position)
	{
		// Unlike the fragment's direct intent, this also passes the play time under "time".
		HashMap<String, Object> dataMap = new HashMap<>();
		dataMap.put("title", entity.getTitle());
		dataMap.put("url", entity.getVideoHighAddress());
		dataMap.put("time", entity.getPlaytime());
		dataMap.put("vid", entity.getVideoId());
		dataMap.put("position", position);
		IntentUtils.startActivity(VideoPlayActivity.class, dataMap);
	}

	@Override
	public void clear()
	{
		dataList.clear();
		AllVideoServlet.resetLastId();
	}
}
