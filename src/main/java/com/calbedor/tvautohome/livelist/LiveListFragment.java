/*
 * Builds a two-pane TV screen with a one-column category list (mListView) and a four-column grid
 * of live items (mGrid). Selecting a category resets paging and asks the presenter for the first
 * page. The presenter calls addData, which creates the grid adapter for the first batch and
 * appends later batches. Selecting an item in the last row of loaded items requests the next page.
 * The hosting activity calls dispatchKeyEvent to handle D-pad edges. The presenter must be set
 * through setPresenter before any category is selected, because every request goes through it.
 */
package com.calbedor.tvautohome.livelist;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import com.calbedor.net.core.AHBaseServant;
import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.base.BaseFragment;
import com.calbedor.tvautohome.live.LiveActivity;
import com.calbedor.tvautohome.tab.AllVideoServlet;
import com.calbedor.tvautohome.tab.TabEntity;
import com.calbedor.tvautohome.utils.AnimationUtil;
import com.calbedor.tvautohome.video.NewsEntity;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;

import java.util.ArrayList;

public class LiveListFragment extends BaseFragment implements LiveListContract.LiveListView {

    private VerticalGridView mGrid;
    private LiveListAdapter adapter;
    /**
     * "0" requests the first page. Paging replaces it with the last loaded item's getLastId.
     */
    private String mLastId = "0";
    private LiveListPresenter presenter;
    private LiveTabListAdapter tabListAdapter;
    private VerticalGridView mListView;
    /**
     * The category view that was selected last, used for the shake feedback. It is null until a
     * category has been selected.
     */
    private View lastView;
    private int lastTypePosition = 0;
    private int lastListPosition = 0;

    private static final String ARG_TYPE = "type";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param type Parameter 1.
     * @return A new instance of fragment LiveListFragment.
     */
    public static LiveListFragment newInstance(String type) {
        LiveListFragment fragment = new LiveListFragment();
        Bundle args = new Bundle();
        args.putCharSequence(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public LiveListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video_list2, container, false);
        mGrid = view.findViewById(R.id.grid);
        mListView = view.findViewById(R.id.type_list);

        mListView.getLayoutManager().setAutoMeasureEnabled(true);
        mListView.setNumColumns(1);
        mListView.setClipToPadding(false);


        mGrid.getLayoutManager().setAutoMeasureEnabled(true);
        mGrid.setNumColumns(4);
        mGrid.setClipToPadding(false);
        // Negative spacing makes neighbouring tiles overlap by that many pixels in each direction.
        mGrid.setHorizontalMargin(-110);
        mGrid.setVerticalMargin(-40);

        // The category list is built locally with a single entry, so the grid stays empty until
        // that entry's selection callback requests data.
        ArrayList<TabEntity> tabEntities = new ArrayList<TabEntity>();
        TabEntity entity = new TabEntity();
        entity.setName("播报");
        tabEntities.add(entity);
        addTypeListData(tabEntities);
        return view;
    }

    @Override
    public void refresh(String msg) {

    }

    @Override
    public boolean doBackButtonClick() {
        return false;
    }

