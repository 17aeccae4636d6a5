/*
 * Shows a car's pictures in a ViewPager driven by a TV remote, with a single-column category grid
 * that MENU opens and closes. onCreate asks the presenter for the first category's images. That
 * response stores them in waiguan and all, asks the presenter for the remaining categories and
 * fills the grid. Once the presenter has merged those, it calls addLastData, which rebuilds the
 * pager over the whole flat list. currentPosition tracks the flat pager index and
 * currentTypePosition the grid row, and the presenter converts between them using waiguan's size.
 * Enter toggles auto-play, driven by delayed START_PLAY messages on handler, while left/right
 * presses step pages and isScrolling drops presses during a page animation.
 */
package com.calbedor.tvautohome.picture;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.VerticalGridView;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.base.BaseFragment;
import com.calbedor.tvautohome.weiget.AHCustomToast;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PictureDetailFragment extends BaseFragment implements PictureDetailContract.PicDetailView,
        ViewPager.OnPageChangeListener {
    private static final String ARG_NEW_ID = "newId";
    public static final String SPEC_ID = "specid";
    public static final String SERIES_ID = "seriesid";
    public static final String IMAGE_ID = "imageid";
    public static final String TITLE = "title";
    /**
     * Filled from the arguments in onCreate; specid and seriesid go into every picture request,
     * and title into the header.
     */
    private String specid, seriesid, imageid, newId, title;
    private View mContainer, mToastDesc, mToastIcon;
    private int typeId;
    private PictureDetailPresenter presenter;
    private ViewPager pager;
    private TextView mTitle;
    private VerticalGridView mGird;
    PictureListAdapter adapter;
    /**
     * Category id sent with the first-page request; it starts as "0", becomes the first category's
     * id in setTypeList, and move2NextPage advances it when auto-play runs past the last page.
     */
    private String imgTypeId = "0";
    private TypeListAdapter typeListAdapter;
    /**
     * waiguan holds the first request's image list and stays null until it arrives, so null checks
     * on it tell whether the first page is loaded; its size is where the later categories begin in
     * the flat order. all is the pager's full list: the first page, then the merged remaining
     * categories.
     */
    private ArrayList<ImageEntity> waiguan, all = new ArrayList<>();
    /**
     * START_PLAY is the auto-play message code; DURATION is the delay between auto-play steps in
     * milliseconds, so 10 s.
     */
    public static final int START_PLAY = 1013;
    public static final int DURATION = 10000;

    /**
     * One auto-play step. While currentPosition is a valid page, it moves one page ahead and
     * queues the next step DURATION later. The call that raises it to the page count (e.g. 52 to
     * 53 with 53 pages) also moves currentTypePosition and imgTypeId to the next grid row when
     * there is one. The step after that finds the position out of range, so it may advance the row
     * once more, but it neither moves nor queues another message, which ends the chain.
     */
    private void move2NextPage() {
        if (pager != null && pager.getAdapter() != null) {
            if (currentPosition >= 0 && currentPosition < pager.getAdapter().getCount()) {
                currentPosition++;
                pager.setCurrentItem(currentPosition);
                if (handler != null) {
                    handler.removeMessages(START_PLAY);
                    handler.sendEmptyMessageDelayed(START_PLAY, DURATION);
                }
            }
            if (currentPosition == pager.getAdapter().getCount()) {
                if (typeListAdapter != null) {
                    int sum = typeListAdapter.getItemCount();
                    if ((currentTypePosition + 1) < sum) {
                        currentTypePosition++;
                        ImgCate cate = typeListAdapter.getList().get(currentTypePosition);
                        imgTypeId = String.valueOf(cate.getId());
                    }
                }
            }
        }
    }

    /**
     * Runs each START_PLAY message through move2NextPage on the looper of the thread that created
     * this Handler; onDestroy sets it to null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_PLAY:
                    move2NextPage();
                    break;
            }
        }
    };

    /**
     * On a picture-text response, replaces the pager adapter with one built from the response's
     * pic texts and sets ifNoTypeList, so MENU then only shows a toast.
     */
    private ResponseListener<Result<PicTextEntity>> listener = new ResponseListener<Result<PicTextEntity>>() {

        @Override
        public void onReceiveData(Result<PicTextEntity> picTextEntityResult, EDataFrom eDataFrom, Object o) {
            ArrayList<PicText> picTexts = (ArrayList<PicText>) picTextEntityResult.getResult().getPicTexts();
            PictureAdapter adapter = new PictureAdapter(getActivity(), picTexts);
            pager.setAdapter(adapter);
            ifNoTypeList = true;
        }
    };

    /**
     * True when no category grid applies, either because the category list was empty or because
     * the picture-text response was shown.
     */
    private boolean ifNoTypeList = false;
    /**
     * currentPosition is the flat pager index as tracked by this class; currentTypePosition is the
     * grid row that index belongs to.
     */
    private int currentPosition = 0, currentTypePosition = 0;
    /**
     * True while auto-play is on; manual page moves then restart the DURATION timer.
     */
    private boolean autoPlayFlag = false;
    private ArrayList<ImgCate> categoryList;

    /**
     * For a news item: onCreate sets typeId to 2 when newId is non-empty.
     */
    public static PictureDetailFragment newInstance(String newId) {
        PictureDetailFragment fragment = new PictureDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NEW_ID, newId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For a spec/series gallery; with no newId, onCreate sets typeId to 1, and the title is shown
     * in the header.
     */
    public static PictureDetailFragment newInstance(String specid, String seriesid, String imageid,
                                                    String title) {
        PictureDetailFragment fragment = new PictureDetailFragment();
        Bundle args = new Bundle();
        args.putString(SPEC_ID, specid);
        args.putString(SERIES_ID, seriesid);
        args.putString(IMAGE_ID, imageid);
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    public PictureDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            newId = getArguments().getString(ARG_NEW_ID);
            specid = getArguments().getString(SPEC_ID);
            seriesid = getArguments().getString(SERIES_ID);
            imageid = getArguments().getString(IMAGE_ID);
            title = getArguments().getString(TITLE);
            if (!TextUtils.isEmpty(newId)) {
                typeId = 2;
            } else {
                typeId = 1;
            }
        }
        // Starts the first-page request before any view exists. The presenter must already be
        // attached through setPresenter, which PictureDetailPresenter's constructor does;
        // otherwise this call throws a NullPointerException.
        getFirstPageData("0");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picture_detail, container, false);
        pager = view.findViewById(R.id.pager);
        mContainer = view.findViewById(R.id.list_container);
        mToastDesc = view.findViewById(R.id.menu_desc);
        mToastIcon = view.findViewById(R.id.menu_icon);
        mGird = view.findViewById(R.id.type_list);
        mTitle = view.findViewById(R.id.pic_title);
        // Keeps four pages built on each side of the current one, so nearby pictures are ready
        // when stepping.
        pager.setOffscreenPageLimit(4);
        mGird.getLayoutManager().setAutoMeasureEnabled(true);
        mGird.setNumColumns(1);
        mGird.setClipToPadding(false);
        pager.addOnPageChangeListener(this);
        AHCustomToast.makeText(getActivity(), "点击确认键可以自动播放", Toast.LENGTH_SHORT).show();
        mTitle.setText(title);
        // Installs the 2000 ms scroller used for manual stepping; scrollNormal swaps in a slower
        // one for auto-play.
        scrollFast();
        return view;
    }

    /**
     * Fills the category grid and resets imgTypeId to the first category's id. A null or empty
     * list leaves the grid without an adapter and sets ifNoTypeList, so MENU only shows a toast.
     */
    public void setTypeList(final ArrayList<ImgCate> typeList) {
        if (typeList != null && typeList.size() != 0) {
            imgTypeId = String.valueOf(typeList.get(0).getId());
            typeListAdapter = new TypeListAdapter(getActivity(), typeList);
            typeListAdapter.setmOnItemSelectListener(new OnItemSelectListener() {
                @Override
                public void onItemSelected(View view, int index) {
                }

                @Override
                public void onItemFocusChanged(View view, boolean isFocused) {

                }

                @Override
                public void onItemClick(View view) {
                    // The row's index is read from the view tag and used to index typeList, the
                    // same list the adapter was built from.
                    int position = (int) view.getTag();
                    ImgCate cate = typeList.get(position);
                    if (cate.getCount() <= 0) {
                        AHCustomToast.makeText(getActivity(), "当前分类下暂无图片", Toast.LENGTH_SHORT).show();
                    } else {
                        // Jumps without animation to the category's first flat index, computed
                        // from waiguan's size (0 if it has not loaded), then closes the grid. For
                        // example, with 20 first-page images and 15 zhongkong images, id 3 starts
                        // at 35.
                        int startPosition = presenter.getStartPosition(cate,
                                waiguan == null ? 0 : waiguan.size());
                        currentPosition = startPosition;
                        pager.setCurrentItem(startPosition, false);
                        currentTypePosition = position;
                        mContainer.setVisibility(View.GONE);
                        mToastDesc.setVisibility(View.VISIBLE);
                        mToastIcon.setVisibility(View.VISIBLE);
                    }
                }
            });
            mGird.setAdapter(typeListAdapter);
        } else {
            ifNoTypeList = true;
        }
    }

    /**
     * Requests the first page of images for the current imgTypeId; an empty imgId is sent as "0".
     */
    private void getFirstPageData(String imgId) {
        if (TextUtils.isEmpty(imgId))
            imgId = "0";
        presenter.getFirstPageData(specid, seriesid, imgId, imgTypeId,
                new ResponseListener<NewsPicResultEntity>() {
                    @Override
                    public void onReceiveData(NewsPicResultEntity newsPicResultEntity, EDataFrom eDataFrom, Object o) {
                        // The response also carries the category list. Its first entry takes the
                        // first image's big picture as its thumbnail, or an empty string when
                        // there are no images.
                        ArrayList<ImgCate> categoryList = (ArrayList<ImgCate>) newsPicResultEntity.getCategoryList();
                        waiguan = (ArrayList<ImageEntity>) newsPicResultEntity.getImgList();
                        String url = newsPicResultEntity.getImgList().size() > 0 ?
                                newsPicResultEntity.getImgList().get(0).getBigPic() : "";
                        if (categoryList.size() > 0) {
                            categoryList.get(0).setImageUrl(url);
                        }
                        // This page goes into all before getLastDatas asks for the rest, so these
                        // images lead the flat order that the presenter's position math assumes.
                        all.addAll(newsPicResultEntity.getImgList());
                        getLastDatas(categoryList);
                        setTypeList(categoryList);
                    }
                });
    }

    /**
     * Called by PictureDetailPresenter's constructor; because of the cast, any other presenter
     * implementation throws a ClassCastException here.
     */
    @Override
    public void setPresenter(PictureDetailContract.PicDetailPresenter presenter) {
        this.presenter = (PictureDetailPresenter) presenter;
    }


    /**
     * Handles a left press. At pager item 0 in the first category, it shows a first-picture toast
     * and returns true. Otherwise, unless a page animation is running, it steps currentPosition
     * back, restarts the auto-play timer if auto-play is on, and resyncs the grid row. It does not
     * move the pager itself and returns false.
     */
    public boolean moveToBefore() {
        if (pager.getCurrentItem() == 0 && currentTypePosition == 0) {
            AHCustomToast.makeText(getActivity(), "当前是第一张", Toast.LENGTH_SHORT).show();
            return true;
        } else {
            if (isScrolling) return true;
            currentPosition--;
            if (autoPlayFlag) {
                handler.removeMessages(START_PLAY);
                handler.sendEmptyMessageDelayed(START_PLAY, DURATION);
            }
            checkType();
            return false;
        }
    }

    /**
     * Handles a right press and returns true when the press ends here: no pager or adapter, an
     * animation in progress, or the last page of the last category (with a toast). On the last
     * page with categories left, it selects the next grid row and pushes currentPosition up by
     * one. When that makes currentPosition equal the page count, currentTypePosition and imgTypeId
     * move one row on. Otherwise, it steps currentPosition forward, restarts the auto-play timer
     * if auto-play is on, and resyncs the row through checkType.
     */
    public boolean moveToNext() {
        if (pager != null && pager.getAdapter() != null) {
            int max = pager.getAdapter().getCount();
            if (pager.getCurrentItem() == max - 1) {
                if (currentTypePosition == typeListAdapter.getItemCount() - 1) {
                    //判定到头了到头了
                    AHCustomToast.makeText(getActivity(), "当前是最后一张", Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    if (currentTypePosition + 1 < typeListAdapter.getItemCount())
                        mGird.setSelectedPosition(currentTypePosition + 1);
                    if (currentPosition >= 0 && currentPosition < pager.getAdapter().getCount()) {
                        currentPosition = currentPosition + 1;
                        pager.setCurrentItem(currentPosition);
                    }
                    if (currentPosition == pager.getAdapter().getCount()) {
                        if (typeListAdapter != null) {
                            int sum = typeListAdapter.getItemCount();
                            if (currentTypePosition < sum) {
                                currentTypePosition++;
                                ImgCate cate = typeListAdapter.getList().get(currentTypePosition);
                                imgTypeId = String.valueOf(cate.getId());
                            }
                        }
                    }
                    // currentPosition has taken this press's step already.
                    return false;
                }
            }
            if (isScrolling) return true;
            currentPosition = currentPosition + 1;
            if (autoPlayFlag) {
                handler.removeMessages(START_PLAY);
                handler.sendEmptyMessageDelayed(START_PLAY, DURATION);
            }
            checkType();
            return false;
        }
        return true;
    }

    /**
     * Selects the grid row that contains currentPosition and makes it the current category. It is
     * skipped until the first page has arrived.
     */
    private void checkType() {
        if (waiguan != null) {
            // For example, with waiguan at 20, zhongkong at 15 and zuoyi at 10, position 40 maps
            // to row 2.
            int typeIndex = presenter.getTypePosition(waiguan.size(), currentPosition);
            mGird.setSelectedPosition(typeIndex);
            currentTypePosition = typeIndex;
        }
    }

    /**
     * Inflates one new pager_item view per entry, with no parent, in list order; an empty list
     * gives an empty array.
     */
    public ArrayList<View> getImageViewArray(List<ImageEntity> imgList) {
        int picturesLength = imgList.size();
        ArrayList<View> imageViewArray = new ArrayList<>(picturesLength);
        for (int i = 0; i < picturesLength; ++i) {
            imageViewArray.add(LayoutInflater.from(getActivity()).inflate(R.layout.pager_item, null));
        }
        return imageViewArray;
    }

    /**
     * Returns true only to swallow a key: Enter while the grid is open, MENU with no categories,
     * or an arrow during a page animation. Every other path returns false, including the arrows
     * after their move methods have run; the results of those methods are discarded.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (mContainer.getVisibility() == View.VISIBLE) return true;
                // Stopping auto-play restores the 2000 ms scroller. Starting it installs the 5000
                // ms scroller first, so auto-play transitions are slower, then fires the first
                // step at once.
                if (autoPlayFlag) {
                    stopPlay();
                    AHCustomToast.makeText(getActivity(), "自动播放已停止", Toast.LENGTH_SHORT).show();
                    scrollFast();
                } else {
                    scrollNormal();
                    autoPlay();
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                if (ifNoTypeList) {
                    AHCustomToast.makeText(getActivity(), "当前图库没有分类", Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (mContainer.getVisibility() == View.VISIBLE) {
                    mContainer.setVisibility(View.GONE);
                    mToastDesc.setVisibility(View.VISIBLE);
                    mToastIcon.setVisibility(View.VISIBLE);
                } else {
                    mContainer.setVisibility(View.VISIBLE);
                    mToastDesc.setVisibility(View.GONE);
                    mToastIcon.setVisibility(View.GONE);
                    mGird.requestFocus();
                    mGird.setSelectedPosition(currentTypePosition);
                    // checkType re-derives the row from currentPosition before the counter is
                    // built, replacing the row selected just above if the two differ.
                    checkType();
                    if (waiguan != null) {
                        // For example, currentPosition 40 in row 2, with 20 and 15 images in the
                        // blocks before it and 10 in the row, gives "6/10"; the string goes to the
                        // adapter with the selected row, then the grid is redrawn.
                        String picPosition = presenter.getPositionInType(currentPosition,
                                waiguan.size(), currentTypePosition);
                        typeListAdapter.setselectedPosition(currentTypePosition);
                        typeListAdapter.setPositionStr(picPosition);
                        typeListAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (isScrolling) return true;
                // Arrow presses switch back to the 2000 ms scroller, even during auto-play.
                scrollFast();
                moveToBefore();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (isScrolling) return true;
                scrollFast();
                moveToNext();
                break;
        }
        return false;
    }

    /**
     * Removes any queued step so only one chain runs, then sends START_PLAY with no delay, so the
     * first step happens at once.
     */
    private void autoPlay() {
        autoPlayFlag = true;
        handler.removeMessages(START_PLAY);
        handler.sendEmptyMessage(START_PLAY);
    }

    /**
     * Drops any queued step, so move2NextPage stops being scheduled.
     */
    private void stopPlay() {
        autoPlayFlag = false;
        handler.removeMessages(START_PLAY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending auto-play steps are removed before the handler reference is cleared.
        handler.removeMessages(START_PLAY);
        handler = null;
    }

    /**
     * Keeps the category list and asks the presenter for every category after the first, always
     * with image id "0"; the presenter replies through addLastData once all of those requests have
     * answered.
     */
    public void getLastDatas(final ArrayList<ImgCate> categoryList){
        this.categoryList = categoryList;
        presenter.getLastDatas(specid, seriesid, "0", categoryList);
    }

    /**
     * Appends the merged later categories after the first page already in all, then replaces the
     * pager adapter with one view per image in all; currentPosition and the grid row are left
     * unchanged.
     */
    @Override
    public void addLastData(ArrayList<ImageEntity> picList) {
        all.addAll(picList);
        ArrayList<View> imageViewArray = getImageViewArray(all);
        adapter = new PictureListAdapter(getActivity(), imageViewArray, all);
        pager.setAdapter(adapter);
    }

    @Override
    public void refresh(String picTypes) {

    }

    @Override
    public boolean doBackButtonClick() {
        if (mContainer.getVisibility() == View.VISIBLE) {
            mContainer.setVisibility(View.GONE);
            mToastDesc.setVisibility(View.VISIBLE);
            mToastIcon.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * True while the pager sits between pages with a non-zero pixel offset; arrow presses are
     * dropped then, so currentPosition cannot run ahead of the pager.
     */
    private boolean isScrolling = false;
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffsetPixels != 0) {
            isScrolling = true;
        } else {
            isScrolling = false;
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Ignores the duration ViewPager requests and always scrolls over mDuration, which is 1500 ms
     * unless set. The value is read at each startScroll, so setting it after the scroller is
     * installed still takes effect.
     */
    public class FixedSpeedScroller extends Scroller {

        private int mDuration = 1500;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        public void setmDuration(int time) {
            mDuration = time;
        }

        public int getmDuration() {
            return mDuration;
        }
    }

    /**
     * Uses reflection to replace ViewPager's private mScroller with a 5000 ms scroller on an
     * accelerating curve. If the field cannot be found or set, the exception is printed and the
     * pager keeps its current scroller.
     */
    public void scrollNormal(){
        try {
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(pager.getContext(),
                    new AccelerateInterpolator());
            mField.set(pager, mScroller);
            mScroller.setmDuration(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same as scrollNormal but with 2000 ms; used at view creation, for arrow presses and when
     * auto-play stops.
     */
    public void scrollFast(){
        try {
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(pager.getContext(),
                    new AccelerateInterpolator());
            mField.set(pager, mScroller);
            mScroller.setmDuration(2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
