/*
 * Drives the video list screen: a one-column channel list on the left and a four-column video grid
 * on the right. The presenter's channel list arrives in addTypeListData. Selecting a channel
 * resets paging and asks the presenter for that channel's first page. Each page comes back through
 * addData, which builds the grid adapter on the first page of a channel and appends later pages.
 * Selecting a grid item near the end requests the next page using the last item's lastId. The
 * activity forwards key-down events to dispatchKeyEvent. It handles edge warnings and row wrap in
 * the grid, and after a short delay it tells the tab adapter where focus ended up.
 */
package com.calbedor.tvautohome.videolist;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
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
import com.calbedor.tvautohome.tab.AllVideoServlet;
import com.calbedor.tvautohome.tab.TabEntity;
import com.calbedor.tvautohome.utils.AnimationUtil;
import com.calbedor.tvautohome.video.NewsEntity;
import com.calbedor.tvautohome.videoplay.VideoPlayActivity;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;

import java.util.ArrayList;

public class VideoListFragment extends BaseFragment implements VideoListContract.VideoListView, View.OnKeyListener {

    /**
     * Video grid with four columns, which the paging threshold and the row-wrap check in
     * dispatchKeyEvent both rely on.
     */
    private VerticalGridView mGrid;
    private VerticalGridView mListView;
    private VideoListAdapter adapter;
    private TabListAdapter tabListAdapter;
    private VideoListPresenter presenter;
    /**
     * Paging cursor taken from the last loaded item; "0" marks the first page.
     */
    private String mLastId = "0";
    /**
     * The channel this screen shows; each load hands it to the presenter, which chooses the data
     * source by it.
     */
    public String mType;

    /**
     * Set only when the first or last channel is selected; dispatchKeyEvent shakes it when up or
     * down cannot go further.
     */
    private View lastView;
    private int lastPosition = 0;//用于标记表格的上一个焦点位置
    private int lastTypePosition = 0;//用于标记左侧分类的上一个焦点位置
    /**
     * The type goes into the arguments, and onCreate copies it into mType.
     */
    public static VideoListFragment newInstance(String type) {
        VideoListFragment fragment=new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null without arguments, and addTypeListData later overwrites it with the first
            // channel's value.
            mType = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_list2, container, false);
        mGrid = root.findViewById(R.id.grid);
        mListView = root.findViewById(R.id.type_list);
        mListView.getLayoutManager().setAutoMeasureEnabled(true);
        mListView.setNumColumns(1);
        mListView.setClipToPadding(false);
        mGrid.getLayoutManager().setAutoMeasureEnabled(true);
        mGrid.setNumColumns(4);
        mGrid.setClipToPadding(false);
        mGrid.setHorizontalMargin(-110);
        mGrid.setVerticalMargin(-40);
        // Both lists share onKey, which reacts only to a left key on the grid view itself.
        mListView.setOnKeyListener(this);
        mGrid.setOnKeyListener(this);
        // Needs presenter already set, which the activity does by building the presenter before
        // committing this fragment; the channel list then arrives in addTypeListData.
        presenter.setTypeListData();