    @Override
    public void addData(final ArrayList<NewsEntity> list) {

        // The adapter keeps the first batch's ArrayList by reference, and later batches are added
        // into that same list. So the list captured by the listeners below grows with every page.
        if (adapter == null) {
            adapter = new LiveListAdapter(getActivity(), list);
            adapter.setmOnItemSelectListener(new OnItemSelectListener() {
                @Override
                public void onItemSelected(View v, int position) {

                    lastListPosition = position;
                    // 选中最后一行时加载下一页
                    if (position >= 4) {
                        int size = list.size();
                        if (position >= size - 4) {

                            mLastId = list.get(list.size() - 1).getLastId();
                            int totalSize = adapter == null ? 0 : adapter.getItemCount();
                            presenter.loadData("", 20, AHBaseServant.ReadCachePolicy.ReadNetOnly, false, mLastId, totalSize);
                        }
                    }
                }

                @Override
                public void onItemFocusChanged(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Focus gain calls zoomOut and focus loss calls zoomIn, each with 100.
                        zoomOut(v, 100);
                    } else {
                        zoomIn(v, 100);
                    }
                }

                @Override
                public void onItemClick(View v) {

                    // The tag position indexes the shared list. LiveActivity receives the bulletin
                    // id as a string, plus state, position, title and the current item count.
                    Integer position = (Integer) v.getTag();
                    NewsEntity entity = list.get(position);
                    Intent intent = new Intent(getActivity(), LiveActivity.class);
                    intent.putExtra("id", String.valueOf(entity.getBulletinId()));
                    intent.putExtra("state", entity.getBullentinState());
                    intent.putExtra("position", position);
                    intent.putExtra("title", entity.getTitle());
                    intent.putExtra("totalSize", adapter.getItemCount());
                    startActivity(intent);
                }
            });
            mGrid.setAdapter(adapter);
        } else {
            // Later batches are appended and announced as one inserted range. For example, 20
            // shown items plus 20 new ones insert 20 items starting at position 20.
            int preItemCount = adapter.getItemCount();
            adapter.getList().addAll(list);
            adapter.notifyItemRangeInserted(preItemCount, list.size());
        }


    }


    @Override
    public void addTypeListData(ArrayList<TabEntity> list) {
        tabListAdapter = new LiveTabListAdapter(getActivity(), list);
        tabListAdapter.setOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(View v, int position) {

                // Starting over requires every reset below. Setting the presenter's id to null
                // stops the repeated "0" request from being dropped as a duplicate. Setting
                // adapter to null makes the next addData build a fresh adapter and replace the
                // grid contents.
                lastTypePosition = position;
                lastView = v;
                mLastId = "0";
                presenter.setLastId(null);
                adapter = null;

                AllVideoServlet.resetLastId();

                // The adapter was just cleared, so totalSize is always 0 here.
                int totalSize = adapter == null ? 0 : adapter.getItemCount();
                presenter.loadData("", 20, AHBaseServant.ReadCachePolicy.ReadNetOnly, false, mLastId, totalSize);
            }

            @Override
            public void onItemFocusChanged(View v, boolean hasFocus) {
                TextView textView = (TextView) v;
                if (hasFocus) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x38));
                    textView.setTextColor(getResources().getColor(R.color.title_text_focus));


                } else {
                    // A category that loses focus to the grid keeps its highlighted size and
                    // colour, so the current category stays marked.
                    if (!mGrid.hasFocus()) {

                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x28));
                        textView.setTextColor(getResources().getColor(R.color.title_text_normal));
                    }
                }
            }

            @Override
            public void onItemClick(View v) {

            }
        });

        mListView.setAdapter(tabListAdapter);
        mListView.requestFocus();

    }

    @Override
    public void setPresenter(LiveListContract.LiveListPresenter presenter) {
        // The cast to the concrete presenter is needed because setLastId is not part of the
        // contract.
        this.presenter = (LiveListPresenter) presenter;
    }

    /**
     * Returns true only when the event was consumed. The UP and DOWN edge feedback returns false,
     * so default focus handling still runs.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            if (lastTypePosition == 0 && mListView.hasFocus()) {

                showAHCustomToast(getActivity(), "已经是第一个分类了");
                AnimationUtil.nope(lastView).start();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            // The last category index is count minus 1. With the single built-in category, both UP
            // and DOWN on it give the feedback.
            if (lastTypePosition == mListView.getAdapter().getItemCount() - 1 && mListView.hasFocus()) {

                showAHCustomToast(getActivity(), "已经是最后一个分类了");
                AnimationUtil.nope(lastView).start();
            }
        } else if (mGrid.hasFocus() && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // 每行最后一列按右键时跳到下一行第一个
            if ((lastListPosition + 1) % 4 == 0 && (lastListPosition + 1) < adapter.getItemCount()) {

                // Example: with 8 items, RIGHT at position 3 moves the selection to 4. At position
                // 7 nothing happens, because position 8 does not exist.
                mGrid.setSelectedPositionSmooth(lastListPosition + 1);
                return true;
            }
        } else if (mListView.hasFocus() && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // RIGHT from the category list moves focus into the grid and consumes the key.
            mGrid.requestFocus();
            return true;
        }

        return false;
    }
}
