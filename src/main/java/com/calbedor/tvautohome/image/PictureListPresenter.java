/*
 * Loads picture pages through PictureListServant, passes each received list to the view, and opens
 * the detail screen for a clicked item. pageNo is shared by every request: it is sent with each
 * load, advanced after each success and reset to 1 by clear. The fragment's refresh calls clear
 * before it loads a different type. A failed request leaves all state and the view unchanged.
 */
package com.calbedor.tvautohome.image;

import com.calbedor.net.core.AHBaseServant;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;
import com.calbedor.tvautohome.constants.Constants;
import com.calbedor.tvautohome.picture.PictureDetailActivity;
import com.calbedor.tvautohome.utils.IntentUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PictureListPresenter implements PictureListContract.PictureListPresenter {

    private String mLastId = "0";

    private ArrayList<PictureEntity.ItemEntity> dataList = new ArrayList<>();

    private boolean isAlreadyRequesting = false;

    private int pageNo = 0;
    private int currnetPageNo = -1;
    private final PictureListContract.PictureListView mView;

    public PictureListPresenter(PictureListContract.PictureListView mView) {
        this.mView = mView;
    }

    public void requestData() {
        loadData("0", Constants.PAGE_COUNT, AHBaseServant.ReadCachePolicy.ReadNetOnly, false, mLastId);
    }

    /**
     * The servant gets id, lastId and the current pageNo; page size, read policy and cache flag
     * are sent as PAGE_COUNT, ReadNetOnly and false whatever arguments are given.
     */
    public void loadData(final String id, final int pageSize,
                         final AHBaseServant.ReadCachePolicy readPolicy, final boolean synchCache, String
                                 lastId) {
        PictureListServant pictureListServant = new PictureListServant(id, Constants.PAGE_COUNT, lastId,
                AHBaseServant.ReadCachePolicy.ReadNetOnly, false, pageNo);
        pictureListServant.getPictureList(new ResponseListener<PictureResultEntity>() {
            @Override
            public void onReceiveData(PictureResultEntity data, EDataFrom dataFrom, Object tag) {
                // For example, a success with pageNo 1 sets currnetPageNo to 1 and pageNo to 2
                // before the view gets the list.
                currnetPageNo = pageNo;
                isAlreadyRequesting = false;
                pageNo++;
                mView.addData(data.getResult().getList());
            }

            @Override
            public void onFailure(AHError error, Object tag) {

            }
        });
    }

    /**
     * Loads the same way requestData does, with type "0", mLastId and the presenter's own pageNo.
     */
    public void getPictureList(int pageNumber) {
        loadData("0", Constants.PAGE_COUNT, AHBaseServant.ReadCachePolicy.ReadNetOnly, false, mLastId);

    }

    @Override
    public void clear() {
        // The list is emptied and pageNo goes back to the first page, so a new type starts there.
        dataList.clear();
        pageNo = 1;
    }

    public void onClick(PictureEntity.ItemEntity entity) {
        HashMap<String, Object> dataMap = new HashMap<>();
        // Map keys are case-sensitive, so the image id is stored under both imageId and imageid.
        dataMap.put("imageId", String.valueOf(entity.getImageid()));
        dataMap.put("typeId", String.valueOf(entity.getTypeid()));
        dataMap.put("seriesid", String.valueOf(entity.getSeriesid()));
        dataMap.put("specid", String.valueOf(entity.getSpecid()));
        dataMap.put("imageid", String.valueOf(entity.getImageid()));
        IntentUtils.startActivity(PictureDetailActivity.class, dataMap);
    }
}
