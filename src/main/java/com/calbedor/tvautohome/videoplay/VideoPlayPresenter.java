/*
 * Fetches pages of the side video list for the play screen and hands each page to the view's
 * addData. loadMore drops a call whose non-empty lastId equals the one last requested, then picks
 * a source. Type "0" goes to loadAllInCheckTime when no check entity exists or its isok result is
 * 0. Every other case goes through loadNormalData, asking for 20 items from the network only.
 * mLastId and mType keep the last request's cursor and type between calls.
 */
package com.calbedor.tvautohome.videoplay;

import android.text.TextUtils;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;
import com.calbedor.tvautohome.TVApplication;
import com.calbedor.tvautohome.WelcomeActivity;
import com.calbedor.tvautohome.tab.AllVideoServlet;
import com.calbedor.tvautohome.video.NewsDataResult;
import com.calbedor.tvautohome.video.NewsEntity;
import com.calbedor.tvautohome.video.VideoServant;

import java.util.ArrayList;

/**
 * Des: VideoPlayPresenter
 */

public class VideoPlayPresenter implements VideoPlayContract.Presenter {

    private VideoPlayContract.VideoPlayView mVideoPlayFragment;
    /**
     * Duplicate guard for loadMore. It stays null until the first request and returns to null
     * after a failed normal page.
     */
    private String mLastId = null;
    private String mType = null;

    public VideoPlayPresenter(VideoPlayContract.VideoPlayView mVideoPlayFragment) {
        this.mVideoPlayFragment = mVideoPlayFragment;
    }

    @Override
    public void loadMore(int focusPosition, String type, String lastId,int size) {
        // mLastId is updated before the request is sent; a failed page clears it, so the same
        // lastId can be asked for again.
        if (TextUtils.isEmpty(lastId) || !lastId.equals(mLastId)) {
            mType = type;
            mLastId = lastId;
            // Without a check entity, only the type decides the source. With one, type "0" also
            // needs an isok result of 0 to use loadAllInCheckTime.
            if (null == WelcomeActivity.videoCheckEntity) {
                if ("0".equals(type)) {
                    loadAllInCheckTime(size);
                } else {
                    loadNormalData(type, 20, lastId,
                            AHBaseServant.ReadCachePolicy.ReadNetOnly, false, size);
                }
            } else {
                if ("0".equals(type) && 0 == WelcomeActivity.videoCheckEntity.getResult().getIsok()) {
                    loadAllInCheckTime(size);
                } else {
                    loadNormalData(type, 20, lastId,
                            AHBaseServant.ReadCachePolicy.ReadNetOnly, false, size);
                }
            }
        }
    }

    /**
     * lastId is the paging cursor. A failed page leaves the list unchanged and clears
     * mLastId, so the next focus on the last row asks for it again.
     */
    public void loadNormalData(String typeId, int pageSize, final String lastId, AHBaseServant.ReadCachePolicy policy, boolean isAddCache, final int totalSize) {
        // Built with a null context. totalSize is the list length the caller already has, passed
        // to the servant alongside the lastId cursor.
        VideoServant servant = new VideoServant(null, typeId, String.valueOf(pageSize), lastId, policy, isAddCache);
        servant.setTotalSize(totalSize);
        servant.getVideoList(new ResponseListener<NewsDataResult>() {
            @Override
            public void onReceiveData(NewsDataResult data, EDataFrom eDataFrom, Object tag) {
                // The page's resource list is appended by the view, or creates the list on the
                // first page.
                mVideoPlayFragment.addData(data.newlist.getResourceList());
            }

            @Override
            public void onFailure(AHError ahError, Object tag) {
                mLastId = null;
            }
        });
    }

    /**
     * Ignores lastId. AllVideoServlet keeps its own paging state, which the fragment clears
     * through resetLastId before the first page.
     */
    public void loadAllInCheckTime(int size) {
        AllVideoServlet servlet = new AllVideoServlet(TVApplication.getInstance(),
                new AllVideoServlet.OnAllDataResponseListener() {
                    @Override
                    public void onDataResponse(ArrayList<NewsEntity> list) {
                        mVideoPlayFragment.addData(list);
                    }
                });
        servlet.setTotalSize(size);
        servlet.requestData();
    }

    /**
     * 获得上次加载的id
     *
     * @return
     */
    public String getLastId() {
        return mLastId;
    }

    /**
     * 设置上次加载的id
     *
     * @param lastId
     */
    public void setLastId(String lastId) {
        mLastId = lastId;
    }

    public String getmType() {
        return mType;
    }
}