        return root;
    }

    @Override
    public void refresh(String data) {

    }

    @Override
    public boolean doBackButtonClick() {
        return false;
    }

    @Override
    public void addData(ArrayList<NewsEntity> list) {
        // A null adapter means a new channel: its first page builds a fresh adapter and replaces
        // the grid's content instead of appending.
        if (adapter == null) {
            adapter = new VideoListAdapter(getActivity(), list);
            adapter.setmOnItemSelectListener(new OnItemSelectListener() {
                @Override
                public void onItemSelected(View item, int position) {
                    lastPosition = position;
                    // Prefetch example: with 20 items, selecting position 16 or later (count - 4)
                    // loads the next page from item 19's lastId. Positions below 4 never trigger
                    // it. The presenter drops a repeated lastId, so moving among the last items
                    // sends one request.
                    if(position>=4){
                        int preNum = 4;
                        int count = list.size();
                        // 接近列表末尾时加载下一页
                        if (position >= count - preNum) {
                            mLastId = list.get(count - 1).getLastId();
                            presenter.loadData(mType, 20, AHBaseServant.ReadCachePolicy.ReadNetOnly, false, mLastId,adapter==null?0:adapter.getItemCount());
                        }
                    }

                }

                @Override
                public void onItemFocusChanged(View item, boolean hasFocus) {
                    if (hasFocus) {
                        // Gaining focus calls zoomOut and losing it calls zoomIn, each with 100.
                        zoomOut(item, 100);
                    } else {
                        zoomIn(item, 100);
                    }
                }

                @Override
                public void onItemClick(View item) {
                    // The tag is the item's position, used to index the list for the title, id and
                    // address extras.
                    final Integer position = (Integer) item.getTag();
                    Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                    intent.putExtra("title", list.get(position).getTitle());
                    intent.putExtra("vid", list.get(position).getVideoId());
                    intent.putExtra("url", list.get(position).getVideoHighAddress());
                    intent.putExtra("position",position);
                    // The current item count and channel type go along with the position.
                    intent.putExtra("size",adapter==null?0:adapter.getItemCount());
                    intent.putExtra("type", mType);
                    startActivity(intent);

                }
            });

            mGrid.setAdapter(adapter);
            if (adapter != null) adapter.notifyDataSetChanged();
        } else {
            // Later pages append: items go after the current count and only that range is
            // announced, e.g. 20 shown plus 20 new inserts positions 20 to 39.
            int lastCount = adapter.getItemCount();
            adapter.getList().addAll(list);
            adapter.notifyItemRangeInserted(lastCount, list.size());
        }
    }

    /**
     * Consumes a key only for the grid's row wrap; returning false lets the activity run normal
     * dispatch, so focus still moves after these checks.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            // At the first channel with focus in the list, up shows a toast and shakes the edge
            // row; the focus move itself is left to normal dispatch.
            if (lastTypePosition == 0 && mListView.hasFocus()) {
                showAHCustomToast(getActivity(), "已经是第一个分类了");
                AnimationUtil.nope(lastView).start();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (lastTypePosition == mListView.getAdapter().getItemCount() - 1 && mListView.hasFocus()) {
                showAHCustomToast(getActivity(), "已经是最后一个分类了");
                AnimationUtil.nope(lastView).start();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Waits 50 ms so normal dispatch has moved focus before checking it; if focus is no
            // longer in the grid, the tab list goes back to focused styling with the current
            // channel selected.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mGrid.hasFocus()) {
                        tabListAdapter.setSelectedPosition(lastTypePosition);
                        tabListAdapter.setIfHasFocus(true);
                        tabListAdapter.notifyDataSetChanged();
                    }
                }
            }, 50);

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // 在一行最后一列时按右键跳到下一行的第一个
            if ((lastPosition + 1) % 4 == 0) {
                // Example: lastPosition 3 is the last column of row one; if item 4 exists the grid
                // smooth-scrolls to it and the key is consumed, while on the final row the key
                // falls through. A null grid or adapter also consumes the key.
                if (adapter == null || mGrid == null) {
                    return true;
                }
                if ((lastPosition + 1) < adapter.getItemCount()) {
                    mGrid.setSelectedPositionSmooth(lastPosition + 1);
                    return true;
                }
            }
            // After 50 ms, if focus is now in the grid, the tab list redraws in unfocused mode,
            // keeping the current channel highlighted.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mGrid.hasFocus()) {
                        tabListAdapter.setSelectedPosition(lastTypePosition);
                        tabListAdapter.setIfHasFocus(false);
                        tabListAdapter.notifyDataSetChanged();
                    }
                }
            }, 50);
        }
        return false;
    }

    @Override
    public void addTypeListData(final ArrayList<TabEntity> list) {
        // The first channel becomes the current type before any tab is selected; list.get(0) needs
        // at least one channel.
        mType = list.get(0).getValue();
        tabListAdapter = new TabListAdapter(getActivity(), list);
        tabListAdapter.setOnRightClickListener(new TabListAdapter.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // Right on any tab moves focus into the grid.
                mGrid.requestFocus();

            }
        });
        tabListAdapter.setOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(View item, int position) {
                lastTypePosition = position;
                // Only the two end rows are kept in lastView, since only they can show the edge
                // shake.
                if (position == 0 || position == tabListAdapter.getItemCount() - 1) {
                    lastView = item;
                }
                TabEntity entity = list.get(position);
                mType = entity.getValue();
                // Reload only when the channel differs from the presenter's last accepted type;
                // the first selection always loads because that type starts null.
                if (presenter.getmType() == null || !presenter.getmType().equals(mType)) {
                    // Clearing adapter makes the next addData build a new grid. setLastId(null)
                    // keeps the presenter from dropping the new "0" cursor as a repeat. totalSize
                    // is 0 because the grid starts over.
                    adapter = null;
                    mLastId = "0";
                    presenter.setLastId(null);
                    AllVideoServlet.resetLastId();
                    presenter.loadData(mType, 20, AHBaseServant.ReadCachePolicy.ReadNetOnly, false, mLastId,0);
                }

            }

            @Override
            public void onItemFocusChanged(View item, boolean hasFocus) {
                // TabListAdapter passes the row's title view, so the cast holds.
                TextView title = (TextView) item;
                //改变文字大小和颜色
                if (hasFocus) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x38));
                    title.setTextColor(getResources().getColor(R.color.title_text_focus));
                } else {
                    // When focus moved into the grid the tab keeps its large, focused look, so the
                    // channel in use stays marked.
                    if (!mGrid.hasFocus()) {
                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x28));
                        title.setTextColor(getResources().getColor(R.color.title_text_normal));
                    }
                }
            }

            @Override
            public void onItemClick(View item) {

            }
        });
        mListView.setAdapter(tabListAdapter);
        // Focus starts on the channel list.
        mListView.requestFocus();
    }

    @Override
    public void setPresenter(VideoListContract.VideoListPresenter presenter) {
        // Cast to the concrete class for getmType and setLastId, which the contract does not
        // declare.
        this.presenter = (VideoListPresenter) presenter;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // A left key reaching the grid view itself is consumed; every other key returns false.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && view.equals(mGrid)) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && view.equals(mGrid)) {

            }
        }
        return false;
    }

    private class MyItemAnimator extends RecyclerView.ItemAnimator{

        @Override
        public boolean animateDisappearance(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull ItemHolderInfo preLayoutInfo, @Nullable ItemHolderInfo postLayoutInfo) {
            return false;
        }

        @Override
        public boolean animateAppearance(@NonNull RecyclerView.ViewHolder viewHolder, @Nullable ItemHolderInfo preLayoutInfo, @NonNull ItemHolderInfo postLayoutInfo) {
            return false;
        }

        @Override
        public boolean animatePersistence(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull ItemHolderInfo preLayoutInfo, @NonNull ItemHolderInfo postLayoutInfo) {
            return false;
        }

        @Override
        public boolean animateChange(@NonNull RecyclerView.ViewHolder oldHolder, @NonNull RecyclerView.ViewHolder newHolder, @NonNull ItemHolderInfo preLayoutInfo, @NonNull ItemHolderInfo postLayoutInfo) {
            return false;
        }

        @Override
        public void runPendingAnimations() {

        }

        @Override
        public void endAnimation(RecyclerView.ViewHolder item) {

        }

        @Override
        public void endAnimations() {

        }

        @Override
        public boolean isRunning() {
            return false;
        }
    }
}
