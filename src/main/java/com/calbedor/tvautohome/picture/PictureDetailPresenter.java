/*
 * Fetches picture lists for the fragment and converts between flat pager positions and category
 * rows. The fragment loads the first category with getFirstPageData. getLastDatas then requests
 * each remaining category and stores those with ids 10, 3, 12 and 51. After every request has
 * answered, it joins them in that order and passes the result to the fragment. The position
 * methods assume the pager holds the first category's images followed by that join, so they take
 * the first category's size as an argument and read the stored lists' current sizes.
 */
package com.calbedor.tvautohome.picture;

import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;

import java.util.ArrayList;

public class PictureDetailPresenter implements PictureDetailContract.PicDetailPresenter {

    private PictureDetailFragment fragment;
    /**
     * Registers itself on the view at once, so the fragment's presenter is set before its first
     * request; the view must be a PictureDetailFragment, or the cast throws.
     */
    public PictureDetailPresenter(PictureDetailContract.PicDetailView pictureDetailFragment){
        fragment = (PictureDetailFragment) pictureDetailFragment;
        fragment.setPresenter(this);
    }

    @Override
    public void requestPicDetail(int newsId, ResponseListener<Result<PicTextEntity>> client) {
        PicTextDataServant servant = new PicTextDataServant();
        servant.getPictureText(newsId, client);
    }

    /**
     * Loads the first category through a new NewsPicServant, passing the fragment's activity as
     * context; the result goes straight to client.
     */
    public void getFirstPageData(String specid, String seriesid, String imgId, String typeId,
                                 ResponseListener<NewsPicResultEntity> client) {
        NewsPicServant servant = new NewsPicServant();
        servant.getNewsPic(fragment.getActivity(), seriesid, specid, imgId, 1, 60, typeId, null, client);
    }

    public void getLastDatas(final String specid, final String seriesid, final String imgId,
                             final ArrayList<ImgCate> categoryList) {
        // pending counts the requests still out, one per category after index 0; for example, 5
        // categories give 4. An empty list leaves pending at -1, sends nothing and never calls the
        // fragment.
        int size = categoryList.size();
        pending = size - 1;
        for (int i = 1; i < size; i++) {
            final int typeId = categoryList.get(i).getId();
            final ImgCate cate = categoryList.get(i);
            NewsPicServant servant = new NewsPicServant();
            servant.getNewsPic(fragment.getActivity(), seriesid, specid, imgId, 1, 60,
                    String.valueOf(typeId), null, new ResponseListener<NewsPicResultEntity>() {
                        @Override
                        public void onReceiveData(NewsPicResultEntity newsPicResultEntity, EDataFrom eDataFrom, Object o) {
                            // Category id 1 is not stored; ids 10, 3, 12 and 51 each fill their
                            // own list, and any other id only updates the thumbnail.
                            if (typeId != 1) {
                                if (typeId == 10) {
                                    //中控
                                    zhongkong = (ArrayList<ImageEntity>) newsPicResultEntity.getImgList();
                                } else if (typeId == 3) {
                                    //座椅
                                    zuoyi = (ArrayList<ImageEntity>) newsPicResultEntity.getImgList();
                                } else if (typeId == 12) {
                                    //细节
                                    xijie = (ArrayList<ImageEntity>) newsPicResultEntity.getImgList();
                                } else if (typeId == 51) {
                                    //改装
                                    gaizhuang = (ArrayList<ImageEntity>) newsPicResultEntity.getImgList();
                                }
                            }
                            // The category's thumbnail becomes its first big picture, when it has
                            // one.
                            if (newsPicResultEntity.getImgList() != null &&
                                    newsPicResultEntity.getImgList().size() > 0) {
                                cate.setImageUrl(newsPicResultEntity.getImgList().get(0).getBigPic());
                            }
                            // Runs after every response; the merge waits until every request
                            // has answered.
                            pending--;
                            addLastData();
                        }

                        @Override
                        public void onFailure(AHError error, Object o) {
                            // A failed category stays empty; the others are still shown.
                            pending--;
                            addLastData();
                        }
                    });
        }
        // With the first category alone, its images are shown at once.
        if (size == 1) addLastData();
    }

    /**
     * Lists for category ids 10, 3, 12 and 51; each stays null until its response arrives, and a
     * later response for the same id replaces it.
     */
    private ArrayList<ImageEntity> zhongkong, zuoyi, xijie, gaizhuang;
    /** The category requests of getLastDatas that have not answered yet. */
    private int pending;

    /**
     * Does nothing while a category request is unanswered. A list the series lacks, or whose
     * request failed, stays null and adds nothing. The join order below defines the flat positions
     * used by the position methods.
     */
    private void addLastData() {
        if (pending > 0) {

        } else {
            // For example, lists of 15, 10 and 8 with gaizhuang missing give 33 images, which
            // follow the first category in the pager.
            ArrayList<ImageEntity> picList = new ArrayList<>();
            if (zhongkong != null) picList.addAll(zhongkong);
            if (zuoyi != null) picList.addAll(zuoyi);
            if (xijie != null) picList.addAll(xijie);
            if (gaizhuang != null) picList.addAll(gaizhuang);
            fragment.addLastData(picList);
        }
    }

