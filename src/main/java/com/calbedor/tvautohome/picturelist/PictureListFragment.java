/*
 * Shows picture categories as a one-column tab list beside a four-column picture grid, and leaves
 * all loading to the presenter. Tabs arrive through addTypeListData. Selecting a tab whose type
 * differs from the presenter's resets the paging state and loads page one. addData builds the grid
 * adapter on the first page and appends later pages, and selecting near the end of the grid asks
 * for the next page. dispatchKeyEvent, fed by the activity, handles edge toasts, tab styling and
 * row wrapping.
 */
package com.calbedor.tvautohome.picturelist;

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
import com.calbedor.tvautohome.constants.Constants;
import com.calbedor.tvautohome.image.PictureEntity;
import com.calbedor.tvautohome.picture.PictureDetailActivity;
import com.calbedor.tvautohome.tab.AllVideoServlet;
import com.calbedor.tvautohome.tab.TabEntity;
import com.calbedor.tvautohome.utils.AnimationUtil;
import com.calbedor.tvautohome.utils.IntentUtils;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;

import java.util.ArrayList;
import java.util.HashMap;

public class PictureListFragment extends BaseFragment implements PictureListContract.PictureListView, View.OnKeyListener {

    /**
     * Set by setPresenter from the presenter's constructor; it must be set before onCreateView,
     * which calls it.
     */
    private PictureListPresenter presenter;
    /**
     * Paging cursor sent with each request; a tab change resets it to "0" and page 1.
     */
    private String mLastId = "0";
    private int pageNo = 1;

    private VerticalGridView mGrid;
    private VerticalGridView mListView;

    private PictureListAdapter adapter;
    private PictureTabListAdapter tabListAdapter;

    private int lastTypePosition = 0;
    private int lastListPosition = 0;

    /**
     * Static, so every instance shares these; onCreate overwrites them from the arguments and tab
     * selection overwrites the type.
     */
    public static String mType;
    public static int position;

    /**
     * Holds the view of the first or last tab once selected, the target of the edge shake in
     * dispatchKeyEvent.
     */
    private View lastView;

    public static PictureListFragment newInstance(String type, int position) {
        PictureListFragment fragment = new PictureListFragment();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("type", type);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString("type");
            position = getArguments().getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list2, container, false);
        mGrid = view.findViewById(R.id.grid);
        mListView = view.findViewById(R.id.type_list);

        mListView.getLayoutManager().setAutoMeasureEnabled(true);
        mListView.setNumColumns(1);
        mListView.setClipToPadding(false);

        mGrid.getLayoutManager().setAutoMeasureEnabled(true);
        mGrid.setNumColumns(4);
        mGrid.setClipToPadding(false);

        mGrid.setHorizontalMargin(-110);
        mGrid.setVerticalMargin(-40);

        mListView.setOnKeyListener(this);
        mGrid.setOnKeyListener(this);

