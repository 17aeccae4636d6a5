/*
 * Hosts the news tab as a HorizontalGridView of cards fed by NewsPresenter. onCreateView sets up
 * the grid and asks the presenter for the first page. The presenter calls back addData, which
 * appends the "全部" and toast entries, builds a NewsAdapter and attaches it. The focus listener
 * scales and recolors cards and remembers the focused view, and pause/resume save and restore the
 * selected position. setPresenter must run before onCreateView, since onCreateView calls
 * mPresenter directly; NewsPresenter's constructor does this.
 */
package com.calbedor.tvautohome.news;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.HorizontalGridView;
import com.calbedor.net.core.AHBaseServant;
import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.base.BaseFragment;
import com.calbedor.tvautohome.constants.Constants;
import com.calbedor.tvautohome.newslist.NewsListActivity;
import com.calbedor.tvautohome.video.NewsEntity;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;

import java.util.ArrayList;

/**
 * @Package：com.calbedor.tvautohome.news
 * @ClassName: NewsFragment
 * @Description: 新闻 Tab
 */
public class NewsFragment extends BaseFragment implements NewsContract.NewsView{

    private HorizontalGridView mGridView;

    private NewsAdapter adapter;

    //记录选中item位置
    private int currentIndex = 0;
    /**
     * The last card view that gained focus; resume focuses it again after restoring the selected
     * position.
     */
    private View currentFocusedView;

    private static final String  ARG_PARAM1 = "param1";
    private static final String  ARG_PARAM2 = "param2";

    private String  mParam1;
    private String  mParam2;

    /**
     * Null until setPresenter runs.
     */
    private NewsPresenter mPresenter;

    public NewsFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     *
     * @return A new instance of fragment NewsFragment.
     */
    public static NewsFragment newInstance(String param1, String param2) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_list, container, false);

        mGridView = view.findViewById(R.id.horizontal_recyclerview);

        // Children may draw into the padding, so a scaled-up card at either edge is not cut off.
        mGridView.setClipToPadding(false);
        // A negative item spacing makes neighbouring cards overlap by 40 pixels.
        mGridView.setHorizontalMargin(-40);
        mGridView.getLayoutManager().setAutoMeasureEnabled(true);
        mGridView.setGravity(Gravity.CENTER_VERTICAL);

        // First page: lastId "0", read from the network only and do not add the result to the
        // cache.
        mPresenter.loadData("0", Constants.PAGE_COUNT, AHBaseServant.ReadCachePolicy.ReadNetOnly,false,"0");

        mGridView.requestFocus();

        return view;
    }

    @Override
    public void resume() {
        if(mGridView != null){
            mGridView.requestFocus();
            // The saved position is restored first, then the remembered view takes focus if there
            // is one.
            mGridView.setSelectedPosition(currentIndex);
        }
        if(currentFocusedView != null) {
            currentFocusedView.requestFocus();
        }
    }

    @Override
    public void pause() {
        if(mGridView != null){
            // Saved here so that resume can return the selection to the same card.
            currentIndex = mGridView.getSelectedPosition();
        }
    }

    @Override
    public void refresh(String flag) {

    }

    @Override
    public boolean doBackButtonClick() {
        return false;
    }

    @Override
    public void addData(final ArrayList<NewsEntity> data) {
        // The list is changed in place. The adapter treats size-2 as the "全部" card and size-1 as
        // the toast, e.g. 10 loaded items put "全部" at 10 and the toast at 11.
        NewsEntity all = new NewsEntity();
        all.setTitle("全部");
        data.add(all);

        NewsEntity toast = new NewsEntity();
        toast.setTitle(null);
        data.add(toast);

        // Each call builds a new adapter over the new list, replacing whatever the grid showed
        // before.
        adapter = new NewsAdapter(getActivity(), data);
        adapter.setmOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, int index) {

            }

            @Override
            public void onItemFocusChanged(View view, boolean hasFocus) {
                // Focus gain and loss call the inherited zoom helpers as a pair and switch the bg
                // color. The color only changes in layouts that contain an R.id.bg view.
                if(hasFocus) {
                    currentFocusedView = view;
                    zoomOut(view);

                    ImageView bg = view.findViewById(R.id.bg);
                    if(bg != null) {
                        bg.setBackgroundColor(getResources().getColor(R.color.item_bg_focus));
                    }
                } else {
                    zoomIn(view);
                    ImageView bg = view.findViewById(R.id.bg);
                    if(bg != null) {
                        bg.setBackgroundColor(getResources().getColor(R.color.item_bg_normal));
                    }
                }
            }

            @Override
            public void onItemClick(View v) {
                // The tag holds the position set by the adapter; only position size-2, the "全部"
                // card, opens NewsListActivity, and clicks on any other card do nothing.
                Integer position = (Integer) v.getTag();
                if(position == data.size() - 2) {
                    startActivity(getActivity(),NewsListActivity.class);
                }
            }
        });
        mGridView.setAdapter(adapter);

    }

    @Override
    public void setPresenter(NewsContract.NewsPresenter presenter) {
        // The concrete NewsPresenter type is required; any other implementation of the contract
        // makes this cast throw.
        this.mPresenter = (NewsPresenter)presenter;
    }
}