    /**
     * Maps a category id to its first flat index; id 1 and any unknown id give 0. For example,
     * with a first category of 20, zhongkong of 15 and zuoyi of 10, id 10 gives 20, id 3 gives 35
     * and id 12 gives 45.
     */
    public int getStartPosition(ImgCate cate, int firstTypeListSize) {
        int startPosition = 0;
        int typeId = cate.getId();
        if (typeId == 1) {
            //外观
            startPosition = 0;
        } else if (typeId == 10) {
            startPosition = getZhongkongFirstPosition(firstTypeListSize);
            //中控
        } else if (typeId == 3) {
            //座椅
            startPosition = getZuoyiFirstPosition(firstTypeListSize);
        } else if (typeId == 12) {
            //细节
            startPosition = getXijieFirstPosition(firstTypeListSize);
        } else if (typeId == 51) {
            //改装
            startPosition = getGaizhuangFirstPosition(firstTypeListSize);
        }
        return startPosition;
    }

    /**
     * Places a flat position into rows 0 to 4 by the block boundaries. An empty list makes its
     * range empty, and positions past the xijie block, or negative ones, fall to 4. With sizes 20,
     * 15, 10 and 8: 0–19 is row 0, 20–34 is 1, 35–44 is 2 and 45–52 is 3.
     */
    public int getTypePosition(int waiguansize, int currentPosition) {
        int typePosition;
        if (currentPosition >= 0 && currentPosition < waiguansize) {
            //外观
            typePosition = 0;
        } else if (currentPosition >= waiguansize && currentPosition < getZuoyiFirstPosition(waiguansize)) {
            //中控
            typePosition = 1;
        } else if (currentPosition >= getZuoyiFirstPosition(waiguansize) && currentPosition < getXijieFirstPosition(waiguansize)) {
            //座椅
            typePosition = 2;
        } else if (currentPosition >= getXijieFirstPosition(waiguansize) && currentPosition < getGaizhuangFirstPosition(waiguansize)) {
            //细节
            typePosition = 3;
        } else {
            //改装
            typePosition = 4;
        }
        return typePosition;
    }

    /**
     * Builds a 1-based "index/total" label within the row by subtracting the sizes of the earlier
     * blocks. For example, position 40, first size 20, row 2, zhongkong 15 and zuoyi 10 give
     * 40−20−15+1 = 6, so "6/10". A row outside 0 to 4 gives "0/" followed by the first size.
     */
    public String getPositionInType(int currentPosition, int waiguansize, int typePosition) {
        int total = waiguansize, index = 0;
        switch (typePosition) {
            case 0:
                total = waiguansize;
                index = currentPosition + 1;
                break;
            case 1:
                total = getZhongkongCount();
                index = currentPosition - waiguansize + 1;
                break;
            case 2:
                total = getZuoyiCount();
                index = currentPosition - waiguansize - getZhongkongCount() + 1;
                break;
            case 3:
                total = getXijieCount();
                index = currentPosition - waiguansize - getZhongkongCount() - getZuoyiCount() + 1;
                break;
            case 4:
                total = getGaizhuangCount();
                index = currentPosition - waiguansize - getZhongkongCount() - getZuoyiCount() - getXijieCount() + 1;
                break;
        }
        return index + "/" + total;
    }

    /**
     * A missing list counts as 0, so the position math still works before a response arrives or
     * when a category is absent.
     */
    public int getZhongkongCount() {
        return zhongkong == null ? 0 : zhongkong.size();
    }

    public int getZuoyiCount() {
        return zuoyi == null ? 0 : zuoyi.size();
    }

    public int getXijieCount() {
        return xijie == null ? 0 : xijie.size();
    }

    public int getGaizhuangCount() {
        return gaizhuang == null ? 0 : gaizhuang.size();
    }

    /**
     * Each of these returns the list's first big picture, or null when the list is missing or
     * empty.
     */
    public String getZhongkongFirstPic() {
        return zhongkong != null && zhongkong.size() > 0 ? zhongkong.get(0).getBigPic() : null;
    }

    public String getZuoyiFirstPic() {
        return zuoyi != null && zuoyi.size() > 0 ? zuoyi.get(0).getBigPic() : null;
    }

    public String getXijieFirstPic() {
        return xijie != null && xijie.size() > 0 ? xijie.get(0).getBigPic() : null;
    }

    public String getGaizhuangFirstPic() {
        return gaizhuang != null && gaizhuang.size() > 0 ? gaizhuang.get(0).getBigPic() : null;
    }

    /**
     * Start of each block in the flat order: the blocks follow the first category in addLastData's
     * join order, so each start adds the sizes of the blocks before it.
     */
    public int getZhongkongFirstPosition(int waiguanSize) {
        return waiguanSize;
    }

    public int getZuoyiFirstPosition(int waiguanSize) {
        return getZhongkongCount() + waiguanSize;
    }

    public int getXijieFirstPosition(int waiguanSize) {
        return getZhongkongCount() + waiguanSize + getZuoyiCount();
    }

    public int getGaizhuangFirstPosition(int waiguanSize) {
        return getZhongkongCount() + waiguanSize + getZuoyiCount() + getXijieCount();
    }
}
