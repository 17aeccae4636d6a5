/*
 * Shows a four-column grid of news entries beside a tab list and pages it by focus. The presenter
 * must be injected through setPresenter before onCreateView, which asks it for the first page.
 * Each page arrives in addData, which builds the grid adapter once and appends later pages.
 * Selecting a different tab resets the paging cursor and drops the adapter, so the next page
 * replaces the grid. D-pad left from the grid and right from the title move focus between the tab
 * list and the grid.
 */
package com.calbedor.tvautohome.newslist;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import com.calbedor.net.core.AHBaseServant;
import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.base.BaseFragment;
import com.calbedor.tvautohome.constants.Constants;
import com.calbedor.tvautohome.tab.AllVideoServlet;
import com.calbedor.tvautohome.tab.TabEntity;
import com.calbedor.tvautohome.video.NewsEntity;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;

import java.util.ArrayList;

public class NewsListFragment extends BaseFragment implements NewsListContract.NewsListView,View.OnKeyListener {

    private VerticalGridView mGrid;

    private VerticalGridView mListView;

    private NewsListPresenter presenter;

    private NewsListAdapter adapter;

    private NewsTabListAdapter tabListAdapter;

    private TextView title;



    /**
     * 当前type
     */
    public static String mType;



    /**
     * Paging cursor sent with each request; "0" asks for the first page and is restored whenever
     * the tab type changes.
     */
    private String mLastId = "0";

    /**
     * Tab item view last selected; left in the grid returns focus to it, and it stays null until a
     * tab is selected.
     */
    private View lastView;

    private int lastPosition = 0;//小标签上次选中的值


    /**
     * The type travels in the arguments bundle and is copied in onCreate into the static mType,
     * which every instance shares.
     */
    public static NewsListFragment newInstance(String type) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putCharSequence("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public NewsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            mType= getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_list, container, false);
        mGrid = view.findViewById(R.id.grid);
        mListView = view.findViewById(R.id.type_list);
        title = view.findViewById(R.id.title);
        mGrid.getLayoutManager().setAutoMeasureEnabled(true);
        mGrid.setNumColumns(4);
        mGrid.setClipToPadding(false);

        // Negative spacing draws neighbouring cells closer together than their measured size.
        mGrid.setHorizontalMargin(-110);
        mGrid.setVerticalMargin(-40);

        // One listener serves both the grid and the title; onKey tells them apart by comparing the
        // view.
        mGrid.setOnKeyListener(this);

        title.setText("新闻");
        // Focus starts on the title, from which a right press moves it into the grid.
        title.requestFocus();

        // Needs presenter set already, or this call throws NullPointerException.
        presenter.loadData(mType, Constants.PAGE_COUNT, AHBaseServant.ReadCachePolicy.ReadNetOnly, false, mLastId);
        title.setOnKeyListener(this);

        return view;
    }

    @Override
    public void refresh(String data) {

    }

    @Override
    public boolean doBackButtonClick() {
        return false;
    }


    @Override
    public void addData(final ArrayList<NewsEntity> list) {
        // The first page creates the adapter and attaches it to the grid; later pages take the
        // else branch.
        if(adapter == null){
            adapter = new NewsListAdapter(getActivity(),list);
            adapter.setmOnItemSelectListener(new OnItemSelectListener() {
                @Override
                public void onItemSelected(View itemView, int postion) {
                    int count = list.size();
                    // Loads more once selection is within the last three items of the list
                    // captured here, never in its first three positions; with 20 items, positions
                    // 17 to 19 request a page after item 19. Repeats use the same cursor, which
                    // the presenter drops, so one request goes out.
                    if(postion >= 3 && postion >= count-3){
                        mLastId = list.get(count-1).getLastId();
                        presenter.loadData(mType, Constants.PAGE_COUNT, AHBaseServant.ReadCachePolicy.ReadNetOnly,false,mLastId);
                    }
                }

                @Override
                public void onItemFocusChanged(View view, boolean hasFocus) {
                    if(hasFocus){
                        zoomOut(view,1.3f);
                    }else{
                        zoomIn(view,1.3f);
                    }
                }

                @Override
                public void onItemClick(View itemView) {

                }
            });
            mGrid.setAdapter(adapter);
        }else{
            // Only the appended range is announced, starting at the old count, so existing items
            // are not rebound.
            int count = adapter.getItemCount();
            adapter.getList().addAll(list);
            adapter.notifyItemRangeInserted(count,list.size());
        }

    }

    @Override
    public void addTypeListData(final ArrayList<TabEntity> list) {
        // The list must not be empty: the first tab's value becomes the current type before any
        // tab is selected.
        mType = list.get(0).getValue();
        tabListAdapter = new NewsTabListAdapter(getActivity(),list);
        tabListAdapter.setOnRightClickListener(new NewsTabListAdapter.OnRightClickListener() {
            @Override
            public void onRightClick() {
                mGrid.requestFocus();
            }
        });

        tabListAdapter.setOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(View itemView, int postion) {
                lastPosition = postion;
                lastView = itemView;
                TabEntity entity = list.get(postion);
                mType = entity.getValue();
                // Reloads only when the selected type differs from the one the presenter last
                // requested, so refocusing the current tab sends nothing.
                if(presenter.getmType()==null || !presenter.getmType().equals(mType)){
                    // Clearing the presenter's cursor lets its duplicate check accept "0" again,
                    // and nulling the adapter makes the next addData build a fresh one and swap it
                    // into the grid instead of appending.
                    mLastId = "0";
                    presenter.setLastId(null);
                    adapter = null;
                    AllVideoServlet.resetLastId();
                    presenter.loadData(mType, Constants.PAGE_COUNT, AHBaseServant.ReadCachePolicy.ReadNetOnly, false, mLastId);
                }
            }

            @Override
            public void onItemFocusChanged(View view, boolean hasFocus) {

            }

            @Override
            public void onItemClick(View itemView) {

            }
        });
        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(tabListAdapter);
    }

    @Override
    public void setPresenter(NewsListContract.NewsListPresenter presenter) {
        // Casts to the concrete presenter because getmType and setLastId are not part of the
        // contract.
        this.presenter = (NewsListPresenter) presenter;
    }


    /**
     * 点击左、右键切换焦点
     * */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        // Only key-down is handled; key-up events return false and fall through.
        if(event.getAction()==KeyEvent.ACTION_DOWN){
            // Returning true consumes the press so default focus search does not also move; focus
            // goes to the last selected tab, or stays where it is if no tab was selected yet.
            if(keyCode== KeyEvent.KEYCODE_DPAD_LEFT && v.equals(mGrid)){
                result = true;
                if(lastView != null){
                    lastView.requestFocus();
                }
            }else if(keyCode== KeyEvent.KEYCODE_DPAD_RIGHT && v.equals(title)){
                result = true;
                mGrid.requestFocus();
            }
        }
        return result;
    }


}