        presenter.setTypeListData();
        return view;
    }

    private boolean alreadyDone = false;

    @Override
    public void addData(final PictureEntity data) {
        // A null page, such as a null result passed on by the presenter, only shows a toast.
        if (data == null) {
            showAHCustomToast(getActivity(), "获取数据失败");
            return;
        } else {
            // An empty page means no more data: a toast plus a shake of the focused view, and
            // nothing is appended.
            if (data.getList().size() == 0) {
                showAHCustomToast(getActivity(), "已经是最后一页了");
                View currentFocus = getActivity().getCurrentFocus();
                if (currentFocus != null) {
                    AnimationUtil.nope(currentFocus).start();
                }
                alreadyDone = true;
            } else {
                mLastId = data.getLastpageid();
                // For type "0" the page number is left unchanged, so only the last id moves
                // between requests.
                if (!"0".equals(mType)) {
                    pageNo = data.getPageindex() + 1;
                }
                // The adapter is null on the first page and after every tab change, so a fresh
                // adapter replaces the grid content instead of appending to the old category.
                if (adapter == null) {
                    adapter = new PictureListAdapter(getActivity(), data.getList(), mType);
                    adapter.setmOnItemSelectListener(new OnItemSelectListener() {
                        @Override
                        public void onItemSelected(View view, int pos) {
                            lastListPosition = pos;
                            // Requests the next page when the selection is past the first row and
                            // within the last four entries of data.getList(); for 20 entries,
                            // positions 16 to 19 do so. Repeats with the same last id are dropped
                            // by the presenter.
                            if (pos >= 4) {
                                int size = data.getList().size();
                                if (pos >= size - 4) {
                                    presenter.loadData(mType, Constants.PIC_PAGE_COUNT, AHBaseServant.ReadCachePolicy.ReadNetOnly, false, mLastId, pageNo);
                                }
                            }
                        }

                        @Override
                        public void onItemFocusChanged(View view, boolean hasFocus) {
                            if (hasFocus) {
                                zoomOut(view, 100);
                            } else {
                                zoomIn(view, 100);
                            }
                        }

                        @Override
                        public void onItemClick(View view) {
                            // The item's tag must be its Integer position in the list, otherwise
                            // the cast throws.
                            int pos = (int) view.getTag();
                            PictureEntity.ItemEntity entity = data.getList().get(pos);
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("imageId", String.valueOf(entity.getImageid()));
                            map.put("typeId", String.valueOf(entity.getTypeid()));
                            map.put("seriesid", String.valueOf(entity.getSeriesid()));
                            map.put("specid", String.valueOf(entity.getSpecid()));
                            map.put("imageid", String.valueOf(entity.getImageid()));
                            map.put("title", entity.getTitle());
                            IntentUtils.startActivity(PictureDetailActivity.class, map);
                        }
                    });
                    mGrid.setAdapter(adapter);
                } else {
                    // The appended range starts at the old item count. For example, 24 old items
                    // plus 20 new ones inserts positions 24 to 43.
                    int size = adapter.getItemCount();
                    adapter.getList().addAll(data.getList());
                    adapter.notifyItemRangeInserted(size, data.getList().size());
                }

            }
        }
    }

    @Override
    public void addTypeListData(final ArrayList<TabEntity> list) {
        // The first tab's value is the starting type, so the list must be non-empty here.
        mType = list.get(0).getValue();
        tabListAdapter = new PictureTabListAdapter(getActivity(), list);
        tabListAdapter.setOnRightClickListener(new PictureTabListAdapter.OnRightClickListener() {
            @Override
            public void onRightClick() {
                mGrid.requestFocus();
            }
        });
        tabListAdapter.setOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, int pos) {
                lastTypePosition = pos;
                if (pos == 0 || pos == tabListAdapter.getItemCount() - 1) {
                    lastView = view;
                }
                TabEntity entity = list.get(pos);
                mType = entity.getValue();
                // Reloads only when the type differs from the presenter's. Clearing the
                // presenter's last id keeps its duplicate check from dropping the request, and
                // nulling the adapter makes addData build a new one; moving to a tab of type "3"
                // from type "0" reloads with last id "0" and page 1.
                if (null == presenter.getmType() || !presenter.getmType().equals(mType)) {
                    mLastId = "0";
                    pageNo = 1;
                    presenter.setLastId(null);
                    adapter = null;
                    AllVideoServlet.resetLastId();
                    presenter.loadData(mType, Constants.PIC_PAGE_COUNT, AHBaseServant.ReadCachePolicy.ReadNetOnly, false, mLastId, pageNo);
                }
            }

            @Override
            public void onItemFocusChanged(View view, boolean hasFocus) {
                TextView title = (TextView) view;
                if (hasFocus) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x38));
                    title.setTextColor(getResources().getColor(R.color.title_text_focus));
                } else if (!mGrid.hasFocus()) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x28));
                    title.setTextColor(getResources().getColor(R.color.title_text_normal));
                }
            }

            @Override
            public void onItemClick(View view) {

            }
        });
        mListView.setAdapter(tabListAdapter);
        mListView.setSelectedPosition(position);
    }

    @Override
    public void setPresenter(PictureListContract.PictureListPresenter presenter) {
        // Only the concrete PictureListPresenter is accepted; any other implementation throws
        // ClassCastException.
        this.presenter = (PictureListPresenter) presenter;
    }

    @Override
    public void refresh(String level) {
    }

    @Override
    public boolean doBackButtonClick() {
        return false;
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Consumes a left key-down only when it is reported on the grid itself; every other key is
        // left to normal handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && v.equals(mGrid)) {
            return true;
        } else return false;
    }


    /**
     * Called by the activity for each key-down. Only the row wrap on the right key returns true;
     * the other branches act as side effects and let the event continue.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            if (lastTypePosition == 0 && mListView.hasFocus()) {
                showAHCustomToast(getActivity(), "已经是第一个分类了");
                AnimationUtil.nope(lastView).start();
            }
            if (mGrid.hasFocus()) {
                alreadyDone = false;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (lastTypePosition == mListView.getAdapter().getItemCount() - 1 && mListView.hasFocus()) {
                showAHCustomToast(getActivity(), "已经是最后一个分类了");
                AnimationUtil.nope(lastView).start();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            // The 150 ms delay lets focus settle first, so the check sees whether focus landed in
            // the tab list before the tabs switch back to focused styling.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mListView.hasFocus()) {
                        tabListAdapter.setSelectedPosition(lastTypePosition);
                        tabListAdapter.setIfHasFocus(true);
                        tabListAdapter.notifyDataSetChanged();
                    }
                }
            }, 150);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Right from the tab list restyles the tabs as unfocused, keeping the last selected
            // tab marked.
            if (!mGrid.hasFocus()) {
                tabListAdapter.setSelectedPosition(lastTypePosition);
                tabListAdapter.setIfHasFocus(false);
                tabListAdapter.notifyDataSetChanged();
            } else {
                // At the last column of a row, right jumps to the first item of the next row. From
                // position 3, (3 + 1) % 4 is 0 and, with more than 4 items, position 4 is
                // selected; from position 7 with 8 items nothing happens.
                if ((lastListPosition + 1) % 4 == 0 && (lastListPosition + 1) < adapter.getItemCount()) {
                    mGrid.setSelectedPositionSmooth(lastListPosition + 1);
                    handled = true;
                }
            }
        }
        return handled;
    }

}
